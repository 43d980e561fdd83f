/*
 * Gson model of the online bar-code reply: a status pair and a single barcode under data or obj.
 */
package brameza.commerce.views.offlineqrcode.model;

import com.google.gson.annotations.SerializedName;

/**
 * brameza.pay.getofflienbarcode 的返回: 联机条码
 */
public class BarcodeResponse {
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
         * The BARCODE alternate is the key V2PayListOnlineBean reads, so a V2 online-code reply
         * also fills this field.
         */
        @SerializedName(value = "barcode", alternate = {"BARCODE", "barCode"})
        private String barcode;

        public String getBarcode() {
            return barcode;
        }
    }
}
