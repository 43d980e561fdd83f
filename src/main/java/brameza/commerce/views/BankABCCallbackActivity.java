package brameza.commerce.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.brameza.xuepay.puhsc.icbcPay.PayResultHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 农行掌银支付回调：JS 桥 OpenABCPay 经 BankABCCaller 唤起农行 App 时把本页类名交给它，
 * 农行 App 支付后按类名回到本页（extra "result"：支付结果，"success" 为已支付），提示结果后关闭；
 * 已支付时发出 {@link PayResultHandler.PaySuccessEvent}。
 */
public class BankABCCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = "success".equalsIgnoreCase(getIntent().getStringExtra("result"));
        Toast.makeText(this, paid ? "支付成功" : "支付未完成", Toast.LENGTH_SHORT).show();
        if (paid) {
            EventBus.getDefault().post(new PayResultHandler.PaySuccessEvent());
        }
        finish();
    }
}
