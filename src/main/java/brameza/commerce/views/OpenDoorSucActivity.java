/*
 * Shows an open-door result built from the "timestamp" extra, which PayResultModel wraps. The
 * screen shows a greeting chosen by the authority flag, the user's getUserSno value and the
 * transaction date. The close button finishes the activity.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brameza.commerce.R;
import brameza.commerce.login.UserController;
import brameza.commerce.model.PayResultModel;

public class OpenDoorSucActivity extends BaseActivity {

    private TextView nameText;
    private TextView snoText;
    private TextView timeText;
    private Button closeButton;

    public PayResultModel payResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opendoor_succ);
        initViews();
        bindData();
    }

    private void initViews(){
        nameText = (TextView) findViewById(R.id.tv_name);
        snoText = (TextView) findViewById(R.id.tv_sno);
        timeText = (TextView) findViewById(R.id.tv_time);
        closeButton = (Button)findViewById(R.id.bt_close);
    }

    private void bindData(){
        String timestamp = getIntent().getStringExtra("timestamp");
        payResult = new PayResultModel(timestamp);
        // Example: hasAuthority "1" gives the authentication-success greeting. A null, empty or
        // "0" value gives the no-permission greeting.
        if (!TextUtils.isEmpty(payResult.getHasAuthority()) && !payResult.getHasAuthority().equals("0"))
        {
            nameText.setText(UserController.getInstance().getUserMe().getUserName() + "你好，认证成功");
        }else {
            nameText.setText(UserController.getInstance().getUserMe().getUserName() + "你好，暂无该权限");
        }
        // getUserMe must return a logged-in user, since its name and number are read without a
        // null check.
        snoText.setText(UserController.getInstance().getUserMe().getUserSno());
        timeText.setText(payResult.getTransactionDate());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenDoorSucActivity.this.finish();
            }
        });
    }

}
