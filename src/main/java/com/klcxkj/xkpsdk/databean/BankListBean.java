/*
 * Read-only holder of a single bank name for a selection list.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 可选的银行。
 */
public class BankListBean {
    private String BankName;

    public String getBankName() { return BankName; }
}
