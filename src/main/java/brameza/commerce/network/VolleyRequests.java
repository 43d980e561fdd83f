/*
 * Keeps one static Volley RequestQueue and BasicNetwork, built by createRequestQueue or initQueue,
 * which must run before addRequest or addRequestWithTimeout, because those use requestQueue
 * directly. The HTTP stack is chosen by API level and by whether HTTPS with a certificate from a
 * raw resource is wanted; for HTTPS, trust comes from a key store holding that one certificate.
 * Each queued request gets a retry policy and a tag first.
 */
package brameza.commerce.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class VolleyRequests {

    public static boolean debugEnabled = false;

    /**
     * Created once; later calls keep the first network even when they pass or build another stack.
     */
    private static BasicNetwork network;

    /**
     * 获取Volley 请求队列容器
     */
    private static RequestQueue requestQueue;

    public static RequestQueue createRequestQueue(Context context,
                                                  HttpStack stack, boolean https, int certRawId) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            // Example: package "a.b" at version code 7 gives "a.b/7". This value is applied only
            // on the plain HTTP client path for API levels below 9.
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        if (stack == null) {
            // API level 9 and later use HurlStack; older levels use HttpClientStack.
            if (Build.VERSION.SDK_INT >= 9) {
                if (https) {
                    stack = new HurlStack(null,
                            createSslSocketFactory(context, certRawId));
                } else {
                    stack = new HurlStack();
                }
            } else {
                if (https) {
                    stack = new HttpClientStack(createHttpClient(context,
                            certRawId));
                } else {
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
                    stack = new HttpClientStack(client);
                }
            }
        }
        if (network == null) {
            network = new BasicNetwork(stack);
        }
        if (requestQueue == null) {
            // Built once with a disk cache in the "volley" folder and 6 network dispatcher
            // threads.
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir),
                    network, 6);
        }
        // Runs on every call; Volley's start() stops any running dispatchers before starting new
        // ones.
        requestQueue.start();
        return requestQueue;
    }

    /***
     * 初始化类似(Volley)的连接池
     */
    public static RequestQueue initQueue(Context context) {
        // Plain HTTP with certRawId 0, so no certificate resource is read.
        requestQueue = VolleyRequests.createRequestQueue(context, null, false,
                0);
        return requestQueue;
    }

    /**
     * Each failure is printed and leaves its value null, and the method returns null when no
     * SSLContext was made. A null key store passed to TrustManagerFactory.init makes it use the
     * platform's default trust anchors.
     */
    private static SSLSocketFactory createSslSocketFactory(Context context,
                                                           int certRawId) {
        KeyStore keyStore = null;
        SSLSocketFactory factory = null;
        try {
            keyStore = createKeyStore(context, certRawId);
        } catch (KeyStoreException e1) {
            e1.printStackTrace();
        } catch (CertificateException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory trustManagerFactory = null;
        try {
            trustManagerFactory = TrustManagerFactory
                    .getInstance(defaultAlgorithm);
            trustManagerFactory.init(keyStore);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (KeyStoreException e1) {
            e1.printStackTrace();
        }
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        try {
            if (trustManagerFactory != null)
                sslContext.init(null, trustManagerFactory.getTrustManagers(),
                        null);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        if (sslContext != null)
            factory = sslContext.getSocketFactory();
        return factory;
    }

    private static HttpClient createHttpClient(Context context, int certRawId) {
        KeyStore keyStore = null;
        try {
            keyStore = createKeyStore(context, certRawId);
        } catch (KeyStoreException e1) {
            e1.printStackTrace();
        } catch (CertificateException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        org.apache.http.conn.ssl.SSLSocketFactory sslSocketFactory = null;
        try {
            sslSocketFactory = new org.apache.http.conn.ssl.SSLSocketFactory(keyStore);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }

        HttpParams params = new BasicHttpParams();
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        // HTTPS on port 443 uses the factory built from the key store; HTTP on port 80 uses plain
        // sockets.
        registry.register(new Scheme("https", sslSocketFactory, 443));
        // A thread-safe manager is used because Volley's dispatcher threads share this client.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(
                params, registry);
        return new DefaultHttpClient(manager, params);
    }

    private static KeyStore createKeyStore(Context context, int certRawId)
            throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty key store, which must be done before entries can be
        // set.
        keyStore.load(null, null);
        // The store holds just this one certificate, under the alias "ca".
        keyStore.setCertificateEntry("ca", loadCertificate(context, certRawId));
        return keyStore;
    }

    @SuppressWarnings("deprecation")
    private static Certificate loadCertificate(Context context, int certRawId) {
        InputStream stream = context.getResources().openRawResource(certRawId);
        Certificate certificate = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory
                    .getInstance("X.509");
            // If parsing fails, the error is printed and null is returned.
            certificate = certificateFactory.generateCertificate(stream);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return certificate;
    }

    /***
     * 把request 添加到(Volley)的连接池
     */
    public static void addRequest(Request<JSONObject> request, Object tag) {
        // Starting at 30000 ms with 2 retries and Volley's default multiplier of 1, the timeouts
        // are 30000, 60000 and 120000 ms, since each retry adds timeout × multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is the caller's requestId, so queued requests can be cancelled by that id
        // through the queue.
        request.setTag(tag);
        requestQueue.add(request);
    }

    /***
     * 把request 添加到(Volley)的连接池
     */
    public static void addRequestWithTimeout(Request<JSONObject> request,
                                             Object tag, int timeoutMs) {
        // Same growth as above, starting from the caller's timeout: 10000 gives 10000, 20000 and
        // 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(tag);
        requestQueue.add(request);
    }

}
