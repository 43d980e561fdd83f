/*
 * Gson model of the offline key reply: a status pair and data holding the key, its signature and
 * the values that label it. OfflineQrStrategyImpl rebuilds it with Gson from the
 * offline_deskey_sha1_params preference and returns no code when that gives null. It passes the
 * whole object to OfflineQrCodeActivity.buildPayload, and passes ver, algorithmId and keyId, as
 * read, to OfflineQrUtils.buildPacket.
 */
package brameza.commerce.views.offlineqrcode.model;

import com.google.gson.annotations.SerializedName;

/**
 * brameza.pay.getockeypara 的返回: 脱机密钥及其签名
 */
public class KeyResponse {
    @SerializedName(value = "retcode", alternate = {"retCode"})
    private String retCode;
    @SerializedName(value = "errmsg", alternate = {"errMsg"})
    private String errMsg;
    @SerializedName(value = "data", alternate = {"obj"})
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

    public static class Data {
        /**
         * Any of key_id, keyId or keyid in the JSON fills this field.
         */
        @SerializedName(value = "key_id", alternate = {"keyId", "keyid"})
        private String keyId;
        @SerializedName(value = "deskey", alternate = {"desKey"})
        private String deskey;
        @SerializedName(value = "key_signature", alternate = {"keySignature", "keysignature"})
        private String keySignature;
        /**
         * Kept as a String and passed to buildPacket unparsed.
         */
        @SerializedName(value = "ver", alternate = {"VER"})
        private String ver;
        @SerializedName(value = "algorithm_id", alternate = {"algorithmId", "algorithmid"})
        private String algorithmId;
        @SerializedName(value = "issuer_code", alternate = {"issuerCode", "qrcode_issuer_code"})
        private String issuerCode;

        public String getKeyId() {
            return keyId;
        }

        public String getDeskey() {
            return deskey;
        }

        public String getKeySignature() {
            return keySignature;
        }

        public String getVer() {
            return ver;
        }

        public String getAlgorithmId() {
            return algorithmId;
        }

        public String getIssuerCode() {
            return issuerCode;
        }
    }
}
