/*
 * Binds the footer holder's lytLoadingData field to the loading layout in the footer row, failing
 * when that id is missing, and nulls the field in unbind. The target is cleared first, so a second
 * unbind throws IllegalStateException.
 */
package org.daldarel.letsread.adapter;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class SearchResultAdapter$FooterViewHolder_ViewBinding implements Unbinder
{
    private SearchResultAdapter.FooterViewHolder target;

    public SearchResultAdapter$FooterViewHolder_ViewBinding(SearchResultAdapter.FooterViewHolder target, View source)
    {
        this.target = target;

        target.lytLoadingData = Utils.findRequiredViewAsType(source, R.id.lytLoadingData, "field 'lytLoadingData'",
            LinearLayout.class);
    }

    @Override
    public void unbind()
    {
        SearchResultAdapter.FooterViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lytLoadingData = null;
    }
}
