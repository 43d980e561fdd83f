// Stand-in for Umeng share (com.umeng.socialize, not served). open() shows the share board with the
// chosen platforms; a platform whose app is not installed (always, here) answers onError, closing
// the board answers onCancel. Nothing is sent anywhere.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * open() lists the chosen platforms in a plain AlertDialog titled by the web title. Picking one
 * calls onStart and then onError, never onResult, so nothing is ever shared.
 */
public class ShareAction {
    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        activity.runOnUiThread(this::showBoard);
    }

    private void showBoard() {
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].getShowWord();
        }
        new AlertDialog.Builder(activity)
                .setTitle(web != null && web.getTitle() != null ? web.getTitle() : "分享")
                .setItems(names, (dialog, which) -> share(platforms[which]))
                .setOnCancelListener(dialog -> {
                    if (listener != null) {
                        listener.onCancel(null);
                    }
                })
                .show();
    }

    private void share(SHARE_MEDIA platform) {
        if (listener != null) {
            listener.onStart(platform);
        }
        boolean installed;
        try {
            activity.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        String reason = installed ? "分享服务不可用" : "未安装" + platform.getShowWord();
        Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onError(platform, new Throwable(reason));
        }
    }
}
