// Stand-in for the ICBC pay SDK's Alipay result handler (com.icbc.paysdk, vendor AAR, not served).
package com.icbc.paysdk;

public interface IAliPayResultHandler {
    /** Alipay result status: "9000" paid, "6001" cancelled, anything else failed. */
    void onResp(String resultStatus);
}
