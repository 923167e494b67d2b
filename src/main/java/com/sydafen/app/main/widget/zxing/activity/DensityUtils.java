/*
 * Converts dp to whole pixels by the screen density, rounding: 96 dp at density 1.5 gives 144.
 */
package com.sydafen.app.main.widget.zxing.activity;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
