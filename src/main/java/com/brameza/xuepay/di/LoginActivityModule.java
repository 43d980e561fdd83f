/*
 * Declares the AndroidInjector for LoginActivity, built through the nested abstract BuilderBase.
 */
package com.brameza.xuepay.di;

import brameza.commerce.views.LoginActivity;

import dagger.android.AndroidInjector;

public abstract class LoginActivityModule {

    public interface Builder extends AndroidInjector<LoginActivity> {
        abstract class BuilderBase extends AndroidInjector.Builder<LoginActivity> {

        }
    }
}
