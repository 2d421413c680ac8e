/*
 * Connects the five view fields of AllBooksSearchFragment to views found by id under the given
 * root and sets them back to null on unbind. Each lookup is required, so a layout without one of
 * these ids, or with a view of another type there, makes the constructor throw.
 */
package org.daldarel.letsread.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class AllBooksSearchFragment_ViewBinding implements Unbinder {
  private AllBooksSearchFragment target;

  public AllBooksSearchFragment_ViewBinding(AllBooksSearchFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", LinearLayout.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
    target.lblNoBook = Utils.findRequiredViewAsType(source, R.id.lblNoBook, "field 'lblNoBook'", TextView.class);
  }

  @Override
  public void unbind() {
    AllBooksSearchFragment target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.emptyView = null;
    target.content = null;
    target.lblNoBook = null;
  }
}
