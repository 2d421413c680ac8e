/*
 * Sets up the screen where the user picks the app's interface language. Opening the view asks the
 * REST API for the languages, and a UILanguageEvent on the bus then adds one checkable row per
 * language to a layout in the host activity. Clicking a row makes it the only checked one, saves
 * its id in Hawk under the key the rows read at build time, hands the id to LocalisationUtils and
 * switches the app locale. A LocalisationText arriving on the bus recreates the host activity.
 */
package org.daldarel.letsread.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.orhanobut.hawk.Hawk;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.activity.SetupActivity;
import org.daldarel.letsread.base.fragment.BaseFragment;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.entities.rest.RestAPI;
import org.daldarel.letsread.event.UILanguageEvent;
import org.daldarel.letsread.utils.LocalisationUtils;

public class UILanguageFragment extends BaseFragment {

    @BindView(R.id.selection_label)
    TextView lblSelection;
    /**
     * Rows added so far, in display order. The click handler unchecks every row in this list, so a
     * row left out of it would stay checked next to the new choice.
     */
    private List<CheckedTextView> languageViews = new ArrayList<>();

    /**
     * Any LocalisationText posted on the bus recreates the host activity, which also rebuilds this
     * fragment and its rows.
     */
    @Subscribe
    public void onReceive(LocalisationText localisationText) {
        getActivity().recreate();

    }
    /**
     * Rows are appended to the existing layout, so a second event adds a second set of rows rather
     * than replacing the first.
     */
    @Subscribe
    public void onUILanguageResponseReceive(UILanguageEvent languageEvent) {
        addLanguageViews(languageEvent.getUiLanguages());
    }

    @Override
    protected boolean usesAnyBus() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than SetupActivity, so that is the only host it accepts.
        SetupActivity activity = (SetupActivity) getActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setup_ui_language;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This only starts the request; the rows appear later, when a UILanguageEvent reaches
        // onUILanguageResponseReceive.
        RestAPI.getInstance().fetchUILanguages();
        lblSelection.setText(localisationText.getFields().language_ui_selection_text);
    }

    private void addLanguageViews(List<Book.Language> languageList) {
        // Looked up in the activity's view tree, not the fragment's view; if it is absent,
        // addLanguageView skips adding every row.
        LinearLayout mainList = getActivity().findViewById(R.id.startUpUiLanguageLinearLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        params.setMargins(8, 8, 8, 8);
        TypedValue backgroundValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.drawable.checkbox_selector, backgroundValue, true);
        TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        // The styled array must stay open until the loop ends, because each row reads its drawable
        // from it; it is recycled right after.
        TypedArray a =
                getActivity().obtainStyledAttributes(outValue.resourceId, new int[] { android.R.attr.background });
        for (Book.Language language : languageList) {
            addLanguageView(language, mainList, backgroundValue, a.getDrawable(0), params);
        }
        a.recycle();
    }

    private void addLanguageView(Book.Language language, LinearLayout mainList, TypedValue backgroundValue, Drawable backgroundDrawable, LinearLayout.LayoutParams params) {
        // Inflated with no parent, so the row takes its layout params from those passed to
        // addView, not from the XML root.
        CheckedTextView lyt = (CheckedTextView) LayoutInflater.from(getContext()).inflate(R.layout.item_checked_text_box, null);
        lyt.setText(language.getName());
        // Ids are compared as strings. With nothing saved, the fixed default id is used, so that
        // language starts out checked.
        String selectedId = Hawk.get("SelectedUiLanguageId", "4846240843956224");
        if(selectedId.equals(String.valueOf(language.getId()))){
            lyt.setChecked(true);
        }
        bindLanguageClick(lyt, language);
        // When the layout is missing, the row is neither shown nor tracked in languageViews.
        if (mainList != null) {
            mainList.addView(lyt, params);
            languageViews.add(lyt);
        }
    }

    private void bindLanguageClick(CheckedTextView textView,Book.Language language){
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tracked row is unchecked and recoloured before this one is checked, so
                // exactly one row stays selected.
                for (CheckedTextView languageView : languageViews) {
                    languageView.setChecked(false);
                    languageView.setTextColor(getResources().getColor(R.color.black_overlay));
                }
                textView.setChecked(true);
                textView.setTextColor(getResources().getColor(R.color.white));
                // Saved under the same key addLanguageView reads, so rows built later start with
                // this language checked.
                Hawk.put("SelectedUiLanguageId", String.valueOf(language.getId()));
                LocalisationUtils.setUiLanguage(String.valueOf(language.getId()));
                // Right-to-left languages switch the app locale to Urdu, others to English
                if(language.getDirection().equalsIgnoreCase("RTL")){
                    LetsReadApplication.getInstance().setLocale(new Locale("ur"));
                }else{
                    LetsReadApplication.getInstance().setLocale(new Locale("en"));
                }
            }
        });
    }
}
