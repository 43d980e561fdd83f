/*
 * Static text page with a fixed title. The body appends MyApp.appVersion, which can be an empty
 * string.
 */
package com.klcxkj.xkpsdk.ui;

/**
 * 关于：设备服务的版本。
 */
public class AboutActivity extends XkpPageActivity {

    @Override
    public String pageTitle() {
        return "关于";
    }

    @Override
    public String pageText() {
        return "智慧校园设备服务 " + com.klcxkj.xkpsdk.MyApp.appVersion;
    }
}
