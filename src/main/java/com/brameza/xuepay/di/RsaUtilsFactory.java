/*
 * Provides RsaUtils through NetworkModule.provideRsaUtils() with the Application from its
 * provider. The module is called again on each get(), and no instance is kept between calls.
 */
package com.brameza.xuepay.di;

import android.app.Application;

import com.brameza.xuepay.util.RsaUtils;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RsaUtilsFactory implements Factory<RsaUtils> {
    private final com.brameza.xuepay.di.NetworkModule module;

    /**
     * Queried for the Application each time get() runs.
     */
    private final Provider<Application> applicationProvider;

    public RsaUtilsFactory(com.brameza.xuepay.di.NetworkModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public RsaUtils get() {
        // A null RsaUtils from the module fails here at once instead of being injected.
        return Preconditions.checkNotNull(module.provideRsaUtils(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static form of the constructor, matching the other factories in this package.
     */
    public static com.brameza.xuepay.di.RsaUtilsFactory create(com.brameza.xuepay.di.NetworkModule module, Provider<Application> applicationProvider) {
        return new com.brameza.xuepay.di.RsaUtilsFactory(module, applicationProvider);
    }
}
