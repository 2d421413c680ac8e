/*
 * Shows book search results in two tabbed pages and holds the search state behind them: the query
 * text, a language filter, a reading-level filter and a set of tag ids. onCreate builds that state
 * from the launching intent on a fresh start, or from the saved bundle after recreation, and then
 * wires the level, language and tag spinners. Their selection handlers write the state and call
 * refreshResults, as do a submit in the menu's search view and a new ACTION_SEARCH intent.
 * refreshResults first logs the search to analytics, skipping the log when nothing changed since
 * the last one, and then reloads each AllBooksSearchFragment page. Public getters expose the
 * current filters.
 */
package org.daldarel.letsread.activity;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orhanobut.hawk.Hawk;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.base.activity.BaseActivity;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.IpGeoLocationResponse;
import org.daldarel.letsread.event.TagsEvent;
import org.daldarel.letsread.fragment.AllBooksSearchFragment;
import org.daldarel.letsread.utils.GeoIPLocation;
import org.daldarel.letsread.utils.HelperUtils;
import org.daldarel.letsread.utils.KeyboardUtils;
import org.daldarel.letsread.utils.SimInformationUtils;
import org.daldarel.letsread.view.MultiSelectionSpinner;

public class SearchResultsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.spinnerLanguage)
    Spinner spinnerLanguage;
    @BindView(R.id.spinnerLevel)
    Spinner spinnerLevel;
    @BindView(R.id.spinnerTags)
    MultiSelectionSpinner spinnerTags;
    private SearchView searchView;
    /**
     * Current search text, updated on every keystroke in the search view, so it can differ from
     * the last search that was logged or run.
     */
    private String query = "";

    /**
     * Index into languageList, where 0 is the "all languages" placeholder that onCreate inserts at
     * the front.
     */
    private int languageFilterPos = 0;
    /**
     * Index shared by levelListLabel and levelListValue, which onCreate fills in the same order.
     */
    private int levelFilterPos = 0;

    private ArrayList<Book.Language> languageList;
    private ArrayList<String> levelListLabel;
    private ArrayList<String> levelListValue;

    /**
     * Filters of the last search sent to analytics; trackSearch compares the current filters
     * against these and sends nothing when all four match.
     */
    private String lastQuery = "";
    private String lastLanguageId = "";
    private String lastLevelValue = "";
    private String lastTagFilter = "";

    private FirebaseAnalytics analytics;
    /**
     * Id of the chosen content language as a string; empty when position 0 is picked, and possibly
     * null when the launching intent has no "lId" extra.
     */
    private String languageId;
    /**
     * Read from Hawk under "SelectedUiLanguageId"; populateTagSpinner parses it with Long.valueOf,
     * which throws NumberFormatException on null or non-numeric text.
     */
    private String uiLanguageId;

    private ViewPager viewPager;
    private Adapter pagerAdapter;

    /**
     * Written by onPageSelected and read by setupViewPager, which runs from onCreate while this is
     * still 0, so the pager opens on the first page.
     */
    private int currentPage;
    /**
     * Ids of the selected tags, or null when the intent or bundle had none and the user has not
     * picked any.
     */
    private Set<Long> tagIds;
    /**
     * Spinner positions index into this list, and tag ids and spinner positions are mapped through
     * it.
     */
    private List<Book.Tags> tagList;
    private List<String> tagNames = new ArrayList<>();
    private List<Integer> tagPositions = new ArrayList<>();
    /**
     * Set by onUserInteraction; the level spinner ignores selection callbacks until then, so the
     * callback from the initial selection does not reload results.
     */
    private boolean userInteracted;
    @BindView(R.id.rootView)
    CoordinatorLayout rootView;
    private String cursor;
    private String readingLevel;

    /**
     * Rebuilds tagNames in tagList order, so a spinner index is also a tagList index; each name
     * comes from HelperUtils.getTagName for the UI language.
     */
    private void populateTagSpinner() {

        tagNames.clear();
        for (Book.Tags one :
                tagList) {
            // uiLanguageId must already be set here, which is why onCreate reads it before calling
            // this method.
            tagNames.add(HelperUtils.getTagName(one, languageList, Long.valueOf(uiLanguageId)));
        }
        spinnerTags.setItems(tagNames);
    }

    /**
     * Preselects spinner rows from tagIds, then installs the listener that turns chosen rows back
     * into ids.
     */
    private void initTagSpinner() {
        if (tagIds != null && !tagIds.isEmpty()) {
            tagPositions.clear();
            for (Long one :
                    tagIds) {
                // A new Tags with only the id set serves as a probe, so contains and indexOf match
                // through Book.Tags equality; ids missing from tagList are skipped.
                Book.Tags tag = new Book.Tags();
                tag.setId(one);
                if (tagList.contains(tag)) {
                    tagPositions.add(tagList.indexOf(tag));
                }
            }
            spinnerTags.setSelection(tagPositions.toArray(new Integer[tagPositions.size()]));
        }
        spinnerTags.setListener(new MultiSelectionSpinner.OnMultipleItemsSelectedListener() {
            @Override
            public void selectedIndices(List<Integer> item) {
                // A new set replaces the old one, so clearing every row leaves an empty set rather
                // than null.
                tagIds = new HashSet<>();
                for (Integer one : item) {
                    tagIds.add(tagList.get(one).getId());
                }
                refreshResults();
            }

            @Override
            public void selectedStrings(List<String> tag) {

            }

        });

    }

    /**
     * The cast fails at run time unless getList returns an ArrayList, and callers add to the
     * result and store it with putSerializable.
     */
    private ArrayList<Book.Language> loadLanguages() {
        return (ArrayList<Book.Language>) HelperUtils.loadLanguageList(this).getList();
    }


    /**
     * Builds the adapter from the action bar's themed context, so setSupportActionBar must have
     * run first, or getSupportActionBar returns null.
     */
    private void setupLanguageSpinner() {
        ArrayAdapter<Book.Language> adapter = new ArrayAdapter<Book.Language>(getSupportActionBar().getThemedContext(), R.layout.simple_spinner_item, languageList);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerLanguage.setAdapter(adapter);
        spinnerLanguage.setSelection(languageFilterPos);
        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                languageFilterPos = pos;
                // Position 0 is the placeholder with no id, and an empty languageId means no
                // language filter; position 2, for example, uses the id of languageList.get(2).
                if (languageFilterPos == 0) {
                    languageId = "";
                } else {
                    languageId = String.valueOf(languageList.get(languageFilterPos).getId());
                }
                refreshResults();
                Log.d("pa1", "onItemSelected: pos = " + pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d("pa1", "onNothingSelected");
            }
        });
    }

    private void setupLevelSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSupportActionBar().getThemedContext(), R.layout.simple_spinner_item, levelListLabel);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerLevel.setAdapter(adapter);
        spinnerLevel.setSelection(levelFilterPos);
        spinnerLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Selections that arrive before any user touch are dropped here.
                if (!userInteracted) {
                    return;
                }
                Log.d("pa1", "onItemSelected: pos = " + pos);
                // Only the index is kept; getLevelValue looks up the value string when it is
                // needed.
                levelFilterPos = pos;
                refreshResults();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        getResources().getInteger(R.integer.portrait);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must run before the spinner setup below, which reads the themed context of this action
        // bar.
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.viewpager);
        // The pages take the cursor from the launching intent, so it is read before they are built.
        if (savedInstanceState == null) {
            cursor = getIntent().getStringExtra("cursor");
        }
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("");
        // On a fresh start the filters come from the intent: a SearchManager.QUERY extra sets the
        // query, and a "searchText" extra, when present, replaces it.
        if (savedInstanceState == null) {
            if (getIntent().getStringExtra(SearchManager.QUERY) != null) {
                query = getIntent().getStringExtra(SearchManager.QUERY);
            }
            languageFilterPos = 0;
            levelFilterPos = 0;
            languageList = loadLanguages();
            // The placeholder takes index 0 and moves each real language up by one.
            Book.Language l = new Book.Language();
            l.setName(localisationText.getFields().all_languages);
            languageList.add(0, l);
            levelListLabel = new ArrayList<>();
            levelListValue = new ArrayList<>();
            // Labels come from localisation text and values from the reading_level_value resource,
            // and index i of one must describe index i of the other.
            levelListLabel.addAll(localisationText.getFields().reading_levels);
            levelListValue.addAll(Arrays.asList(getResources().getStringArray(R.array.reading_level_value)));
            if (getIntent().getExtras() != null) {
                tagIds = (Set<Long>) getIntent().getSerializableExtra("tagsIdSet");
                if (getIntent().hasExtra("searchText")) {
                    query = getIntent().getStringExtra("searchText");
                }
                languageId = getIntent().getStringExtra("lId");
                readingLevel = getIntent().getStringExtra("readingLevel");
                if (!TextUtils.isEmpty(readingLevel)) {
                    // For example, a readingLevel equal to the third entry of reading_level_value
                    // makes levelFilterPos 2.
                    levelFilterPos = levelListValue.indexOf(readingLevel);
                }
                if (!TextUtils.isEmpty(languageId)) {
                    Book.Language languageSearch = new Book.Language();
                    // Long.parseLong throws NumberFormatException if the "lId" extra is not a
                    // number.
                    languageSearch.setId(Long.parseLong(languageId));
                    // Found with a probe Language holding only the id, so the match depends on
                    // Book.Language equality.
                    languageFilterPos = languageList.indexOf(languageSearch);
                }
            }
        } else {
            // After recreation the query, positions, lists and tag ids come from the bundle
            // written by onSaveInstanceState, under the same keys.
            query = savedInstanceState.getString("query");
            languageFilterPos = savedInstanceState.getInt("languageFilterPos");
            levelFilterPos = savedInstanceState.getInt("levelFilterPos");
            languageList = (ArrayList<Book.Language>) savedInstanceState.getSerializable("languageList");
            levelListLabel = savedInstanceState.getStringArrayList("levelListLabel");
            levelListValue = savedInstanceState.getStringArrayList("levelListValue");
            tagIds = (Set<Long>) savedInstanceState.getSerializable("tagsIdSet");
        }
        // tagList is null on each new instance, so tags are loaded from HelperUtils here;
        // onTagsList may replace them later.
        if (tagList == null) {
            tagList = HelperUtils.loadTagsList(this);
        }
        uiLanguageId = Hawk.get("SelectedUiLanguageId");
        // The order matters: the tag names need languageList and uiLanguageId, and initTagSpinner
        // needs tagList and the spinner items already set so that positions line up.
        setupLevelSpinner();
        setupLanguageSpinner();
        populateTagSpinner();
        initTagSpinner();
        new KeyboardUtils(this).setupTouchListeners(rootView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activty_search_results;
    }

    @Override
    protected boolean usesMainBus() {
        return true;
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        // The cast requires the menu's action_search item to use an androidx SearchView as its
        // action view.
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setQueryHint(localisationText.getFields().search_hint);

        // Assumes current activity is the searchable activity
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        ComponentName name = getComponentName();
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(name);
        // Uses the searchable configuration of this activity, so a submitted query comes back as
        // an ACTION_SEARCH intent.
        searchView.setSearchableInfo(searchableInfo);
        searchView.setIconifiedByDefault(true);

        searchView.setFocusable(true);
        // Opens the search field at once instead of showing only the icon.
        searchView.setIconified(false);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view ends the activity.
                finish();
                return true;
            }
        });
        searchView.requestFocusFromTouch();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Only stores the text; nothing reloads until the query is submitted.
                query = s;
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false lets SearchView also send its search intent; when that intent
                // reaches onNewIntent, handleSearchIntent sees that the query equals lastQuery,
                // which trackSearch just stored, and does not reload a second time.
                refreshResults();
                return false;
            }
        });
        if (!TextUtils.isEmpty(query)) {
            // Posted to the view's queue so that it runs after menu creation; the false argument
            // sets the text without submitting it.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.setQuery(query, false);
                }
            });
        }
        return true;
    }

    @Override
    protected boolean usesAnyBus() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("query", query);
        savedInstanceState.putInt("languageFilterPos", languageFilterPos);
        savedInstanceState.putInt("levelFilterPos", levelFilterPos);
        savedInstanceState.putSerializable("languageList", languageList);
        savedInstanceState.putStringArrayList("levelListLabel", levelListLabel);
        savedInstanceState.putStringArrayList("levelListValue", levelListValue);
        // The cast lets the Set be stored as Serializable; it holds the HashSet built by the tag
        // listener, or the set taken from the intent or an earlier bundle.
        savedInstanceState.putSerializable("tagsIdSet", (Serializable) tagIds);
        // call superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }

    @Subscribe
    public void onTagsList(TagsEvent tagsEvent) {
        tagList = tagsEvent.getTags();
        tagNames.clear();
        for (Book.Tags one :
                tagList) {
            tagNames.add(one.getName());
        }
        spinnerTags.setItems(tagNames);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Unlocks the level spinner's selection handling for the rest of this instance.
        userInteracted = true;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getUiLanguageId() {
        return uiLanguageId;
    }

    public String getQuery() {
        return query;
    }

    public String getLevelValue() {
        // For example, levelFilterPos 0 gives the first value from reading_level_value.
        return levelListValue.get(levelFilterPos);
    }

    public Set<Long> getTagIds() {
        return tagIds;
    }

    /**
     * Builds a comma-separated list of tag names in the set's iteration order (for example, two
     * matched tags give "A, B"), returns early when nothing changed since the last log, and
     * otherwise stores the new filters and sends the events.
     */
    public void trackSearch() {
        StringBuilder tagFilter = new StringBuilder();

        if (getTagIds() != null) {
            Iterator<Long> tagIdsIterator = getTagIds().iterator();
            while (tagIdsIterator.hasNext()) {
                Long next = tagIdsIterator.next();

                Book.Tags tagSearch = new Book.Tags();
                tagSearch.setId(next);
                if (tagList.contains(tagSearch)) {

                    tagFilter.append(tagList.get(tagList.indexOf(tagSearch)).getName());
                }
                if (tagIdsIterator.hasNext()) {
                    tagFilter.append(", ");
                }
            }
        }
        // A null languageId never equals the stored one, so a search without a language id is
        // always treated as changed.
        if (lastQuery.equals(query) && lastLevelValue.equals(getLevelValue()) && lastLanguageId.equals(languageId) && lastTagFilter.equals(tagFilter.toString())) {
            return;
        }
        // A null query leaves lastQuery unchanged.
        if (query != null) {
            lastQuery = query;
        }
        lastLanguageId = languageId;
        lastLevelValue = getLevelValue();
        lastTagFilter = tagFilter.toString();

        // The Firebase and app events logger events are skipped when SimInformationUtils reports
        // that network; the Segment event below is sent either way.
        if (!SimInformationUtils.isOnTimorTelecomNetwork()) {

            Bundle payload = new Bundle();
            payload.putString("search_term", query == null ? "" : query);
            payload.putString("language_filter", TextUtils.isEmpty(languageId) ? "" : HelperUtils.getLanguageName(languageList, Long.valueOf(languageId)));
            payload.putString("level_filter", getLevelValue());
            payload.putString("tag_filter", tagFilter.toString());

            // Each event is sent under two names with the same payload.
            analytics.logEvent("search", payload);
            analytics.logEvent("search_v2", payload);

            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("search", payload);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("search_v2", payload);
        }
        // The Segment event waits for the geo lookup and is sent only from onLocationReceived, and
        // it adds country and city only when a response is present. Fields such as query and
        // languageId are read when the callback runs, not when trackSearch is called.
        GeoIPLocation.getInstance().requestLocation(new GeoIPLocation.Callback() {
            @Override
            public void onLocationReceived(IpGeoLocationResponse response) {
                final Properties properties = new Properties();

                properties.putValue("event_action", "book_search");
                properties.putValue("language_filter", TextUtils.isEmpty(languageId) ? "" : HelperUtils.getLanguageName(languageList, Long.valueOf(languageId)));
                properties.putValue("level_filter", getLevelValue());
                properties.putValue("tag_filter", tagFilter);
                properties.putValue("time", System.currentTimeMillis());
                properties.putValue("platform", "android");
                properties.putValue("search_term", query == null ? "" : query);
                if (response != null) {
                    properties.put("isp_country", response.getCountryName());
                    properties.put("isp_city", response.getCity());
                }
                Analytics.with(SearchResultsActivity.this).track("book_search", properties);
                Analytics.with(SearchResultsActivity.this).track("book_search_v2", properties);
            }

            @Override
            public void onError(String error) {

            }
        });

    }

    /**
     * Tracking runs first, then every page reloads.
     */
    public void refreshResults() {
        trackSearch();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            getFragment(i).refreshBooks();
        }
    }

    private void handleSearchIntent(Intent intent) {
        // Only ACTION_SEARCH intents count, and an empty query, or one equal to the last logged
        // query, causes no reload.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(query) && !query.equals(lastQuery)) {
                refreshResults();
            }
        }
    }


    /**
     * The cast holds because setupViewPager adds only AllBooksSearchFragment pages. After a
     * recreation this is the page the fragment manager restored, not the adapter's new instance.
     */
    private AllBooksSearchFragment getFragment(int position) {
        return (AllBooksSearchFragment) pagerAdapter.instantiateItem(viewPager, position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only recorded; setupViewPager reads it.
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Keeps fragments and titles as parallel lists, kept in step only by addFragment.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call adds one page and its title at the same index.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    /**
     * Page 0 shows all books and page 1 featured books, so getCount returns 2 and refreshResults
     * reloads both pages.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new Adapter(getSupportFragmentManager());

        // Both pages receive the cursor read from the launching intent.
        pagerAdapter.addFragment(AllBooksSearchFragment.newInstance(localisationText.getFields().all_books, cursor), localisationText.getFields().all_books);
        pagerAdapter.addFragment(AllBooksSearchFragment.newInstance(localisationText.getFields().featured_books, cursor), localisationText.getFields().featured_books);

        viewPager.setAdapter(pagerAdapter);
        // On creation currentPage is 0, so the pager opens on the all-books page.
        viewPager.setCurrentItem(currentPage);
        viewPager.addOnPageChangeListener(this);
    }
}
