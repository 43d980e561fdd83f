/*
 * Shows the rent application text with the ID number from UserManager's ID card data, or nothing
 * after the label when there is no card data.
 */
package com.klcxkj.xkpsdk.ui;

import com.klcxkj.xkpsdk.databean.IDCardData;

import app.util.UserManager;

/**
 * 租赁申请：以用户的身份资料申请租赁设备。
 */
public class MyRentActivity extends XkpPageActivity {

    @Override
    public String pageTitle() {
        return "租赁申请";
    }

    @Override
    public String pageText() {
        IDCardData idCard = UserManager.getInstance().getIdCardData();
        return "申请人身份证号：" + (idCard == null ? "" : idCard.Identifier);
    }
}
