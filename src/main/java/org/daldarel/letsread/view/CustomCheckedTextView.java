/*
 * Adds no behaviour to the AppCompat checked text view; it keeps only the constructor that layout
 * inflation calls.
 */
package org.daldarel.letsread.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * The checkable row of the language dialogs.
 */
public class CustomCheckedTextView extends AppCompatCheckedTextView {

    public CustomCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
