/*
 * Declares the AndroidInjector for ManageAppsActivity. The nested abstract BuilderBase is the
 * builder type used to create that injector.
 */
package com.brameza.xuepay.di;

import com.brameza.xuepay.ui.activity.ManageAppsActivity;

import dagger.android.AndroidInjector;

/**
 * 管理常用应用注解依赖注入
 */
public abstract class ManageAppsActivityModule {

    public interface Builder extends AndroidInjector<ManageAppsActivity> {
        abstract class BuilderBase extends AndroidInjector.Builder<ManageAppsActivity> {

        }
    }
}
