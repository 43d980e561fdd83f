/*
 * Search screen for bath and washing devices. Found devices go to a DeviceScanWaterAdapter, and
 * choosing one with message 999 saves it as the user's device, opens its use screen and closes the
 * search.
 */
package com.klcxkj.xkpsdk.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.databean.DeviceInfo;

import app.adapter.DeviceScanWaterAdapter;
import app.bluetooth.SearchBratheDeviceReceiver;

/**
 * 搜索洗浴/洗衣设备以绑定（"我的"页面，extra capture_type 4）。列表的"连接"（Message 999）把设备记为用户的
 * 洗浴或洗衣设备（偏好 "user_brathe"/"user_washing" + 手机号）并打开它的使用页面。
 */
public class SearchBratheDeviceActivity extends BluetoothSearchActivity {

    public DeviceScanWaterAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceAdapter = new DeviceScanWaterAdapter(this, devices, handler);
        listView.setAdapter(deviceAdapter);
    }

    @Override
    public String pageTitle() {
        return "搜索设备";
    }

    @Override
    public BroadcastReceiver createReceiver() {
        return new SearchBratheDeviceReceiver(this);
    }

    @Override
    public void showDevices() {
        deviceAdapter.setDevices(devices);
    }

    @Override
    public void onDeviceChosen(int what, DeviceInfo device) {
        if (what != 999) return;
        // A type with no use screen is ignored, and nothing is saved.
        Class<?> screen = DeviceUseActivity.screenFor(device.Dsbtypeid);
        if (screen == null) return;
        // Washing devices use user_washing; every other type that has a screen, including
        // electricity and air, is saved under user_brathe.
        String key = screen == WashingActivity.class ? "user_washing" : "user_brathe";
        // The key ends with the user's phone, so each phone keeps one device per key and a new
        // choice replaces the earlier one; the value is the DeviceInfo as JSON.
        prefs.edit().putString(key + Common.getUserPhone(prefs), new Gson().toJson(device)).apply();
        startActivity(new Intent(this, screen).putExtra("DeviceInfo", device));
        // Closes the search so that going back skips it.
        finish();
    }
}
