package com.brameza.xuepay.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import dagger.android.support.AndroidSupportInjection;

import brameza.commerce.R;

/**
 * Support fragment whose fields are injected when it is attached, through the
 * HasSupportFragmentInjector of its parent fragment, activity or application (like dagger's
 * DaggerFragment).
 */
public abstract class BaseDaggerFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    /**
     * Colour of the loading / empty / error views of the status layout.
     */
    protected int getStatusColor() {
        return ContextCompat.getColor(getContext(), R.color.status_color);
    }
}
