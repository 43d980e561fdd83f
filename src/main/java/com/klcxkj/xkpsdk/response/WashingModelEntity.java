/*
 * Extends BaseEntity with a list of WashingModelInfo, which stays null unless data is filled in.
 */
package com.klcxkj.xkpsdk.response;

import com.klcxkj.xkpsdk.databean.WashingModelInfo;

import java.util.List;

/**
 * washingModel 的应答：洗衣机可选的模式。
 */
public class WashingModelEntity extends BaseEntity {
    private List<WashingModelInfo> data;

    public List<WashingModelInfo> getData() {
        return data;
    }
}
