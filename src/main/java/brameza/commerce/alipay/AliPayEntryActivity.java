/*
 * Shows the outcome of an Alipay payment returned through the ICBC pay SDK. onCreate and
 * onNewIntent pass the incoming intent to AliPayAPI, with this activity as the result handler.
 * onResp then maps the status string to a message, a toast and a pay state stored on
 * XuePayApplication: 2 for "9000" and 1 for anything else. The status is kept in resultCode so the
 * confirm button can store the state again, post events and close the screen.
 */
package brameza.commerce.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.IAliPayResultHandler;
import com.brameza.xuepay.puhsc.icbcPay.PayResultHandler;

import org.greenrobot.eventbus.EventBus;

import brameza.commerce.R;
import brameza.commerce.application.XuePayApplication;

public class AliPayEntryActivity extends Activity implements IAliPayResultHandler  {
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
        // With no SDK instance the screen closes at once, but onCreate still runs to the end and
        // attaches the button listener.
        if (AliPayAPI.getInstance() != null){
            AliPayAPI.getInstance().handleIntent(getIntent(),this);
        }else{
            finish();
        }

        // resultCode stays null until onResp runs, so a tap before then takes the last branch and
        // stores state 1. Only "9000" also posts PayResultHandler.PayResultEvent, which is a
        // different class from the nested PayResultEvent that onResp posts.
        confirmButton.setOnClickListener(view -> {
            if ("9000".equals(resultCode)) {
                getPayApp().setPayState(2);
                EventBus.getDefault().post(new PayResultHandler.PayResultEvent());// 通知支付结果页更新支付结果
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
        // setIntent makes later getIntent calls return this intent when the running activity is
        // reused.
        setIntent(intent);
        if (AliPayAPI.getInstance() != null){
            AliPayAPI.getInstance().handleIntent(intent,this);
        }
    }

    private XuePayApplication getPayApp() {
        return (XuePayApplication) getApplication();
    }

    @Override
    public void onResp(String payStatus) {
        resultCode = payStatus;
        if ("9000".equals(payStatus)) {
            resultText.setText("支付成功");
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            getPayApp().setPayState(2);
        } else if ("6001".equals(payStatus)) {
            resultText.setText("支付取消");
            Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
            getPayApp().setPayState(1);
        } else {
            resultText.setText("支付失败");
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            getPayApp().setPayState(1);
        }
        // Posted for every status once the pay state has been stored; the event carries no fields.
        EventBus.getDefault().post(new PayResultEvent());
    }

    public static class PayResultEvent {

    }
}
