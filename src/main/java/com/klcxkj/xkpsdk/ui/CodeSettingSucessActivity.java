/*
 * Shows the bath code that Common has saved, under a fixed title.
 */
package com.klcxkj.xkpsdk.ui;

import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.databean.BathCodeInfo;

/**
 * 澡堂码已设置：显示保存下来的澡堂码。
 */
public class CodeSettingSucessActivity extends XkpPageActivity {

    @Override
    public String pageTitle() {
        return "澡堂码";
    }

    @Override
    public String pageText() {
        BathCodeInfo info = Common.getBathCode(this);
        // If there is no saved record or its code is null, only the label shows, with nothing
        // after the colon.
        return "澡堂码：" + (info == null || info.getBathCode() == null ? "" : info.getBathCode());
    }
}
