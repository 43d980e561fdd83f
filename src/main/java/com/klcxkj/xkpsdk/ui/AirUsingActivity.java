/*
 * Gives DeviceUseActivity the air-conditioner title and a Bluetooth receiver built with this
 * activity.
 */
package com.klcxkj.xkpsdk.ui;

import android.content.BroadcastReceiver;

import app.bluetooth.AirUsingBluetoothReceiver;

/**
 * 空调设备的使用页面（extra "DeviceInfo"）。
 */
public class AirUsingActivity extends DeviceUseActivity {

    @Override
    public String pageTitle() {
        return "空调";
    }

    @Override
    public BroadcastReceiver createReceiver() {
        // Each call builds a new receiver that is bound to this page.
        return new AirUsingBluetoothReceiver(this);
    }
}
