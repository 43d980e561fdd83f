/*
 * Shows the repair notice, adding the project name in parentheses when there is a user with a
 * project name.
 */
package com.klcxkj.xkpsdk.ui;

/**
 * 设备报修：当前项目的报修说明。
 */
public class RepairActivity extends XkpPageActivity {

    @Override
    public String pageTitle() {
        return "设备报修";
    }

    @Override
    public String pageText() {
        return "设备故障请联系客服" + (userInfo != null && userInfo.PrjName != null ? "（" + userInfo.PrjName + "）" : "");
    }
}
