/*
 * Builds the TLS trust for the server from one list of PEM texts. getTrustManager loads the texts
 * into a new in-memory key store, and getSslSocketFactory wraps that trust manager in a TLS
 * context. The Context overloads ignore their argument and read MyApp.certificates. Every failure
 * comes back as an unchecked IllegalStateException.
 */
package app.util;

import android.content.Context;

import com.klcxkj.xkpsdk.MyApp;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 设备服务器的 TLS：信任 MyApp.certificates 里的证书（PEM）；没有证书时用系统信任的证书。
 */
public class CertUtil {

    public static SSLSocketFactory getSslSocketFactory(Context context) {
        return getSslSocketFactory(MyApp.certificates);
    }

    public static SSLSocketFactory getSslSocketFactory(String[] certificates) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Key managers and the random source are left to their defaults; only the trust side
            // is set.
            sslContext.init(null, new TrustManager[]{getTrustManager(certificates)}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static X509TrustManager getTrustManager(Context context) {
        return getTrustManager(MyApp.certificates);
    }

    public static X509TrustManager getTrustManager(String[] certificates) {
        try {
            KeyStore keyStore = null;
            // With null or an empty array the store stays null, and tmf.init(null) then uses the
            // platform's default trust store. When certificates are given, only those are trusted,
            // without the system ones.
            if (certificates != null && certificates.length > 0) {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
                for (int i = 0; i < certificates.length; i++) {
                    // Entries are named cert0, cert1 and so on in array order, and each text is
                    // read as ASCII bytes. A text that is not a valid certificate throws, and the
                    // error is rethrown as IllegalStateException.
                    keyStore.setCertificateEntry("cert" + i, factory.generateCertificate(
                            new ByteArrayInputStream(certificates[i].getBytes(StandardCharsets.US_ASCII))));
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            // Takes the first trust manager the factory returns and casts it to X509TrustManager.
            return (X509TrustManager) tmf.getTrustManagers()[0];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
