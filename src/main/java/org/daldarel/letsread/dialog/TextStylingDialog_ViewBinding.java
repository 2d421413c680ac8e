/*
 * Connects TextStylingDialog to its layout: the constructor looks up fourteen views into the
 * dialog's fields and attaches a click listener to six option views, each forwarding to onStyle.
 * unbind reverses both, so the dialog and the views stop referring to each other. It may run only
 * once.
 */
package org.daldarel.letsread.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class TextStylingDialog_ViewBinding implements Unbinder {
  private TextStylingDialog target;

  /**
   * The six option views are kept so that unbind can remove the listeners set on them.
   */
  private View size1View;

  private View size2View;

  private View size3View;

  private View style1View;

  private View style2View;

  private View style3View;

  public TextStylingDialog_ViewBinding(TextStylingDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view is not of the given type;
    // the string names the field in that error.
    target.style1Indicator = Utils.findRequiredViewAsType(source, R.id.style1Indicator, "field 'style1Indicator'", ImageView.class);
    target.style2Indicator = Utils.findRequiredViewAsType(source, R.id.style2Indicator, "field 'style2Indicator'", ImageView.class);
    target.style3Indicator = Utils.findRequiredViewAsType(source, R.id.style3Indicator, "field 'style3Indicator'", ImageView.class);
    target.size3Indicator = Utils.findRequiredViewAsType(source, R.id.size3Indicator, "field 'size3Indicator'", ImageView.class);
    target.size2Indicator = Utils.findRequiredViewAsType(source, R.id.size2Indicator, "field 'size2Indicator'", ImageView.class);
    target.size1Indicator = Utils.findRequiredViewAsType(source, R.id.size1Indicator, "field 'size1Indicator'", ImageView.class);
    target.lblTextSize = Utils.findRequiredViewAsType(source, R.id.lblTextSize, "field 'lblTextSize'", TextView.class);
    target.tvTextSizeSmall = Utils.findRequiredViewAsType(source, R.id.tvTextSizeSmall, "field 'tvTextSizeSmall'", TextView.class);
    target.tvTextSizeMedium = Utils.findRequiredViewAsType(source, R.id.tvTextSizeMedium, "field 'tvTextSizeMedium'", TextView.class);
    target.tvTextSizeLarge = Utils.findRequiredViewAsType(source, R.id.tvTextSizeLarge, "field 'tvTextSizeLarge'", TextView.class);
    target.lblTextStyle = Utils.findRequiredViewAsType(source, R.id.lblTextStyle, "field 'lblTextStyle'", TextView.class);
    target.tvTextStyleSmall = Utils.findRequiredViewAsType(source, R.id.tvTextStyleSmall, "field 'tvTextStyleSmall'", TextView.class);
    target.tvTextStyleMedium = Utils.findRequiredViewAsType(source, R.id.tvTextStyleMedium, "field 'tvTextStyleMedium'", TextView.class);
    target.tvTextStyleLarge = Utils.findRequiredViewAsType(source, R.id.tvTextStyleLarge, "field 'tvTextStyleLarge'", TextView.class);
    // The text names the method being bound, for the error raised when the size1 view is missing.
    view = Utils.findRequiredView(source, R.id.size1, "method 'onStyle'");
    size1View = view;
    // DebouncingOnClickListener ignores a click that arrives while it is still disabled from a
    // previous click, so a fast second tap does nothing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is passed on, and onStyle uses its id to pick the branch.
        target.onStyle(clickedView);
      }
    });
    // The other five options repeat the same pattern, and all of them end in onStyle.
    view = Utils.findRequiredView(source, R.id.size2, "method 'onStyle'");
    size2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStyle(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.size3, "method 'onStyle'");
    size3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStyle(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.style1, "method 'onStyle'");
    style1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStyle(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.style2, "method 'onStyle'");
    style2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStyle(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.style3, "method 'onStyle'");
    style3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStyle(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    TextStylingDialog target = this.target;
    // Allows one unbind only; a second call throws, because target is nulled next.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the dialog's references to the views, so any later use of them
    // meets null.
    target.style1Indicator = null;
    target.style2Indicator = null;
    target.style3Indicator = null;
    target.size3Indicator = null;
    target.size2Indicator = null;
    target.size1Indicator = null;
    target.lblTextSize = null;
    target.tvTextSizeSmall = null;
    target.tvTextSizeMedium = null;
    target.tvTextSizeLarge = null;
    target.lblTextStyle = null;
    target.tvTextStyleSmall = null;
    target.tvTextStyleMedium = null;
    target.tvTextStyleLarge = null;

    // Removing the listeners stops a later click from calling onStyle on the dialog, whose fields
    // are now null.
    size1View.setOnClickListener(null);
    size1View = null;
    size2View.setOnClickListener(null);
    size2View = null;
    size3View.setOnClickListener(null);
    size3View = null;
    style1View.setOnClickListener(null);
    style1View = null;
    style2View.setOnClickListener(null);
    style2View = null;
    style3View.setOnClickListener(null);
    style3View = null;
  }
}
