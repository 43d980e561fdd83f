/*
 * Stores and reads the session in the SharedPreferences file named by UserCache.PREFS, under the
 * keys "token" and "user_id". getDeviceId does not touch that file and defers to StringUtils.
 */
package com.brameza.xuepay.util;

import android.content.Context;
import android.content.SharedPreferences;

import brameza.commerce.domian.UserCache;
import brameza.commerce.utils.StringUtils;

/**
 * CacheHelper 的 SharedPreferences 实现（存储 "xp_user_cache"，与 UserCache 共用）
 */
public class CacheHelperImpl implements CacheHelper {

    private final SharedPreferences prefs;

    public CacheHelperImpl(Context context) {
        // Opens the preferences from the application context when there is one, and falls back to
        // the given context when it returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences(UserCache.PREFS, Context.MODE_PRIVATE);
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
     * 本机编号：与登录、请求中发给学校的编号相同（StringUtils.getDeviceId）
     */
    @Override
    public String getDeviceId() {
        return StringUtils.getDeviceId();
    }

    @Override
    public void clear() {
        // Empties the whole shared file, so keys written there by UserCache are removed along with
        // token and user_id.
        prefs.edit().clear().apply();
    }
}
