/*
 * Gives DeviceUseActivity the bathing title and a Bluetooth receiver built with this activity.
 */
package com.klcxkj.xkpsdk.ui;

import android.content.BroadcastReceiver;

import app.bluetooth.Bath2BluetoothReceiver;

/**
 * 洗浴设备的使用页面（extra "DeviceInfo"）。
 */
public class Bath2Activity extends DeviceUseActivity {

    @Override
    public String pageTitle() {
        return "洗浴";
    }

    @Override
    public BroadcastReceiver createReceiver() {
        // Each call builds a new receiver that is bound to this page.
        return new Bath2BluetoothReceiver(this);
    }
}
