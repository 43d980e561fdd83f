/*
 * Configures and creates a PopupWindow from stored options. The nested Builder sets size, content
 * view and soft input mode, then build calls createPopupWindow. That method inflates the layout if
 * no view was given, applies the optional settings through applyOptions, and records the measured
 * size back into width and height. showAsDropDown acts only once a window exists; on API 24 and
 * later it first stretches the popup to the bottom of the screen below the anchor.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupHelper {
    public Context context;
    public boolean touchable;
    public PopupWindow.OnDismissListener dismissListener;
    public boolean focusable;
    public boolean outsideTouchable;
    /**
     * Used only when contentView is null at creation.
     */
    public int layoutResId;
    public View contentView;
    /**
     * -1 leaves the PopupWindow default in place, as it does for inputMethodMode and
     * softInputMode.
     */
    public int animationStyle;
    /**
     * Zero in either dimension makes the window wrap its content; after creation both fields hold
     * the measured size.
     */
    public int width;
    public int height;
    public boolean ignoreCheekPress;
    public int inputMethodMode;
    public int softInputMode;
    public View.OnTouchListener touchListener;
    public PopupWindow popupWindow;
    public boolean clippingEnabled;

    /**
     * Defaults give a focusable, outside-touchable and touchable window with clipping on, and -1
     * marks options left unset.
     */
    public PopupHelper(Context context) {
        focusable = true;
        outsideTouchable = true;
        layoutResId = -1;
        animationStyle = -1;
        clippingEnabled = true;
        ignoreCheekPress = false;
        inputMethodMode = -1;
        softInputMode = -1;
        touchable = true;
        this.context = context;
    }

    public PopupWindow getPopupWindow() {
        return this.popupWindow;
    }

    public void dismiss() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    /**
     * Optional settings apply only when set, while clipping and touchable are applied every time.
     */
    public final void applyOptions(PopupWindow popWnd) {
        popWnd.setClippingEnabled(this.clippingEnabled);
        if (this.ignoreCheekPress) {
            popWnd.setIgnoreCheekPress();
        }
        if (this.inputMethodMode != -1) {
            popWnd.setInputMethodMode(this.inputMethodMode);
        }
        if (this.softInputMode != -1) {
            popWnd.setSoftInputMode(this.softInputMode);
        }
        if (this.dismissListener != null) {
            popWnd.setOnDismissListener(this.dismissListener);
        }
        if (this.touchListener != null) {
            popWnd.setTouchInterceptor(this.touchListener);
        }
        popWnd.setTouchable(this.touchable);
    }

    public final PopupWindow createPopupWindow() {
        if (this.contentView == null) {
            this.contentView = LayoutInflater.from(this.context).inflate(layoutResId, null);
        }
        // Both dimensions must be non-zero, e.g. width 300 with height 0 wraps both.
        if (width != 0 && height != 0) {
            this.popupWindow = new PopupWindow(contentView, width, height);
        } else {
            this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (animationStyle != -1)
            popupWindow.setAnimationStyle(animationStyle);
        applyOptions(popupWindow);
        popupWindow.setFocusable(focusable);
        // A transparent background drawable keeps the content's own look while giving the window a
        // background, which older platform releases need for outside touches to dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(outsideTouchable);
        if (width == 0 || height == 0) {
            // Measures without constraints to learn the wrapped size. For example, content of 200
            // by 120 pixels stores 200 and 120, so a later createPopupWindow uses that fixed size.
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = popupWindow.getContentView().getMeasuredWidth();
            height = popupWindow.getContentView().getMeasuredHeight();
        }

        // Applies the settings made after construction.
        popupWindow.update();
        return popupWindow;
    }

    /**
     * Does nothing before build; returns this for chaining.
     */
    public PopupHelper showAsDropDown(final View anchor) {
        if (this.popupWindow != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                // For example, a screen 1920 pixels tall with the anchor's bottom at 400 gives a
                // height of 1520, filling the space below the anchor.
                int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                popupWindow.setHeight(h);
            }

            this.popupWindow.showAsDropDown(anchor);
        }
        return this;
    }

    public static class Builder {
        public PopupHelper popup;

        public Builder(Context context) {
            popup = new PopupHelper(context);
        }

        public Builder setSize(int width, int height) {
            popup.width = width;
            popup.height = height;
            return this;
        }

        /**
         * Clears layoutResId so only the given view is used.
         */
        public Builder setContentView(View contentView) {
            popup.contentView = contentView;
            popup.layoutResId = -1;
            return this;
        }

        public Builder setSoftInputMode(int softInputMode) {
            popup.softInputMode = softInputMode;
            return this;
        }

        /**
         * Creates the window at once, so later changes to popup fields take effect only after
         * another createPopupWindow.
         */
        public PopupHelper build() {
            PopupHelper.buildPopupWindow(popup);
            return popup;
        }
    }

    public static PopupWindow buildPopupWindow(PopupHelper mPopup) {
        return mPopup.createPopupWindow();
    }
}
