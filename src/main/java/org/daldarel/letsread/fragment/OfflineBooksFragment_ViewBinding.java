/*
 * Looks up the offline list fragment's grid, its empty-state container and that container's label,
 * and assigns them to the fragment. unbind clears them and throws if called a second time.
 */
package org.daldarel.letsread.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class OfflineBooksFragment_ViewBinding implements Unbinder {
  private OfflineBooksFragment target;

  public OfflineBooksFragment_ViewBinding(OfflineBooksFragment target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name if the id is missing or the view has another
    // type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", LinearLayout.class);
    target.lblNoOfflineBook = Utils.findRequiredViewAsType(source, R.id.lblNoOfflineBook, "field 'lblNoOfflineBook'", TextView.class);
  }

  @Override
  public void unbind() {
    OfflineBooksFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.emptyView = null;
    target.lblNoOfflineBook = null;
  }
}
