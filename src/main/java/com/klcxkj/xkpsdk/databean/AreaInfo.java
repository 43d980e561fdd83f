/*
 * Public-field holder that pairs an area name with a device name.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 区域（楼栋）；没有区域名时显示设备名。
 */
public class AreaInfo {
    public String AreaName;
    public String devName;
}
