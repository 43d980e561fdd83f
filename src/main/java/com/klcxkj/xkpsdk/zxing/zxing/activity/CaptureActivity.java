/*
 * Handles a finished scan. Only a scan of type 254 builds a DeviceInfo, using the scanned text as
 * its address and the default new device name. That device is passed to
 * DeviceScanRegisterActivity. Every scan then closes this page, whatever its type.
 */
package com.klcxkj.xkpsdk.zxing.zxing.activity;

import android.content.Intent;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.DeviceInfo;
import com.klcxkj.xkpsdk.ui.DeviceScanRegisterActivity;

/**
 * 设备二维码扫描（extra capture_type：254 管理员扫描设备），扫码页同 app 的 CaptureActivity。设备的二维码是它的
 * 蓝牙地址：扫到后打开 DeviceScanRegisterActivity 注册这台设备。
 */
public class CaptureActivity extends brameza.karics.library.zxing.android.CaptureActivity {

    @Override
    protected void onScanned(String text) {
        if (getIntent().getIntExtra("capture_type", 0) == 254) {
            DeviceInfo device = new DeviceInfo();
            // Trimming and upper-casing make the address match how addresses are listed elsewhere;
            // for example, " 00:15:83:00:00:07 " becomes "00:15:83:00:00:07".
            device.devMac = text.trim().toUpperCase();
            device.DevName = getString(R.string.new_device);
            startActivity(new Intent(this, DeviceScanRegisterActivity.class).putExtra("DeviceInfo", device));
        }
        finish();
    }
}
