/*
 * Read-only holder of one bill row, except zSong and zStag, whose setters let client code annotate
 * a row after parsing. Money values are doubles, while dates and types stay as the server's
 * strings.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 一条账单（personBillList 的 data 元素）。zSong / zStag 为客户端合并“充值赠送”时用的字段。
 */
public class BillInfoBean {
    private String DealMark;
    private String DealDT;
    private int UpState;
    private double UpLeadMoney;
    private double XFmoney;
    private double PerMoney;
    private String ConsumeType;
    private String Description;
    private double DealMoney;
    private String Areaname;
    private String OpName;
    private int CreditMark;
    /**
     * Besides zStag, the only writable field. It stays 0.0 until the JSON or setzSong gives it a
     * value.
     */
    private double zSong;
    /**
     * Stays 0 until the JSON or setzStag gives it a value.
     */
    private int zStag;

    public String getDealMark() { return DealMark; }
    public String getDealDT() { return DealDT; }
    public int getUpState() { return UpState; }
    public double getUpLeadMoney() { return UpLeadMoney; }
    public double getXFmoney() { return XFmoney; }
    public double getPerMoney() { return PerMoney; }
    public String getConsumeType() { return ConsumeType; }
    public String getDescription() { return Description; }
    public double getDealMoney() { return DealMoney; }
    public String getAreaname() { return Areaname; }
    public String getOpName() { return OpName; }
    public int getCreditMark() { return CreditMark; }
    public double getzSong() { return zSong; }
    public void setzSong(double zSong) { this.zSong = zSong; }
    public int getzStag() { return zStag; }
    public void setzStag(int zStag) { this.zStag = zStag; }
}
