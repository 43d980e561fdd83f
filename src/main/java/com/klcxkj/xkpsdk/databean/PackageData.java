/*
 * Public-field recharge option whose amount is kept as a string.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 充值套餐：编号（-1 为其它金额）与金额。
 */
public class PackageData {
    public int package_id;
    public String package_account;
}
