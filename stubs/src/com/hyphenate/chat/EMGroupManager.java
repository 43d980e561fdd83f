// Stand-in for the Hyphenate (Easemob) IM SDK (com.hyphenate, not served): group manager.
package com.hyphenate.chat;

public class EMGroupManager {
    /** Groups live on the IM server, which is not present: nothing to load. */
    public void loadAllGroups() {
    }
}
