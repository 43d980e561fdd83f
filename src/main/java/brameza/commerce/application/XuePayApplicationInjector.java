package brameza.commerce.application;

import android.app.Activity;

import dagger.android.DispatchingAndroidInjector;

/**
 * Setter for the application's injected member, writing its field directly.
 */
public final class XuePayApplicationInjector {
  public static void injectActivityInjector(XuePayApplication instance,
      DispatchingAndroidInjector<Activity> activityInjector) {
    instance.activityInjector = activityInjector;
  }
}
