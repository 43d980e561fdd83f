/*
 * Read-only washing mode whose price and duration arrive as strings, so callers must parse them
 * before doing arithmetic. For example, Times "1800" means 1800 seconds, or 30 minutes.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 洗衣模式：类型 33 标准 34 快洗 35 漂洗 36 大件；Money 为厘，Times 为秒。
 */
public class WashingModelInfo {
    private String Typename;
    private String Money;
    private String Times;
    private String Descname;
    private int Typeid;

    public String getTypename() { return Typename; }
    public String getMoney() { return Money; }
    public String getTimes() { return Times; }
    public String getDescname() { return Descname; }
    public int getTypeid() { return Typeid; }
}
