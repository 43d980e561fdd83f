package com.klcxkj.xkpsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.klcxkj.xkpsdk.ui.MainAdminActivity;

/**
 * 智慧校园（设备）SDK 登录：把登录身份记进 "adminInfo"（设备页面读取的偏好文件），再打开设备主页。
 */
public class LoginUtils {

    private static final String PREFS = "adminInfo";

    /**
     * 以手机号登录设备平台
     *
     * @param prjId  项目号（"0" 表示不限项目）
     * @param isOp   "1" 运维（管理员）身份，"0" 普通用户
     */
    public static void login(Activity activity, String tellPhone, String prjId, String isOp) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("user_phone_num", tellPhone)
                .putString("prj_id", prjId)
                .putBoolean("is_user", !"1".equals(isOp))
                .apply();
        openMain(activity, tellPhone, prjId, "1".equals(isOp));
    }

    /**
     * 经学校一卡通（新中新）下单的普通用户登录
     */
    public static void loginXzx(Activity activity, String appUrl, String createOrderUrl, String customerNo,
                                String prjId, String sno, String schoolCode, String tellPhone) {
        SDKUtils.getInstance().setUrl(appUrl);
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("user_phone_num", tellPhone)
              .putString("prj_id", prjId)
              .putBoolean("is_user", true)
              .putString("create_order_url", createOrderUrl)
              .putString("customer_no", customerNo)
              .putString("sno", sno)
              .putString("school_code", schoolCode)
              .apply();
        openMain(activity, tellPhone, prjId, false);
    }

    private static void openMain(Activity activity, String tellPhone, String prjId, boolean admin) {
        Intent intent = new Intent(activity, MainAdminActivity.class);
        intent.putExtra("tellPhone", tellPhone);
        intent.putExtra("PrjID", prjId);
        intent.putExtra("app_url", SDKUtils.getInstance().getUrl());
        intent.putExtra("is_admin", admin);
        activity.startActivity(intent);
    }
}
