/*
 * Bill screen with four tabs whose page fragments are created on first use and swapped into
 * bill_content. Tab index i always maps to pages[i] and to the same fragment class.
 */
package com.klcxkj.xkpsdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;

import app.bill.ui.BillDialogFragment;
import app.bill.ui.BillFragment;
import app.bill.ui.BillGiftFragment;
import app.bill.ui.BillRecordFragment;

/**
 * 我的账单：四个标签页，全部（BillDialogFragment，RecTypeID 0）、充值（BillGiftFragment，1）、
 * 消费（BillFragment，2）、其他（BillRecordFragment，3），每页分页请求 personBillList。
 */
public class MyBillInfoActivity extends FragmentActivity {

    /**
     * Indexed like tabs: 0 BillDialogFragment, 1 BillGiftFragment, 2 BillFragment, 3
     * BillRecordFragment; a slot stays null until its tab is first shown.
     */
    public final Fragment[] pages = new Fragment[4];
    public TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bill_info);
        tabs = new TextView[]{(TextView) findViewById(R.id.bill_tab_all), (TextView) findViewById(R.id.bill_tab_recharge),
                (TextView) findViewById(R.id.bill_tab_consume), (TextView) findViewById(R.id.bill_tab_other)};
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of i for the listener, because the anonymous class cannot capture the
            // changing loop variable.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(index);
                }
            });
        }
        showPage(0);
    }

    public void showPage(int index) {
        if (pages[index] == null) {
            pages[index] = index == 0 ? new BillDialogFragment() : index == 1 ? new BillGiftFragment()
                    : index == 2 ? new BillFragment() : new BillRecordFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.bill_content, pages[index]).commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            // Recolours every tab so that only the chosen one has the selected colour.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.xkp_tab_selected : R.color.xkp_tab_normal));
        }
    }
}
