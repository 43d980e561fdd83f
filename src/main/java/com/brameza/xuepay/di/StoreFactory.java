package com.brameza.xuepay.di;

import android.app.Application;

import com.brameza.xuepay.util.CacheHelper;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StoreFactory implements Factory<CacheHelper> {
    private final com.brameza.xuepay.di.NetworkModule module;

    private final Provider<Application> applicationProvider;

    public StoreFactory(com.brameza.xuepay.di.NetworkModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public CacheHelper get() {
        // A null CacheHelper from the module fails here at once instead of being injected.
        return Preconditions.checkNotNull(module.provideStore(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static com.brameza.xuepay.di.StoreFactory create(com.brameza.xuepay.di.NetworkModule module, Provider<Application> applicationProvider) {
        return new com.brameza.xuepay.di.StoreFactory(module, applicationProvider);
    }
}
