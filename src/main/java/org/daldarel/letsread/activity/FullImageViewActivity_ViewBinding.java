/*
 * Finds the PhotoView and the spinner by id in the given view and stores them on the activity.
 * unbind clears both fields and the target, and throws IllegalStateException if it is called
 * again. Both lookups are required, so a missing id fails at binding time.
 */
package org.daldarel.letsread.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

import uk.co.senab.photoview.PhotoView;

public class FullImageViewActivity_ViewBinding implements Unbinder {
    private FullImageViewActivity target;

    public FullImageViewActivity_ViewBinding(FullImageViewActivity target, View source) {
        this.target = target;

        target.photoView = Utils.findRequiredViewAsType(source, R.id.ivPhotoView, "field 'photoView'", PhotoView.class);
        target.progressBar = Utils.findRequiredView(source, R.id.progress_spinner, "field 'progressBar'");
    }

    @Override
    public void unbind() {
        FullImageViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photoView = null;
        target.progressBar = null;
    }
}
