/*
 * Holds the SDK's device server URL as a singleton and mirrors it into Common.BASE_URL, ending it
 * with a slash.
 */
package com.klcxkj.xkpsdk.utils;

import com.klcxkj.xkpsdk.common.Common;

/**
 * 智慧校园（设备）SDK 的全局设置：校园设备服务器地址（网页 app_url 参数给出），即 Common.BASE_URL。
 */
public class SDKUtils {

    private static final SDKUtils INSTANCE = new SDKUtils();

    private String url = "";

    public static SDKUtils getInstance() {
        return INSTANCE;
    }

    public void setUrl(String url) {
        this.url = url != null ? url : "";
        Common.BASE_URL = this.url.isEmpty() || this.url.endsWith("/") ? this.url : this.url + "/";
    }

    public String getUrl() {
        return url;
    }
}
