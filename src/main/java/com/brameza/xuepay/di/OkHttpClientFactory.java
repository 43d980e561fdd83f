/*
 * Builds an OkHttpClient on each get() by resolving the Application, CookieJar and CacheHelper
 * providers and passing them to NetworkModule.provideOkHttpClient. The module builds a fresh
 * client every time. Each result therefore has its own AuthInterceptor and its own Cache object,
 * all pointing at the same cache directory. Nothing in this class shares one client between
 * callers.
 */
package com.brameza.xuepay.di;

import android.app.Application;

import com.brameza.xuepay.util.CacheHelper;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
    private final com.brameza.xuepay.di.NetworkModule module;

    private final Provider<Application> applicationProvider;

    private final Provider<CookieJar> cookieJarProvider;

    private final Provider<CacheHelper> cacheHelperProvider;

    public OkHttpClientFactory(com.brameza.xuepay.di.NetworkModule module, Provider<Application> applicationProvider,
                               Provider<CookieJar> cookieJarProvider, Provider<CacheHelper> cacheHelperProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.cookieJarProvider = cookieJarProvider;
        this.cacheHelperProvider = cacheHelperProvider;
    }

    @Override
    public OkHttpClient get() {
        // The three providers are resolved left to right before the module call, so a failure in
        // any of them surfaces here. A null client throws a NullPointerException with this
        // message.
        return Preconditions.checkNotNull(module.provideOkHttpClient(applicationProvider.get(), cookieJarProvider.get(), cacheHelperProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static com.brameza.xuepay.di.OkHttpClientFactory create(com.brameza.xuepay.di.NetworkModule module,
                                                                    Provider<Application> applicationProvider, Provider<CookieJar> cookieJarProvider,
                                                                    Provider<CacheHelper> cacheHelperProvider) {
        return new com.brameza.xuepay.di.OkHttpClientFactory(module, applicationProvider, cookieJarProvider, cacheHelperProvider);
    }
}
