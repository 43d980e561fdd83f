/*
 * Read-only reservable device. The in-use, status and chosen flags are integers and the names are
 * strings, all read through getters with no setters.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 可预约的设备：名称、是否使用中、水表名、状态、是否选中。
 */
public class WashingQueryBean {
    private String DevName;
    private int IsDevUsed;
    private String WaterName;
    private int Status;
    private int IsChose;

    public String getDevName() { return DevName; }
    public int getIsDevUsed() { return IsDevUsed; }
    public String getWaterName() { return WaterName; }
    public int getStatus() { return Status; }
    public int getIsChose() { return IsChose; }
}
