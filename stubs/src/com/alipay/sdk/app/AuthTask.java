// Stand-in for the Alipay SDK (com.alipay.sdk, not served). Sign-in SDK: no Alipay app is
// present, so every auth request answers "6001" (cancelled by the user), as the SDK does, unless a
// test's own call to answer() sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private final Activity activity;
    private static Map<String, String> answer;

    /** Sets the answer of the following requests (resultStatus and result); null status: cancelled again. */
    public static void answer(String resultStatus, String result) {
        if (resultStatus == null) {
            answer = null;
            return;
        }
        answer = new HashMap<>();
        answer.put("resultStatus", resultStatus);
        answer.put("result", result);
        answer.put("memo", "");
    }

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        if (answer != null) {
            return new HashMap<>(answer);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
