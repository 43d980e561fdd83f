/*
 * Read-only power mode. Like DryerModelBean, it carries its selection in the PrjID string.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 用电模式：面值、说明；PrjID 为 "0" 时为所选。
 */
public class EleModelBean {
    private String Descname;
    private String PrjID;
    private String Typevalue;

    public String getDescname() { return Descname; }
    public String getPrjID() { return PrjID; }
    public String getTypevalue() { return Typevalue; }
}
