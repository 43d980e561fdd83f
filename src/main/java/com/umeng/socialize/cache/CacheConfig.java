package com.umeng.socialize.cache;

/**
 * Where the share cache lives; set by CacheDirManager.initCacheDir().
 */
public class CacheConfig {
    public static String cacheDir;
}
