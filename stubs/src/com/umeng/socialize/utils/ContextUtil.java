// Stand-in for Umeng share's context holder (com.umeng.socialize.utils, not served): the running
// application, as Umeng keeps it after its init.
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
