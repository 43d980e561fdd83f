/*
 * Forwards messages to Android's debug-level log under the given tag.
 */
package com.brameza.xuepay.vivowalletnfc.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugLog {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
