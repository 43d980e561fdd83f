// Stand-in for Umeng share's logger (com.umeng.socialize.utils, not served): writes to logcat.
package com.umeng.socialize.utils;

import android.util.Log;

public class SocialLog {
    private static final String TAG = "umengsocial";

    public static void logException(Throwable e) {
        Log.w(TAG, e);
    }

    public static void logMessage(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
