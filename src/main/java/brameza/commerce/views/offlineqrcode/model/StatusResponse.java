/*
 * Gson model of a check reply whose retCode is numeric, unlike the String retCode in
 * QrCodeResponse.
 */
package brameza.commerce.views.offlineqrcode.model;

import com.google.gson.annotations.SerializedName;

/**
 * 安全模块校验结果: {"message":{"retCode":0,"errMsg":""}}
 */
public class StatusResponse {
    private Message message;

    public Message getMessage() {
        return message;
    }

    public static class Message {
        /**
         * Left at 0 when the key is missing; a non-numeric value makes Gson fail the whole parse.
         */
        @SerializedName(value = "retCode", alternate = {"retcode"})
        private int retCode;
        @SerializedName(value = "errMsg", alternate = {"errmsg"})
        private String errMsg;

        public int getRetCode() {
            return retCode;
        }

        public String getErrMsg() {
            return errMsg;
        }
    }
}
