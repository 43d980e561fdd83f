/*
 * Public fields. UpStatusDT is held as a long rather than as a date string.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 一台设备的异常：地址、时间、原因。
 */
public class ExceptionDetailData {
    public String DevName;
    public long UpStatusDT;
    public String StatusName;
}
