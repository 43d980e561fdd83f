// Stand-in for the GeTui push SDK (com.igexin.sdk, not served): only getInstance/getClientid,
// which the app logs. No GeTui service is present, so no client id was ever assigned: null.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getClientid(Context context) {
        return null;
    }
}
