/*
 * Implements RsaUtils by holding the given Context and defines no methods.
 */
package com.brameza.xuepay.util;

import android.content.Context;

public class RsaUtilsImpl implements RsaUtils {

    private final Context context;

    public RsaUtilsImpl(Context context) {
        this.context = context;
    }
}
