/*
 * Public-field pair of a project name and its service phone number.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 项目信息（priinfo 返回）：客服电话。
 */
public class PrjInfo {
    public String PrjName;
    public String ServerTel;
}
