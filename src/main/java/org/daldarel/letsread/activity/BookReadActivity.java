/*
 * Shows one book as swipeable pages in a ViewPager and lets the reader switch its language or text
 * styling from the toolbar menu. The book comes from an intent extra or saved state. When it has
 * no pages it is loaded, either from the local download cache or by a RestAPI fetch whose result
 * arrives over the event bus in onBookRecieved. Every load path ends in setupPages, which builds a
 * fresh adapter, applies RTL page order and logs a read event when the book name changes. Page
 * changes feed direction-specific analytics, and taps toggle the toolbar and system bars through
 * delayed runnables on one shared Handler.
 */
package org.daldarel.letsread.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.otto.Subscribe;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.adapter.BookPageFragmentAdapter;
import org.daldarel.letsread.base.activity.BaseActivity;
import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.dialog.LanguageChangeDialog;
import org.daldarel.letsread.dialog.TextStylingDialog;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.IpGeoLocationResponse;
import org.daldarel.letsread.entities.model.TextModel;
import org.daldarel.letsread.entities.rest.RestAPI;
import org.daldarel.letsread.event.ErrorEvent;
import org.daldarel.letsread.utils.GeoIPLocation;
import org.daldarel.letsread.utils.HelperUtils;
import org.daldarel.letsread.utils.LocaleUtils;
import org.daldarel.letsread.utils.SimInformationUtils;
import org.daldarel.letsread.view.CustomTextView;

/**
 * Serves as listener for the text-styling dialog, the language dialog and its own ViewPager, so
 * all three kinds of callbacks change the fields below.
 */
