/*
 * Declares the per-fragment AndroidInjector for HomeFragment, built through the nested abstract
 * BuilderBase.
 */
package com.brameza.xuepay.di;

import brameza.commerce.views.home.HomeFragment;

import dagger.android.AndroidInjector;

public abstract class HomeFragmentModule {

    public interface Builder extends AndroidInjector<HomeFragment> {
        abstract class BuilderBase extends AndroidInjector.Builder<HomeFragment> {
        }
    }
}
