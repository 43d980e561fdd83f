package brameza.commerce.views;

import com.brameza.xuepay.util.fingerprint.FingerprintStore;

/**
 * Injects the FingerprintStore into the login activity.
 */
public final class GestureLoginActivityInjector {
  public static void setLoginCallback(GestureLoginActivity instance,
      FingerprintStore loginCallback) {
    // The parameter is named loginCallback, but the value is stored in gestureKeyStore.
    instance.gestureKeyStore = loginCallback;
  }
}
