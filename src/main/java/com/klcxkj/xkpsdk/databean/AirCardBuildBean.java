/*
 * Read-only holder of one building name, read through getName.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 空调卡可选的楼栋。
 */
public class AirCardBuildBean {
    private String Name;

    public String getName() { return Name; }
}
