/*
 * Subclasses add a typed data field. These two fields are public and can also be read through
 * getters.
 */
package com.klcxkj.xkpsdk.response;

/**
 * 设备服务器应答的公共部分：error_code（"0" 成功，"7" 登录失效）与 message。
 */
public class BaseEntity {
    public String error_code;
    public String message;

    public String getError_code() {
        return error_code;
    }

    public String getMessage() {
        return message;
    }
}
