/*
 * Builds the single Retrofit instance used for API calls. Its OkHttp client caches responses on
 * disk, runs CacheInterceptor at the network level, keeps cookies in MyApp.cookieJar and uses
 * CertUtil's TLS setup for MyApp.certificates. An application interceptor appends phoneSystem,
 * version and secretToken to every request URL. getApiService builds an ApiService proxy over this
 * Retrofit.
 */
package app.net;

import app.net.converter.JsonConverterFactory;
import app.util.CertUtil;
import app.util.StringEncoder;

import com.klcxkj.xkpsdk.MyApp;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class ApiClient {

	public static volatile ApiClient instance;
	public Retrofit retrofit;

	public ApiClient() {

		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// Level NONE keeps the logging interceptor in the chain while logging nothing.
		logging.setLevel(HttpLoggingInterceptor.Level.NONE);

		File file = new File(MyApp.getInstance().getCacheDir(),"OkHttpCache");
		// 1024*1024*100 = 104,857,600 bytes, a 100 MiB cache under the app's cache directory.
		Cache cache = new Cache(file,1024*1024*100);

		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(12, TimeUnit.SECONDS)
				.writeTimeout(12, TimeUnit.SECONDS)
				.readTimeout(12, TimeUnit.SECONDS)
				.addNetworkInterceptor(new CacheInterceptor())
				.addInterceptor(logging)
				.cache(cache)
				.cookieJar(MyApp.cookieJar)
				.sslSocketFactory(CertUtil.getSslSocketFactory(MyApp.certificates), CertUtil.getTrustManager(MyApp.certificates))
				.hostnameVerifier(new HostnameVerifier() {

					@Override
					public boolean verify(String hostname, SSLSession sslSession) {
						// Delegates to the platform default, so hostnames are checked as
						// HttpsURLConnection would check them.
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
					}
				})
				.addInterceptor(new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						// addCommonParams returns a new Request carrying the extra query
						// parameters, and the chain proceeds with that copy.
						request =addCommonParams(ApiClient.this,request);
						request.newBuilder().build();
						return  chain.proceed(request);
					}
				})
				.build();

		retrofit = new Retrofit.Builder()
				.baseUrl(ApiService.baseUrl)
				.client(client)
				.addConverterFactory(JsonConverterFactory.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.build();
	}

	/**
	 * Static bridge that lets the anonymous interceptor call the instance method on a given
	 * client.
	 */
	public static Request addCommonParams(ApiClient apiClient, Request request) {
		return apiClient.addCommonParams(request);
	}

	public final Request addCommonParams (Request request) {
		HttpUrl.Builder builder = null;
		try {
			// addEncodedQueryParameter does not encode its value, so secretToken goes through
			// StringEncoder first, while version is added exactly as MyApp.appVersion holds it.
			builder = request.url().newBuilder()
					.addEncodedQueryParameter("phoneSystem", "Android")
					.addEncodedQueryParameter("version", MyApp.appVersion)
					.addEncodedQueryParameter("secretToken",StringEncoder.encode(MyApp.secretToken,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Method and body are copied, so a POST keeps its body when only the URL is rewritten.
		return request.newBuilder().method(request.method(), request.body()).url(builder.build()).build();
	}

	/**
	 * Double-checked locking; the volatile field makes the fully built client visible to other
	 * threads.
	 */
	public static ApiClient getInstance() {
		if (instance == null) {
			synchronized (ApiClient.class) {
				if (instance == null) {
					instance = new ApiClient();
				}
			}
		}
		return instance;
	}

	public ApiService getApiService() {
		return retrofit.create(ApiService.class);
	}
}
