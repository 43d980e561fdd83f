/*
 * Declares the AndroidInjector for the commerce MainActivity, whose nested abstract BuilderBase
 * supplies the builder type.
 */
package com.brameza.xuepay.di;

import brameza.commerce.views.MainActivity;

import dagger.android.AndroidInjector;

/**
 * 商户主页module
 */
public abstract class CommerceMainActivityModule {

    public interface Builder extends AndroidInjector<MainActivity> {
        abstract class BuilderBase extends AndroidInjector.Builder<MainActivity> {

        }
    }
}
