/*
 * Loads a drawable resource as a mutated copy wrapped for DrawableCompat tinting, so tinting it
 * doesn't change other drawables loaded from the same resource.
 */
package org.daldarel.letsread.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableRes) {
        return DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
    }
}
