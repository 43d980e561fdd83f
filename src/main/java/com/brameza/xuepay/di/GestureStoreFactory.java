/*
 * Provides GestureStore instances through NetworkModule.provideGestureStore(), handing it the
 * Application from applicationProvider. It keeps no instance, so each get() calls the module. In
 * the component, only SystemSettingActivity's injection asks for one.
 */
package com.brameza.xuepay.di;

import android.app.Application;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import brameza.commerce.domian.GestureStore;

public final class GestureStoreFactory implements Factory<GestureStore> {
    private final com.brameza.xuepay.di.NetworkModule module;

    /**
     * Supplies the Application at get() time, not at construction.
     */
    private final Provider<Application> applicationProvider;

    public GestureStoreFactory(com.brameza.xuepay.di.NetworkModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public GestureStore get() {
        // A null GestureStore from the module fails here at once instead of being injected.
        return Preconditions.checkNotNull(module.provideGestureStore(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Builds the factory; identical to new GestureStoreFactory(module, applicationProvider).
     */
    public static com.brameza.xuepay.di.GestureStoreFactory create(com.brameza.xuepay.di.NetworkModule module, Provider<Application> applicationProvider) {
        return new com.brameza.xuepay.di.GestureStoreFactory(module, applicationProvider);
    }
}
