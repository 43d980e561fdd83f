/*
 * Produces the cookie jar by passing the injected Application to NetworkModule.provideCookieJar
 * and rejecting a null result. The module creates a new PersistentCookieJar on each get(). Its
 * cookies persist through a shared-preferences store.
 */
package com.brameza.xuepay.di;

import android.app.Application;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.CookieJar;

public final class CookieJarFactory implements Factory<CookieJar> {
    private final com.brameza.xuepay.di.NetworkModule module;

    private final Provider<Application> applicationProvider;

    public CookieJarFactory(com.brameza.xuepay.di.NetworkModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public CookieJar get() {
        // A null from the module throws a NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideCookieJar(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static com.brameza.xuepay.di.CookieJarFactory create(com.brameza.xuepay.di.NetworkModule module, Provider<Application> applicationProvider) {
        return new com.brameza.xuepay.di.CookieJarFactory(module, applicationProvider);
    }
}
