/*
 * Hides the soft keyboard when the user touches anywhere outside a text field. setupTouchListeners
 * walks a view tree once and gives every non-EditText view a listener that calls hideKeyboard.
 * hideKeyboard reaches the input method service through the activity passed to the constructor.
 */
package org.daldarel.letsread.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    private Activity activity;


    public KeyboardUtils(Activity activity) {

        this.activity = activity;
    }

    public void setupTouchListeners(View view) {

        //Set listener. On click outside of edit text, hide the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(v);
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Recursion covers only views present now; views added later get no listener unless
            // this runs again.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupTouchListeners(innerView);
            }
        }
    }

    public void hideKeyboard(View view) {

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
            }
        }
    }

}
