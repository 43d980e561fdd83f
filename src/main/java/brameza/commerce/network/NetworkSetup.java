package brameza.commerce.network;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Keeps the servers' session cookies across Volley requests (HttpURLConnection reads the
 * process-wide CookieHandler); installed once.
 */
public class NetworkSetup {

	public static synchronized void prepare() {
		if (CookieHandler.getDefault() == null)
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}
}
