/*
 * Connects a SettingsActivity to its views. The constructor looks up each required view by id,
 * stores the typed view in the matching activity field and attaches click listeners that forward
 * to onBookLanguage or onStyle. unbind reverses this by clearing the fields and detaching those
 * listeners, and it may run only once per instance.
 */
package org.daldarel.letsread.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind takes null as the sign that the bindings were
   * already cleared.
   */
  private SettingsActivity target;

  /**
   * Views that carry listeners are kept here so unbind can detach them after the activity's fields
   * are cleared.
   */
  private View bookLanguageView;

  private View size1View;

  private View size2View;

  private View size3View;

  private View style1View;

  private View style2View;

  private View style3View;

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an error naming the field when the id is missing from
    // source or has another type, so the layout and the fields must change together.
    target.style1Indicator = Utils.findRequiredViewAsType(source, R.id.style1Indicator, "field 'style1Indicator'", ImageView.class);
    target.style2Indicator = Utils.findRequiredViewAsType(source, R.id.style2Indicator, "field 'style2Indicator'", ImageView.class);
    target.style3Indicator = Utils.findRequiredViewAsType(source, R.id.style3Indicator, "field 'style3Indicator'", ImageView.class);
    target.size3Indicator = Utils.findRequiredViewAsType(source, R.id.size3Indicator, "field 'size3Indicator'", ImageView.class);
    target.size2Indicator = Utils.findRequiredViewAsType(source, R.id.size2Indicator, "field 'size2Indicator'", ImageView.class);
    target.size1Indicator = Utils.findRequiredViewAsType(source, R.id.size1Indicator, "field 'size1Indicator'", ImageView.class);
    // bookLanguage is both a field and a click target, so it is found once, cast into the field,
    // kept for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.bookLanguage, "field 'bookLanguage' and method 'onBookLanguage'");
    target.bookLanguage = Utils.castView(view, R.id.bookLanguage, "field 'bookLanguage'", TextView.class);
    bookLanguageView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a double
    // tap opens only one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBookLanguage(v);
      }
    });
    target.bookLanguageTitle = Utils.findRequiredViewAsType(source, R.id.bookLanguageTitle, "field 'bookLanguageTitle'", TextView.class);
    target.lblTextSize = Utils.findRequiredViewAsType(source, R.id.lblTextSize, "field 'lblTextSize'", TextView.class);
    target.tvTextSizeSmall = Utils.findRequiredViewAsType(source, R.id.tvTextSizeSmall, "field 'tvTextSizeSmall'", TextView.class);
    target.tvTextSizeMedium = Utils.findRequiredViewAsType(source, R.id.tvTextSizeMedium, "field 'tvTextSizeMedium'", TextView.class);
    target.tvTextSizeLarge = Utils.findRequiredViewAsType(source, R.id.tvTextSizeLarge, "field 'tvTextSizeLarge'", TextView.class);
    target.lblTextStyle = Utils.findRequiredViewAsType(source, R.id.lblTextStyle, "field 'lblTextStyle'", TextView.class);
    target.tvTextStyleSmall = Utils.findRequiredViewAsType(source, R.id.tvTextStyleSmall, "field 'tvTextStyleSmall'", TextView.class);
    target.tvTextStyleMedium = Utils.findRequiredViewAsType(source, R.id.tvTextStyleMedium, "field 'tvTextStyleMedium'", TextView.class);
    target.tvTextStyleLarge = Utils.findRequiredViewAsType(source, R.id.tvTextStyleLarge, "field 'tvTextStyleLarge'", TextView.class);
    // The six size and style containers all route to onStyle, which tells them apart by view id;
    // they are kept only for unbinding and never stored in the activity.
    view = Utils.findRequiredView(source, R.id.size1, "method 'onStyle'");
    size1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStyle(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.size2, "method 'onStyle'");
    size2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStyle(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.size3, "method 'onStyle'");
    size3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStyle(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.style1, "method 'onStyle'");
    style1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStyle(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.style2, "method 'onStyle'");
    style2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStyle(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.style3, "method 'onStyle'");
    style3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStyle(v);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second call throws IllegalStateException because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.style1Indicator = null;
    target.style2Indicator = null;
    target.style3Indicator = null;
    target.size3Indicator = null;
    target.size2Indicator = null;
    target.size1Indicator = null;
    target.bookLanguage = null;
    target.bookLanguageTitle = null;
    target.lblTextSize = null;
    target.tvTextSizeSmall = null;
    target.tvTextSizeMedium = null;
    target.tvTextSizeLarge = null;
    target.lblTextStyle = null;
    target.tvTextStyleSmall = null;
    target.tvTextStyleMedium = null;
    target.tvTextStyleLarge = null;

    // The anonymous listeners hold the activity, so detaching them drops those references along
    // with the views.
    bookLanguageView.setOnClickListener(null);
    bookLanguageView = null;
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
