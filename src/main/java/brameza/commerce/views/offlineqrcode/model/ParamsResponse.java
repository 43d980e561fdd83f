/*
 * Gson model of the offline base-parameter reply: a status pair and data with a code limit and the
 * holder's details, all as Strings. OfflineQrStrategyImpl rebuilds it from the
 * offline_qr_code_params preference and passes it to OfflineQrCodeActivity.buildPayload beside the
 * key. Each holder field accepts the same key spellings as its namesake in
 * AccountListResponse.Data, so one body parses into either class. Keys that are absent leave
 * fields null.
 */
package brameza.commerce.views.offlineqrcode.model;

import com.google.gson.annotations.SerializedName;

/**
 * brameza.pay.getocbasepara 的返回: 脱机码基础参数
 */
public class ParamsResponse {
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
         * Kept as text; nothing in this class parses or bounds it.
         */
        @SerializedName(value = "qrlimit", alternate = {"qrLimit"})
        private String qrLimit;
        @SerializedName(value = "pid", alternate = {"PID"})
        private String pid;
        /**
         * A single String, as in AccountListResponse, and not split into a list here.
         */
        @SerializedName(value = "unsupportedaccounts", alternate = {"unsupportedAccounts"})
        private String unsupportedAccounts;
        /**
         * validity and expDate are separate fields with their own keys, and neither is parsed as a
         * date here.
         */
        @SerializedName(value = "validity", alternate = {"VALIDITY"})
        private String validity;
        @SerializedName(value = "account", alternate = {"ACCOUNT"})
        private String account;
        @SerializedName(value = "cardid", alternate = {"cardId"})
        private String cardId;
        @SerializedName(value = "sex", alternate = {"SEX"})
        private String sex;
        @SerializedName(value = "identityid", alternate = {"identityId"})
        private String identityId;
        /**
         * Also accepts onlineBalance and cardacc_online_balance; if a body has more than one of
         * these keys, Gson keeps the value it reads last.
         */
        @SerializedName(value = "onlinebalance", alternate = {"onlineBalance", "cardacc_online_balance"})
        private String onlineBalance;
        @SerializedName(value = "expdate", alternate = {"expDate"})
        private String expDate;
        @SerializedName(value = "name", alternate = {"NAME"})
        private String name;
        @SerializedName(value = "sno", alternate = {"SNO"})
        private String sno;

        public String getQrLimit() {
            return qrLimit;
        }

        public String getPid() {
            return pid;
        }

        public String getUnsupportedAccounts() {
            return unsupportedAccounts;
        }

        public String getValidity() {
            return validity;
        }

        public String getAccount() {
            return account;
        }

        public String getCardId() {
            return cardId;
        }

        public String getSex() {
            return sex;
        }

        public String getIdentityId() {
            return identityId;
        }

        public String getOnlineBalance() {
            return onlineBalance;
        }

        public String getExpDate() {
            return expDate;
        }

        public String getName() {
            return name;
        }

        public String getSno() {
            return sno;
        }
    }
}
