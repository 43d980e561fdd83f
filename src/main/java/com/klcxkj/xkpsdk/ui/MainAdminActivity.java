package com.klcxkj.xkpsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.utils.SDKUtils;

/**
 * 智慧校园设备主页（运维 / 用户）：显示登录的手机号、项目和设备服务器。设备功能（洗浴、饮水、洗衣、空调）
 * 在后续问题里接上。extras：tellPhone、PrjID、app_url、is_admin。
 */
public class MainAdminActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_admin);

        String tellPhone = getIntent().getStringExtra("tellPhone");
        String prjId = getIntent().getStringExtra("PrjID");
        String appUrl = getIntent().getStringExtra("app_url");
        if (TextUtils.isEmpty(appUrl)) {
            appUrl = SDKUtils.getInstance().getUrl();
        } else {
            SDKUtils.getInstance().setUrl(appUrl);
        }
        boolean admin = getIntent().getBooleanExtra("is_admin", true);

        ((TextView) findViewById(R.id.admin_title)).setText(admin ? R.string.campus_admin_title : R.string.campus_user_title);
        ((TextView) findViewById(R.id.admin_info)).setText(getString(R.string.campus_admin_info,
                tellPhone == null ? "" : tellPhone, prjId == null ? "" : prjId, appUrl));
        findViewById(R.id.admin_back).setOnClickListener(v -> finish());
    }
}
