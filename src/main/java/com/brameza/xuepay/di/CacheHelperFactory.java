/*
 * Dagger-style provider that makes a CacheHelper by calling NetworkModule.provideCacheHelper()
 * with the Application taken from its provider. Nothing is cached here: every get() calls the
 * module again.
 */
package com.brameza.xuepay.di;

import android.app.Application;

import com.brameza.xuepay.util.CacheHelper;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CacheHelperFactory implements Factory<CacheHelper> {
    private final com.brameza.xuepay.di.NetworkModule module;

    /**
     * Asked for the Application on every get(), not at construction.
     */
    private final Provider<Application> applicationProvider;

    public CacheHelperFactory(com.brameza.xuepay.di.NetworkModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public CacheHelper get() {
        // A null CacheHelper from the module fails here at once instead of being injected.
        return Preconditions.checkNotNull(module.provideCacheHelper(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Same as the constructor; the component's initialize() uses this form when wiring providers.
     */
    public static com.brameza.xuepay.di.CacheHelperFactory create(com.brameza.xuepay.di.NetworkModule module, Provider<Application> applicationProvider) {
        return new com.brameza.xuepay.di.CacheHelperFactory(module, applicationProvider);
    }
}
