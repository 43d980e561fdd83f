/*
 * Builds the feedback page, whose text appends the stored prj_info value, or nothing when that
 * value is absent.
 */
package com.klcxkj.xkpsdk.ui;

/**
 * 意见反馈。
 */
public class SuggestionActivity extends XkpPageActivity {

    @Override
    public String pageTitle() {
        return "意见反馈";
    }

    @Override
    public String pageText() {
        return "您的意见请告诉客服：" + prefs.getString("prj_info", "");
    }
}
