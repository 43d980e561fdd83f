/*
 * Read-only promotion item. The picture is kept as an address string and the time as unparsed
 * text, both reachable only through getters.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 推广资讯：标题、内容、图片地址、时间。
 */
public class MsgQuerySpread {
    private String SpreadTitle;
    private String SpreadContent;
    private String SpreadPIC;
    private String CreaterDT;

    public String getSpreadTitle() { return SpreadTitle; }
    public String getSpreadContent() { return SpreadContent; }
    public String getSpreadPIC() { return SpreadPIC; }
    public String getCreaterDT() { return CreaterDT; }
}
