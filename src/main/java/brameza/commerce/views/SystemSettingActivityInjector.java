package brameza.commerce.views;

import com.brameza.xuepay.util.fingerprint.FingerprintStore;

import brameza.commerce.domian.GestureStore;

/**
 * Setters for the settings screen's injected members, writing its fields directly.
 */
public final class SystemSettingActivityInjector {
  public static void injectAccountStore(SystemSettingActivity instance, GestureStore accountStore) {
    instance.accountStore = accountStore;
  }

  public static void injectLockManager(SystemSettingActivity instance, FingerprintStore lockManager) {
    instance.lockManager = lockManager;
  }
}
