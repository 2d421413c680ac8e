/*
 * Holds reader text settings in which zero in any field means unset, so each getter returns the
 * stored value or, when it is zero, a default.
 */
package org.daldarel.letsread.entities.model;

import org.daldarel.letsread.R;

public class TextModel {

    public static final int DEFAULT_SIZE = 20;
    /**
     * The two color defaults are resource ids from R.color rather than color values, so callers
     * must resolve them before drawing.
     */
    public static final int DEFAULT_COLOR = R.color.black;
    public static final int DEFAULT_BACKGROUND = R.color.white;

    private int textSize;
    private int textColor;
    private int backgroundColor;

    public TextModel(int textSize, int textColor, int backgroundColor){
        this.textSize = textSize;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor == 0 ? DEFAULT_BACKGROUND : backgroundColor;
    }

    public int getTextColor() {
        return textColor == 0 ? DEFAULT_COLOR : textColor;
    }

    /**
     * Example: new TextModel(0, 0, 0).getTextSize() returns 20, and setTextSize(0) later also
     * brings back 20 rather than zero.
     */
    public int getTextSize() {
        return textSize == 0 ? DEFAULT_SIZE : textSize;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
