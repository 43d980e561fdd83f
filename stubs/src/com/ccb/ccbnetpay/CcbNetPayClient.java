// Stand-in for the CCB (China Construction Bank) pay SDK (com.ccb.ccbnetpay, not served).
// Bank SDK: no CCB app or pay channel is present here, so every payment fails as "not installed"
// and nothing is paid, unless a test's own call to answerPaid() makes the following payments succeed.
package com.ccb.ccbnetpay;

import android.app.Activity;

import com.ccb.ccbnetpay.callback.PaymentCallbackLis;

public class CcbNetPayClient {
    private static final CcbNetPayClient INSTANCE = new CcbNetPayClient();
    private static boolean paid;

    public static void answerPaid(boolean value) {
        paid = value;
    }

    public static CcbNetPayClient getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, String params, PaymentCallbackLis listener) {
        if (listener == null) {
            return;
        }
        if (params == null || params.isEmpty()) {
            listener.FailureCallback("支付参数为空");
        } else if (paid) {
            java.util.Map<String, String> result = new java.util.HashMap<>();
            result.put("SUCCESS", "Y");
            listener.SuccessCallback(result);
        } else {
            listener.FailureCallback("未安装建设银行客户端，支付未完成");
        }
    }
}
