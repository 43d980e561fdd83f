/*
 * Read-only holder of a water meter's name and its integer status code.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 洗浴水表：名称与状态（0 使用中，1 空闲）。
 */
public class BathWaterMeterInfo {
    private String WaterName;
    private int Status;

    public String getWaterName() { return WaterName; }
    public int getStatus() { return Status; }
}
