package com.brameza.xuepay.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import brameza.commerce.domian.UserCache;

/**
 * CacheHelper 的 SharedPreferences 实现（存储 "xp_user_cache"，与 UserCache 共用）
 */
public class CacheHelperImpl implements CacheHelper {

    private final SharedPreferences prefs;
    private final SharedPreferences devicePrefs;

    public CacheHelperImpl(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences(UserCache.PREFS, Context.MODE_PRIVATE);
        devicePrefs = app.getSharedPreferences("xp_device", Context.MODE_PRIVATE);
    }

    @Override
    public void setToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    /**
     * 没有 token（未登录）时为 "0"
     */
    @Override
    public String getToken() {
        return prefs.getString("token", "0");
    }

    @Override
    public String getUserId() {
        return prefs.getString("user_id", "");
    }

    /**
     * 本机编号：首次使用时生成并保存，清除用户缓存后保持不变
     */
    @Override
    public String getDeviceId() {
        String deviceId = devicePrefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            devicePrefs.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    @Override
    public void clear() {
        prefs.edit().clear().apply();
    }
}
