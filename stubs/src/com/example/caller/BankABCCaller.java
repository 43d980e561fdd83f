// Stand-in for the ABC (Agricultural Bank of China) app caller SDK (com.example.caller, not
// served). It looks for the ABC bank app by package name and hands it the pay command; when the
// app is not installed (always, here, unless a test installs it) the caller takes its web fallback.
// The bank app answers by starting the callback class it was given, extra "result" ("success" when paid).
package com.example.caller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BankABCCaller {
    public static final String BANK_ABC_PACKAGE = "com.android.bankabc";

    public static boolean isBankABCAvaiable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(BANK_ABC_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startBankABC(Context context, String callerPackage, String callbackClass, String method, String token) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bankabc://?method=" + method
                + "&TokenID=" + token + "&appID=" + callerPackage + "&callbackID=" + callbackClass));
        intent.setPackage(BANK_ABC_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
