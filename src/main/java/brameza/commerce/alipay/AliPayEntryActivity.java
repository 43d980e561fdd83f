package brameza.commerce.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.icbc.paysdk.h;
import com.brameza.xuepay.app.XuePayApp;
import com.brameza.xuepay.puhsc.icbcPay.PayResultHandler;

import org.greenrobot.eventbus.EventBus;

import brameza.commerce.R;

public class AliPayEntryActivity extends Activity implements h  {
    TextView resultText;
    private Button confirmButton;
    private String resultCode;
    private TextView titleView;
    private TextView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result_alipay_handler_layout);
        resultText = (TextView) findViewById(R.id.pay_result);
        confirmButton = (Button) findViewById(R.id.pay_result_confirm);
        backView = (TextView) findViewById(R.id.tv_header_back);
        titleView = (TextView) findViewById(R.id.tv_header_title);
        backView.setVisibility(View.GONE);
        titleView.setText("交易结果");
        if (com.icbc.paysdk.a_2.a() != null){
            com.icbc.paysdk.a_2.a().a(getIntent(),this);
        }else{
            finish();
        }

        confirmButton.setOnClickListener(view -> {
            if ("9000".equals(resultCode)) {
                getPayApp().setPayState(2);
                EventBus.getDefault().c(new PayResultHandler.PayResultEvent());// 通知支付结果页更新支付结果
                finish();
            } else if ("6001".equals(resultCode)) {
                getPayApp().setPayState(1);
                finish();
            } else {
                getPayApp().setPayState(1);
                finish();
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (com.icbc.paysdk.a_2.a() != null){
            com.icbc.paysdk.a_2.a().a(intent,this);
        }
    }

    private XuePayApp getPayApp() {
        return (XuePayApp) getApplication();
    }

    @Override
    public void a(String payStatus) {
        resultCode = payStatus;
        if ("9000".equals(payStatus)) {
            resultText.setText("支付成功");
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            getPayApp().setPayState(2);
            finish();
        } else if ("6001".equals(payStatus)) {
            resultText.setText("支付取消");
            Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
            getPayApp().setPayState(1);
            finish();
        } else {
            resultText.setText("支付失败");
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            getPayApp().setPayState(2);
            finish();
        }
        EventBus.getDefault().c(new PayDoneEvent());
    }

    public static class PayDoneEvent {

    }
}
