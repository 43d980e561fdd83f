/*
 * Builds a styled alert dialog from one inflated layout holding a title, message, title icon,
 * close icon and two optional buttons. Its chainable setters each return the same dialog, and the
 * with* and setButton* methods forward to the set* methods. A static sharedInstance lets
 * getInstance reuse one dialog per context, while newInstance always replaces it. On show, the
 * parent panel becomes visible and an entrance animation runs on the main layout, defaulting to
 * Slidetop when none was chosen. dismiss hides both buttons again, so a reused dialog shows no
 * buttons until their texts are set anew.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.dialog.effect.EffectAnimator;

import com.klcxkj.xkpsdk.R;

public class DialogBuilder extends Dialog implements DialogInterface {
    /**
     * Last dialog made by newInstance; getInstance compares its context by identity.
     */
    public static DialogBuilder sharedInstance;
    public LinearLayout parentPanel;
    public RelativeLayout mainLayout;
    public RelativeLayout titleTemplate;
    public TextView titleText;
    public TextView messageText;
    public ImageView icon;
    public ImageView cancelIcon;
    public FrameLayout customPanel;
    public Button leftButton;
    public Button rightButton;
    /**
     * Null until set; the show listener then stores Slidetop here, so later shows keep that
     * effect.
     */
    public DialogAnimation effect = null;
    /**
     * -1 keeps the animator's own duration, and any other value is applied as its absolute value.
     */
    public int animationDuration = -1;
    public LinearLayout topPanel;
    public View titleDivider;
    public View root;
    public Context context;
    public LinearLayout contentPanel;
    /**
     * Read by the click handler on mainLayout; setCancelableOnTouchOutside also passes the same
     * value to setCancelable for the back key.
     */
    public boolean cancelableOnTouchOutside = true;
    public final String titleColor = "#393939";
    public final String overlayColor = "#11000000";
    public final String messageColor = "#393939";
    public final String buttonColor = "#FFE74C3C";

    /**
     * Views are inflated and set as content here, so setters may be called before show.
     */
    public DialogBuilder(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.initViews(context);
    }

    public static DialogBuilder newInstance(Context context) {
        sharedInstance = new DialogBuilder(context, R.style.dialog_untran);
        return sharedInstance;
    }

    /**
     * The dialog of this context: the shared one when it was made for the same context, else a new one.
     */
    public static DialogBuilder getInstance(Context context) {
        if (sharedInstance == null || sharedInstance.context != context) {
            return newInstance(context);
        }
        return sharedInstance;
    }

    /**
     * Looks up every child by id, and all later setters assume these lookups found their views. It
     * also attaches the show listener and the outside-tap handler.
     */
    public final void initViews(Context context) {
        root = View.inflate(context, R.layout.nifty_dialog_layout, null);
        this.parentPanel = (LinearLayout) this.root.findViewById(R.id.parentPanel);
        this.mainLayout = (RelativeLayout) this.root.findViewById(R.id.main);
        this.topPanel = (LinearLayout) this.root.findViewById(R.id.topPanel);
        this.contentPanel = (LinearLayout) this.root.findViewById(R.id.contentPanel);
        this.customPanel = (FrameLayout) this.root.findViewById(R.id.customPanel);
        this.titleTemplate = (RelativeLayout) this.root.findViewById(R.id.title_template);
        this.titleText = (TextView) this.root.findViewById(R.id.alertTitle);
        this.messageText = (TextView) this.root.findViewById(R.id.message);
        this.icon = (ImageView) this.root.findViewById(R.id.icon);
        this.cancelIcon = (ImageView) this.root.findViewById(R.id.icon_cancel);
        this.titleDivider = this.root.findViewById(R.id.titleDivider);
        this.leftButton = (Button) this.root.findViewById(R.id.button1);
        this.rightButton = (Button) this.root.findViewById(R.id.button2);

        this.setContentView(this.root);
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                getParentPanel().setVisibility(View.VISIBLE);
                // Falling back to Slidetop at show time, not at construction, lets setEffect be
                // called any time before show.
                if (getEffect() == null) {
                    assignEffect(DialogAnimation.Slidetop);
                }
                runEffect(getEffect());
            }
        });
        // A tap on mainLayout dismisses only while cancelable on touch outside is true.
        this.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (DialogBuilder.this.isCancelableOnTouchOutside()) {
                    DialogBuilder.this.dismiss();
                }
            }
        });
    }

    /**
     * Hides a section only when its content is null; an empty string still counts as content and
     * leaves the section visible.
     */
    public final void setVisibleIfNotNull(View v, Object content) {
        if (content == null) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    public LinearLayout getParentPanel() {
        return this.parentPanel;
    }

    public DialogAnimation getEffect() {
        return effect;
    }

    public boolean isCancelableOnTouchOutside() {
        return this.cancelableOnTouchOutside;
    }

    /**
     * A null title hides the whole topPanel, not just the text.
     */
    public DialogBuilder setTitleText(CharSequence title) {
        this.setVisibleIfNotNull(this.topPanel, title);
        this.titleText.setText(title);
        return this;
    }

    public DialogBuilder setMessage(CharSequence msg) {
        this.setVisibleIfNotNull(this.contentPanel, msg);
        this.messageText.setText(msg);
        return this;
    }

    /**
     * Codes 1 to 7 pick an icon image. Codes 1, 2, 3 and 5 also show the close icon, while other
     * codes leave its visibility unchanged. Any code, known or not, hides titleText, and
     * setTitleText changes only topPanel visibility, so the text stays hidden afterwards.
     */
    public DialogBuilder setTitleIcon(int k) {
        switch (k) {
            case 1: {
                icon.setBackgroundResource(R.mipmap.pop_title_image_1);
                cancelIcon.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                icon.setBackgroundResource(R.mipmap.pop_title_2);
                cancelIcon.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                cancelIcon.setVisibility(View.VISIBLE);
                icon.setBackgroundResource(R.mipmap.pop_title_3);
                break;
            }
            case 4: {
                icon.setBackgroundResource(R.mipmap.pop_title_4);
                break;
            }
            case 5: {
                icon.setBackgroundResource(R.mipmap.pop_title_5);
                cancelIcon.setVisibility(View.VISIBLE);
                break;
            }
            case 6: {
                icon.setBackgroundResource(R.mipmap.already_order_devcie);
                break;
            }
            case 7: {
                icon.setBackgroundResource(R.mipmap.un_set_code);
                break;
            }
            default:
                break;
        }
        this.titleText.setVisibility(View.GONE);
        return this;
    }

    public DialogBuilder withTitle(CharSequence title) {
        return setTitleText(title);
    }

    public DialogBuilder withMessage(CharSequence msg) {
        return setMessage(msg);
    }

    public DialogBuilder withEffect(DialogAnimation type) {
        return setEffect(type);
    }

    public DialogBuilder withAnimation(DialogAnimation type) {
        return setEffect(type);
    }

    public DialogBuilder withCancelable(boolean cancelable) {
        return setCancelableOnTouchOutside(cancelable);
    }

    public DialogBuilder withButtonText(CharSequence text) {
        return setLeftButtonText(text);
    }

    public DialogBuilder setButtonClick(View.OnClickListener click) {
        return setLeftButtonClickListener(click);
    }

    public DialogBuilder withButton1Text(CharSequence text) {
        return setLeftButtonText(text);
    }

    public DialogBuilder setButton1Click(View.OnClickListener click) {
        return setLeftButtonClickListener(click);
    }

    public DialogBuilder withButton2Text(CharSequence text) {
        return setRightButtonText(text);
    }

    public DialogBuilder setButton2Click(View.OnClickListener click) {
        return setRightButtonClickListener(click);
    }

    /**
     * Without a handler set here, tapping the close icon does nothing.
     */
    public DialogBuilder setCancelClickListener(View.OnClickListener click) {
        this.cancelIcon.setOnClickListener(click);
        return this;
    }

    /**
     * Setting text is what shows a button; dismiss hides it again.
     */
    public DialogBuilder setLeftButtonText(CharSequence text) {
        this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setText(text);
        return this;
    }

    public DialogBuilder setLeftButtonClickListener(View.OnClickListener click) {
        this.leftButton.setOnClickListener(click);
        return this;
    }

    public DialogBuilder setRightButtonText(CharSequence text) {
        this.rightButton.setVisibility(View.VISIBLE);
        this.rightButton.setText(text);
        return this;
    }

    public DialogBuilder setRightButtonClickListener(View.OnClickListener click) {
        this.rightButton.setOnClickListener(click);
        return this;
    }

    public DialogBuilder setEffect(final DialogAnimation type) {
        this.effect = type;
        return this;
    }

    /**
     * Covers outside taps through the field and the back key through Dialog.setCancelable.
     */
    public DialogBuilder setCancelableOnTouchOutside(boolean cancelable) {
        this.cancelableOnTouchOutside = cancelable;
        this.setCancelable(cancelable);
        return this;
    }

    /**
     * Buttons are hidden after dismissal so the next use of the shared dialog shows only the
     * buttons whose text is set again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        this.leftButton.setVisibility(View.GONE);
        this.rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to full width and wraps its height each time the dialog is created.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void show() {
        // Shows nothing if the public context field has been cleared.
        if (this.context != null) {
            super.show();
        }
    }

    public DialogAnimation assignEffect(DialogAnimation type) {
        this.effect = type;
        return this.effect;
    }

    public void runEffect(DialogAnimation animation) {
        this.startEffect(animation);
    }

    /**
     * The absolute value is used, e.g. an animationDuration of -300 gives a duration of 300; the
     * animation starts on mainLayout at every show.
     */
    public final void startEffect(DialogAnimation type) {
        final EffectAnimator animator = type.getAnimator();
        if (this.animationDuration != -1) {
            animator.setDuration(Math.abs(this.animationDuration));
        }
        animator.start(this.mainLayout);
    }
}
