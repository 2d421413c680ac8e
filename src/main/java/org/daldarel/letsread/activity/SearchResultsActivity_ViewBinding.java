/*
 * Assigns the activity's four view fields from the views found by id under the given root, and
 * fails at once if any view is missing or has the wrong type. unbind then sets them to null.
 */
package org.daldarel.letsread.activity;

import android.view.View;
import android.widget.Spinner;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;
import org.daldarel.letsread.view.MultiSelectionSpinner;

public class SearchResultsActivity_ViewBinding implements Unbinder {
    private SearchResultsActivity target;

    public SearchResultsActivity_ViewBinding(SearchResultsActivity target, View view) {
        this.target = target;
        // findRequiredViewAsType throws with the quoted field description when the id is absent or
        // the view has another type, so each id must exist in the layout.
        target.spinnerLanguage = Utils.findRequiredViewAsType(view, R.id.spinnerLanguage, "field 'spinnerLanguage'", Spinner.class);
        target.spinnerLevel = Utils.findRequiredViewAsType(view, R.id.spinnerLevel, "field 'spinnerLevel'", Spinner.class);
        target.spinnerTags = Utils.findRequiredViewAsType(view, R.id.spinnerTags, "field 'spinnerTags'", MultiSelectionSpinner.class);
        target.rootView = Utils.findRequiredViewAsType(view, R.id.rootView, "field 'rootView'", CoordinatorLayout.class);
    }

    @Override
    public void unbind() {
        SearchResultsActivity target = this.target;
        // target is set to null by the first unbind, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.spinnerLanguage = null;
        target.spinnerLevel = null;
        target.spinnerTags = null;
        target.rootView = null;
    }
}
