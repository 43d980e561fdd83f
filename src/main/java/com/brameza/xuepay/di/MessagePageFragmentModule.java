package com.brameza.xuepay.di;

import brameza.commerce.views.message.MessagePagerFragment;

import dagger.android.AndroidInjector;

public abstract class MessagePageFragmentModule {

    /**
     * Per-fragment injector for MessagePagerFragment, built through the empty builder base below.
     */
    public interface Builder extends AndroidInjector<MessagePagerFragment> {
        abstract class BuilderBase extends AndroidInjector.Builder<MessagePagerFragment> {
        }
    }
}
