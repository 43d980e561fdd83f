/*
 * Declares the AndroidInjector for SystemSettingActivity. Its nested abstract BuilderBase supplies
 * the builder type.
 */
package com.brameza.xuepay.di;

import brameza.commerce.views.SystemSettingActivity;

import dagger.android.AndroidInjector;

public abstract class SystemSettingActivityModule {

    public interface Builder extends AndroidInjector<SystemSettingActivity> {
        abstract class BuilderBase extends AndroidInjector.Builder<SystemSettingActivity> {

        }
    }
}
