/*
 * Dialog built from a ReminderBean, which must not be null because onCreate() reads its title and
 * content. A tap outside the dialog does not close it.
 */
package brameza.commerce.views.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import brameza.commerce.R;
import brameza.commerce.model.ReminderBean;
import brameza.commerce.utils.PrefsUtils;

/**
 * 学校公告弹框：显示公告标题和内容，点“我知道了”关闭。显示时把当前时间记到 "hasshowNotice"，
 * 首页据此按公告的间隔（小时）决定下次何时再弹。
 */
public class ReminderDialog extends Dialog {

    private final ReminderBean reminder;

    public ReminderDialog(Activity activity, ReminderBean reminder) {
        super(activity, R.style.Theme_Light_Dialog);
        this.reminder = reminder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_dialog);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.reminder_title)).setText(reminder.title);
        ((TextView) findViewById(R.id.reminder_content)).setText(reminder.content);
        findViewById(R.id.reminder_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The time is stored on every show, after the window is up, and not on dismiss. A dialog
        // that is shown and then cancelled with the back key still counts as shown.
        PrefsUtils.putLong("hasshowNotice", System.currentTimeMillis());
    }
}
