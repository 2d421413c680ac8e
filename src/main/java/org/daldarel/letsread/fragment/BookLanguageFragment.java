/*
 * Lets the user pick book languages on a two-column grid during setup. The language list and the
 * set of chosen ids both come from the host SetupActivity in onViewCreated. Each click adds or
 * removes the clicked language's id in that set and redraws the grid, so the adapter, which was
 * built with the same set, can show the current choice.
 */
package org.daldarel.letsread.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.List;
import java.util.Set;

import org.daldarel.letsread.R;
import org.daldarel.letsread.activity.SetupActivity;
import org.daldarel.letsread.adapter.LanguageSelectAdapter;
import org.daldarel.letsread.base.adapter.BaseRecyclerViewAdapter;
import org.daldarel.letsread.base.fragment.BaseFragment;
import org.daldarel.letsread.entities.model.Book;

public class BookLanguageFragment extends BaseFragment implements BaseRecyclerViewAdapter.RecyclerViewClickListener {
    @BindView(R.id.recycler_view_language)
    RecyclerView mRecyclerView;
    @BindView(R.id.lblSelection)
    TextView lblSelection;

    private LanguageSelectAdapter adapter;
    private List<Book.Language> languages;
    private Set<Long> selectedLanguageIds;

    /**
     * Must run after languages and selectedLanguageIds are read in onViewCreated, or the adapter
     * receives null references.
     */
    private LanguageSelectAdapter createAdapter() {
        return new LanguageSelectAdapter(selectedLanguageIds, languages);
    }


    private void setupRecyclerView() {
        adapter = createAdapter();
        adapter.setClickListener(this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lblSelection.setText(localisationText.getFields().language_selection_text);
        languages = ((SetupActivity) getActivity()).getLanguages();
        selectedLanguageIds = ((SetupActivity) getActivity()).getSelectedLanguageIds();
        setupRecyclerView();
    }

    @Override
    public void onItemClick(View view, int position) {
        Book.Language language = languages.get(position);

        // The id is removed only when the clicked row is checked and the id is in the set. Every
        // other case adds it, which does nothing for an id already present; for example, an
        // unchecked row whose id is in the set stays selected. The item view must be a
        // CheckedTextView for this cast.
        if (((CheckedTextView) view).isChecked() && selectedLanguageIds.contains(language.getId())) {
            selectedLanguageIds.remove(language.getId());
        } else {
            selectedLanguageIds.add(language.getId());
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setup_book_language;
    }
}
