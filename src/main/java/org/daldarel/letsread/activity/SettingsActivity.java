/*
 * Settings screen where the reader picks a text size, a colour style, the book languages and the
 * interface language. onCreate asks RestAPI for the UI languages and marks the current size and
 * style from the application's TextModel. When a UILanguageEvent arrives on the bus,
 * onUILanguageResponseReceive builds one checkable row per language. Style and size taps change
 * the shared TextModel and hand it back to the application at once. Language choices are stored in
 * Hawk under "SelectedLanguageSet" and "SelectedUiLanguageId". The settingChanged flag survives
 * recreation through the saved state and decides whether Back reports RESULT_OK to the caller.
 */
package org.daldarel.letsread.activity;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.hawk.Hawk;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.base.activity.BaseActivity;
import org.daldarel.letsread.dialog.BookLanguageSelectorDialog;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.LanguageList;
import org.daldarel.letsread.entities.model.TextModel;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.entities.rest.RestAPI;
import org.daldarel.letsread.event.UILanguageEvent;
import org.daldarel.letsread.utils.HelperUtils;
import org.daldarel.letsread.utils.LocaleUtils;
import org.daldarel.letsread.utils.LocalisationUtils;

public class SettingsActivity extends BaseActivity implements BookLanguageSelectorDialog.OnLanguageChangeListener {

    @BindView(R.id.bookLanguageTitle)
    TextView bookLanguageTitle;

    @BindView(R.id.bookLanguage)
    TextView bookLanguage;

    @BindView(R.id.size1Indicator)
    ImageView size1Indicator;
    @BindView(R.id.size2Indicator)
    ImageView size2Indicator;
    @BindView(R.id.size3Indicator)
    ImageView size3Indicator;

    @BindView(R.id.style1Indicator)
    ImageView style1Indicator;
    @BindView(R.id.style2Indicator)
    ImageView style2Indicator;
    @BindView(R.id.style3Indicator)
    ImageView style3Indicator;

    @BindView(R.id.lblTextSize)
    TextView lblTextSize;

    @BindView(R.id.tvTextSizeSmall)
    TextView tvTextSizeSmall;

    @BindView(R.id.tvTextSizeMedium)
    TextView tvTextSizeMedium;

    @BindView(R.id.tvTextSizeLarge)
    TextView tvTextSizeLarge;

    @BindView(R.id.lblTextStyle)
    TextView lblTextStyle;

    @BindView(R.id.tvTextStyleSmall)
    TextView tvTextStyleSmall;

    @BindView(R.id.tvTextStyleMedium)
    TextView tvTextStyleMedium;

    @BindView(R.id.tvTextStyleLarge)
    TextView tvTextStyleLarge;

    /**
     * Points at whichever of the three size indicators is shown now, so a tap can hide the old one
     * before showing the new one.
     */
    ImageView textSizeIndicator;
    /**
     * Same role as textSizeIndicator, for the three style indicators.
     */
    ImageView styleIndicator;
    /**
     * The object returned by the application in onCreate; onStyle changes it in place and passes
     * it back through setTextStyle.
     */
    private TextModel textModel;
    /**
     * True once the book languages or the localisation changed; onBackPressed reads it to choose
     * RESULT_OK.
     */
    private boolean settingChanged;
    /**
     * Read from Hawk, so it holds whatever set was last stored under "SelectedLanguageSet"; only
     * its size is shown here.
     */
    private Set<Long> selectedLanguageIds;
    /**
     * Every row made by addUiLanguageView, kept so a click can uncheck all rows before checking
     * one, leaving a single selection.
     */
    private List<CheckedTextView> uiLanguageViews = new ArrayList<CheckedTextView>();
    /**
     * Saved under "languageId" in onSaveInstanceState, restored in onCreate and updated by
     * applyLocale.
     */
    private String selectedUiLanguageId;
    private ActionBar actionBar;

