/*
 * Layout and views are fixed in the constructor, and both buttons start out just closing the
 * dialog. The setters then change the text, color, visibility or the positive button's action,
 * before or after show.
 */
package brameza.commerce.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brameza.commerce.R;

/**
 * 确认框：一段提示文字，下方“取消”“确定”两个按钮，可分别隐藏、改文字、设监听。
 */
public class LoadingDialog2 extends Dialog {

    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public LoadingDialog2(Context context) {
        super(context, R.style.Theme_Light_Dialog);
        setContentView(R.layout.dialog_loading2);
        messageView = (TextView) findViewById(R.id.dialog_message);
        positiveButton = (Button) findViewById(R.id.dialog_positive);
        negativeButton = (Button) findViewById(R.id.dialog_negative);
        // By default a tap on either button closes the dialog.
        negativeButton.setOnClickListener(v -> dismiss());
        positiveButton.setOnClickListener(v -> dismiss());
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setPositiveVisibility(int visibility) {
        positiveButton.setVisibility(visibility);
    }

    public void setNegativeVisibility(int visibility) {
        negativeButton.setVisibility(visibility);
    }

    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        // Replaces the default listener entirely, so the dialog no longer closes by itself when
        // this button is tapped unless the new listener calls dismiss.
        positiveButton.setOnClickListener(listener);
    }
}
