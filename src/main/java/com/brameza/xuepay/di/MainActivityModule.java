/*
 * Declares the AndroidInjector for the campus-system MainActivity, with the nested abstract
 * BuilderBase as its builder.
 */
package com.brameza.xuepay.di;

import com.brameza.xuepay.ui.activity.MainActivity;

import dagger.android.AndroidInjector;

/***
 * 校园系统首页
 */
public abstract class MainActivityModule {

    public interface Builder extends AndroidInjector<MainActivity> {
        abstract class BuilderBase extends AndroidInjector.Builder<MainActivity> {

        }
    }
}
