/*
 * Converts dp to pixels with the display density and reads the window size from the activity's
 * default display. It also gives a plain height-to-width ratio for scaling images.
 */
package org.daldarel.letsread.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures in pixels.
 */
public class ScreenUtils {

    public static int dpToPx(Context context, int dp) {
        // Example: at density 1.5, 16 dp gives 24 px, and 3 dp gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    /**
     * Height over width, so width * ratio gives the height that keeps the proportions.
     */
    public static float getAspectRatio(float width, float height) {
        // Example: 800 by 600 gives 0.75, so a width of 400 gets height 300. A width of 0 gives
        // Infinity or NaN rather than an exception.
        return height / width;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
