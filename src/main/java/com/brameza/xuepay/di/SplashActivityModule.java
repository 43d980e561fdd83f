/*
 * Declares the AndroidInjector for SplashActivity, with the nested abstract BuilderBase as its
 * builder type.
 */
package com.brameza.xuepay.di;

import brameza.commerce.views.SplashActivity;

import dagger.android.AndroidInjector;

/***
 * Splash
 */
public abstract class SplashActivityModule {

    public interface Builder extends AndroidInjector<SplashActivity> {
        abstract class BuilderBase extends AndroidInjector.Builder<SplashActivity> {

        }
    }
}
