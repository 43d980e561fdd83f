package brameza.commerce.network;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket factory of the pay websockets: the platform's default one.
 */
public class NetworkClient {

	public static SSLSocketFactory getInstance() {
		return HttpsURLConnection.getDefaultSSLSocketFactory();
	}

	public static SSLSocketFactory getSocketFactory() {
		return getInstance();
	}
}
