// Stand-in for Umeng share's fallbacks (com.umeng.socialize.utils, not served): the cache path used
// when neither external storage nor the app cache dir is known, and the bytes of an unreadable file.
package com.umeng.socialize.utils;

import android.os.Environment;

public class FallbackProvider {
    public static String getFallbackCachePath() {
        return Environment.getDownloadCacheDirectory().getPath();
    }

    public static byte[] getFallbackBytes() {
        return new byte[0];
    }
}
