/*
 * Admin home screen. It applies an optional server URL from the extras, then asks LoginUtils to
 * make sure there is a login with the phone and project extras, and in the callback puts
 * AdminFragment into admin_content.
 */
package com.klcxkj.xkpsdk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.utils.LoginUtils;
import com.klcxkj.xkpsdk.utils.SDKUtils;

import app.bill.ui.AdminFragment;

/**
 * 运维（管理员）主页：以 tellPhone 登录设备服务器（已登录则跳过）后显示管理页 AdminFragment。
 * extras：tellPhone、PrjID、app_url。
 */
public class MainAdminActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_admin);

        String appUrl = getIntent().getStringExtra("app_url");
        // An empty or missing URL keeps the URL SDKUtils already holds.
        if (!TextUtils.isEmpty(appUrl)) {
            SDKUtils.getInstance().setUrl(appUrl);
        }
        // Runs only on a fresh start; after recreation the fragment manager restores AdminFragment
        // itself, so no second login or replace happens.
        if (savedInstanceState == null) {
            LoginUtils.ensureLogin(this, getIntent().getStringExtra("tellPhone"), getIntent().getStringExtra("PrjID"),
                    new Runnable() {
                        @Override
                        public void run() {
                            // The callback can arrive while the screen is closing; committing with
                            // state loss lets it run even after the state has been saved.
                            if (!isFinishing()) {
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.admin_content, new AdminFragment()).commitAllowingStateLoss();
                            }
                        }
                    });
        }
    }
}
