package brameza.commerce.views.offline_qrcode_new_card.net;

import com.google.gson.annotations.SerializedName;

/**
 * The new card's offline QR key answer: the RSA-encrypted hash key with the code's version, data and offline time
 * ("0000" is success; a refusal of the pay server gives its retcode and errmsg).
 */
public class OfflineQr2Key {
    @SerializedName(value = "respCode", alternate = {"retcode"})
    private String respCode;
    @SerializedName(value = "respInfo", alternate = {"errmsg"})
    private String respInfo;
    private ObjBean obj;

    public String getRespCode() {
        return respCode;
    }

    public String getRespInfo() {
        return respInfo;
    }

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {
        private String hashKey;
        private String data;
        private String version;
        private String offineEfectiveTime;

        public String getHashKey() {
            return hashKey;
        }

        public String getData() {
            return data;
        }

        public String getVersion() {
            return version;
        }

        public String getOffineEfectiveTime() {
            return offineEfectiveTime;
        }
    }
}
