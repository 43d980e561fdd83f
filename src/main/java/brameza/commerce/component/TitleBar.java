/*
 * Builds a colored title bar in code, with a centered single-line white title and a left text
 * button that starts hidden. The left button can carry text, a left-side icon or both, and
 * showBackButton sets the back icon and reveals it. The button is tagged with TitleBarButton.Left
 * so a shared click listener can tell which button was pressed.
 */
package brameza.commerce.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brameza.commerce.R;

/**
 * 标题栏：居中标题，左侧按钮（文字和/或图标）。按钮的 tag 是 {@link TitleBarButton}，
 * 点击监听里用 v.getTag() 分辨按下的按钮。
 */
public class TitleBar extends RelativeLayout {

    public enum TitleBarButton {
        Left
    }

    private TextView titleView;
    private TextView leftButton;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The theme color is applied only when the layout attributes gave no background, so a
        // background set in XML wins.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.app_theme_color));
        }
        // Horizontal padding of the left button is 12 dp in pixels, for example 36 px on a screen
        // with density 3.
        int padding = dp(12);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        leftButton = new TextView(context);
        leftButton.setTextColor(Color.WHITE);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        leftButton.setGravity(Gravity.CENTER_VERTICAL);
        leftButton.setPadding(padding, 0, padding, 0);
        leftButton.setCompoundDrawablePadding(dp(4));
        leftButton.setTag(TitleBarButton.Left);
        // Stays GONE, taking no space, until setLeftBtnVisible, showLeftButton or showBackButton
        // reveals it.
        leftButton.setVisibility(GONE);
        // Matching the parent's height makes the whole bar height tappable, and the button's
        // gravity keeps its text vertically centered.
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftButton, leftParams);
    }

    /**
     * Converts dp to whole pixels and truncates any fraction: 4 dp at density 1.5 gives 6 px, and
     * 12 dp at density 2.75 gives 33 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftBtnVisible(boolean visible) {
        leftButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftBtnImg(int resId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setLeftBtnText(String text) {
        leftButton.setText(text);
    }

    public void showLeftButton() {
        leftButton.setVisibility(VISIBLE);
    }

    /**
     * 显示带返回图标的左侧按钮
     */
    public void showBackButton() {
        setLeftBtnImg(R.drawable.svg_back);
        leftButton.setVisibility(VISIBLE);
    }

    /**
     * 标题栏按钮的点击监听，按钮由 v.getTag() 给出
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }
}
