/*
 * Carries a single BathCodeInfo in data, next to the shared code and message.
 */
package com.klcxkj.xkpsdk.response;

import com.klcxkj.xkpsdk.databean.BathCodeInfo;

/**
 * findIsBathUseCode 的应答：用户的澡堂码。
 */
public class FindBathCodeResponse extends BaseEntity {
    private BathCodeInfo data;

    public BathCodeInfo getData() {
        return data;
    }
}
