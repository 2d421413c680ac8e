/*
 * Binds the end-of-book fragment's text labels, licence image, scroll view and refresh layout from
 * the inflated view tree into its fields. It also routes clicks on two views to the fragment's
 * onTap. The constructor does every lookup at once and unbind reverses them, so each is called
 * once, in that order.
 */
package org.daldarel.letsread.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class BookPageEndFragment_ViewBinding implements Unbinder {
  private BookPageEndFragment target;

  /**
   * Kept so unbind can detach the tap view's click listener; cleared there.
   */
  private View viewTap;

  private View viewContent;

  public BookPageEndFragment_ViewBinding(final BookPageEndFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the quoted field if the id is missing or the view is
    // not the given type, so layout edits must keep these ids and types.
    target.daldaRelContentTextView = Utils.findRequiredViewAsType(source, R.id.asia_foundation_content, "field 'daldaRelContentTextView'", TextView.class);
    target.attributionTextView = Utils.findRequiredViewAsType(source, R.id.attribution_page, "field 'attributionTextView'", TextView.class);
    target.attributionCCTextView = Utils.findRequiredViewAsType(source, R.id.attribution_cc, "field 'attributionCCTextView'", TextView.class);
    target.translatedWorks = Utils.findRequiredViewAsType(source, R.id.translated_works, "field 'translatedWorks'", TextView.class);
    target.imgCC = Utils.findRequiredViewAsType(source, R.id.img_cc, "field 'imgCC'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.lblBroughtToYouBy = Utils.findRequiredViewAsType(source, R.id.lblBroughtToYouBy, "field 'lblBroughtToYouBy'", TextView.class);
    target.lblOriginalStory = Utils.findRequiredViewAsType(source, R.id.lblOriginalStory, "field 'lblOriginalStory'", TextView.class);
    target.lblContributingTranslators = Utils.findRequiredViewAsType(source, R.id.lbl_contributing_translators, "field 'lblContributingTranslators'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tapView, "method 'onTap'");
    viewTap = view;
    // The debouncing listener suppresses further clicks until the current one is handled. Both the
    // tap view and the content view feed this same onTap handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTap(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.contentView, "method 'onTap'");
    viewContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTap(v);
      }
    });
  }

  @Override
  public void unbind() {
    BookPageEndFragment target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.daldaRelContentTextView = null;
    target.attributionTextView = null;
    target.attributionCCTextView = null;
    target.translatedWorks = null;
    target.imgCC = null;
    target.scrollView = null;
    target.swipeRefreshLayout = null;
    target.lblBroughtToYouBy = null;
    target.lblOriginalStory = null;
    target.lblContributingTranslators = null;

    // Detaching the listeners stops these views from keeping the anonymous listeners, which
    // reference the fragment, after unbinding.
    viewTap.setOnClickListener(null);
    viewTap = null;
    viewContent.setOnClickListener(null);
    viewContent = null;
  }
}
