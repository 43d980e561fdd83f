package com.klcxkj.xkpsdk.zxing.zxing.activity;

import com.klcxkj.xkpsdk.ui.XkpPageActivity;

/**
 * 设备二维码扫描（extra capture_type：254 管理员扫描设备）。相机扫描在蓝牙设备的问题里接上。
 */
public class CaptureActivity extends XkpPageActivity {

    @Override
    public String pageTitle() {
        return "扫描设备二维码";
    }

    @Override
    public String pageText() {
        return "capture_type " + getIntent().getIntExtra("capture_type", 0);
    }
}
