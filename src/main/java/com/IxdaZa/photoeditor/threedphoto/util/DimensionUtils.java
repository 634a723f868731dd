/*
 * Converts dp to pixels by the display density, rounded to the nearest pixel (56 dp at density 1.5
 * gives 84 px), and reads the screen width in pixels.
 */
package com.IxdaZa.photoeditor.threedphoto.util;

import android.content.Context;

public class DimensionUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
