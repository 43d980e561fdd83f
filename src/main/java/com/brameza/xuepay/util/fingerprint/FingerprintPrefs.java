/*
 * Keeps a per-account on/off flag in private shared preferences, one preference file per id, so
 * isEnabled, enable and disable with the same id and account read and write the same boolean key;
 * an account that was never set reads as false.
 */
package com.brameza.xuepay.util.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;

public class FingerprintPrefs implements FingerprintStore {

    private Context context;

    public FingerprintPrefs(Context context) {
        // The application context is kept so that this object does not hold on to a shorter-lived
        // context such as an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isEnabled(String id, String account) {
        return getPrefs(id).getBoolean(account, false);
    }

    @Override
    public void enable(String id, String account) {
        // commit writes synchronously, so a following isEnabled call sees the new value.
        getPrefs(id).edit().putBoolean(account, true).commit();
    }

    @Override
    public void disable(String id, String account) {
        getPrefs(id).edit().putBoolean(account, false).commit();
    }

    private SharedPreferences getPrefs(String id) {
        String name = "xp_fingerprint_" + id;
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
