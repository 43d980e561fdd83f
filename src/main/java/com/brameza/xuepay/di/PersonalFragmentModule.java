/*
 * Declares the per-fragment AndroidInjector for PersonalFragment, built through the nested
 * abstract BuilderBase.
 */
package com.brameza.xuepay.di;

import brameza.commerce.views.PersonalFragment;

import dagger.android.AndroidInjector;

public abstract class PersonalFragmentModule {

    public interface Builder extends AndroidInjector<PersonalFragment> {
        abstract class BuilderBase extends AndroidInjector.Builder<PersonalFragment> {
        }
    }
}
