package com.klcxkj.xkpsdk.ui;

/**
 * 管理员搜索设备以注册。蓝牙搜索在蓝牙设备的问题里接上。
 */
public class SearchAdminDeviceActivity extends XkpPageActivity {

    @Override
    public String pageTitle() {
        return "设备注册";
    }

    @Override
    public String pageText() {
        return "搜索附近的设备以注册";
    }
}
