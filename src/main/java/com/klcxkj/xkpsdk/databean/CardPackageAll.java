/*
 * Read-only package entry holding its value text and description as strings.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 可购买的卡包套餐：面值说明与描述。
 */
public class CardPackageAll {
    private String Typevalue;
    private String Descname;

    public String getTypevalue() { return Typevalue; }
    public String getDescname() { return Descname; }
}
