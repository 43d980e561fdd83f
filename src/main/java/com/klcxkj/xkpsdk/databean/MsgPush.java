/*
 * Read-only push entry. Time, title and body all arrive as strings and are never parsed here.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 推送消息。
 */
public class MsgPush {
    private String PushDT;
    private String Pushtitle;
    private String ContentTxt;

    public String getPushDT() { return PushDT; }
    public String getPushtitle() { return Pushtitle; }
    public String getContentTxt() { return ContentTxt; }
}
