/*
 * Public-field pair of a project name and its count of faulty devices.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 项目的设备异常数。
 */
public class ExceptionData {
    public String PrjName;
    public int DevErrCount;
}
