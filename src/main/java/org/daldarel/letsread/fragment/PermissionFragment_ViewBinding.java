/*
 * Binds the permission fragment's button and two labels, and routes button clicks to
 * onAllowPermission through a debouncing listener. unbind nulls the fields, detaches the listener,
 * and throws if run twice.
 */
package org.daldarel.letsread.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class PermissionFragment_ViewBinding implements Unbinder {
  private PermissionFragment target;

  private View viewAllowPermission;

  public PermissionFragment_ViewBinding(final PermissionFragment target, View source) {
    this.target = target;

    View view;
    // The button is both a field and a click source, so it is found once, cast to Button, and kept
    // so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.btnAllowPermission, "field 'btnAllowPermission' and method 'onAllowPermission'");
    target.btnAllowPermission = Utils.castView(view, R.id.btnAllowPermission, "field 'btnAllowPermission'", Button.class);
    viewAllowPermission = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAllowPermission(v);
      }
    });
    target.lblPermission = Utils.findRequiredViewAsType(source, R.id.lblPermission, "field 'lblPermission'", TextView.class);
    target.lblPermissionDesc = Utils.findRequiredViewAsType(source, R.id.lblPermissionDesc, "field 'lblPermissionDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    PermissionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAllowPermission = null;
    target.lblPermission = null;
    target.lblPermissionDesc = null;

    // Detaching the listener releases its reference to the fragment after unbinding.
    viewAllowPermission.setOnClickListener(null);
    viewAllowPermission = null;
  }
}
