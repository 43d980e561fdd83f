/*
 * The public data and secretToken fields sit beside BaseEntity's code and message.
 */
package com.klcxkj.xkpsdk.response;

import com.klcxkj.xkpsdk.databean.UserInfo;

/**
 * 设备服务器登录的应答：用户信息与之后请求要带的 secretToken。
 */
public class LoginResponse extends BaseEntity {
    public UserInfo data;
    public String secretToken;
}
