/*
 * Base of the app's activities. After the platform's onCreate it tints the system status bar with
 * the theme colour on API 21 and later, unless a subclass overrides useSystemStatusBar to return
 * false. It also adds a shortcut that starts an activity from its class alone.
 */
package brameza.commerce.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import brameza.commerce.R;

/**
 * 页面基类：主题色状态栏，按类名打开页面
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用系统状态栏时，把状态栏染成主题色（API 21 起）
        if (useSystemStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getPrimaryColor());
        }
    }

    /**
     * 是否由页面自己给系统状态栏上色
     */
    protected boolean useSystemStatusBar() {
        return true;
    }

    /**
     * 主题色
     */
    public int getPrimaryColor() {
        return ContextCompat.getColor(this, R.color.app_theme_color);
    }

    /**
     * 打开一个页面
     */
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
