/*
 * Retrofit asynchronous callback that passes a signing reply on to a SignCallback. It sends code 0
 * with the returned obj when returnCode is "0", and code 1 with an empty string when the request
 * fails.
 */
package com.brameza.xuepay.vivowalletnfc.sign;

import com.brameza.xuepay.vivowalletnfc.entity.SignResult;
import com.brameza.xuepay.vivowalletnfc.utils.DebugLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 此类是请求回调接受类
 */

class SignResultCallback implements Callback<SignResult> {
    /**
     * Both fields have no constructor and must be assigned before the call is enqueued; signUtil
     * is used only for its Gson in logging.
     */
    SignCallback callback;
    SignUtil signUtil;

    @Override
    public void onResponse(Call<SignResult> call, Response<SignResult> response) {
        DebugLog.log("GetSignUtil------>", "签名succeed------>" + signUtil.gson.toJson(response.body()));

        SignResult result = response.body();
        // Only a non-null body whose returnCode is "0" reaches the callback on this path.
        if (result != null && result.getReturnCode().equals("0")) {
            callback.onResult(0, result.getObj());
        }
    }

    @Override
    public void onFailure(Call<SignResult> call, Throwable t) {
        DebugLog.log("GetSignUtil------>", "签名failed------>" + t.toString());
        callback.onResult(1, "");
    }

}
