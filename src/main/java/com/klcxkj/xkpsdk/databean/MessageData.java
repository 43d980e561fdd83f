/*
 * Holds a single message text in a public field.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 一条消息。
 */
public class MessageData {
    public String message_content;
}
