/*
 * Displays an open-door result with Butter Knife-bound views. It fills a CustomOpenDoorLayout with
 * the "result" time extra and the logged-in user's getUserSno and getUserName values. The layout's
 * button calls refreshCode, and tapping its QR code calls setData again with the same time and
 * user. The title bar gets a fixed title and a back button.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;
import brameza.commerce.login.UserController;
import brameza.commerce.model.UserMe;
import brameza.commerce.views.widget.CustomOpenDoorLayout;

/**
 * Shows an open-door result: the time the door push gave (the "result" extra) and the logged-in user.
 */
public class OpenDoorActivity extends AppCompatActivity {

    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.codl)
    CustomOpenDoorLayout mCodl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_door);
        // Binding must follow setContentView so the views exist, and precede setupViews, which
        // uses the bound fields.
        ButterKnife.bind(this);
        setupViews();
    }

    /**
     * 设置控件
     */
    private void setupViews() {
        mTitleBar.setTitle("开门结果");
        mTitleBar.showBackButton();
        String time = getIntent().getStringExtra("result");
        UserMe user = UserController.getInstance().getUserMe();
        // getUserMe's result is dereferenced, so a logged-in user is required here.
        mCodl.setData(time, user.getUserSno(), user.getUserName());
        mCodl.setButtonOnClickListener(v -> {
            mCodl.refreshCode();
        });
        mCodl.setQrCodeOnClickListener(v -> {
            //点击更新
            mCodl.setData(time, user.getUserSno(), user.getUserName());
        });
    }
}
