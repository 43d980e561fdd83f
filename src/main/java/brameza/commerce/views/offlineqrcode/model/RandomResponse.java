/*
 * Gson model of a reply whose message carries two separate objects: data with a random string and
 * result with a stored key.
 */
package brameza.commerce.views.offlineqrcode.model;

import com.google.gson.annotations.SerializedName;

/**
 * 安全模块的随机数 / 已存脱机密钥: {"message":{"data":{"random":"..."},"result":{"desKey":"..."}}}
 */
public class RandomResponse {
    private Message message;

    public Message getMessage() {
        return message;
    }

    public static class Message {
        private Data data;
        /**
         * data and result are read independently, so either is null when the reply lacks it.
         */
        private Result result;

        public Data getData() {
            return data;
        }

        public Result getResult() {
            return result;
        }
    }

    public static class Data {
        private String random;

        public String getRandom() {
            return random;
        }
    }

    public static class Result {
        /**
         * Accepts desKey or deskey.
         */
        @SerializedName(value = "desKey", alternate = {"deskey"})
        private String desKey;

        public String getDesKey() {
            return desKey;
        }
    }
}
