/*
 * Binds the page fragment's image, spinner, image container, text view and content frame. It also
 * sends clicks on the content frame and the tap view to onTap. unbind clears those fields and
 * listeners and may run only once.
 */
package org.daldarel.letsread.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class BookPageFragment_ViewBinding implements Unbinder {
  private BookPageFragment target;

  private View viewContent;

  private View viewTap;

  public BookPageFragment_ViewBinding(final BookPageFragment target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.imageLayout = Utils.findRequiredViewAsType(source, R.id.imageLayout, "field 'imageLayout'", RelativeLayout.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    // contentView is both a field and a click source, so it is found once and then cast to
    // FrameLayout. Another view type under this id fails the cast with the quoted field name.
    view = Utils.findRequiredView(source, R.id.contentView, "field 'contentView' and method 'onTap'");
    target.contentView = Utils.castView(view, R.id.contentView, "field 'contentView'", FrameLayout.class);
    viewContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTap(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tapView, "method 'onTap'");
    viewTap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTap(v);
      }
    });
  }

  @Override
  public void unbind() {
    BookPageFragment target = this.target;
    // Calling unbind twice throws, because target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.progressBar = null;
    target.imageLayout = null;
    target.textView = null;
    target.contentView = null;

    // Removing the listeners drops their references to the fragment.
    viewContent.setOnClickListener(null);
    viewContent = null;
    viewTap.setOnClickListener(null);
    viewTap = null;
  }
}
