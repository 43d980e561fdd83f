/*
 * Gson model of the offline pay-account reply: a status pair plus data, which holds the account
 * list and the holder's details, all as Strings. Each field takes a primary key and several
 * alternates, so one class reads lower-case, camel-case and the V2 uppercase or obj-wrapped
 * shapes. When a body carries two names for one field, the value Gson reads last is kept. Fields
 * whose keys are all absent stay null, and nothing here checks retCode.
 */
package brameza.commerce.views.offlineqrcode.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * brameza.mobile.getpaylistofflienbarcode 的返回: 脱机码支付账户列表及持卡人参数
 */
public class AccountListResponse {
    @SerializedName(value = "retcode", alternate = {"retCode"})
    private String retCode;
    @SerializedName(value = "errmsg", alternate = {"errMsg"})
    private String errMsg;
    /**
     * The obj alternate lets a V2PayList-shaped reply, whose payload sits under obj, fill data
     * too.
     */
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
         * The LIST alternate, together with AccountInfo's uppercase alternates, matches
         * V2PayList.ObjBean.LIST entries key for key: SNAME becomes name, PICURL avatar, VALUE
         * accType and DESCPAY description.
         */
        @SerializedName(value = "accountlist", alternate = {"accountList", "LIST"})
        private List<AccountInfo> accountList;
        /**
         * This is one String, not a list; any splitting is left to callers.
         */
        @SerializedName(value = "unsupportedaccounts", alternate = {"unsupportedAccounts"})
        private String unsupportedAccounts;
        @SerializedName(value = "pid", alternate = {"PID"})
        private String pid;
        @SerializedName(value = "validity", alternate = {"VALIDITY"})
        private String validity;
        @SerializedName(value = "supportflag", alternate = {"supportFlag"})
        private String supportFlag;
        @SerializedName(value = "deskeysha1", alternate = {"deskeySha1"})
        private String deskeySha1;
        /**
         * account and the holder fields below use the same key sets as ParamsResponse.Data, so one
         * reply body can fill either class.
         */
        @SerializedName(value = "account", alternate = {"ACCOUNT"})
        private String account;
        @SerializedName(value = "cardid", alternate = {"cardId"})
        private String cardId;
        @SerializedName(value = "sex", alternate = {"SEX"})
        private String sex;
        @SerializedName(value = "identityid", alternate = {"identityId"})
        private String identityId;
        /**
         * Balance stays text under any of its three key spellings; nothing here converts it to a
         * number.
         */
        @SerializedName(value = "onlinebalance", alternate = {"onlineBalance", "cardacc_online_balance"})
        private String onlineBalance;
        @SerializedName(value = "expdate", alternate = {"expDate"})
        private String expDate;
        @SerializedName(value = "name", alternate = {"NAME"})
        private String name;
        @SerializedName(value = "sno", alternate = {"SNO"})
        private String sno;

        public List<AccountInfo> getAccountList() {
            return accountList;
        }

        public String getUnsupportedAccounts() {
            return unsupportedAccounts;
        }

        public String getPid() {
            return pid;
        }

        public String getValidity() {
            return validity;
        }

        public String getSupportFlag() {
            return supportFlag;
        }

        public String getDeskeySha1() {
            return deskeySha1;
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

    /**
     * 一个支付账户
     */
    public static class AccountInfo {
        @SerializedName(value = "name", alternate = {"SNAME"})
        private String name;
        @SerializedName(value = "avatar", alternate = {"PICURL"})
        private String avatar;
        @SerializedName(value = "account", alternate = {"ACCOUNT"})
        private String account;
        /**
         * Kept as the raw string from acctype, accType or VALUE; no values are checked here.
         */
        @SerializedName(value = "acctype", alternate = {"accType", "VALUE"})
        private String accType;
        @SerializedName(value = "description", alternate = {"DESCPAY"})
        private String description;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getAccount() {
            return account;
        }

        public String getAccType() {
            return accType;
        }

        public String getDescription() {
            return description;
        }
    }
}
