/*
 * Binds and unbinds the footer holder's single loading layout, looked up by id in the row view.
 * unbind throws if called twice, since the target is already cleared.
 */
package org.daldarel.letsread.adapter;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class AllBooksAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private AllBooksAdapter.FooterViewHolder target;

  public AllBooksAdapter$FooterViewHolder_ViewBinding(AllBooksAdapter.FooterViewHolder target,
      View source) {
    this.target = target;

    // Throws if the row view has no view with this id, or if that view is not a LinearLayout.
    target.lytLoadingData = Utils.findRequiredViewAsType(source, R.id.lytLoadingData, "field 'lytLoadingData'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AllBooksAdapter.FooterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lytLoadingData = null;
  }
}
