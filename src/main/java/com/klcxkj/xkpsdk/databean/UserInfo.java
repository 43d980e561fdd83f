package com.klcxkj.xkpsdk.databean;

import java.io.Serializable;

/**
 * 登录设备服务器后的用户信息（保存在偏好 "adminInfo" 的 "user_info" 里）。
 * GroupID：2 普通用户，其它为运维/管理员。
 */
public class UserInfo implements Serializable {
    public int PrjID;
    public int AccID;
    public String TelPhone;
    public String loginCode;
    public int GroupID;
    public String PrjName;
}
