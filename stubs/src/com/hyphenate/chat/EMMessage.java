// Stand-in for the Hyphenate (Easemob) IM SDK (com.hyphenate, not served): a message.
package com.hyphenate.chat;

public class EMMessage {
    private final long msgTime;

    public EMMessage(long msgTime) {
        this.msgTime = msgTime;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
