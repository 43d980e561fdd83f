// Stand-in for the SwiftPass (威富通) pay plugin (com.switfpass.pay, not served). Payment SDK: the
// WeChat pay channel is not present here, so the payment is not made and the user is told so.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.widget.Toast;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
    public static void unifiedAppPay(final Activity activity, RequestMsg msg) {
        final String text = (msg == null || msg.getTokenId() == null || msg.getTokenId().isEmpty())
                ? "支付参数错误" : "微信支付不可用，支付未完成";
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }
}
