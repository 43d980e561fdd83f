package brameza.commerce.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;

/**
 * Pay result pushed over the pay websocket while a payment code was shown (extra "PayResult",
 * the URL-decoded message; "payType" HOME or COUPON when started from the payment code). A JSON
 * message is listed field by field, any other text is shown as it came.
 */
public class ScanPayResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay_result);
        String payType = getIntent().getStringExtra("payType");
        showResult(this, "COUPON".equals(payType) ? R.string.pay_result_coupon_title : R.string.pay_result_title,
                describe(getIntent().getStringExtra("PayResult")));
    }

    static void showResult(final BaseActivity activity, int titleRes, String detail) {
        TitleBar titleBar = (TitleBar) activity.findViewById(R.id.title_bar);
        titleBar.setTitle(titleRes);
        ((TextView) activity.findViewById(R.id.pay_result_detail)).setText(detail);
        ((Button) activity.findViewById(R.id.pay_result_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * One "key：value" line per field of the JSON object found in the text, else the text itself.
     */
    static String describe(String text) {
        if (text == null) {
            return "";
        }
        int start = text.indexOf('{');
        if (start < 0) {
            return text;
        }
        try {
            JSONObject json = new JSONObject(text.substring(start));
            StringBuilder lines = new StringBuilder();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (lines.length() > 0) {
                    lines.append('\n');
                }
                lines.append(key).append("：").append(json.opt(key));
            }
            return lines.toString();
        } catch (JSONException e) {
            return text;
        }
    }
}
