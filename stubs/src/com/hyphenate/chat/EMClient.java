// Stand-in for the Hyphenate (Easemob) IM SDK (com.hyphenate, not served). No IM server is
// present: login answers an error, logout succeeds, and there are no groups or conversations.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
    /** Error code used by the SDK when the server cannot be reached. */
    public static final int SERVER_NOT_REACHABLE = 300;

    private static final EMClient INSTANCE = new EMClient();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatManager chatManager = new EMChatManager();
    private boolean loggedIn;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void login(String userName, String password, EMCallBack callback) {
        loggedIn = false;
        if (callback != null) {
            callback.onError(SERVER_NOT_REACHABLE, "IM service not present");
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        loggedIn = false;
        chatManager.clear();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean isLoggedInBefore() {
        return loggedIn;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
