/*
 * Static checks for network and JSON, plus a shared instance that opens the loading dialog; the
 * instance holds no state.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.JsonParser;

import app.ui.dialog.LoadingDialog2;

/**
 * 设备部分的小工具：网络是否可用、字符串是否为 JSON、显示加载框。
 */
public class AppUtil {

    private static final AppUtil INSTANCE = new AppUtil();

    public static AppUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a missing
     * connectivity service counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Only a JSON object counts: an array, a bare value such as "1", null, empty text and anything
     * the parser rejects all return false.
     */
    public static boolean isJson(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            return JsonParser.parseString(str).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * 创建并显示加载框（不可取消）。
     */
    public LoadingDialog2 showLoadingDialog(Context context, String msg) {
        return LoadingDialog2.createAndShow(context, msg, false, null);
    }

    /**
     * Same as showLoadingDialog, so the dialog is both created and shown.
     */
    public LoadingDialog2 createLoadingDialog(Context context, String msg) {
        return showLoadingDialog(context, msg);
    }
}
