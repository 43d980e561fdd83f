package com.klcxkj.xkpsdk.databean;

import java.io.Serializable;

/**
 * 一台设备（搜索列表的一行，也随 extra "DeviceInfo" 交给使用页面）：名称、蓝牙地址、所属项目与设备类型
 * （Dsbtypeid 4、5 洗浴，6 洗衣，7、8 用电，9 空调）。
 */
public class DeviceInfo implements Serializable {
    public int PrjID;
    public String DevName;
    public String devMac;
    public int Dsbtypeid;
    public int DevID;
}
