// Stand-in for the UnionPay pay plugin (com.unionpay, not served). Payment SDK: no UnionPay
// plugin/app is present, so startPay answers PLUGIN_NOT_FOUND, tells the user and pays nothing.
package com.unionpay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(final Context context, String spId, String sysProvider, String tn, String mode) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(context, "未安装银联支付控件，支付未完成", Toast.LENGTH_SHORT).show());
        return PLUGIN_NOT_FOUND;
    }
}
