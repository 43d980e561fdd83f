package brameza.commerce.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dagger.android.AndroidInjection;

/**
 * 启动页：注入后打开主页并关闭自己
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
