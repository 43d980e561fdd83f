/*
 * Home screen with two tabs: clicking a tab replaces the content with that tab's fragment and
 * recolours both labels, and the "my" tab is shown first. Each fragment is created the first time
 * it is needed, and the same instance is reused on later switches.
 */
package com.klcxkj.xkpsdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;

import app.bill.ui.CardPackageFragment;
import app.bill.ui.MyFragment;

/**
 * 用户的设备主页：底部两页，卡包（CardPackageFragment）与“我的”（MyFragment），打开时显示“我的”。
 */
public class MainUserActivity extends FragmentActivity {

    /**
     * Null until its tab is first shown.
     */
    private Fragment cardFragment;
    private Fragment myFragment;
    private TextView cardTab;
    private TextView myTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xkp_home);
        cardTab = (TextView) findViewById(R.id.xkp_tab_card);
        myTab = (TextView) findViewById(R.id.xkp_tab_my);
        cardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCards();
            }
        });
        myTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMy();
            }
        });
        showMy();
    }

    public void showCards() {
        if (cardFragment == null) {
            cardFragment = new CardPackageFragment();
        }
        show(cardFragment, cardTab, myTab);
    }

    public void showMy() {
        if (myFragment == null) {
            myFragment = new MyFragment();
        }
        show(myFragment, myTab, cardTab);
    }

    /**
     * Replace rather than add, so only one page sits in xkp_home_content at a time; the chosen
     * label gets the selected colour and the other gets the normal one.
     */
    private void show(Fragment fragment, TextView selected, TextView other) {
        getSupportFragmentManager().beginTransaction().replace(R.id.xkp_home_content, fragment).commitAllowingStateLoss();
        selected.setTextColor(getResources().getColor(R.color.xkp_tab_selected));
        other.setTextColor(getResources().getColor(R.color.xkp_tab_normal));
    }
}
