/*
 * Holds the V2 pay-list reply as plain String fields with getters and no setters, so counts and
 * flags also arrive as text and stay null when the reply lacks them. obj nests the account list
 * and the offline-code settings, and each LISTBean is one pay account. OfflineQrStrategyImpl reads
 * getObj().getLIST() and takes the ACCOUNT of the first entry for the offline code; it gives no
 * code when the list is empty.
 */
package brameza.commerce.views.offline_qrcode_tsm.model;

import java.util.List;

/**
 * V2 脱机码支付列表 (retcode 0 / 40024 时的 obj): 支付方式列表和脱机码限制参数
 */
public class V2PayList {
    private String retcode;
    private String errmsg;
    private ObjBean obj;

    public String getRetcode() {
        return retcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {
        /**
         * AccountListResponse accepts these same uppercase keys (LIST, PID, SNAME, PICURL,
         * ACCOUNT, VALUE, DESCPAY) through its Gson alternates, so a reply in this shape fills
         * either class.
         */
        private List<LISTBean> LIST;
        private String OFFLINENUMBER;
        private String OFFLINESWITCH;
        private String OFFLINEPROHIBITPID;
        private String PID;
        private String OFFLINEINVALIDDAYS;
        private String FREEZEFLAG;
        private String CARDLOSTTRANSFLAG;
        private String LOSTFLAG;
        private String OFFLINEAUTHCODEFLAG;

        public List<LISTBean> getLIST() {
            return LIST;
        }

        public String getOFFLINENUMBER() {
            return OFFLINENUMBER;
        }

        public String getOFFLINESWITCH() {
            return OFFLINESWITCH;
        }

        public String getOFFLINEPROHIBITPID() {
            return OFFLINEPROHIBITPID;
        }

        public String getPID() {
            return PID;
        }

        public String getOFFLINEINVALIDDAYS() {
            return OFFLINEINVALIDDAYS;
        }

        public String getFREEZEFLAG() {
            return FREEZEFLAG;
        }

        public String getCARDLOSTTRANSFLAG() {
            return CARDLOSTTRANSFLAG;
        }

        public String getLOSTFLAG() {
            return LOSTFLAG;
        }

        public String getOFFLINEAUTHCODEFLAG() {
            return OFFLINEAUTHCODEFLAG;
        }

        public static class LISTBean {
            private String SNAME;
            private String PICURL;
            private String ACCOUNT;
            private String VALUE;
            private String DESCPAY;

            public String getSNAME() {
                return SNAME;
            }

            public String getPICURL() {
                return PICURL;
            }

            public String getACCOUNT() {
                return ACCOUNT;
            }

            public String getVALUE() {
                return VALUE;
            }

            public String getDESCPAY() {
                return DESCPAY;
            }
        }
    }
}
