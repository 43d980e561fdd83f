/*
 * Read-only card entry from the user's package. The two type codes and the remaining counts and
 * days are integers, while the air-conditioner validity stays an unparsed string.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 用户卡包里的一张卡：月卡名（YKname）、押金类型（6 洗衣，9 空调，其它设备）、剩余次数/天数、空调卡有效期。
 */
public class CardpakageMine {
    private String YKname;
    private int Deposittype;
    private int Depositxtype;
    private String Ktyxq;
    private int MonthHadTimes;
    private int Monthbuyday;

    public String getYKname() { return YKname; }
    public int getDeposittype() { return Deposittype; }
    public int getDepositxtype() { return Depositxtype; }
    public String getKtyxq() { return Ktyxq; }
    public int getMonthHadTimes() { return MonthHadTimes; }
    public int getMonthbuyday() { return Monthbuyday; }
}
