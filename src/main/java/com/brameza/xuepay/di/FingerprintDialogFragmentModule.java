/*
 * Declares the AndroidInjector for FingerprintDialogFragment. Its nested abstract BuilderBase is
 * the builder type that Dagger's Android injection extends.
 */
package com.brameza.xuepay.di;

import com.brameza.xuepay.ui.dialog.FingerprintDialogFragment;

import dagger.android.AndroidInjector;

/**
 * 指纹对话框依赖
 *
 */
public abstract class FingerprintDialogFragmentModule {

    public interface Builder extends AndroidInjector<FingerprintDialogFragment> {
        abstract class BuilderBase extends AndroidInjector.Builder<FingerprintDialogFragment> {

        }
    }
}
