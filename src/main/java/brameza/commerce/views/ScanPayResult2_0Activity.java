package brameza.commerce.views;

import android.os.Bundle;

import com.brameza.xuepay.util.JsonUtil;

import brameza.commerce.R;
import brameza.commerce.model.CloudSocketPush;

/**
 * Pay result of the new payment platform: the poll gateway's pay push (Serializable extra
 * "PayResult", a CloudSocketPush.MsgContent), listed field by field.
 */
public class ScanPayResult2_0Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay_result);
        CloudSocketPush.MsgContent payResult = (CloudSocketPush.MsgContent) getIntent().getSerializableExtra("PayResult");
        String detail = payResult == null ? "" : ScanPayResultActivity.describe(JsonUtil.toJson(payResult));
        ScanPayResultActivity.showResult(this, R.string.pay_result_title, detail);
    }
}
