// Stand-in for the ICBC pay SDK entry point (com.icbc.paysdk, vendor AAR, not served).
// Bank SDK: neither the ICBC app nor its pay page is present here, so a pay request is answered
// at once with an error ("not installed") to the handler that sent it; nothing is paid.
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
