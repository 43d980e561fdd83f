/*
 * Read-only pair of a name string and an integer selection flag.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 设备类型（也用作充值金额：Devname 为金额，Typeid 0 未选 1 已选）。
 */
public class DeciveType {
    private String Devname;
    private int Typeid;

    public String getDevname() { return Devname; }
    public int getTypeid() { return Typeid; }
}
