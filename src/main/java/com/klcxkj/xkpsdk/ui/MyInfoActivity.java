/*
 * Builds the profile text from the stored user (phone and project) and, when there is one, from
 * the ID card data held by UserManager; the title depends on the is_admin extra, which defaults to
 * false.
 */
package com.klcxkj.xkpsdk.ui;

import com.klcxkj.xkpsdk.databean.IDCardData;

import app.util.UserManager;

/**
 * 个人资料：手机号、项目与身份资料。extra is_admin：管理员资料。
 */
public class MyInfoActivity extends XkpPageActivity {

    @Override
    public String pageTitle() {
        return getIntent().getBooleanExtra("is_admin", false) ? "管理员资料" : "个人资料";
    }

    @Override
    public String pageText() {
        IDCardData idCard = UserManager.getInstance().getIdCardData();
        StringBuilder sb = new StringBuilder();
        if (userInfo != null) {
            sb.append("手机号：").append(userInfo.TelPhone).append("\n项目：").append(userInfo.PrjName);
        }
        if (idCard != null) {
            // Each block is skipped when its source is null, so the text can be empty; a null name
            // prints as nothing.
            sb.append("\n姓名：").append(idCard.Name == null ? "" : idCard.Name).append("\n身份证号：").append(idCard.Identifier);
        }
        return sb.toString();
    }
}
