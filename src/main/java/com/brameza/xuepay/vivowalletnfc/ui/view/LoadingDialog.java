/*
 * Shows a cancelable progress dialog with a custom layout whose spinner and message text use the
 * wallet's main color. The color is resolved in the constructor, but the views exist only after
 * onCreate, which runs when the dialog is first shown, so setLoadingText has no effect before
 * then.
 */
package com.brameza.xuepay.vivowalletnfc.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brameza.xuepay.vivowalletnfc.R;
import com.brameza.xuepay.util.DensityUtil;

public class LoadingDialog extends ProgressDialog {

    TextView messageView;
    @ColorInt
    private int themeColor;

    public LoadingDialog(Context context) {
        super(context, R.style.SystemLoadingDialogWallet);
        // The back key dismisses the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        themeColor = ContextCompat.getColor(context, R.color.wallet_main_color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wallet_progress_dialog);
        getWindow().setWindowAnimations(R.style.SystemLoadingDialogWallet);
        // Coloring the status bar needs API 21. On those versions the bar is drawn transparent
        // behind the dialog window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ProgressBar progressBar = findViewById(R.id.progress);
        int color = this.themeColor;
        // A CircularProgressDrawable in the theme color, with its arrow turned off, replaces the
        // bar's default indeterminate drawable.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(getContext());
        circularProgressDrawable.setColorSchemeColors(color);
        circularProgressDrawable.setArrowEnabled(false);
        circularProgressDrawable.setStrokeWidth(DensityUtil.dp2px(4f));
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(circularProgressDrawable);
        messageView = findViewById(R.id.text);
        messageView.setTextColor(color);
    }

    /**
     * Text set before the dialog is shown is dropped rather than stored, because messageView is
     * still null at that point.
     */
    public void setLoadingText(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
