package com.brameza.xuepay.di;

import com.brameza.xuepay.ui.activity.ZenmeTiaActivity;

import dagger.android.AndroidInjector;

/**
 * 校园卡模块
 *
 */
public abstract class ZenmeTiaActivityModule {

    /**
     * Subcomponent injector for ZenmeTiaActivity; the nested builder base is what Dagger's
     * Android injection extends to build it.
     */
    public interface Builder extends AndroidInjector<ZenmeTiaActivity> {
        /**
         * Left empty so the builder inherits seedInstance and build from AndroidInjector.Builder
         * unchanged.
         */
        abstract class BuilderBase extends AndroidInjector.Builder<ZenmeTiaActivity> {

        }
    }
}
