/*
 * Registers a device exactly as DeviceRegisterActivity does; only the receiver given to the base
 * for adapter and bond broadcasts is different.
 */
package com.klcxkj.xkpsdk.ui;

import android.content.BroadcastReceiver;

import app.bluetooth.DeviceScanRegisterBondReceiver;

/**
 * 扫设备二维码后注册设备：与 DeviceRegisterActivity 相同，配对状态由 DeviceScanRegisterBondReceiver 接收。
 */
public class DeviceScanRegisterActivity extends DeviceRegisterActivity {

    @Override
    public BroadcastReceiver createReceiver() {
        return new DeviceScanRegisterBondReceiver(this);
    }
}
