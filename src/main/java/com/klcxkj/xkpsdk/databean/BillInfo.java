/*
 * Public-field record of one deal: marks, amounts as doubles, type and time.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 旧版账单记录。
 */
public class BillInfo {
    public String DealMark;
    public double UpMoney;
    public double DealMoney;
    public String ConsumeType;
    public String DealDT;
}
