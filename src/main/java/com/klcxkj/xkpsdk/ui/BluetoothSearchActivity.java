/*
 * Base page for finding devices over Bluetooth. onCreate loads the stored user, builds the views
 * and an ApiRequest, and registers the subclass's receiver for found devices and adapter state
 * changes. It then starts discovery, or asks the user to turn Bluetooth on. The receiver works on
 * the page through the static accessors, and addDevice sends each address to the server through
 * getDevInfo. Each accepted reply is added to devices, redrawn by showDevices and counted in the
 * hint, and row taps reach onDeviceChosen through handler. onDestroy unregisters the receiver,
 * cancels discovery and detaches the request.
 */
package com.klcxkj.xkpsdk.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.databean.DeviceInfo;
import com.klcxkj.xkpsdk.databean.UserInfo;
import com.klcxkj.xkpsdk.response.DeviceInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.common.json.JsonUtils;
import app.net.base.ApiView;
import app.net.request.ApiRequest;
import app.ui.dialog.DialogBuilder;

/**
 * 蓝牙搜索设备的页面：注册的接收器把系统找到的设备（名称 KLCXKJ 开头、地址 00 开头）交给 addDevice，
 * 设备信息向设备服务器 getDevInfo 查询后列入列表；蓝牙关着时显示打开蓝牙的对话框。
 */
public abstract class BluetoothSearchActivity extends FragmentActivity implements ApiView {

    public SharedPreferences prefs;
    public UserInfo userInfo;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * addDevice adds each address here but does not consult the set itself. getFoundAddresses
     * exposes it for checks made elsewhere.
     */
    public final Set<String> foundAddresses = new HashSet<>();
    /**
     * Devices the server accepted, in reply order. refreshView counts them for the hint.
     */
    public final ArrayList<DeviceInfo> devices = new ArrayList<>();
    /**
     * Assigned only by showBluetoothDialog, so it stays null unless Bluetooth was off at some
     * point.
     */
    public Dialog bluetoothDialog;
    public TextView searchText;
    public TextView stateText;
    public TextView hintText;
    public ListView listView;
    public BroadcastReceiver receiver;
    public ApiRequest request;
    /**
     * Bound to the main looper, so onDeviceChosen runs on the UI thread whichever thread sends the
     * Message. what carries the action code, and obj must be a DeviceInfo or the cast throws.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onDeviceChosen(msg.what, (DeviceInfo) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_search);
        // Same "adminInfo" preferences that Common uses. userInfo is null when no user is stored,
        // and addDevice then sends no prjId or loginCode.
        prefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = Common.getUserInfo(prefs);
        ((TextView) findViewById(R.id.search_title_txt)).setText(pageTitle());
        searchText = findViewById(R.id.search_txt);
        stateText = findViewById(R.id.search_state_txt);
        hintText = findViewById(R.id.search_hint_txt);
        listView = findViewById(R.id.search_device_list);
        request = new ApiRequest(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // createReceiver runs after the views and the request exist, so the receiver it builds can
        // use them.
        receiver = createReceiver();
        IntentFilter filter = new IntentFilter(android.bluetooth.BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(receiver, filter);
        // Assumes the device has a Bluetooth adapter, because getDefaultAdapter returns null on
        // hardware without one.
        if (bluetoothAdapter.isEnabled()) {
            startSearch(this);
        } else {
            showBluetoothDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no late broadcast reaches a page that is being torn down. Discovery
        // then stops and the request is detached from this view.
        unregisterReceiver(receiver);
        stopSearch(this);
        request.detachView();
        super.onDestroy();
    }

    /**
     * Shown in the page's title view during onCreate.
     */
    public abstract String pageTitle();

    /**
     * Called once in onCreate. The receiver it returns is registered there and unregistered in
     * onDestroy.
     */
    public abstract BroadcastReceiver createReceiver();

    /** The list shows the devices again. */
    public abstract void showDevices();

    /** A row's button was tapped (Message what 999 link, 1001 register/update). */
    public abstract void onDeviceChosen(int what, DeviceInfo device);

