/*
 * Declares the AndroidInjector for LockSettingsActivity. The nested abstract BuilderBase serves as
 * the builder type that creates it.
 */
package com.brameza.xuepay.di;

import com.brameza.xuepay.ui.activity.LockSettingsActivity;

import dagger.android.AndroidInjector;

/**
 * 锁设置
 */
public abstract class LockSettingsActivityModule {

    public interface Builder extends AndroidInjector<LockSettingsActivity> {
        abstract class BuilderBase extends AndroidInjector.Builder<LockSettingsActivity> {

        }
    }
}
