/*
 * Passes the payment parameters from the "string" extra to the CCB pay SDK client and closes once
 * the SDK reports back. A success shows a toast and posts PaySuccessEvent on the default EventBus.
 * A failure shows the SDK's error text.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.brameza.xuepay.puhsc.icbcPay.PayResultHandler;
import com.ccb.ccbnetpay.CcbNetPayClient;
import com.ccb.ccbnetpay.callback.PaymentCallbackLis;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 建行支付：收到建行入口接口返回的支付参数（extra string），交给建行支付 SDK，支付完成或失败后关闭。
 */
public class CCBMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String params = getIntent().getStringExtra("string");
        CcbNetPayClient.getInstance().pay(this, params, new PaymentCallbackLis() {
            @Override
            public void SuccessCallback(Map<String, String> result) {
                // Both callbacks go through runOnUiThread, so the toast, the event and finish run
                // on the main thread whatever thread the SDK calls back on.
                runOnUiThread(() -> {
                    Toast.makeText(CCBMainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new PayResultHandler.PaySuccessEvent());
                    finish();
                });
            }

            @Override
            public void FailureCallback(String error) {
                runOnUiThread(() -> {
                    Toast.makeText(CCBMainActivity.this, error, Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
        });
    }
}
