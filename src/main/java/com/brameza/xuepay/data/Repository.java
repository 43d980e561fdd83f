package com.brameza.xuepay.data;

/**
 * The school server's HTTP service, created by Retrofit in NetworkModule (base URL
 * ApiConfig.getSchoolUrl()). Nothing in the app calls a method on it yet.
 */
public interface Repository {
}
