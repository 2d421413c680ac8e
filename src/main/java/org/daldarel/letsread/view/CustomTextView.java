package org.daldarel.letsread.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that can take a font shipped in the app's assets.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies the font file at the given assets path; a font that cannot be loaded leaves the
     * current typeface in place.
     */
    public void setCustomFont(Context context, String asset) {
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), asset));
        } catch (RuntimeException e) {
            // Keeps the current typeface.
        }
    }
}
