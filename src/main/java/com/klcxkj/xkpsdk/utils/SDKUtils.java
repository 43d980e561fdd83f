package com.klcxkj.xkpsdk.utils;

/**
 * 智慧校园（设备）SDK 的全局设置：校园设备服务器地址（网页 app_url 参数给出）。
 */
public class SDKUtils {

    private static final SDKUtils INSTANCE = new SDKUtils();

    private String url = "";

    public static SDKUtils getInstance() {
        return INSTANCE;
    }

    public void setUrl(String url) {
        this.url = url != null ? url : "";
    }

    public String getUrl() {
        return url;
    }
}
