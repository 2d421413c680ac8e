/*
 * Looks up the recycler view and the swipe-refresh layout by id in the given view and assigns them
 * to the activity's fields. unbind clears both fields and the target, and a second unbind throws
 * IllegalStateException. The lookups are required, so a layout missing either id fails at binding
 * time.
 */
package org.daldarel.letsread.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class CollaboratorActivity_ViewBinding implements Unbinder {
    private CollaboratorActivity target;

    public CollaboratorActivity_ViewBinding(CollaboratorActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        CollaboratorActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.swipeRefreshLayout = null;
    }
}
