/*
 * Shows the real-name agreement text. The next button moves on to the ID card capture page only
 * once the agree box is ticked, and it closes this page behind it.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;

import me.grantland.widget.AutofitTextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;
import brameza.commerce.utils.ToastUtils;

/**
 * 实名认证协议: 勾选同意后进入身份证拍照
 */
public class AgreeArticleActivity extends BaseActivity {

    Button buttonNext;
    CheckBox checkBoxAgree;
    TitleBar titleBar;
    AutofitTextView tvContent;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree_article);
        // Binding must follow setContentView so the views exist. The returned Unbinder is kept so
        // onDestroy can release it.
        unbinder = ButterKnife.bind(this);
        titleBar.setTitle(R.string.agree_article_title);
        titleBar.showBackButton();
        titleBar.setButtonClickListener(v -> {
            // The title bar sends every button click to this one listener, and the view's tag
            // tells which button was pressed. Only the left (back) button closes the page.
            if ((TitleBar.TitleBarButton) v.getTag() == TitleBar.TitleBarButton.Left) {
                finish();
            }
        });
        tvContent.setText(R.string.agree_article_content);
    }

    void onButtonNextClicked() {
        if (!checkBoxAgree.isChecked()) {
            ToastUtils.show(this, R.string.agree_article_check_first);
            return;
        }
        startActivity(IDCardBaiduActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroy();
    }
}
