/*
 * Hands a payment that a web page asked for to the ICBC pay SDK and reports how it ended. onCreate
 * parses the "payArgs" extra into a key/value map, keeps payResultUrl in a static field that other
 * code reads after this screen closes, and sends a PayReq built from six named keys. The SDK then
 * calls back onErr or onResp on this activity. Both show a toast and finish, and only a success
 * response posts PaySuccessEvent on the default EventBus.
 */
package com.brameza.xuepay.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.brameza.xuepay.puhsc.icbcPay.PayResultHandler;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.IPayEventHandler;
import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 工行支付：网页经 JS 桥传来 "AwakenICBCPaySDK&interfaceName=..&interfaceVersion=..&tranData=..&merSignMsg=..
 * &merCert=..&clientType=..[&payResultUrl=..]"（extra payArgs），本页把它交给工行 SDK 支付；
 * 支付成功发出 {@link PayResultHandler.PaySuccessEvent}，网页页面随后打开 {@link #payResultUrl}（为空则刷新）。
 */
public class ICBCPayActivity extends Activity implements IPayEventHandler {

    /** 支付结果页地址，由支付参数给出 */
    public static String payResultUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> args = parseArgs(getIntent().getStringExtra("payArgs"));
        // Reset to empty when the key is absent, so a URL from an earlier payment is not reused.
        payResultUrl = args.containsKey("payResultUrl") ? args.get("payResultUrl") : "";

        PayReq req = new PayReq();
        // A key missing from payArgs passes null to the setter.
        req.setInterfaceName(args.get("interfaceName"));
        req.setInterfaceVersion(args.get("interfaceVersion"));
        req.setTranData(args.get("tranData"));
        req.setMerSignMsg(args.get("merSignMsg"));
        req.setMerCert(args.get("merCert"));
        req.setClientType(args.get("clientType"));
        ICBCAPI.getInstance().sendReq(this, req);
    }

    private static Map<String, String> parseArgs(String payArgs) {
        Map<String, String> args = new HashMap<>();
        if (TextUtils.isEmpty(payArgs)) {
            return args;
        }
        // Each token is split at its first '=' only, so values that contain '=' stay whole:
        // "tranData=ab==" maps tranData to "ab==". Tokens with no '=' or starting with '=', such
        // as the leading "AwakenICBCPaySDK", are dropped, and a repeated key keeps its last value.
        for (String pair : payArgs.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                args.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return args;
    }

    @Override
    public void onErr(ReqErr reqErr) {
        Toast.makeText(this, reqErr.getErrorMsg(), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onResp(PayResp payResp) {
        // Putting the constant first means a null tran code counts as failure instead of throwing.
        if ("1".equals(payResp.getTranCode())) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new PayResultHandler.PaySuccessEvent());
        } else {
            // Falls back to a fixed failure text when the SDK gives no message.
            Toast.makeText(this, TextUtils.isEmpty(payResp.getTranMsg()) ? "支付失败" : payResp.getTranMsg(),
                    Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
