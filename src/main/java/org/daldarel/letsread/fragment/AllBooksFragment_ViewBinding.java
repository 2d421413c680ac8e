/*
 * Binds the four views of AllBooksFragment by id from the given root view, each lookup going
 * through Butter Knife's required-view helper, which fails when the view is missing or of another
 * type. unbind clears those fields and drops the target, so a second call throws
 * IllegalStateException; the fragment's view fields are null afterwards and must not be used until
 * bound again.
 */
package org.daldarel.letsread.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class AllBooksFragment_ViewBinding implements Unbinder {
    private AllBooksFragment target;

    public AllBooksFragment_ViewBinding(AllBooksFragment target, View source) {
        this.target = target;

        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", LinearLayout.class);
        target.lblNoBook = Utils.findRequiredViewAsType(source, R.id.lblNoBook, "field 'lblNoBook'", TextView.class);
    }

    @Override
    public void unbind() {
        AllBooksFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefreshLayout = null;
        target.mRecyclerView = null;
        target.emptyView = null;
        target.lblNoBook = null;
    }
}
