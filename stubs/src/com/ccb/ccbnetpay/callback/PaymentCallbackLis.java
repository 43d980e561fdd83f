// Stand-in for the CCB (China Construction Bank) pay SDK callback (com.ccb.ccbnetpay, not served).
package com.ccb.ccbnetpay.callback;

import java.util.Map;

public interface PaymentCallbackLis {
    void SuccessCallback(Map<String, String> result);

    void FailureCallback(String error);
}
