/*
 * Gson model of the sealed-payload reply that OfflineQrStrategyImpl parses from
 * SignUtils.signPayload. That class compares message.retCode with the string "0" and, on a match,
 * passes data.code to OfflineQrUtils.buildPacket.
 */
package brameza.commerce.views.offlineqrcode.model;

import com.google.gson.annotations.SerializedName;

/**
 * 安全模块对脱机码载荷签名的结果: {"message":{"retCode":"0","errMsg":"","data":{"code":"..."}}}
 */
public class QrCodeResponse {
    private Message message;

    public Message getMessage() {
        return message;
    }

    public static class Message {
        @SerializedName(value = "retCode", alternate = {"retcode"})
        private String retCode;
        @SerializedName(value = "errMsg", alternate = {"errmsg"})
        private String errMsg;
        private Data data;

        public String getRetCode() {
            return retCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public Data getData() {
            return data;
        }
    }

    /**
     * Declared beside Message but read from message.data; its code key has no alternates.
     */
    public static class Data {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
