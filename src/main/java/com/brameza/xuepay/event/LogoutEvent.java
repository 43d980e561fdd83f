package com.brameza.xuepay.event;

/**
 * 退出登录事件
 */
public class LogoutEvent {
}
