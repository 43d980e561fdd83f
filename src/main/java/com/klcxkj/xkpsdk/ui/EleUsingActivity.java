/*
 * Uses an electricity device through the DeviceUseActivity flow unchanged, adding only a title and
 * its own Bluetooth receiver; fillRequest keeps the base behaviour.
 */
package com.klcxkj.xkpsdk.ui;

import android.content.BroadcastReceiver;

import app.bluetooth.EleUsingBluetoothReceiver;

/**
 * 用电设备的使用页面（extra "DeviceInfo"）。
 */
public class EleUsingActivity extends DeviceUseActivity {

    @Override
    public String pageTitle() {
        return "用电";
    }

    @Override
    public BroadcastReceiver createReceiver() {
        return new EleUsingBluetoothReceiver(this);
    }
}
