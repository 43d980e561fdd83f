/*
 * Signs a phone number in to the device server and then runs a follow-up step on the main thread.
 * All three entry points build a form and hand it to signIn. signIn posts to BASE_URL + "login".
 * On success it writes the user to the adminInfo preferences and sets the session fields on MyApp
 * before running the follow-up. The follow-up usually opens the user or admin home page with the
 * stored phone and the SDK URL. Any failure only shows a toast, and the follow-up is not run.
 */
package com.klcxkj.xkpsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.klcxkj.xkpsdk.MyApp;
import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.response.LoginResponse;
import com.klcxkj.xkpsdk.ui.MainAdminActivity;
import com.klcxkj.xkpsdk.ui.MainUserActivity;

import java.io.IOException;

import app.common.json.JsonUtils;
import app.util.UserManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 智慧校园（设备）SDK 登录：以手机号在设备服务器（Common.BASE_URL）登录，把用户信息记进 "adminInfo"
 * （设备页面读取的偏好文件），再打开设备主页（运维打开管理页）。
 */
public class LoginUtils {

    /**
     * The same preference file that the device pages open in XkpPageActivity.
     */
    private static final String PREFS = "adminInfo";

    /**
     * 以手机号登录设备平台
     *
     * @param prjId 项目号（"0" 表示不限项目）
     * @param isOp  "1" 运维（管理员）身份，"0" 普通用户
     */
    public static void login(final Activity activity, final String tellPhone, String prjId, final String isOp) {
        // A null phone is sent as an empty field; prjId and isOp go out exactly as given.
        FormBody.Builder form = new FormBody.Builder()
                .add("TelPhone", tellPhone == null ? "" : tellPhone)
                .add("PrjID", prjId)
                .add("isOpUser", isOp);
        signIn(activity, form, new Runnable() {
            @Override
            public void run() {
                // Only an isOp of exactly "1" opens the admin page; any other value opens the user
                // page.
                openMain(activity, "1".equals(isOp));
            }
        });
    }

    /**
     * 经学校一卡通（新中新）下单的普通用户登录：另记下下单地址、客户号、学号与学校代码。
     */
    public static void loginXzx(final Activity activity, String appUrl, String createOrderUrl, String customerNo,
                                String prjId, String sno, String schoolCode, String tellPhone) {
        // The URL must be set first, because signIn builds its address from Common.BASE_URL, which
        // setUrl updates.
        SDKUtils.getInstance().setUrl(appUrl);
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("create_order_url", createOrderUrl)
                .putString("customer_no", customerNo)
                .putString("sno", sno)
                .putString("school_code", schoolCode)
                .apply();
        // This login always goes out as a normal user (isOpUser "0"), with the school fields added
        // and nulls sent as empty strings.
        FormBody.Builder form = new FormBody.Builder()
                .add("TelPhone", tellPhone == null ? "" : tellPhone)
                .add("PrjID", prjId)
                .add("isOpUser", "0")
                .add("sno", sno == null ? "" : sno)
                .add("schoolCode", schoolCode == null ? "" : schoolCode)
                .add("customerNo", customerNo == null ? "" : customerNo);
        signIn(activity, form, new Runnable() {
            @Override
            public void run() {
                openMain(activity, false);
            }
        });
    }

    /**
     * 运维直接打开管理页时的登录：已以该手机号作为运维（登录答复的 GroupID 不是 2）登录则不再请求。
     */
    public static void ensureLogin(Activity activity, String tellPhone, String prjId, Runnable then) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A null phone skips the request and runs then at once. A stored matching phone also skips
        // it, but only when is_user was saved as false. A missing is_user defaults to true, so a
        // device that never logged in always sends the request.
        if (tellPhone == null || (tellPhone.equals(Common.getUserPhone(prefs)) && !prefs.getBoolean("is_user", true))) {
            then.run();
            return;
        }
        signIn(activity, new FormBody.Builder().add("TelPhone", tellPhone).add("PrjID", prjId == null ? "0" : prjId)
                .add("isOpUser", "1"), then);
    }

    private static void signIn(final Activity activity, FormBody.Builder form, final Runnable then) {
        // OkHttp calls back on a background thread, so toasts, preference writes and then are
        // posted to the main looper.
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(Common.BASE_URL + "login")
                .post(form.add("phoneSystem", "Android").add("version", MyApp.appVersion).build()).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.xkp_login_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the network thread, and string() consumes it; only the
                // parsed result crosses to the main thread.
                final LoginResponse login = JsonUtils.fromJson(response.body().string(), LoginResponse.class);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply counts as success only if it parses, has error_code "0" and
                        // carries data; otherwise the server's message is shown, or the default
                        // text when there is none.
                        if (login == null || !"0".equals(login.getError_code()) || login.data == null) {
                            Toast.makeText(activity, login != null && login.getMessage() != null ? login.getMessage()
                                    : activity.getString(R.string.xkp_login_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // is_user becomes true only for GroupID 2, and ensureLogin reads that
                        // flag. The values are written before then runs, so openMain reads the new
                        // phone.
                        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                .putString("user_phone_num", login.data.TelPhone)
                                .putString("user_info", new Gson().toJson(login.data))
                                .putBoolean("is_user", login.data.GroupID == 2)
                                .commit();
                        UserManager.getInstance().clear();
                        // A missing token is stored as an empty string rather than null.
                        MyApp.secretToken = login.secretToken == null ? "" : login.secretToken;
                        MyApp.loginStatus = 1;
                        MyApp.sessionFlag = 1;
                        then.run();
                    }
                });
            }
        });
    }

    private static void openMain(Activity activity, boolean admin) {
        Intent intent = new Intent(activity, admin ? MainAdminActivity.class : MainUserActivity.class);
        intent.putExtra("tellPhone", Common.getUserPhone(activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)));
        intent.putExtra("app_url", SDKUtils.getInstance().getUrl());
        activity.startActivity(intent);
    }
}
