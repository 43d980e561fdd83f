// Stand-in for the ICBC pay SDK entry point (com.icbc.paysdk, vendor AAR, not served).
// Bank SDK: neither the ICBC app nor its pay page is present here, so a pay request is answered
// at once with an error ("not installed") to the handler that sent it; nothing is paid. A test's own
// call to payThroughAlipay() makes the following requests go through the SDK's Alipay channel: the
// app's result page (<package>.alipay.AliPayEntryActivity) is started with that Alipay status
// (extra "result"), and the handler gets tranCode "1" (paid) for "9000", else "2".
package com.icbc.paysdk;

import android.content.Context;
import android.content.Intent;

import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

public class ICBCAPI {
    public static final String EXTRA_TRAN_CODE = "tranCode";
    public static final String EXTRA_TRAN_MSG = "tranMsg";
    public static final String EXTRA_ORDER_NO = "orderNo";

    private static final ICBCAPI INSTANCE = new ICBCAPI();
    private static String alipayStatus;

    public static void payThroughAlipay(String status) {
        alipayStatus = status;
    }

    public static ICBCAPI getInstance() {
        return INSTANCE;
    }

    public void sendReq(Context context, PayReq req) {
        if (!(context instanceof IPayEventHandler)) {
            return;
        }
        IPayEventHandler handler = (IPayEventHandler) context;
        if (req == null || req.getTranData() == null || req.getTranData().isEmpty()) {
            handler.onErr(new ReqErr("PARAM_ERROR", "支付参数错误"));
        } else if (alipayStatus != null) {
            Intent result = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".alipay.AliPayEntryActivity")
                    .putExtra("result", alipayStatus).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(result);
            handler.onResp(new PayResp("9000".equals(alipayStatus) ? "1" : "2", null, null));
        } else {
            handler.onErr(new ReqErr("APP_NOT_INSTALLED", "未安装工商银行客户端，支付未完成"));
        }
    }

    /** Reads a result delivered back by intent (extras tranCode, tranMsg, orderNo). */
    public void handleIntent(Intent intent, IPayEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_TRAN_CODE)) {
            handler.onErr(new ReqErr("NO_RESULT", "未收到支付结果"));
            return;
        }
        handler.onResp(new PayResp(intent.getStringExtra(EXTRA_TRAN_CODE),
                intent.getStringExtra(EXTRA_TRAN_MSG), intent.getStringExtra(EXTRA_ORDER_NO)));
    }
}
