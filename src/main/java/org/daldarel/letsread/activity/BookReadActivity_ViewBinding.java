/*
 * Connects BookReadActivity's four view fields to views looked up by id inside a source view, and
 * sets those fields back to null on unbind.
 */
package org.daldarel.letsread.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;
import org.daldarel.letsread.view.CustomTextView;

public class BookReadActivity_ViewBinding implements Unbinder {
  private BookReadActivity target;

  /**
   * Each lookup is required and typed, so a missing id or a view of another class fails here at
   * binding time rather than later in the activity.
   */
  public BookReadActivity_ViewBinding(BookReadActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.progressView = Utils.findRequiredView(source, R.id.progressView, "field 'progressView'");
    target.mControlsView = Utils.findRequiredViewAsType(source, R.id.fullscreen_content_controls, "field 'mControlsView'", LinearLayout.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    BookReadActivity target = this.target;
    // A second unbind throws, because the first one cleared target. After unbinding, the
    // activity's view fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.progressView = null;
    target.mControlsView = null;
    target.toolbarTitle = null;
  }
}
