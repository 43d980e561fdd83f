package com.klcxkj.xkpsdk.databean;

/**
 * 设备类型 / 充值金额项（Devname 名称，Typeid 类型）。
 */
public class DeciveType {
    private String Devname;
    private int Typeid;

    public String getDevname() { return Devname; }
    public int getTypeid() { return Typeid; }
}
