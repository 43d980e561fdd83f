/*
 * Supplies the Repository API client on demand. Each get() pulls an OkHttpClient and a Moshi from
 * their providers, passes both to NetworkModule.provideApiService and rejects a null result. No
 * instance is kept here, so nothing in this class shares one Repository between callers.
 */
package com.brameza.xuepay.di;

import com.squareup.moshi.Moshi;
import com.brameza.xuepay.data.Repository;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

public final class ApiServiceFactory implements Factory<Repository> {
    private final com.brameza.xuepay.di.NetworkModule module;

    private final Provider<OkHttpClient> okHttpClientProvider;

    private final Provider<Moshi> moshiProvider;

    public ApiServiceFactory(com.brameza.xuepay.di.NetworkModule module, Provider<OkHttpClient> okHttpClientProvider,
                             Provider<Moshi> moshiProvider) {
        this.module = module;
        this.okHttpClientProvider = okHttpClientProvider;
        this.moshiProvider = moshiProvider;
    }

    @Override
    public Repository get() {
        // Both providers are resolved before the module call. A null from provideApiService throws
        // a NullPointerException carrying this message.
        return Preconditions.checkNotNull(module.provideApiService(okHttpClientProvider.get(), moshiProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static com.brameza.xuepay.di.ApiServiceFactory create(com.brameza.xuepay.di.NetworkModule module,
                                                                  Provider<OkHttpClient> okHttpClientProvider, Provider<Moshi> moshiProvider) {
        return new com.brameza.xuepay.di.ApiServiceFactory(module, okHttpClientProvider, moshiProvider);
    }
}
