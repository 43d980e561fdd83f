/*
 * Declares the per-fragment AndroidInjector for MessageFragment, with the nested abstract
 * BuilderBase as its builder.
 */
package com.brameza.xuepay.di;

import brameza.commerce.views.message.MessageFragment;

import dagger.android.AndroidInjector;

public abstract class MessageFragmentModule {

    public interface Builder extends AndroidInjector<MessageFragment> {
        abstract class BuilderBase extends AndroidInjector.Builder<MessageFragment> {
        }
    }
}
