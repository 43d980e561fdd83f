/*
 * Declares the AndroidInjector for SearchActivity. The nested abstract BuilderBase is the builder
 * type that creates it.
 */
package com.brameza.xuepay.di;

import com.brameza.xuepay.ui.activity.SearchActivity;

import dagger.android.AndroidInjector;

/**
 * 搜索页面的注解依赖注入
 *
 */
public abstract class SearchActivityModule {

    public interface Builder extends AndroidInjector<SearchActivity> {
        abstract class BuilderBase extends AndroidInjector.Builder<SearchActivity> {

        }
    }
}
