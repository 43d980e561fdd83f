/*
 * Static contact page. The layout carries the content, and this class only binds the views and
 * makes the title bar's left (back) button close the page.
 */
package brameza.commerce.views;

import android.os.Bundle;

import butterknife.ButterKnife;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;

/**
 * 联系我们
 */
public class CallUsActivity extends BaseActivity {

    TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_us);
        // Binding comes after setContentView so titleBar is found before it is used below.
        ButterKnife.bind(this);
        titleBar.setTitle(R.string.call_us);
        titleBar.showBackButton();
        titleBar.setButtonClickListener(v -> {
            if ((TitleBar.TitleBarButton) v.getTag() == TitleBar.TitleBarButton.Left) {
                finish();
            }
        });
    }
}
