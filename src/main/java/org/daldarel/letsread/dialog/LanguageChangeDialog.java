/*
 * Shows a dialog that lists a book's languages as single-choice rows and reports the one the user
 * taps. onCreate reads the language list and the selected language id from the fragment arguments
 * and loads the localised texts. onCreateDialog then inflates the layout, binds mRecyclerView and
 * builds the list and buttons, so it relies on onCreate having run first. A tap on a row records
 * the new id, moves the check mark, calls the listener if one is set and dismisses the dialog.
 */
package org.daldarel.letsread.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.daldarel.letsread.R;
import org.daldarel.letsread.base.adapter.BaseRecyclerViewAdapter;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.utils.HelperUtils;
import org.daldarel.letsread.utils.LocalisationUtils;
import org.daldarel.letsread.view.CustomCheckedTextView;

public class LanguageChangeDialog extends AppCompatDialogFragment {
    @BindView(R.id.recycler_view_dialog)
    RecyclerView mRecyclerView;
    private List<Book.Language> languages;
    private ItemAdapter adapter;
    private OnLanguageChangeListener listener;
    private LocalisationText localisationText;
    private String languageId;

    /**
     * Must run after ButterKnife.bind, because mRecyclerView is null until then.
     */
    private void setupRecyclerView() {
        adapter = createAdapter();
        adapter.setClickListener(null);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_recycler_view, null);
        ButterKnife.bind(this, rootView);
        setupRecyclerView();

        builder.setTitle(localisationText.getFields().read_in);
        builder.setCancelable(true);
        builder.setView(rootView);
        builder.setNegativeButton(localisationText.getFields().close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return builder.create();
    }

    public ItemAdapter createAdapter() {
        return new ItemAdapter(languages);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments with a serializable list under "list" and a string under
        // "languageId"; without arguments this throws NullPointerException, and languageId must be
        // non-null because bindItem calls equals on it.
        languages = (List<Book.Language>) getArguments().getSerializable("list");
        languageId = getArguments().getString("languageId");
        localisationText = LocalisationUtils.getCurrentLocalisation();
    }

    public void setOnLanguageChangeListener(OnLanguageChangeListener listener) {
        this.listener = listener;
    }

    public interface OnLanguageChangeListener {
        void onLanguageChanged(long languageId);
    }

    public class ItemAdapter extends BaseRecyclerViewAdapter<BaseRecyclerViewAdapter.BaseViewHolder> {
        private final List<Book.Language> languages;
        /**
         * The row currently shown as checked, so a click can uncheck it; it holds a view
         * reference, not a position.
         */
        private CustomCheckedTextView selectedView;

        public ItemAdapter(List<Book.Language> languages) {
            this.languages = languages;
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // Reads the dialog's list, not the adapter's field; createAdapter passes that same
            // list, so both agree.
            long id = LanguageChangeDialog.this.languages.get(position).getId();

            // The display name is looked up by id in a language list that is loaded from the
            // context on every bind.
            itemHolder.tvText.setText(HelperUtils.getLanguageName(
                    HelperUtils.loadLanguageList(getContext()).getList(), Long.valueOf(id)));
            itemHolder.tvText.setCheckMarkDrawable(R.drawable.list_radiobox_selector);
            // Ids are compared as strings: id 7 is checked only when languageId is "7".
            itemHolder.tvText.setChecked(languageId.equals(String.valueOf(id)));

            if (itemHolder.tvText.isChecked()) {
                selectedView = itemHolder.tvText;
            }

            itemHolder.tvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    languageId = String.valueOf(id);

                    if (selectedView != null) {
                        selectedView.setChecked(false);
                    }
                    // The toggle comes after the old row is unchecked: tapping the row that is
                    // already checked unchecks it through selectedView, and this line then flips
                    // it back to checked.
                    itemHolder.tvText.setChecked(!itemHolder.tvText.isChecked());

                    if (listener != null) {
                        listener.onLanguageChanged(id);
                    }

                    // Dismisses after every tap, so the listener is the only way the choice leaves
                    // the dialog.
                    dismiss();
                }
            });
        }

        @Override
        public BaseViewHolder createViewHolder(int viewType, View itemView) {
            return new ItemViewHolder(itemView);
        }

        @Override
        public int[] getLayoutIds() {
            return new int[]{R.layout.simple_list_item};
        }

        public class ItemViewHolder extends BaseViewHolder {
            @BindView(R.id.tvText)
            CustomCheckedTextView tvText;

            public ItemViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public int[] getClickableIds() {
                return new int[0];
            }
        }


    }
}
