/*
 * Bath code holder, built with its constructor or from JSON. Common stores it per phone in the
 * "adminInfo" preferences, and all three values, status included, are strings.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 澡堂码：码值、是否已设洗浴密码、状态（"1" 已设置）。
 */
public class BathCodeInfo {
    public String bathCode;
    public String isbathpasswd;
    public String status;

    public BathCodeInfo(String bathCode, String isbathpasswd, String status) {
        this.bathCode = bathCode;
        this.isbathpasswd = isbathpasswd;
        this.status = status;
    }

    public String getBathCode() {
        return bathCode;
    }

    public String getIsbathpasswd() {
        return isbathpasswd;
    }

    public String getStatus() {
        return status;
    }
}
