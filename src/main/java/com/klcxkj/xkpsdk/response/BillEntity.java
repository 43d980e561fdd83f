/*
 * Extends BaseEntity with a data list of BillInfoBean rows, which stays null unless data is filled
 * in.
 */
package com.klcxkj.xkpsdk.response;

import com.klcxkj.xkpsdk.databean.BillInfoBean;

import java.util.List;

/**
 * personBillList 的应答：一页账单。
 */
public class BillEntity extends BaseEntity {
    private List<BillInfoBean> data;

    public List<BillInfoBean> getData() {
        return data;
    }
}
