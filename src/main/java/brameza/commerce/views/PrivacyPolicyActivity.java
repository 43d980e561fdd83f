/*
 * Shows the privacy policy update notice with the current policy version. Agreeing stores that
 * version under "privacy_policy_version" and closes the page, disagreeing exits the app, and back
 * is ignored, so the user has to choose one.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brameza.commerce.R;
import brameza.commerce.application.AppLifecycleTracker;
import brameza.commerce.login.AccessControl;
import brameza.commerce.model.AuthModel;
import brameza.commerce.utils.PrefsUtils;

/**
 * 隐私政策更新提示：同意后记下政策版本（MainActivity 据此不再打开本页），不同意则退出应用。
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        final AuthModel.PrivacyPolicyBean policy = AccessControl.getPrivacyPolicy();
        TextView message = (TextView) findViewById(R.id.tv_privacy_message);
        // Without a policy, the message is shown with an empty version string.
        message.setText(getString(R.string.privacy_policy_message, policy == null ? "" : policy.getVerson()));
        Button agree = (Button) findViewById(R.id.btn_privacy_agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no policy, nothing is stored and the page just closes.
                if (policy != null) {
                    PrefsUtils.putString("privacy_policy_version", policy.getVerson());
                }
                finish();
            }
        });
        Button disagree = (Button) findViewById(R.id.btn_privacy_disagree);
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exits through the lifecycle tracker, then finishes this page as well.
                AppLifecycleTracker.exit();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 必须同意或不同意
    }
}
