/*
 * Sets up the shared layout for simple device pages. onCreate inflates activity_xkp_page, opens
 * the adminInfo preferences, reads the stored user from them and finds the title, text and list
 * views. It then asks the subclass for its title and text. Because the hooks run last, a subclass
 * can read prefs and userInfo inside pageTitle and pageText.
 */
package com.klcxkj.xkpsdk.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.databean.UserInfo;

/**
 * 设备部分的简单页面：标题、一段文字与一个列表（activity_xkp_page）。
 */
public abstract class XkpPageActivity extends FragmentActivity {

    public SharedPreferences prefs;
    public UserInfo userInfo;
    public TextView titleText;
    public TextView bodyText;
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xkp_page);
        prefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = Common.getUserInfo(prefs);
        titleText = (TextView) findViewById(R.id.xkp_page_title);
        bodyText = (TextView) findViewById(R.id.xkp_page_text);
        listView = (ListView) findViewById(R.id.xkp_page_list);
        // These calls must stay after prefs and userInfo are assigned, since subclasses such as
        // the feedback page read prefs here.
        titleText.setText(pageTitle());
        bodyText.setText(pageText());
    }

    public abstract String pageTitle();

    public abstract String pageText();
}
