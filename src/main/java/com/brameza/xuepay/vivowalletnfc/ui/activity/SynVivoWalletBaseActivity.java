/*
 * Base activity whose onCreate tints the status bar with the wallet theme color.
 */
package com.brameza.xuepay.vivowalletnfc.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.brameza.xuepay.vivowalletnfc.R;

/**
 * 钱包校园卡页面的基类: 状态栏用钱包主题色
 */
public class SynVivoWalletBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21 (LOLLIPOP), so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.wallet_main_color));
        }
    }
}
