// Stand-in for com.redking.util.InitX5 (a vendor helper that starts the Tencent X5 core; not
// served). The X5 WebView of the real tbssdk falls back to the system WebView when no X5 core is
// installed, so this stand-in starts no core download (that would call Tencent's servers): it
// only notes, once per process, whether an X5 core is already in place.
package com.redking.util;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public class InitX5 {
    private static boolean initialized;

    public static synchronized void initX5(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        Log.i("InitX5", "X5 core ready: " + QbSdk.isTbsCoreInited() + " (system WebView otherwise)");
    }
}