    public void showBluetoothDialog() {
        searchText.setText(R.string.bluetooth_state_disconnect);
        hintText.setText(R.string.no_shuibiao1);
        final DialogBuilder dialog = DialogBuilder.newInstance(this);
        dialog.withTitle(getString(R.string.tips)).withMessage(getString(R.string.bluetooth_open_tips))
                .withButtonText(getString(R.string.bluetooth_open)).setButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the system to turn Bluetooth on. This dialog stays open, and the
                        // search starts again only through startSearch.
                        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                    }
                });
        bluetoothDialog = dialog;
        dialog.show();
    }

    /**
     * This getter and the ones after it return the live fields, not copies, so changes made
     * through them show on the page.
     */
    public static BluetoothAdapter getBluetoothAdapter(BluetoothSearchActivity a) {
        return a.bluetoothAdapter;
    }

    public static Set<String> getFoundAddresses(BluetoothSearchActivity a) {
        return a.foundAddresses;
    }

    public static Dialog getBluetoothDialog(BluetoothSearchActivity a) {
        return a.bluetoothDialog;
    }

    public static TextView getSearchText(BluetoothSearchActivity a) {
        return a.searchText;
    }

    public static TextView getStateText(BluetoothSearchActivity a) {
        return a.stateText;
    }

    public static TextView getHintText(BluetoothSearchActivity a) {
        return a.hintText;
    }

    public static ArrayList<DeviceInfo> getDeviceList(BluetoothSearchActivity a) {
        return a.devices;
    }

    public static void refreshView(BluetoothSearchActivity a) {
        // An empty list shows the no-device hint, and otherwise a count: three devices give the
        // text 找到 3 台设备.
        a.hintText.setText(a.devices.isEmpty() ? a.getString(R.string.no_shuibiao1) : "找到 " + a.devices.size() + " 台设备");
    }

    public static void startSearch(BluetoothSearchActivity a) {
        // Cancels any scan in progress first, so each call starts a fresh scan.
        if (a.bluetoothAdapter.isDiscovering()) a.bluetoothAdapter.cancelDiscovery();
        a.bluetoothAdapter.startDiscovery();
        a.searchText.setText("正在搜索附近的设备…");
        a.stateText.setText("蓝牙已打开");
    }

    public static void stopSearch(BluetoothSearchActivity a) {
        a.bluetoothAdapter.cancelDiscovery();
    }

    /** A new device was found: its record is asked of the device server by its address. */
    public static void addDevice(BluetoothSearchActivity a, String address) {
        // Recorded before the request, so the address counts as found even if the server later
        // rejects it.
        a.foundAddresses.add(address);
        Map<String, String> params = new HashMap<>();
        params.put("devMac", address);
        if (a.userInfo != null) {
            params.put("prjId", String.valueOf(a.userInfo.PrjID));
            // Joins phone and login code with a comma: TelPhone "100" and loginCode "ab" give
            // "100,ab".
            params.put("loginCode", a.userInfo.TelPhone + "," + a.userInfo.loginCode);
        }
        // The reply comes back through onResponse or onError, and each found address sends its own
        // request.
        a.request.request("getDevInfo", params);
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onResponse(String Act, String data) {
        DeviceInfoEntity entity = JsonUtils.fromJson(data, DeviceInfoEntity.class);
        // A failed parse, an error_code other than "0" or missing data drops the reply with a
        // toast. A failed parse shows a fixed busy text, because there is no message to show.
        if (entity == null || !"0".equals(entity.getError_code()) || entity.getData() == null) {
            Toast.makeText(this, entity == null ? "服务器繁忙" : entity.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        DeviceInfo device = entity.getData();
        // Unregistered devices come back without a name and get the new-device label, so their row
        // is not blank.
        if (device.DevName == null || device.DevName.isEmpty()) device.DevName = getString(R.string.new_device);
        // Appended in reply order. showDevices redraws the list, and refreshView then updates the
        // count hint.
        devices.add(device);
        showDevices();
        refreshView(this);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(String e) {
        // A request failure shows only a generic toast, and the address stays in foundAddresses.
        Toast.makeText(this, "出错，请稍后再试", Toast.LENGTH_SHORT).show();
    }
}
