/*
 * Static setters that store the two DispatchingAndroidInjector instances a BaseDaggerActivity
 * holds, one typed for support-library fragments and one for framework fragments. Each writes the
 * given value straight into the matching field, with no null check.
 */
package brameza.commerce.views;

import android.support.v4.app.Fragment;

import dagger.android.DispatchingAndroidInjector;

public final class BaseDaggerActivityInjector {
  public static void setSupportFragmentInjector(BaseDaggerActivity instance,
      DispatchingAndroidInjector<Fragment> supportFragmentInjector) {
    instance.fragmentInjector = supportFragmentInjector;
  }

  public static void setFrameworkFragmentInjector(BaseDaggerActivity instance,
      DispatchingAndroidInjector<android.app.Fragment> frameworkFragmentInjector) {
    instance.frameworkFragmentInjector = frameworkFragmentInjector;
  }
}
