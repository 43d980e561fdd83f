/*
 * Runs the water meter test page on top of DeviceUseActivity, which gets Bluetooth broadcasts
 * through a TestWaterBluetoothReceiver. Static helpers take the activity as an argument. They keep
 * a pairing flag: onBonding sets it and shows the pairing text, and isPairing and setPairing read
 * and write it. onPairingCancelled reports a cancelled pairing in the result text.
 */
package com.klcxkj.xkpsdk.ui;

import android.content.BroadcastReceiver;

import app.bluetooth.TestWaterBluetoothReceiver;

/**
 * 水表测试页面：配对、连接并查询水表；配对进行中被取消时告知。
 */
public class TestWaterActivity extends DeviceUseActivity {

    public boolean pairing;

    @Override
    public String pageTitle() {
        return "水表测试";
    }

    @Override
    public BroadcastReceiver createReceiver() {
        return new TestWaterBluetoothReceiver(this);
    }

    public static void updateBluetoothState(TestWaterActivity a) {
        // Passes the inherited overload 32 when the adapter is on and 31 when it is off.
        updateBluetoothState(a, a.bluetoothAdapter.isEnabled() ? 32 : 31);
    }

    public static void onBonding(TestWaterActivity a) {
        a.pairing = true;
        a.stateText.setText("正在配对设备…");
    }

    public static boolean isPairing(TestWaterActivity a) {
        return a.pairing;
    }

    public static void setPairing(TestWaterActivity a, boolean pairing) {
        a.pairing = pairing;
    }

    public static void onPairingCancelled(TestWaterActivity a) {
        a.resultText.setText("配对已取消");
    }
}
