/*
 * Supplies a FingerprintStore from NetworkModule.provideFingerprintStore(), passing the
 * Application from its provider. Each get() makes a fresh module call. The component does not wrap
 * this provider, so each GestureLoginActivity and SystemSettingActivity injection triggers one
 * call.
 */
package com.brameza.xuepay.di;

import android.app.Application;

import com.brameza.xuepay.util.fingerprint.FingerprintStore;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FingerprintStoreFactory implements Factory<FingerprintStore> {
    private final com.brameza.xuepay.di.NetworkModule module;

    /**
     * Source of the Application handed to the module on each get().
     */
    private final Provider<Application> applicationProvider;

    public FingerprintStoreFactory(com.brameza.xuepay.di.NetworkModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public FingerprintStore get() {
        // A null FingerprintStore from the module fails here at once instead of being injected.
        return Preconditions.checkNotNull(module.provideFingerprintStore(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry used by the component's initialize(); equal to calling the constructor.
     */
    public static com.brameza.xuepay.di.FingerprintStoreFactory create(com.brameza.xuepay.di.NetworkModule module, Provider<Application> applicationProvider) {
        return new com.brameza.xuepay.di.FingerprintStoreFactory(module, applicationProvider);
    }
}
