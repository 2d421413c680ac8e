/*
 * Binds the fragment's selection label from the inflated root view and clears it again on unbind.
 * The target reference is dropped on unbind, so a second unbind throws IllegalStateException.
 */
package org.daldarel.letsread.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class UILanguageFragment_ViewBinding implements Unbinder {

  private UILanguageFragment target;

  public UILanguageFragment_ViewBinding(UILanguageFragment target, View source) {
    this.target = target;

    // Fails at bind time if the layout has no TextView with this id.
    target.lblSelection = Utils.findRequiredViewAsType(source, R.id.selection_label, "field 'lblSelection'", TextView.class);
  }

  @Override
  public void unbind() {
    UILanguageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call fail at the check above.
    this.target = null;

    target.lblSelection = null;
  }
}
