/*
 * Admin search screen: the BluetoothSearchActivity base finds the devices, this class lists them
 * through a DeviceScanAdminAdapter that gets the shared handler and prefs, and choosing a device
 * opens DeviceRegisterActivity.
 */
package com.klcxkj.xkpsdk.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import com.klcxkj.xkpsdk.databean.DeviceInfo;

import app.adapter.DeviceScanAdminAdapter;
import app.bluetooth.SearchAdminDeviceReceiver;

/**
 * 管理员搜索设备（管理页）：新设备可注册、已注册的可更新（Message 1001，打开 DeviceRegisterActivity），
 * 已注册的也可直接打开使用页面。
 */
public class SearchAdminDeviceActivity extends BluetoothSearchActivity {

    public DeviceScanAdminAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceAdapter = new DeviceScanAdminAdapter(this, devices, handler, prefs);
        listView.setAdapter(deviceAdapter);
    }

    @Override
    public String pageTitle() {
        return "设备注册";
    }

    @Override
    public BroadcastReceiver createReceiver() {
        return new SearchAdminDeviceReceiver(this);
    }

    public static DeviceScanAdminAdapter getDeviceAdapter(SearchAdminDeviceActivity a) {
        return a.deviceAdapter;
    }

    @Override
    public void showDevices() {
        deviceAdapter.setDevices(devices);
    }

    @Override
    public void onDeviceChosen(int what, DeviceInfo device) {
        // Only message 1001 opens registration; any other code is ignored here.
        if (what != 1001) return;
        startActivity(new Intent(this, DeviceRegisterActivity.class).putExtra("DeviceInfo", device));
    }
}
