/*
 * Checks whether a package is installed by asking the PackageManager for it. A null or empty name
 * gives false, and NameNotFoundException also means false.
 */
package com.wallet.pass;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 判断应用是否已安装
 */
public class PackageUtil {
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