    @Override
    protected boolean usesAnyBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void onBackPressed() {
        // When something changed, the caller gets RESULT_OK and the screen closes; otherwise the
        // default Back handling runs.
        if (settingChanged) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.bookLanguage)
    public void onBookLanguage(View view) {
        showBookLanguageDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fired before the views are filled; the answer comes back later as a UILanguageEvent
        // handled by onUILanguageResponseReceive.
        RestAPI.getInstance().fetchUILanguages();

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        // Show the Up button in the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // All labels take their text from the current localisation fields rather than from string
        // resources, so a new localisation needs a recreate to show.
        bookLanguageTitle.setText(localisationText.getFields().menu_action_language);

        lblTextSize.setText(localisationText.getFields().size2);
        tvTextSizeSmall.setText(localisationText.getFields().aa);
        tvTextSizeMedium.setText(localisationText.getFields().aa);
        tvTextSizeLarge.setText(localisationText.getFields().aa);

        lblTextStyle.setText(localisationText.getFields().style2);
        tvTextStyleSmall.setText(localisationText.getFields().aa);
        tvTextStyleMedium.setText(localisationText.getFields().aa);
        tvTextStyleLarge.setText(localisationText.getFields().aa);

        textModel = LetsReadApplication.getInstance().getTextStyle();

        // Maps the stored background colour resource to its indicator; any unknown colour falls
        // back to the first (white) style.
        switch (textModel.getBackgroundColor()) {
            case R.color.black:
                styleIndicator = style3Indicator;
                break;
            case R.color.vintage:
                styleIndicator = style2Indicator;
                break;
            case R.color.white:
                styleIndicator = style1Indicator;
                break;
            default:
                styleIndicator = style1Indicator;
                break;
        }

        // Only 20, 24 and 32 are recognised; a stored size such as 28 marks the smallest
        // indicator, while the model keeps 28 until a size is tapped.
        switch (textModel.getTextSize()) {
            case 20:
                textSizeIndicator = size1Indicator;
                break;
            case 24:
                textSizeIndicator = size2Indicator;
                break;
            case 32:
                textSizeIndicator = size3Indicator;
                break;
            default:
                textSizeIndicator = size1Indicator;
        }


        // Only the indicators matching the current model are made visible here; onStyle hides them
        // before showing another.
        styleIndicator.setVisibility(View.VISIBLE);
        textSizeIndicator.setVisibility(View.VISIBLE);

        setTitle(localisationText.getFields().ui_language);

        // With three stored ids the label reads "3 " followed by the plural text; with one id it
        // uses the singular text.
        selectedLanguageIds = Hawk.get("SelectedLanguageSet");
        bookLanguage.setText(String.format("%s %s",
                selectedLanguageIds.size(),
                (selectedLanguageIds.size() > 1) ? localisationText.getFields().n_books_language_selected : localisationText.getFields().one_book_language_selected));

        /* restore state here  ..*/
        if (savedInstanceState == null) {
            // On a fresh start nothing has changed yet and the UI language comes from Hawk; after
            // a recreate both values come from the bundle written in onSaveInstanceState.
            settingChanged = false;
            selectedUiLanguageId = Hawk.get("SelectedUiLanguageId");
        } else {
            settingChanged = savedInstanceState.getBoolean("settingChanged");
            selectedUiLanguageId = savedInstanceState.getString("languageId");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button goes through onBackPressed, so the same RESULT_OK rule applies to it.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* Reloads the screen when a new localisation has been received */
    @Subscribe
    public void onReceive(LocalisationText localisationText) {

        // Any new LocalisationText rebuilds the activity so every label is set again from the new
        // texts, and the change is recorded so the caller hears of it on Back.
        Log.d("****", "New localisation set : " + localisationText.key);

        recreate();
        settingChanged = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // save state here

        outState.putBoolean("settingChanged", settingChanged);
        // The keys must match the ones read back in onCreate.
        outState.putString("languageId", selectedUiLanguageId);

        super.onSaveInstanceState(outState);
    }

    @OnClick({R.id.style1, R.id.style2, R.id.style3, R.id.size1, R.id.size2, R.id.size3})
    public void onStyle(View view) {
        // Each branch hides the indicator currently referenced, shows the tapped one, moves the
        // reference and writes the model: style 1 is black on white, style 2 black on vintage,
        // style 3 white on black. Sizes 1 to 3 set 20, 24 and 32, the same values onCreate maps
        // back to indicators.
        switch (view.getId()) {
            case R.id.style1:
                styleIndicator.setVisibility(View.INVISIBLE);
                style1Indicator.setVisibility(View.VISIBLE);
                styleIndicator = style1Indicator;

                textModel.setTextColor(R.color.black);
                textModel.setBackgroundColor(R.color.white);
                break;
            case R.id.style2:
                styleIndicator.setVisibility(View.INVISIBLE);
                style2Indicator.setVisibility(View.VISIBLE);
                styleIndicator = style2Indicator;

                textModel.setTextColor(R.color.black);
                textModel.setBackgroundColor(R.color.vintage);
                break;
            case R.id.style3:
                styleIndicator.setVisibility(View.INVISIBLE);
                style3Indicator.setVisibility(View.VISIBLE);
                styleIndicator = style3Indicator;

                textModel.setTextColor(R.color.white);
                textModel.setBackgroundColor(R.color.black);
                break;
            case R.id.size1:
                textSizeIndicator.setVisibility(View.INVISIBLE);
                size1Indicator.setVisibility(View.VISIBLE);
                textSizeIndicator = size1Indicator;

                textModel.setTextSize(20);

                break;
            case R.id.size2:
                textSizeIndicator.setVisibility(View.INVISIBLE);
                size2Indicator.setVisibility(View.VISIBLE);
                textSizeIndicator = size2Indicator;

                textModel.setTextSize(24);

                break;
            case R.id.size3:
                textSizeIndicator.setVisibility(View.INVISIBLE);
                size3Indicator.setVisibility(View.VISIBLE);
                textSizeIndicator = size3Indicator;

                textModel.setTextSize(32);

                break;
            default:
                break;
        }

        // The model goes back to the application after every tap, so the choice takes effect
        // without waiting for Back.
        LetsReadApplication.getInstance().setTextStyle(textModel);
    }

    @Subscribe
    public void onUILanguageResponseReceive(UILanguageEvent uiLanguageEvent) {
        // Each event appends a row for every language in the list to the layout.
        populateUiLanguages(uiLanguageEvent.getUiLanguages());
    }

    public void showBookLanguageDialog() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        BookLanguageSelectorDialog bookLanguageSelectorDialog = new BookLanguageSelectorDialog();
        // Registers this activity so the dialog's selection comes back through onLanguageChanged.
        bookLanguageSelectorDialog.setLanguageChangeListener(this);

        bookLanguageSelectorDialog.show(fm, "dialogBookLanguage");

        ft.commit();
    }

    @Override
    public void onLanguageChanged(Set<Long> languageIds) {

        settingChanged = true;

        // The label is rebuilt from the set stored under "SelectedLanguageSet", not from the
        // languageIds argument.
        selectedLanguageIds = Hawk.get("SelectedLanguageSet");

        bookLanguage.setText(String.format("%s %s",
                selectedLanguageIds.size(),
                (selectedLanguageIds.size() > 1) ? localisationText.getFields().n_books_language_selected : localisationText.getFields().one_book_language_selected));
    }

    /**
     * Sets the app locale and applies the legacy configuration update only below API 17. It then
     * takes the first language entry whose name equals the locale's display language, or where
     * either name contains the other ignoring case. For example, the display language "English"
     * matches an entry named "English (US)". That entry's id becomes selectedUiLanguageId; with no
     * match the previous id stays.
     */
    public void applyLocale(Locale locale) {
        LetsReadApplication.getInstance().setLocale(locale);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {

            LocaleUtils.applyLocaleLegacy(getApplication(), getResources().getConfiguration());
        }
        final LanguageList languageList = HelperUtils.loadLanguageList(getBaseContext());
        for (Book.Language langName : languageList.getList()) {

            if (langName.getName().equals(locale.getDisplayLanguage()) || langName.getName().toLowerCase().contains(locale.getDisplayLanguage().toLowerCase()) || locale.getDisplayLanguage().toLowerCase().contains(langName.getName().toLowerCase())) {
                selectedUiLanguageId = String.valueOf(langName.getId());
                break;
            }
        }
    }

    /**
     * Resolves two theme values once: the single-choice check mark, and the drawable behind
     * selectableItemBackground, read through its background attribute. The TypedArray is recycled
     * only after the loop, because getDrawable(0) is called for every row.
     */
    private void populateUiLanguages(List<Book.Language> uiLanguages) {

        LinearLayout linearLayout = findViewById(R.id.uiLanguageLinearLayout);
        TypedValue mTypedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, mTypedValue, true);

        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        TypedArray a = obtainStyledAttributes(outValue.resourceId, new int[]{android.R.attr.background});
        for (Book.Language language : uiLanguages) {
            addUiLanguageView(language, linearLayout, mTypedValue, a.getDrawable(0));
        }
        a.recycle();
    }

