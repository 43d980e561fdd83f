/*
 * Writes the signed-in user's server details as strings into the preferences file named by PREFS,
 * one fixed key per field. The static setters use the application's context, so callers need no
 * context of their own. Writes go through apply and return before reaching disk.
 */
package brameza.commerce.domian;

import android.content.Context;
import android.content.SharedPreferences;

import brameza.commerce.application.XuePayApplication;

/**
 * 当前用户的服务器信息缓存（与 CacheHelperImpl 同一存储 "xp_user_cache"）
 */
public class UserCache {
    /**
     * Public so other code can open the same preferences file.
     */
    public static final String PREFS = "xp_user_cache";

    private static void put(String key, String value) {
        SharedPreferences sp = XuePayApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static void setUserId(String userId) {
        put("user_id", userId);
    }

    public static void setUserCode(String userCode) {
        put("user_code", userCode);
    }

    public static void setUserName(String userName) {
        put("user_name", userName);
    }

    public static void setNickName(String nickName) {
        put("nick_name", nickName);
    }

    public static void setAvatarUrl(String avatarUrl) {
        put("avatar_url", avatarUrl);
    }
}
