/*
 * Declares the AndroidInjector for GestureLoginActivity, with a nested abstract BuilderBase as its
 * builder type.
 */
package com.brameza.xuepay.di;

import brameza.commerce.views.GestureLoginActivity;

import dagger.android.AndroidInjector;

public abstract class GestureLoginActivityModule {

    public interface Builder extends AndroidInjector<GestureLoginActivity> {
        abstract class BuilderBase extends AndroidInjector.Builder<GestureLoginActivity> {

        }
    }
}
