package com.brameza.xuepay.vivowalletnfc.utils;

import com.google.gson.Gson;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 签名服务的请求/应答转换: 以 JSON (Gson) 收发
 */
public class RequestEncryptor {
    public static Converter.Factory create(Gson gson) {
        return GsonConverterFactory.create(gson);
    }
}
