// Stand-in for the PhotoView library (uk.co.senab.photoview): the only served version (1.2.x)
// lacks the fling listener the full-screen image screen uses. Holds just the listener types.
package uk.co.senab.photoview;

import android.view.MotionEvent;
import android.view.View;

/**
 * The gesture listener types of {@link PhotoView}.
 */
public final class PhotoViewAttacher {

    private PhotoViewAttacher() {
    }

    public interface OnSingleFlingListener {
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
