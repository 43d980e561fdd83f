// Stand-in for the Hyphenate (Easemob) IM SDK (com.hyphenate, not served): chat manager holding
// the conversations in memory (none arrive, as no IM server is present).
package com.hyphenate.chat;

import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new Hashtable<>();

    public void loadAllConversations() {
    }

    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    void clear() {
        conversations.clear();
    }
}
