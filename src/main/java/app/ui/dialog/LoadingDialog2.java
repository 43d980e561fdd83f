/*
 * Creates and shows, in one call, a centered loading dialog with a light dim, no window animation
 * and no cancel on outside touch. A null or empty message hides the message view. Back-key cancel
 * follows the cancelable flag and reports to the given listener. Whenever window focus changes,
 * the spinner image's frame animation is started, which requires that image's background to be an
 * AnimationDrawable.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;

public class LoadingDialog2 extends Dialog {
    public LoadingDialog2(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingDialog2 createAndShow(final Context context, final CharSequence meg, final boolean cancelable,
                                               final DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog2 dialog = new LoadingDialog2(context, R.style.Custom_Progress);
        dialog.setTitle("");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.loadingdialog_progress);
        if (meg == null || meg.length() == 0)
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        else ((TextView) dialog.findViewById(R.id.message)).setText(meg);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A dim amount of 0.16 darkens the screen behind only slightly.
        lp.dimAmount = 0.16f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.NoAnimationDialog);
        dialog.show();
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        final ImageView spinnerImageView = (ImageView) this.findViewById(R.id.spinnerImageView);
        AnimationDrawable spinner = (AnimationDrawable) spinnerImageView.getBackground();
        spinner.start();
    }
}
