/*
 * Stand-in for ConvenientBanner 2.1.x (com.bigkoo.convenientbanner.utils.ScreenUtil), which is not served.
 * dp to pixel conversion with the display density of the context.
 */
package com.bigkoo.convenientbanner.utils;

import android.content.Context;

public class ScreenUtil {
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
