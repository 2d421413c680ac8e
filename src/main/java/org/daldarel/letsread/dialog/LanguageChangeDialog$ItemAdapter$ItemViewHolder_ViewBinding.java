/*
 * Wires a language-list row holder to its view: the constructor finds tvText in the row and stores
 * it on the holder, and unbind clears that field.
 */
package org.daldarel.letsread.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;
import org.daldarel.letsread.view.CustomCheckedTextView;

public class LanguageChangeDialog$ItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private LanguageChangeDialog.ItemAdapter.ItemViewHolder target;

  public LanguageChangeDialog$ItemAdapter$ItemViewHolder_ViewBinding(
      LanguageChangeDialog.ItemAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", CustomCheckedTextView.class);
  }

  @Override
  public void unbind() {
    LanguageChangeDialog.ItemAdapter.ItemViewHolder target = this.target;
    // Only one unbind is allowed; target is nulled below, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
  }
}
