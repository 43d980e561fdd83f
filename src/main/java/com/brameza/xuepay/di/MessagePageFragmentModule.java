package com.brameza.xuepay.di;

import com.brameza.xuepay.ui.fragment.MessagePageFragment;

import dagger.android.AndroidInjector;

public abstract class MessagePageFragmentModule {

    /**
     * Per-fragment injector for MessagePageFragment, built through the empty builder base below.
     */
    public interface Builder extends AndroidInjector<MessagePageFragment> {
        abstract class BuilderBase extends AndroidInjector.Builder<MessagePageFragment> {
        }
    }
}
