/*
 * Rewrites caching headers by network state: online, responses get max-age=0 so cached copies are
 * revalidated; offline, requests force the cache and responses allow stale reuse.
 */
package app.net;

import app.util.AppUtil;

import com.klcxkj.xkpsdk.MyApp;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		// Connectivity is checked again after the call, so the request and response branches can
		// differ if the network changes meanwhile.
		if (!AppUtil.isNetworkAvailable(MyApp.getInstance())) {
			request = request.newBuilder()
					.cacheControl(CacheControl.FORCE_CACHE)
					.build();
		}
		Response response = chain.proceed(request);
		if (AppUtil.isNetworkAvailable(MyApp.getInstance())) {
			int maxAge = 0;
			response = response.newBuilder()
					.header("Cache-Control", "public, max-age=" + maxAge)
					.removeHeader("Pragma")
					.build();
		} else {
			// 60*60*24*21 = 1,814,400 seconds.
			int maxStale = 60 * 60 * 24 * 21; // tolerate 3-weeks stale
			response = response.newBuilder()
					.header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
					.removeHeader("Pragma")
					.build();
		}
		return response;
	}
}
