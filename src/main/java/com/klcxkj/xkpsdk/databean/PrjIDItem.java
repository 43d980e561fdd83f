/*
 * Read-only holder of a single project name string.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 项目编号项。
 */
public class PrjIDItem {
    private String PrjName;

    public String getPrjName() { return PrjName; }
}
