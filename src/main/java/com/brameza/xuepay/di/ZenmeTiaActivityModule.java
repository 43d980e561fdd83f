package com.brameza.xuepay.di;

import com.brameza.xuepay.vivowalletnfc.ui.activity.TestActivity;

import dagger.android.AndroidInjector;

/**
 * 校园卡模块
 *
 */
public abstract class ZenmeTiaActivityModule {

    /**
     * Subcomponent injector for the campus-card TestActivity (over ZenmeTiaApi); the nested
     * builder base is what Dagger's Android injection extends to build it.
     */
    public interface Builder extends AndroidInjector<TestActivity> {
        /**
         * Left empty so the builder inherits seedInstance and build from AndroidInjector.Builder
         * unchanged.
         */
        abstract class BuilderBase extends AndroidInjector.Builder<TestActivity> {

        }
    }
}
