/*
 * Declares the per-fragment AndroidInjector for AppsFragment, with the nested abstract BuilderBase
 * as its builder type.
 */
package com.brameza.xuepay.di;

import com.brameza.xuepay.ui.fragment.AppsFragment;

import dagger.android.AndroidInjector;

/**
 * 我的应用依赖注入
 *
 */
public abstract class AppsFragmentModule {

    public interface Builder extends AndroidInjector<AppsFragment> {
        abstract class BuilderBase extends AndroidInjector.Builder<AppsFragment> {
        }
    }
}
