/*
 * Creates the networking and local-storage objects the app injects. These are a cookie jar
 * persisted in shared preferences, CacheHelper, RsaUtils, FingerprintStore and GestureStore
 * implementations backed by the Application, an OkHttpClient, and the Retrofit-generated
 * Repository. The client built here flows into provideApiService, which adds the base URL, the
 * RxJava2 call adapter and the JSON converter. Every method creates a new object on each call, and
 * none caches its result.
 */
package com.brameza.xuepay.di;

import android.app.Application;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.jakewharton.byteunits.DecimalByteUnit;
import com.squareup.moshi.Moshi;
import com.brameza.xuepay.data.Repository;
import com.brameza.xuepay.util.CacheHelper;
import com.brameza.xuepay.util.CacheHelperImpl;
import com.brameza.xuepay.util.RsaUtilsImpl;
import com.brameza.xuepay.util.fingerprint.FingerprintPrefs;
import com.brameza.xuepay.util.fingerprint.FingerprintStore;
import com.brameza.xuepay.util.interceptor.AuthInterceptor;

import java.io.File;

import io.reactivex.schedulers.Schedulers;
import okhttp3.Cache;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import app.net.converter.JsonConverterFactory;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.domian.GestureStore;
import brameza.commerce.domian.LocalGestureStore;

class NetworkModule {
    /**
     * Uses decimal megabytes: 50 × 1,000,000 = 50,000,000 bytes, not 50 × 1,048,576.
     */
    static final long cacheSize = DecimalByteUnit.MEGABYTES.toBytes(50);

    CookieJar
    provideCookieJar(Application application) {
        return new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(application));
    }

    CacheHelper
    provideCacheHelper(Application application) {
        return new CacheHelperImpl(application);
    }

    com.brameza.xuepay.util.RsaUtils
    provideRsaUtils(Application application) {
        return new RsaUtilsImpl(application);
    }

    FingerprintStore
    provideFingerprintStore(Application application) {
        return new FingerprintPrefs(application);
    }

    GestureStore
    provideGestureStore(Application application) {
        return new LocalGestureStore(application);
    }

    OkHttpClient
    provideOkHttpClient(Application application, CookieJar cookieJar, CacheHelper cacheHelper) {
        return createOkHttpBuilder(application, cookieJar, cacheHelper)
                .build();
    }

    Moshi
    provideMoshi() {
        return new Moshi.Builder()
                .build();
    }

    /**
     * The call adapter is created with Schedulers.io(), so calls made through the returned
     * Repository run on RxJava's io scheduler. Responses are decoded by JsonConverterFactory. The
     * base URL is read from ApiConfig.getSchoolUrl() each time this method runs.
     */
    Repository
    provideApiService(OkHttpClient okHttpClient,
                                                        Moshi moshi) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(ApiConfig.getSchoolUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(JsonConverterFactory.create())
                .build()
                .create(Repository.class);
    }

    static OkHttpClient.Builder createOkHttpBuilder(Application application, CookieJar cookieJar, CacheHelper cacheHelper) {
        // Responses are cached in an "http" folder inside the app cache directory, capped at
        // cacheSize bytes. OkHttp evicts entries beyond that cap.
        File file = new File(application.getCacheDir(), "http");
        Cache cache = new Cache(file, cacheSize);

        // AuthInterceptor is an application interceptor, so it runs first in the chain, ahead of
        // cookie handling and the response cache. It also sees responses served from the cache.
        return new OkHttpClient.Builder()
                .addInterceptor(new AuthInterceptor())
                .cookieJar(cookieJar)
                .cache(cache);
    }
}
