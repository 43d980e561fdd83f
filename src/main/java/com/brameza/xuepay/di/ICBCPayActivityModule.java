/*
 * Declares the AndroidInjector for ICBCPayActivity, with the nested abstract BuilderBase providing
 * its builder type.
 */
package com.brameza.xuepay.di;

import com.brameza.xuepay.ui.activity.ICBCPayActivity;

import dagger.android.AndroidInjector;

public abstract class ICBCPayActivityModule {

    public interface Builder extends AndroidInjector<ICBCPayActivity> {
        abstract class BuilderBase extends AndroidInjector.Builder<ICBCPayActivity> {

        }
    }
}
