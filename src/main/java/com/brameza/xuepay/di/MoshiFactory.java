/*
 * Returns NetworkModule.provideMoshi's result through the Factory interface and throws a
 * NullPointerException if it is null. Each get() builds a new Moshi with only its default
 * adapters.
 */
package com.brameza.xuepay.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MoshiFactory implements Factory<Moshi> {
    private final com.brameza.xuepay.di.NetworkModule module;

    public MoshiFactory(com.brameza.xuepay.di.NetworkModule module) {
        this.module = module;
    }

    @Override
    public Moshi get() {
        return Preconditions.checkNotNull(module.provideMoshi(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static com.brameza.xuepay.di.MoshiFactory create(com.brameza.xuepay.di.NetworkModule module) {
        return new com.brameza.xuepay.di.MoshiFactory(module);
    }
}
