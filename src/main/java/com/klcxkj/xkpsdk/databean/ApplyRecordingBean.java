/*
 * Read-only holder of one application record. Fields keep the server's capitalized names and have
 * getters but no setters.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 一条申请记录：申请时间（毫秒）、类型（1 押金退款 2 租赁 3 退款 4 空调申诉）、状态、设备名。
 */
public class ApplyRecordingBean {
    private String ApplicateDT;
    private int ApplicateType;
    private int Status;
    private String Devname;

    public String getApplicateDT() { return ApplicateDT; }
    public int getApplicateType() { return ApplicateType; }
    public int getStatus() { return Status; }
    public String getDevname() { return Devname; }
}
