// Stand-in for the ICBC pay SDK's Alipay channel (com.icbc.paysdk, vendor AAR, not served).
// It hands the handler the result status carried by the intent (extra "result"); an intent that
// carries none is a payment that never took place, answered as cancelled ("6001").
package com.icbc.paysdk;

import android.content.Intent;

public class AliPayAPI {
    private static final AliPayAPI INSTANCE = new AliPayAPI();

    public static AliPayAPI getInstance() {
        return INSTANCE;
    }

    public void handleIntent(Intent intent, IAliPayResultHandler handler) {
        String result = intent != null ? intent.getStringExtra("result") : null;
        handler.onResp(result != null ? result : "6001");
    }
}
