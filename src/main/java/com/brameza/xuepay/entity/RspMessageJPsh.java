package com.brameza.xuepay.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's push messages, filled field by field from the school server's paged
 * answer {"issucceed", "name", "total", "tranamt", "tranamt1", "tranamt2", "parm1", "parm2",
 * "footer", "trannum", "rows": [{"RO", "ID", "ACCOUNT", "SNO", "ACCTYPE", "ACCNAME", "TRANCODE",
 * "TRANNAME", "MERCACC", "MERCNAME", "TRANAMT", "CARDBAL", "OCCTIME", "OID", "LOOK", "BODY",
 * "URL"}]}. The page's name is the label shown on each of its rows.
 */
public class RspMessageJPsh {
    public boolean isSucceed;
    public String name;
    public int total;
    public double tranAmt;
    public int tranAmt1;
    public int tranAmt2;
    public String parm1;
    public String parm2;
    public String footer;
    public int tranNum;
    public List<RowsBean> rows;

    public List<RowsBean> getRows() {
        if (rows == null) {
            rows = new ArrayList<>();
        }
        return rows;
    }

    public String getLabel() {
        return name;
    }

    /**
     * One push message: BODY is its text, OCCTIME when it was sent, URL the page it opens.
     */
    public static class RowsBean {
        public int ro;
        public String id;
        public String account;
        public String sno;
        public String accType;
        public String accName;
        public String tranCode;
        public String tranName;
        public String mercAcc;
        public String mercName;
        public double tranAmt;
        public int cardBal;
        public String occTime;
        public String oid;
        public String look;
        public String body;
        public String url;
        public String label;

        public String getTitle() {
            return body;
        }

        public String getDate() {
            return occTime;
        }

        public String getTime() {
            return occTime;
        }

        public String getType() {
            return label;
        }

        public String getUrl() {
            return url;
        }
    }
}
