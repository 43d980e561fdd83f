/*
 * Carries one DeviceInfo. BluetoothSearchActivity rejects the reply when data is null or
 * error_code is not "0".
 */
package com.klcxkj.xkpsdk.response;

import com.klcxkj.xkpsdk.databean.DeviceInfo;

/**
 * getDevInfo 的应答：按蓝牙地址查到的设备（未注册的设备名称为空）。
 */
public class DeviceInfoEntity extends BaseEntity {
    private DeviceInfo data;

    public DeviceInfo getData() {
        return data;
    }
}
