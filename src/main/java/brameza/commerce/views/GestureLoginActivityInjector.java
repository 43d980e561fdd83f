/*
 * Static setter that stores the given FingerprintStore into a GestureLoginActivity's field, with
 * no null check.
 */
package brameza.commerce.views;

import com.brameza.xuepay.util.fingerprint.FingerprintStore;

public final class GestureLoginActivityInjector {
  public static void injectFingerprintStore(GestureLoginActivity instance,
      FingerprintStore fingerprintStore) {
    instance.fingerprintStore = fingerprintStore;
  }
}
