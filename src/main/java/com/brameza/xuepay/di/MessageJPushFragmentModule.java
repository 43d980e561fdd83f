/*
 * Declares the AndroidInjector for MessageJPushFragment. The nested abstract BuilderBase supplies
 * the builder type that Dagger extends.
 */
package com.brameza.xuepay.di;

import brameza.commerce.views.message.MessageJPushFragment;

import dagger.android.AndroidInjector;

/**
 * 消息依赖
 *
 */
public abstract class MessageJPushFragmentModule {

    public interface Builder extends AndroidInjector<MessageJPushFragment> {
        abstract class BuilderBase extends AndroidInjector.Builder<MessageJPushFragment> {

        }
    }
}
