/*
 * Shows the About screen: a title bar with a back button that closes the page, and the app's
 * version name read from the package manager.
 */
package brameza.commerce.views;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;

/**
 * 关于我们：应用名与版本号
 */
public class SettingAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.about_us);
        titleBar.showBackButton();
        titleBar.setButtonClickListener(v -> {
            // The title bar passes its buttons through one listener, and the tag tells which one
            // was clicked; only the left (back) button closes the page.
            if ((TitleBar.TitleBarButton) v.getTag() == TitleBar.TitleBarButton.Left) {
                finish();
            }
        });
        TextView version = (TextView) findViewById(R.id.tv_about_version);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version.setText(getString(R.string.about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            version.setText(getString(R.string.about_version, ""));
        }
    }
}
