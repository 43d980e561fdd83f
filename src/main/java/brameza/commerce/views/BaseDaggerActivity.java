/*
 * Activity base that injects itself first, then hands its two injected fragment injectors to its
 * support fragments and its framework fragments.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasFragmentInjector;
import dagger.android.support.HasSupportFragmentInjector;

/**
 * 依赖注入的页面基类：创建时先注入自身，再给其中的 Fragment 提供注入器
 * （字段由 BaseDaggerActivityInjector 写入）
 */
public abstract class BaseDaggerActivity extends BaseActivity
        implements HasFragmentInjector, HasSupportFragmentInjector {

    DispatchingAndroidInjector<Fragment> fragmentInjector;
    DispatchingAndroidInjector<android.app.Fragment> frameworkFragmentInjector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate because that call can recreate saved fragments.
        // Those fragments ask this activity for their injector, and the fields would still be null
        // if injection came later.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return fragmentInjector;
    }

    @Override
    public AndroidInjector<android.app.Fragment> fragmentInjector() {
        return frameworkFragmentInjector;
    }
}
