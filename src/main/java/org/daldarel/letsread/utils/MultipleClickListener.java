/*
 * Tells a single click apart from a burst of rapid clicks on a view. onClick counts clicks that
 * arrive within 300 ms of the previous one and posts delayed runnables on two Handlers.
 * onSingleClick fires only if no further click follows within 300 ms. onMultiClick fires 300 ms
 * after the count reaches exactly requiredClicks, which defaults to 2.
 */
package org.daldarel.letsread.utils;

import android.os.Handler;
import android.view.View;

public abstract class MultipleClickListener implements View.OnClickListener {

    private long lastClickTime = 0;
    private int clickCount = 0;
    private int requiredClicks = 2;
    private View view;

    public MultipleClickListener(int requiredClicks) {

        this.requiredClicks = requiredClicks;
    }

    public MultipleClickListener() {
    }

    public abstract void onSingleClick(View view);

    public abstract void onMultiClick(View view);

    //SingleClickHandler
    private Handler singleClickHandler = new Handler();
    private Runnable singleClickRunnable = new Runnable() {
        @Override
        public void run() {
            onSingleClick(view);
        }
    };

    private void scheduleSingleClick() {
        singleClickHandler.removeCallbacks(singleClickRunnable);
        singleClickHandler.postDelayed(singleClickRunnable, 300);

    }

    //MultiClickHandler
    private Handler multiClickHandler = new Handler();
    private Runnable multiClickRunnable = new Runnable() {
        @Override
        public void run() {
            onMultiClick(view);
        }
    };

    private void scheduleMultiClick() {
        multiClickHandler.removeCallbacks(multiClickRunnable);
        multiClickHandler.postDelayed(multiClickRunnable, 300);
    }

    @Override
    public void onClick(View v) {

        view = v;

        long currentTime = System.currentTimeMillis();
        // Trace with requiredClicks 2: the first click schedules the single callback. A second
        // click within 300 ms cancels it and schedules the multi callback. A third click within
        // 300 ms of that also cancels the multi callback, so nothing runs.
        if (currentTime - lastClickTime < 300) {

            singleClickHandler.removeCallbacks(singleClickRunnable);

            clickCount++;
            if (clickCount == requiredClicks) {
                lastClickTime = currentTime;
                scheduleMultiClick();
            } else if (clickCount > requiredClicks) {
                multiClickHandler.removeCallbacks(multiClickRunnable);

                lastClickTime = currentTime;
            } else {
                lastClickTime = currentTime;
            }

        } else {

            scheduleSingleClick();

            lastClickTime = currentTime;
            clickCount = 1;
        }
    }

}
