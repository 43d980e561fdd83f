/*
 * Keeps one static progress dialog. showProgress builds a new one with the custom progress layout,
 * centers it and stores it in instance without showing it, so callers must call show themselves.
 * setMessage writes into the dialog held in instance, not necessarily this object. Pressing back
 * dismisses instance and finishes the hosting screen, which requires the constructing context to
 * be an Activity.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;

public class LoadingDialog extends Dialog {
    public Context context = null;
    public static LoadingDialog instance;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static LoadingDialog showProgress(Context context) {
        instance = new LoadingDialog(context, R.style.CustomProgressDialog);
        instance.setContentView(R.layout.custom_progress_dialog);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        return instance;
    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        super.onBackPressed();
        if (LoadingDialog.instance != null) {
            LoadingDialog.instance.dismiss();
        }
        ((Activity) context).finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (LoadingDialog.instance == null) {
            return;
        }
    }

    public LoadingDialog setMessage(String msg) {
        // If the layout lacks the message view, the text is skipped without error.
        TextView textView = ((TextView) LoadingDialog.instance.findViewById(R.id.id_tv_loadingmsg));
        if (textView != null) {
            textView.setText(msg);
        }
        return instance;
    }
}
