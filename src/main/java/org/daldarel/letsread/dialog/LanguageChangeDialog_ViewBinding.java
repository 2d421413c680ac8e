/*
 * Binds the dialog's mRecyclerView to the recycler_view_dialog view, and findRequiredViewAsType
 * fails if that view is missing. unbind clears the field and drops the dialog, and it throws if
 * called twice.
 */
package org.daldarel.letsread.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class LanguageChangeDialog_ViewBinding implements Unbinder {
  private LanguageChangeDialog target;

  public LanguageChangeDialog_ViewBinding(LanguageChangeDialog target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_dialog, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LanguageChangeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
