/*
 * Gson model of the expiry-date reply; each field accepts several key spellings.
 */
package brameza.commerce.views.offlineqrcode.model;

import com.google.gson.annotations.SerializedName;

/**
 * /Move/GetCardExpdate 的返回: 卡有效期(yyyyMMdd)
 */
public class ValidTimeResponse {
    /**
     * Stays false when none of success, IsSucceed or isSuccess is present.
     */
    @SerializedName(value = "success", alternate = {"IsSucceed", "isSuccess"})
    private boolean success;
    /**
     * Kept as the raw string; no date parsing or checking happens here.
     */
    @SerializedName(value = "validtime", alternate = {"validTime", "expdate", "EXPDATE"})
    private String validTime;
    @SerializedName(value = "errmsg", alternate = {"errMsg", "msg"})
    private String errMsg;

    public boolean isSuccess() {
        return success;
    }

    public String getValidTime() {
        return validTime;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
