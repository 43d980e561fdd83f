/*
 * Static helpers for the device module's login data in the "adminInfo" preferences. The user is
 * stored as JSON under "user_info", the phone under "user_phone_num", and bath codes under a key
 * suffixed with that phone. saveBathCode and getBathCode therefore match only while the same phone
 * is stored. logout2 shows a dialog that cannot be cancelled. On confirm it removes the user keys,
 * clears UserManager, sets MyApp.loginStatus and finishes the page.
 */
package com.klcxkj.xkpsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.klcxkj.xkpsdk.MyApp;
import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.BathCodeInfo;
import com.klcxkj.xkpsdk.databean.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.common.json.JsonUtils;
import app.ui.dialog.DialogBuilder;
import app.util.UserManager;

/**
 * 设备部分的公共方法：设备服务器地址、偏好 "adminInfo" 里的登录用户、澡堂码、提示与退出登录。
 */
public class Common {

    /** 设备服务器地址（以 / 结尾），由 SDKUtils.setUrl 设定。 */
    public static String BASE_URL = "";

    /**
     * Returns null when the key is missing or empty, and otherwise the stored JSON parsed into
     * UserInfo.
     */
    public static UserInfo getUserInfo(SharedPreferences prefs) {
        String json = prefs.getString("user_info", null);
        return TextUtils.isEmpty(json) ? null : JsonUtils.fromJson(json, UserInfo.class);
    }

    public static String getUserPhone(SharedPreferences prefs) {
        return prefs.getString("user_phone_num", "");
    }

    /**
     * 账号已绑定到项目（PrjID 不为 0）。
     */
    public static boolean isBindAccount(SharedPreferences prefs) {
        UserInfo info = getUserInfo(prefs);
        // A missing user counts as unbound, the same as PrjID 0.
        return info != null && info.PrjID != 0;
    }

    public static void saveBathCode(Context context, BathCodeInfo info) {
        SharedPreferences prefs = context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        // The key is "bath_code" followed by the stored phone. With no phone stored it is plain
        // "bath_code", so saves made while logged out share one entry.
        prefs.edit().putString("bath_code" + getUserPhone(prefs), new Gson().toJson(info)).apply();
    }

    public static BathCodeInfo getBathCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        return JsonUtils.fromJson(prefs.getString("bath_code" + getUserPhone(prefs), null), BathCodeInfo.class);
    }

    public static String timeconvertHHmm(long time) {
        // Builds a new formatter on each call because SimpleDateFormat is not thread-safe. time is
        // epoch milliseconds, shown in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    public static void showToast(Context context, int resId, int gravity) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * 会话失效：提示服务器的消息，确定后清除登录信息并关闭页面。
     */
    public static void logout2(final Activity activity, final SharedPreferences prefs, final DialogBuilder dialog, String message) {
        // Nothing is shown when there is no activity to host the dialog or to finish.
        if (activity == null) {
            return;
        }
        // The dialog cannot be cancelled, so the button that clears the login is the only way out.
        dialog.withTitle(activity.getString(R.string.tips)).withMessage(message).withEffect(app.ui.dialog.DialogAnimation.Fadein)
                .withCancelable(false).withButtonText(activity.getString(R.string.sure)).setButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferences.Editor editor = prefs.edit();
                // The phone must be read before its own key is removed, because it suffixes the
                // per-user bathing and washing keys.
                String phone = getUserPhone(prefs);
                editor.remove("user_phone_num");
                editor.remove("user_info");
                editor.remove("is_user");
                editor.remove("user_brathe" + phone);
                editor.remove("user_washing" + phone);
                // commit writes synchronously, so the keys are gone before UserManager is cleared
                // and the page closes.
                editor.commit();
                UserManager.getInstance().clear();
                MyApp.loginStatus = -11;
                activity.finish();
            }
        }).show();
    }
}
