package com.klcxkj.xkpsdk.ui;

/**
 * 搜索洗浴/饮水设备以绑定（extra capture_type）。蓝牙搜索在蓝牙设备的问题里接上。
 */
public class SearchBratheDeviceActivity extends XkpPageActivity {

    @Override
    public String pageTitle() {
        return "搜索设备";
    }

    @Override
    public String pageText() {
        return "capture_type " + getIntent().getIntExtra("capture_type", 0);
    }
}
