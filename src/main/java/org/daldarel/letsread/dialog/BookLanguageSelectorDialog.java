/*
 * Dialog that lets the user choose which book languages to follow. onCreate loads the language
 * list and the selected ids: from Hawk storage on first creation, and from the saved state after
 * recreation. onCreateDialog builds an AlertDialog whose list shows one checkable row per
 * language. Taps only change the in-memory set. Apply writes the set back to Hawk, passes it to
 * FirebaseTopicUtils and notifies the listener, while Close writes nothing.
 */
package org.daldarel.letsread.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.hawk.Hawk;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.daldarel.letsread.R;
import org.daldarel.letsread.base.adapter.BaseRecyclerViewAdapter;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.utils.FirebaseTopicUtils;
import org.daldarel.letsread.utils.HelperUtils;
import org.daldarel.letsread.utils.LocalisationUtils;
import org.daldarel.letsread.view.CustomCheckedTextView;

public class BookLanguageSelectorDialog extends AppCompatDialogFragment {

	@BindView(R.id.recycler_view_dialog)
	RecyclerView              mRecyclerView;
    /**
     * Ids of the checked languages. This may be null until a row is bound or tapped, at which
     * point an empty set is created.
     */
    private HashSet<Long>     selectedLanguageIds;
    private List<Book.Language> languages;
    private ItemAdapter       adapter;
    private OnLanguageChangeListener listener;

    private List<Book.Language> loadLanguages() {
        return HelperUtils.loadLanguageList(getContext()).getList();
    }

    private void setupRecyclerView() {
        adapter = createAdapter();
        // No adapter-level listener is set, because each row sets its own click handler in
        // bindItem.
        adapter.setClickListener(null);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languages = loadLanguages();
        // A first creation reads the stored selection. A recreated dialog restores the unapplied
        // selection saved in onSaveInstanceState, so toggles survive recreation.
        if (savedInstanceState == null) {
            selectedLanguageIds = Hawk.get("SelectedLanguageSet");
        } else {
            selectedLanguageIds = (HashSet<Long>) savedInstanceState.getSerializable("selectedLanguageSet");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("selectedLanguageSet", selectedLanguageIds);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        LocalisationText local = LocalisationUtils.getCurrentLocalisation();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The parent is null because the AlertDialog hosts the view.
        View view = inflater.inflate(R.layout.dialog_recycler_view, null);
        // Binding must come before setupRecyclerView, which uses mRecyclerView. The adapter relies
        // on languages having been loaded in onCreate, which runs before this method.
        ButterKnife.bind(this, view);

        setupRecyclerView();

        builder.setTitle(local.getFields().languages_title);

        builder.setCancelable(true);
        builder.setView(view);
		builder.setPositiveButton(local.getFields().apply, (dialog, which) -> {
			Hawk.put("SelectedLanguageSet", selectedLanguageIds);

			// Hawk is written first, and then the topics and the listener receive the same set
			// object that was just stored.
			FirebaseTopicUtils.getInstance().updateLanguageTopics(selectedLanguageIds);

			if (listener != null) {
				listener.onLanguageChanged(selectedLanguageIds);
			}

			dismiss();
		});

		// Closing does not write the in-memory toggles to Hawk, so the stored selection keeps its
		// previous value.
		builder.setNegativeButton(local.getFields().close, (dialog, which) -> dismiss());
        return builder.create();
    }

    public class ItemAdapter extends BaseRecyclerViewAdapter<BaseRecyclerViewAdapter.BaseViewHolder> {
        /**
         * The same list the dialog loaded, passed in by createAdapter.
         */
        private final List<Book.Language> languages;

        public ItemAdapter(List<Book.Language> languages) {
            this.languages = languages;
        }

		@Override
		public BaseViewHolder createViewHolder(int viewType, View view) {
			return new ItemViewHolder(view);
		}

		@Override
        public int getItemCount() {
            return languages.size();
        }

        @Override
        protected void bindItem(BaseViewHolder holderBase, int position) {
			final ItemAdapter.ItemViewHolder holder = (ItemAdapter.ItemViewHolder) holderBase;
			// Read on every bind, because a recycled holder can be bound to a different position.
			final long id = languages.get(position).getId();

			holder.tvText.setText(languages.get(position).getName());
			holder.tvText.setCheckMarkDrawable(R.drawable.list_checkbox_selector);

			if (selectedLanguageIds == null) {
				selectedLanguageIds = new HashSet<>();
			}

			holder.tvText.setChecked(selectedLanguageIds.contains(id));
			// Setting the listener on every bind replaces the previous one, so a recycled row
			// always toggles the id of its current position.
			holder.tvText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (selectedLanguageIds == null) {
						selectedLanguageIds = new HashSet<>();
					}
					if (selectedLanguageIds.contains(id)) {
						selectedLanguageIds.remove(id);
					} else {
						selectedLanguageIds.add(id);
					}
					// Flips the display in step with the set. For example, if id 3 is absent, a
					// tap adds it and the unchecked row becomes checked; a second tap removes 3
					// and unchecks the row.
					holder.tvText.setChecked(!holder.tvText.isChecked());
				}
			});
        }

        @Override
        public int[] getLayoutIds() {
            // A single layout, so every row uses the default view type 0.
            return new int[]{R.layout.simple_list_item};
        }

        public class ItemViewHolder extends BaseViewHolder {
            @BindView(R.id.tvText)
            CustomCheckedTextView tvText;

            public ItemViewHolder(View view) {
                super(view);
            }

            @Override
            public int[] getClickableIds() {
                // Empty, so the base holder attaches no click handlers. Taps are handled by the
                // listener set in bindItem.
                return new int[0];
            }
        }
    }

	public ItemAdapter createAdapter() {
		return new ItemAdapter(languages);
	}

    public void setLanguageChangeListener(OnLanguageChangeListener listener) {
        this.listener = listener;
    }

    public interface OnLanguageChangeListener {
        void onLanguageChanged(Set<Long> selectedLanguageIds);
    }
}
