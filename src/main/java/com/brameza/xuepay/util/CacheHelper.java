/*
 * Contract that stores the session token, reads cached ids and wipes all of it.
 */
package com.brameza.xuepay.util;

/**
 * 用户缓存：token、用户编号、设备编号
 */
public interface CacheHelper {
    void setToken(String token);

    String getToken();

    String getUserId();

    String getDeviceId();

    void clear();
}
