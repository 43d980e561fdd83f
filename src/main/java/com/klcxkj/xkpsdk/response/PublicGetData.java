package com.klcxkj.xkpsdk.response;

/**
 * 通用应答：data 为 JSON 文本，由调用方再解析。
 */
public class PublicGetData {
    public String error_code;
    public String data;
    public String message;
}
