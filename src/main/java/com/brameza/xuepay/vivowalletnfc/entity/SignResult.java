/*
 * Read-only response holder: the fields have no setters and start as null.
 */
package com.brameza.xuepay.vivowalletnfc.entity;

/**
 * 签名服务的应答: returnCode "0" 表示成功, obj 为签名结果
 */
public class SignResult {
    private String returnCode;
    private String obj;

    public String getReturnCode() {
        return returnCode;
    }

    public String getObj() {
        return obj;
    }
}
