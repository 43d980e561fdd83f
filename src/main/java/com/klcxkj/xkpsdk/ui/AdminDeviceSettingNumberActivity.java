/*
 * Text-only page that gives XkpPageActivity a fixed title and prompt. No Bluetooth code runs in
 * this class.
 */
package com.klcxkj.xkpsdk.ui;

/**
 * 管理员设置设备编号。蓝牙连接在蓝牙设备的问题里接上。
 */
public class AdminDeviceSettingNumberActivity extends XkpPageActivity {

    @Override
    public String pageTitle() {
        return "设置设备编号";
    }

    @Override
    public String pageText() {
        return "连接设备后设置设备编号";
    }
}
