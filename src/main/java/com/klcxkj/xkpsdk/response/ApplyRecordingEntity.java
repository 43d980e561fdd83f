/*
 * Adds a list of application records to the shared error_code and message fields.
 */
package com.klcxkj.xkpsdk.response;

import com.klcxkj.xkpsdk.databean.ApplyRecordingBean;

import java.util.List;

/**
 * 申请记录的应答。
 */
public class ApplyRecordingEntity extends BaseEntity {
    private List<ApplyRecordingBean> data;

    public List<ApplyRecordingBean> getData() {
        return data;
    }
}
