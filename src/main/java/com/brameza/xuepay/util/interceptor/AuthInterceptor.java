/*
 * Rewrites each outgoing OkHttp request so that its host and port come from the configured school
 * URL, while its scheme, path and query stay as the caller built them, then passes the rewritten
 * request on down the chain.
 */
package com.brameza.xuepay.util.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.log.AppLogger;
import brameza.commerce.api.ApiConfig;

public class AuthInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // The URL is looked up on each request and is not cached here.
        String baseURL = ApiConfig.getSchoolUrl();
        AppLogger.log("%s", baseURL);
        HttpUrl base = HttpUrl.parse(baseURL);
        // Redirect the request to the configured server, keeping its path and query
        HttpUrl url = request.url().newBuilder().host(base.host()).port(base.port()).build();

        return chain.proceed(builder.url(url).build());
    }
}
