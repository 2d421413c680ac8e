/*
 * Butter Knife binding for the about screen. The constructor finds three TextViews by id in the
 * source view and assigns them to the activity's fields. unbind nulls those fields and its own
 * target, so calling it a second time throws IllegalStateException.
 */
package org.daldarel.letsread.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or has the wrong type, and the quoted
    // field name appears in that error.
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
    target.tvAboutApp = Utils.findRequiredViewAsType(source, R.id.tvAboutApp, "field 'tvAboutApp'", TextView.class);
    target.tvProxyStatus = Utils.findRequiredViewAsType(source, R.id.tvProxyStatus, "field 'tvProxyStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersion = null;
    target.tvAboutApp = null;
    target.tvProxyStatus = null;
  }
}
