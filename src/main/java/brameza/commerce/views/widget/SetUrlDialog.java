/*
 * Shows a title-less dialog with two text fields and a confirm button, and passes both entered
 * strings to the registered listener when the button is pressed. Views are bound in onCreate, so
 * the fields exist only once the dialog has been shown. The listener is read at click time, so
 * setListener works before or after showing.
 */
package brameza.commerce.views.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import brameza.commerce.R;

public class SetUrlDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private EditText datingUrlEdit;
    private EditText payUrlEdit;
    private Button sureButton;
    private OnUrlSetListener listener;

    public void setListener(OnUrlSetListener listener) {
        this.listener = listener;
    }

    public interface OnUrlSetListener {
        void onUrlSet(String datingUrl,String payUrl);
    }

    public SetUrlDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // Window features must be requested before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_url_for_test_dialog);
        datingUrlEdit = (EditText) findViewById(R.id.et_dating_url);
        payUrlEdit = (EditText) findViewById(R.id.et_zhifupingtai_url);
        sureButton = (Button) findViewById(R.id.sure);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                // With no listener set, the entered text is dropped but the dialog still closes.
                if (listener != null)
                    listener.onUrlSet(datingUrlEdit.getText().toString(), payUrlEdit.getText().toString());
                dismiss();
                break;
            default:
                break;
        }
    }
}
