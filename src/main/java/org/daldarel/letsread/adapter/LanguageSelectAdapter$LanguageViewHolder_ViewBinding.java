/*
 * Binds a language row holder's checkedTextView field to the view with that id in the row, failing
 * if it is absent, and nulls the field in unbind. The target is cleared first, so a second unbind
 * throws IllegalStateException.
 */
package org.daldarel.letsread.adapter;

import android.view.View;
import android.widget.CheckedTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class LanguageSelectAdapter$LanguageViewHolder_ViewBinding implements Unbinder
{
    private LanguageSelectAdapter.LanguageViewHolder target;

    public LanguageSelectAdapter$LanguageViewHolder_ViewBinding(LanguageSelectAdapter.LanguageViewHolder target, View source)
    {
        this.target = target;

        target.checkedTextView = Utils.findRequiredViewAsType(source, R.id.checkedTextView, "field 'checkedTextView'",
            CheckedTextView.class);
    }

    @Override
    public void unbind()
    {
        LanguageSelectAdapter.LanguageViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkedTextView = null;
    }
}
