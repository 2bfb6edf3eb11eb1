/*
 * Converts dp and sp values to whole pixels with the density of the context's display metrics,
 * rounding to the nearest pixel.
 */
package com.quamevan.player.common;

import android.content.Context;

/**
 * dp and sp to pixel conversions.
 */
public class DisplayUtil {

    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds instead of truncating: 10dp at density 2.75 is 27.5,
        // plus 0.5 is 28px.
        return (int) (dpValue * density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
