/*
 * Shows a fixed title and a fixed text for the screen used when the user has no bath code.
 */
package com.klcxkj.xkpsdk.ui;

/**
 * 澡堂码设置：用户还没有澡堂码（findIsBathUseCode 的状态不是 "1"）。
 */
public class CodeSettingActivity extends XkpPageActivity {

    @Override
    public String pageTitle() {
        return "澡堂码设置";
    }

    @Override
    public String pageText() {
        return "尚未设置澡堂码";
    }
}