public class BookReadActivity extends BaseActivity implements TextStylingDialog.OnFontFormattingChangeListener, LanguageChangeDialog.OnLanguageChangeListener, ViewPager.OnPageChangeListener {
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.progressView)
    View progressView;
    @BindView(R.id.fullscreen_content_controls)
    LinearLayout mControlsView;
    @BindView(R.id.toolbar_title)
    CustomTextView toolbarTitle;

    /**
     * Replaced as a whole on a language change, a cached load or a matching bus reply. Analytics
     * callbacks read it when they run, not when they were requested.
     */
    private Book currentBook;
    /**
     * Kept as a String and parsed with Long.parseLong or Long.valueOf wherever a number is needed,
     * so it must hold a decimal long.
     */
    private String languageId;
    private LetsReadApplication app;
    /**
     * Set by loadBook, then overwritten in setupPages from the application's list of downloaded
     * book ids.
     */
    private boolean isCached;
    /**
     * Records whether hideControls or showControls ran last, so toggleControls picks the other
     * one. It starts true in onCreate.
     */
    private boolean controlsVisible;
    private ActionBar actionBar;
    /**
     * Computed once in onCreate from the book's language list. It decides whether the first menu
     * item is visible.
     */
    private boolean hasMultipleLanguages;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Last page index seen by onPageSelected, used to tell forward moves from backward ones. It is
     * saved and restored across recreation.
     */
    private int currentPageIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_read;
    }

    @Override
    protected boolean usesMainBus() {
        return true;
    }

    @Override
    protected boolean usesAnyBus() {
        return true;
    }


    /**
     * Created with the no-argument constructor on the thread that builds the activity, so the
     * delayed show and hide runnables run on that thread's looper.
     */
    private final Handler handler = new Handler();

    /**
     * Enters sticky immersive mode, hiding the status and navigation bars. hideControls posts it
     * 100 ms after the toolbar and controls are already gone.
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            viewPager.setSystemUiVisibility(flags);
        }
    };


    /**
     * Wraps hideControls so the hide can be posted on the handler like the other two runnables.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };


    /**
     * Brings back the action bar and the bottom controls. showControls posts it 100 ms after it
     * restores the system bars.
     */
    private final Runnable showControlsRunnable = new Runnable() {
        @Override
        public void run() {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.show();
            }
            mControlsView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Name last passed to trackBookRead. It starts empty so the first setupPages logs, and it is
     * saved in state so a rotation does not log the same book again.
     */
    private String lastBookName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // actionBar is used without a null check here because the toolbar was installed as the
        // support action bar on the line above.
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        controlsVisible = true;

        app = LetsReadApplication.getInstance();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A fresh launch reads the "Book" and "LanguageId" intent extras. A recreation reads the
        // keys that onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            currentBook = (Book) getIntent().getSerializableExtra("Book");
            languageId = getIntent().getStringExtra("LanguageId");

            // A book without pages holds only metadata, so it is loaded. loadBook shows the
            // progress view until pages arrive.
            if (currentBook.getPages() == null)
                loadBook();
            else {
                setupPages();
                progressView.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            }
        } else {
            currentBook = (Book) savedInstanceState.getSerializable("book");
            languageId = savedInstanceState.getString("languageId");
            lastBookName = savedInstanceState.getString("lastBookName", "");
            setupPages();
            // Restored after setupPages, so the saved index replaces the last-page index that
            // setupPages sets under RTL.
            currentPageIndex = savedInstanceState.getInt("lastVisitedPageIndex");
            progressView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }

        // The language menu item shows only when the book lists two or more languages.
        hasMultipleLanguages = currentBook.getAvailableLanguages().size() > 1;

        // The action bar title is blanked so the book name appears only in the custom toolbarTitle
        // view.
        actionBar.setTitle("");
        toolbarTitle.setText(currentBook.getName());
    }

    /**
     * For the current book and languageId, chooses between the download cache and the network. The
     * cached branch finishes at once through loadCachedBook. The network branch returns
     * immediately; pages appear later when onBookRecieved gets the fetched Book from the bus, or
     * onError hides the spinner.
     */
    private void loadBook() {
        progressView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        if (app.isBookCached(currentBook.getMasterBookId(), languageId)) {
            isCached = true;
            loadCachedBook(currentBook.getMasterBookId(), languageId);
        } else {
            isCached = false;
            RestAPI.getInstance().fetchBook(currentBook.getMasterBookId(), languageId);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_viewer, menu);

        // Menu titles come from the inherited localisationText, so they follow the app's interface
        // language rather than the resource strings.
        menu.findItem(R.id.action_language).setTitle(localisationText.getFields().menu_action_language);
        menu.findItem(R.id.action_format).setTitle(localisationText.getFields().menu_action_format);
        // Relies on the language item being the first entry in menu_viewer.
        menu.getItem(0).setVisible(hasMultipleLanguages);
        return true;
    }

    private void afterMenuAction() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onError(ErrorEvent event) {
        // The pager is shown again even after a failed fetch, so whatever pages the adapter
        // already held stay readable beneath the Snackbar.
        viewPager.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        Snackbar.make(viewPager, event.getErrorMessage(), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_language:

                showLanguageDialog();
                afterMenuAction();

                return true;

            case R.id.action_format:
                showFormattingDialog();
                afterMenuAction();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys must match those read in onCreate: "book", "languageId",
        // "lastVisitedPageIndex", "lastBookName".
        outState.putString("languageId", languageId);
        outState.putSerializable("book", currentBook);
        outState.putInt("lastVisitedPageIndex", currentPageIndex);
        outState.putString("lastBookName", lastBookName);
        super.onSaveInstanceState(outState);
    }

    private void showControls() {

        // Layout flags alone bring the system bars back while the content keeps its full-screen
        // layout, so the pages do not jump.
        viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        controlsVisible = true;
        // Cancelling a pending immersive hide stops a quick tap after a hide from pulling the bars
        // away again once the controls are shown.
        handler.removeCallbacks(hideSystemUiRunnable);
        handler.postDelayed(showControlsRunnable, 100);
    }

    private void hideControls() {
        // The toolbar and controls go at once. The system bars follow 100 ms later, and any
        // pending show is cancelled so the two states cannot cross.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        mControlsView.setVisibility(View.GONE);

        controlsVisible = false;
        handler.removeCallbacks(showControlsRunnable);
        handler.postDelayed(hideSystemUiRunnable, 100);
    }

    @Subscribe
    public void onBookRecieved(final Book b) {
        // Replies are matched by master book id. A Book posted on the bus for another title is
        // ignored and leaves the page untouched.
        if (currentBook.getMasterBookId().equals(b.getMasterBookId())) {
            currentBook = b;

            // The position is read before a new adapter resets it, and the next call restores it.
            int position = viewPager.getCurrentItem();
            setupPages();

            actionBar.setTitle("");
            toolbarTitle.setText(b.getName());
            viewPager.setCurrentItem(position);
            progressView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new adapter for currentBook on every call. A caller that wants to keep the reader's
     * page must read the position first and set it back afterwards, as onBookRecieved and
     * loadCachedBook do.
     */
    private void setupPages() {
        // Set up the ViewPager with the sections adapter.
        isCached = app.getDownloadedBookIds().contains(currentBook.getMasterBookId());
        viewPager.setAdapter(new BookPageFragmentAdapter(this, getSupportFragmentManager(), currentBook, isCached));

        if (LocaleUtils.isRtl(this)) {
            // reverse page order if app's direction is RTL
            currentPageIndex = viewPager.getAdapter().getCount() - 1;
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
        }

        viewPager.addOnPageChangeListener(this);
        String bookName = currentBook.getName();
        // Logs a read only when the name differs from the last one logged. Reloading the same book
        // or restoring state logs nothing; a language switch that changes the title logs again.
        if (!bookName.equals(lastBookName)) {
            lastBookName = bookName;
            trackBookRead(currentBook.getMasterBookId(), bookName);
        }
    }

    private void showFormattingDialog() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The dialog reports the chosen style back through onFontFormattingChanged because this
        // activity is registered as its listener.
        TextStylingDialog df = new TextStylingDialog();
        df.setOnFontFormattingChangeListener(this);
        df.show(fm, "dialogFormatting");

        ft.commit();
    }

    @Override
    public void onFontFormattingChanged(TextModel textModel) {
        // The style is stored on the application first and then posted as a TextModel on the main
        // bus for any subscriber to restyle its text.
        app.setTextStyle(textModel);
        EventBus.postMain(textModel);
    }

    public void showLanguageDialog() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Create and show the dialog.
        LanguageChangeDialog df = new LanguageChangeDialog();
        Bundle args = new Bundle();
        // The dialog receives the book's language list under "list" and the current choice under
        // "languageId". It answers through onLanguageChanged.
        args.putSerializable("list", currentBook.getAvailableLanguages());
        args.putString("languageId", languageId);

        df.setArguments(args);

        df.setOnLanguageChangeListener(this);
        df.show(fm, "dialogLanguage");
        ft.commit();
    }

    @Override
    public void onLanguageChanged(long newLanguageId) {
        // Stored as a decimal string to match the intent extra. loadBook then reloads the same
        // master book in that language.
        languageId = String.valueOf(newLanguageId);
        loadBook();
    }

    public void onTap(View view) {
        // Each tap flips the controls between shown and hidden.
        toggleControls();
    }

    private void toggleControls() {
        if (controlsVisible)
            hideControls();
        else
            showControls();
    }

    private void loadCachedBook(String bookId, String languageId) {
        // Reads the downloaded copy synchronously from the book downloader, so no bus reply is
        // involved. languageId must parse as a long here.
        currentBook = app.getBookDownloader().loadBook(bookId, Long.parseLong(languageId));
        // The page index read before setupPages is set back so a reload stays on the same adapter
        // position.
        int position = viewPager.getCurrentItem();
        setupPages();

        String bookName = currentBook.getName();
        actionBar.setTitle("");
        toolbarTitle.setText(bookName);
        viewPager.setCurrentItem(position);
        progressView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Logs the "br_read" and "br_read_v2" events. Firebase and the app-events logger receive them
     * only when the SimInformationUtils network check is false. The Segment pair is sent once an
     * IP geolocation request answers. The item name has the form "<book name>|<language name>".
     */
    private void trackBookRead(String parentId, final String itemName) {
        if (!SimInformationUtils.isOnTimorTelecomNetwork()) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName + "|" + HelperUtils.getLanguageName(currentBook.getAvailableLanguages(), Long.valueOf(languageId)));
            firebaseAnalytics.logEvent("br_read", bundle);
            firebaseAnalytics.logEvent("br_read_v2", bundle);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("br_read", bundle);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("br_read_v2", bundle);
        }

        // The Segment event is built inside the callback, so it uses currentBook as it stands when
        // the location arrives. When the lookup reports an error, no Segment event is sent.
        GeoIPLocation.getInstance().requestLocation(new GeoIPLocation.Callback() {
            @Override
            public void onLocationReceived(IpGeoLocationResponse ipGeoLocationResponse) {
                Properties props = new Properties();
                props.putValue("event_action", "br_read");
                props.putValue("time", System.currentTimeMillis());
                props.putValue("book_id", currentBook.getId());
                props.putValue("book_title", currentBook.getName());
                // Uses the book's own language object when present, and otherwise looks up the
                // name in the available-language list by languageId.
                props.putValue("book_language", currentBook.getLanguage() == null ? HelperUtils.getLanguageName(currentBook.getAvailableLanguages(), Long.valueOf(languageId)) : currentBook.getLanguage().getName());
                props.putValue("master_book_id", currentBook.getMasterBookId());
                // Falls back to the book's own name when the master metadata is absent.
                props.putValue("master_book_title", currentBook.getMasterBookMetaData() != null ? currentBook.getMasterBookMetaData().getTitle() : currentBook.getName());
                props.putValue("platform", "android");
                // Country and city are added only when the lookup returned a response.
                if (ipGeoLocationResponse != null) {
                    props.put("isp_country", ipGeoLocationResponse.getCountryName());
                    props.put("isp_city", ipGeoLocationResponse.getCity());
                }
                Analytics.with(BookReadActivity.this).track("br_read", props);
                Analytics.with(BookReadActivity.this).track("br_read_v2", props);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Follows the same pattern as trackBookRead with the "br_btn_previous" event names. The page
     * number goes into both the Bundle and the Segment properties.
     */
    private void trackPreviousPage(final String itemName, final int pageNumber) {
        if (!SimInformationUtils.isOnTimorTelecomNetwork()) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName + "|" + HelperUtils.getLanguageName(currentBook.getAvailableLanguages(), Long.valueOf(languageId)));
            bundle.putInt("pageNumber", pageNumber);
            firebaseAnalytics.logEvent("br_btn_previous", bundle);
            firebaseAnalytics.logEvent("br_btn_previous_v2", bundle);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("br_btn_previous", bundle);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("br_btn_previous_v2", bundle);
        }

        GeoIPLocation.getInstance().requestLocation(new GeoIPLocation.Callback() {
            @Override
            public void onLocationReceived(IpGeoLocationResponse ipGeoLocationResponse) {
                Properties props = new Properties();
                props.putValue("event_action", "br_btn_previous");
                props.putValue("time", System.currentTimeMillis());
                props.putValue("book_id", currentBook.getId());
                props.putValue("book_title", currentBook.getName());
                props.putValue("book_language", currentBook.getLanguage() == null ? HelperUtils.getLanguageName(currentBook.getAvailableLanguages(), Long.valueOf(languageId)) : currentBook.getLanguage().getName());
                props.putValue("master_book_id", currentBook.getMasterBookId());
                props.putValue("master_book_title", currentBook.getMasterBookMetaData() != null ? currentBook.getMasterBookMetaData().getTitle() : currentBook.getName());
                props.putValue("platform", "android");
                props.putValue("page_number", pageNumber);
                if (ipGeoLocationResponse != null) {
                    props.put("isp_country", ipGeoLocationResponse.getCountryName());
                    props.put("isp_city", ipGeoLocationResponse.getCity());
                }
                Analytics.with(BookReadActivity.this).track("br_btn_previous", props);
                Analytics.with(BookReadActivity.this).track("br_btn_previous_v2", props);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Follows the same pattern as trackBookRead with the "br_btn_next" event names. The page
     * number goes into both the Bundle and the Segment properties.
     */
    private void trackNextPage(final String itemName, final int pageNumber) {
        if (!SimInformationUtils.isOnTimorTelecomNetwork()) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName + "|" + HelperUtils.getLanguageName(currentBook.getAvailableLanguages(), Long.valueOf(languageId)));
            bundle.putInt("pageNumber", pageNumber);
            firebaseAnalytics.logEvent("br_btn_next", bundle);
            firebaseAnalytics.logEvent("br_btn_next_v2", bundle);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("br_btn_next", bundle);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("br_btn_next_v2", bundle);
        }

        GeoIPLocation.getInstance().requestLocation(new GeoIPLocation.Callback() {
            @Override
            public void onLocationReceived(IpGeoLocationResponse ipGeoLocationResponse) {
                Properties props = new Properties();
                props.putValue("event_action", "br_btn_next");
                props.putValue("time", System.currentTimeMillis());
                props.putValue("book_id", currentBook.getId());
                props.putValue("book_title", currentBook.getName());
                props.putValue("book_language", currentBook.getLanguage() == null ? HelperUtils.getLanguageName(currentBook.getAvailableLanguages(), Long.valueOf(languageId)) : currentBook.getLanguage().getName());
                props.putValue("master_book_id", currentBook.getMasterBookId());
                props.putValue("master_book_title", currentBook.getMasterBookMetaData() != null ? currentBook.getMasterBookMetaData().getTitle() : currentBook.getName());
                props.putValue("platform", "android");
                props.putValue("page_number", pageNumber);
                if (ipGeoLocationResponse != null) {
                    props.put("isp_country", ipGeoLocationResponse.getCountryName());
                    props.put("isp_city", ipGeoLocationResponse.getCity());
                }
                Analytics.with(BookReadActivity.this).track("br_btn_next", props);
                Analytics.with(BookReadActivity.this).track("br_btn_next_v2", props);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // A repeat of the stored index is ignored. This covers the start page that setupPages sets
        // under RTL.
        if (currentPageIndex == i)
            return;

        boolean movedForward = currentPageIndex < i;
        currentPageIndex = i;

        // A rising index means turning forward under LTR but turning back under RTL. In LTR,
        // moving from 3 to 4 logs next with page 3. With RTL and 10 pages, moving from 8 to 9 logs
        // previous with 10-1-9+1 = 1.
        if (movedForward) {
            if (LocaleUtils.isRtl(this))
                trackPreviousPage(currentBook.getName(), viewPager.getAdapter().getCount() - 1 - i + 1);
            else
                trackNextPage(currentBook.getName(), i - 1);
        } else {
            // In LTR, moving from 4 to 3 logs previous with page 4. With RTL and 10 pages, moving
            // from 9 to 8 logs next with 10-1-8-1 = 0.
            if (LocaleUtils.isRtl(this))
                trackNextPage(currentBook.getName(), viewPager.getAdapter().getCount() - 1 - i - 1);
            else
                trackPreviousPage(currentBook.getName(), i + 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
