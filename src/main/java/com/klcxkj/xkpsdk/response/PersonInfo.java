/*
 * Wraps one IDCardData behind a getter, next to the shared status fields.
 */
package com.klcxkj.xkpsdk.response;

import com.klcxkj.xkpsdk.databean.IDCardData;

/**
 * infoSel 的应答：用户的身份资料。
 */
public class PersonInfo extends BaseEntity {
    private IDCardData data;

    public IDCardData getData() {
        return data;
    }
}
