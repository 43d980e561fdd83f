/*
 * Read-only refund record. Amount and apply time stay strings, and status is an integer code.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 退款记录：状态 0-3、金额、申请时间。
 */
public class RecordListBean {
    private int Status;
    private String Amount;
    private String ApplyTime;

    public int getStatus() { return Status; }
    public String getAmount() { return Amount; }
    public String getApplyTime() { return ApplyTime; }
}
