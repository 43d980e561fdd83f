/*
 * Shows a fixed three-step usage guide as the page text, under a fixed title.
 */
package com.klcxkj.xkpsdk.ui;

/**
 * 使用指南。
 */
public class GuideHtmlActivity extends XkpPageActivity {

    @Override
    public String pageTitle() {
        return "使用指南";
    }

    @Override
    public String pageText() {
        return "1. 在“我的”中绑定设备项目。\n2. 靠近设备，搜索并连接设备。\n3. 按提示开始与结束使用，费用从账户扣除。";
    }
}
