/*
 * Lists languages as checkable rows, each ticked when its id is in the selected-id set passed in.
 * The adapter keeps references to both the list and the set, not copies, so changes the caller
 * makes to the set appear once the rows are bound again. Each row's checked text view is its
 * clickable view.
 */
package org.daldarel.letsread.adapter;

import android.view.View;
import android.widget.CheckedTextView;

import butterknife.BindView;

import java.util.List;
import java.util.Set;

import org.daldarel.letsread.R;
import org.daldarel.letsread.base.adapter.BaseRecyclerViewAdapter;
import org.daldarel.letsread.entities.model.Book;

public class LanguageSelectAdapter extends BaseRecyclerViewAdapter<BaseRecyclerViewAdapter.BaseViewHolder>
{

    private final List<Book.Language> languages;
    private final Set<Long> selectedIds;

    public LanguageSelectAdapter(Set<Long> selectedIds, List<Book.Language> languages)
    {
        this.languages = languages;
        this.selectedIds = selectedIds;
    }

    @Override
    public BaseViewHolder createViewHolder(int inViewType, View inLayout)
    {
        return new LanguageViewHolder(inLayout);
    }

    @Override
    public int getItemCount()
    {
        return languages.size();
    }

    @Override
    protected void bindItem(BaseViewHolder inHolder, int position)
    {
        LanguageViewHolder holder = (LanguageViewHolder) inHolder;
        Book.Language language = languages.get(position);
        holder.checkedTextView.setText(language.getName());
        // The tick is set on every bind, so a recycled row never keeps the previous language's
        // check state.
        holder.checkedTextView.setChecked(selectedIds.contains(language.getId()));
    }

    @Override
    public int[] getLayoutIds()
    {
        return new int[]{R.layout.language_list};
    }

    public class LanguageViewHolder extends BaseViewHolder
    {
        @BindView(R.id.checkedTextView)
        CheckedTextView checkedTextView;

        public LanguageViewHolder(View inLayout)
        {
            super(inLayout);
        }

        @Override
        public int[] getClickableIds()
        {
            return new int[]{R.id.checkedTextView};
        }
    }
}
