/*
 * Holds mutable static settings for the device module, which other classes read and write
 * directly. For example, Common.logout2 sets loginStatus. appVersion is computed a single time,
 * when the class initializes.
 */
package com.klcxkj.xkpsdk;

import android.content.Context;
import android.content.pm.PackageManager;

import brameza.commerce.application.XuePayApplication;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 智慧校园设备部分的全局状态。应用只有一个 Application（XuePayApplication），这里只放设备部分的静态设置：
 * 登录状态、会话、版本号、设备服务器给的 secretToken、网络客户端的选项和证书。
 */
public class MyApp {

    /** 登录状态：1 已登录，-11 已退出（会话失效或用户退出）。 */
    public static int loginStatus = 0;
    /** 会话标记：1 会话有效，0 已结束。 */
    public static int sessionFlag = 0;
    /** 搜索设备的方式：0 与 1 都把找到的设备加入列表。 */
    public static int searchMode = 0;
    /** 设备服务器登录后给的令牌，每个请求都带上。 */
    public static String secretToken = "";
    /** 应用版本号（请求参数 version）。 */
    public static String appVersion = versionName();
    /** 设备服务器的证书（PEM）；为空时用系统信任的证书。 */
    public static String[] certificates = new String[0];
    /** 设备服务器请求的日志拦截器。 */
    public static Interceptor httpInterceptor = new HttpLoggingInterceptor();
    /** 请求的 Cookie 处理。 */
    public static CookieJar cookieJar = CookieJar.NO_COOKIES;

    /**
     * versionName calls this while MyApp initializes, so the application should exist before MyApp
     * is first used. If it returns null, the resulting exception is caught and the version becomes
     * empty.
     */
    public static Context getInstance() {
        return XuePayApplication.getInstance();
    }

    private static String versionName() {
        try {
            Context context = getInstance();
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package without a versionName yields an empty string rather than null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }
}
