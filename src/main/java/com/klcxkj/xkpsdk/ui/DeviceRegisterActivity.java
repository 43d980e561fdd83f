/*
 * Registers or updates a device by running the whole DeviceUseActivity flow of pairing, connecting
 * and querying. When the query answer reports the device free, it sends a configuration data frame
 * instead of only saying the device is ready.
 */
package com.klcxkj.xkpsdk.ui;

import android.content.BroadcastReceiver;

import java.io.IOException;

import app.bluetooth.DeviceRegisterBondReceiver;
import app.device.protocol.CommandFrames;
import app.device.sdk.FrameParams;

/**
 * 管理员注册/更新设备（extra "DeviceInfo"）：配对、连接，设备应答查询后下发配置（buildDataFrame，
 * 设备号取蓝牙地址，组号为项目号）；配对被取消即注册失败。
 */
public class DeviceRegisterActivity extends DeviceUseActivity {

    @Override
    public String pageTitle() {
        return "设备注册";
    }

    @Override
    public BroadcastReceiver createReceiver() {
        // The base registers this class's own bond receiver for the adapter and bond broadcasts.
        return new DeviceRegisterBondReceiver(this);
    }

    @Override
    public void onDeviceReady() {
        FrameParams params = new FrameParams();
        // The device number is the MAC with its colons removed; the frame also needs the deviceKey
        // and deviceSeed that chaxueNewshebeiOnback stored just before it called this method.
        params.equipId = deviceInfo.devMac.replace(":", "");
        params.groupId = userInfo.PrjID;
        params.delay = "0&0";
        try {
            CommandFrames.buildDataFrame(chatService, params, userInfo.PrjID, deviceInfo.Dsbtypeid, 0, deviceKey, deviceSeed, false);
            // The final 下发成功 appears later, when the device answers with command 0x31.
            resultText.setText("正在下发配置…");
        } catch (IOException e) {
            resultText.setText("下发失败");
        }
    }

    public void onBondCancelled() {
        stateText.setText("配对已取消");
    }
}