    /**
     * Builds one full-width checkable row and records it in uiLanguageViews. The row is checked
     * when its id equals the stored UI language id, or the fixed default id when none is stored.
     */
    private void addUiLanguageView(final Book.Language language, LinearLayout linearLayout, TypedValue mTypedValue, Drawable drawable) {
        final CheckedTextView checkedTextView = new CheckedTextView(this);
        uiLanguageViews.add(checkedTextView);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        checkedTextView.setLayoutParams(lp);

        checkedTextView.setCheckMarkDrawable(mTypedValue.resourceId);

        // View.setForeground exists only from API 23, so older devices get rows without the press
        // feedback drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkedTextView.setForeground(drawable);
        }

        // setPadding takes raw pixels, while setTextSize(16) is read as scaled pixels.
        checkedTextView.setPadding(8, 8, 8, 8);
        checkedTextView.setText(language.getName());
        checkedTextView.setTextColor(getResources().getColor(R.color.black));
        checkedTextView.setTextSize(16);

        String defaultUiLangId = Hawk.get("SelectedUiLanguageId", "4846240843956224");

        if (defaultUiLangId.equals(String.valueOf(language.getId())))
            checkedTextView.setChecked(true);

        // Set the click listener
        checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unchecking every row first keeps exactly one row checked.
                for (CheckedTextView ctv : uiLanguageViews) {
                    ctv.setChecked(false);
                }

                checkedTextView.setChecked(true);
                Hawk.put("SelectedUiLanguageId", String.valueOf(language.getId()));

                LocalisationUtils.setUiLanguage(String.valueOf(language.getId()));

                // The locale is picked only by text direction: any RTL language applies "ur",
                // every other language applies "en".
                if (language.getDirection().equalsIgnoreCase("RTL")) {
                    applyLocale(new Locale("ur"));
                } else {
                    applyLocale(new Locale("en"));
                }
            }
        });

        // Without the layout the row is still tracked in uiLanguageViews but never shown.
        if (linearLayout != null) {
            linearLayout.addView(checkedTextView);
        }
    }
}
