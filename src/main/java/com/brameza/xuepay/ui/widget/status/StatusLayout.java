/*
 * Covers the content placed inside this FrameLayout with a full-size status panel, built in code,
 * that holds a spinner, a message and a retry button. The constructor creates the panel hidden,
 * and it is attached as the last child after inflation so it draws over the XML children. Each
 * show method except showContent goes through showStatus, which sets the message, shows the
 * spinner only while loading, shows the retry button only when a listener is given, and tints both
 * with the caller's color. showContent only hides the panel and leaves the content untouched
 * underneath.
 */
package com.brameza.xuepay.ui.widget.status;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import brameza.commerce.R;

/**
 * 页面状态布局：包住页面内容，在内容之上显示 加载中 / 加载失败 / 网络错误 / 服务器错误 / 空数据 / 出错
 * 的状态页（带重试按钮），showContent() 收起状态页露出内容。颜色参数给加载圈和重试按钮上色。
 */
public class StatusLayout extends FrameLayout {

    private final LinearLayout statusView;
    private final ProgressBar progressBar;
    private final TextView messageView;
    private final Button retryButton;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusView = new LinearLayout(context);
        statusView.setOrientation(LinearLayout.VERTICAL);
        statusView.setGravity(Gravity.CENTER);
        statusView.setBackgroundColor(Color.WHITE);
        // Being clickable makes the panel take touches, so content under it cannot be tapped while
        // a status shows.
        statusView.setClickable(true);
        // The panel stays hidden until a show method runs, so the content is visible by default.
        statusView.setVisibility(GONE);

        progressBar = new ProgressBar(context);
        statusView.addView(progressBar, new LinearLayout.LayoutParams(dp(40), dp(40)));

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(Color.GRAY);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(dp(24), dp(12), dp(24), dp(12));
        statusView.addView(messageView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        retryButton = new Button(context);
        retryButton.setText(R.string.status_retry);
        retryButton.setTextColor(Color.WHITE);
        statusView.addView(retryButton, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        // Converts dp to pixels using screen density and truncates the result: at density 2.0,
        // dp(40) gives 80 px; at 1.5, dp(12) gives 18 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 状态页在 XML 里的内容之上
        bringStatusViewToFront();
    }

    private void bringStatusViewToFront() {
        // The panel has no parent when the layout was built in code and onFinishInflate never ran;
        // it is then added to fill the frame. Otherwise it is moved to the top in case children
        // were added after it.
        if (statusView.getParent() == null) {
            addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            statusView.bringToFront();
        }
    }

    private void showStatus(boolean loading, int color, int messageRes, View.OnClickListener retryListener) {
        // Called on every show, so views added to the layout later still end up below the panel.
        bringStatusViewToFront();
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        if (loading) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        }
        messageView.setText(messageRes);
        if (retryListener != null) {
            ViewCompat.setBackgroundTintList(retryButton, ColorStateList.valueOf(color));
            retryButton.setOnClickListener(retryListener);
            retryButton.setVisibility(VISIBLE);
        } else {
            // Clearing the listener when none is given keeps an earlier retry action from staying
            // attached to the hidden button.
            retryButton.setOnClickListener(null);
            retryButton.setVisibility(GONE);
        }
        statusView.setVisibility(VISIBLE);
    }

    public void showLoading(int color) {
        showStatus(true, color, R.string.status_loading, null);
    }

    public void showContent() {
        // Only the panel is hidden. The spinner, text and button keep their last state until the
        // next show.
        statusView.setVisibility(GONE);
    }

    public void showLoadFailed(int color, View.OnClickListener retryListener) {
        showStatus(false, color, R.string.status_load_failed, retryListener);
    }

    public void showNetworkError(int color, View.OnClickListener retryListener) {
        showStatus(false, color, R.string.status_network_error, retryListener);
    }

    public void showServerError(int color, View.OnClickListener retryListener) {
        showStatus(false, color, R.string.status_server_error, retryListener);
    }

    public void showEmpty(int color, View.OnClickListener retryListener) {
        showStatus(false, color, R.string.status_empty, retryListener);
    }

    public void showError(int color, View.OnClickListener retryListener) {
        showStatus(false, color, R.string.status_error, retryListener);
    }
}
