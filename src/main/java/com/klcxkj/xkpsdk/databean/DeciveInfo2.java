/*
 * Read-only holder of a single second-level type name string.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 设备的第二类型名。
 */
public class DeciveInfo2 {
    private String Typename2;

    public String getTypename2() { return Typename2; }
}
