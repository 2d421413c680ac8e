/*
 * MainActivity is the home screen. It hosts a three-tab pager of book lists, takes download and
 * delete requests from bus events, confirms them with dialogs and hands them to the application's
 * book downloader. It also sends analytics events and re-titles the screen when new localised text
 * arrives. Download and delete requests loop through the main bus: a click event opens a dialog,
 * the dialog posts a follow-up status, and onDownloadEvent handles that status. setupViewPager
 * must run in onCreate before refreshTabs or onLocalisationTextSet, because both use the adapter
 * it creates.
 */
package org.daldarel.letsread.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orhanobut.hawk.Hawk;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.base.activity.BaseActivity;
import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.entities.model.DownloadModel;
import org.daldarel.letsread.entities.model.IpGeoLocationResponse;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.event.DownloadEvent;
import org.daldarel.letsread.event.ErrorEvent;
import org.daldarel.letsread.fragment.AllBooksFragment;
import org.daldarel.letsread.fragment.OfflineBooksFragment;
import org.daldarel.letsread.utils.GeoIPLocation;
import org.daldarel.letsread.utils.LocalisationUtils;
import org.daldarel.letsread.utils.SimInformationUtils;

/**
 * Implements the pager listener only so that onPageSelected can record the selected tab in
 * currentPage.
 */
public class MainActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private Adapter adapter;
    /**
     * Starts at 1, so setupViewPager opens the second tab, "all books". A fresh instance made by
     * recreateActivity starts at 1 again.
     */
    private int currentPage = 1;
    /**
     * Assigned in onCreate. It is null until then, so logAppOpen and logDownloadAnalytics must
     * only run after onCreate.
     */
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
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
     * Together with the adapter's getItemPosition, this rebuilds every tab. It needs the adapter
     * that setupViewPager builds.
     */
    public void refreshTabs() {
        adapter.notifyDataSetChanged();
    }

    public void openAbout() {
        Intent intent = new Intent();
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
    }

    public void openSearch() {
        Intent intent = new Intent();
        intent.setClass(this, SearchResultsActivity.class);
        startActivity(intent);
    }

    public void openSettings() {
        Intent intent = new Intent();
        intent.setClass(this, SettingsActivity.class);
        // onActivityResult matches request code 1 to recreate the activity when settings report
        // RESULT_OK.
        startActivityForResult(intent, 1);
    }

    /**
     * Sends the same download to two analytics paths. Firebase and the application's events logger
     * get the event only when SimInformationUtils.isOnTimorTelecomNetwork returns false, logged
     * under two event names with one bundle. Segment tracking runs on every call but waits for the
     * geo-IP callback.
     */
    private void logDownloadAnalytics(final DownloadModel download) {

        if (!SimInformationUtils.isOnTimorTelecomNetwork()) {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", download.getMasterBookId());
            bundle.putString("item_name", download.getBookName());
            bundle.putString("content_type", "Book Download");

            firebaseAnalytics.logEvent("select_content", bundle);
            firebaseAnalytics.logEvent("br_btn_click_download_v2", bundle);

            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("select_content", bundle);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("br_btn_click_download_v2", bundle);
        }

        GeoIPLocation.getInstance().requestLocation(new GeoIPLocation.Callback() {
            @Override
            public void onLocationReceived(IpGeoLocationResponse response) {

                Properties properties = new Properties();
                properties.putValue("event_action", "br_btn_click_download");
                // The timestamp is taken when the location answer arrives, not when the download
                // finished.
                properties.putValue("time", System.currentTimeMillis());
                properties.putValue("book_title", download.getBookName());
                properties.putValue("master_book_id", download.getMasterBookId());
                properties.putValue("platform", "android");
                // A null response still tracks both events, just without the country and city
                // properties.
                if (response != null) {
                    properties.put("isp_country", response.getCountryName());
                    properties.put("isp_city", response.getCity());
                }
                Analytics.with(MainActivity.this).track("select_content", properties);
                Analytics.with(MainActivity.this).track("br_btn_click_download_v2", properties);
            }

            // An empty error callback means a failed location lookup sends neither Segment event.
            @Override
            public void onError(String message) {

            }
        });
    }

    private void logAppOpen() {

        Bundle bundle = new Bundle();
        // The app_open event carries no parameters, so the bundle is empty.
        firebaseAnalytics.logEvent("app_open", bundle);
    }

    /**
     * Relaunches with the intent that started this screen and finishes this instance. onCreate
     * then runs again, rebuilding the tabs and title from the current stored state.
     */
    private void recreateActivity() {
        Intent i = getIntent();
        startActivity(i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, from openSettings, is handled. A cancelled settings screen leaves
        // the activity as it is.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                recreateActivity();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The return value is ignored here. showDownloadDialog checks again before it queues a
        // download.
        LetsReadApplication.getInstance().checkStoragePermission(this);

        // localisationText is inherited and must be non-null by now. setupViewPager also reads its
        // fields for the tab titles.
        setTitle(localisationText.getFields().app_name);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Must follow the assignment above, or logAppOpen would use a null instance.
        logAppOpen();

        // The stored value must be a String. If nothing is stored, languageId is null and the
        // lookup key becomes "LP-null".
        String languageId = Hawk.get("SelectedUiLanguageId");
        Object localisationProperties = Hawk.get("LP-" + languageId);
        // LocalisationUtils.setUiLanguage is called only when no properties are cached under the
        // "LP-" key for that id, including the "LP-null" case.
        if (localisationProperties == null) {
            LocalisationUtils.setUiLanguage(languageId);
        }
    }

    /**
     * Sends each download status to its step. DOWNLOAD_CLICK and DELETE_CLICK only open confirm
     * dialogs, and those dialogs post DOWNLOADING or DELETING, which come back here to reach the
     * downloader. DOWNLOADED only records analytics. Any other status is ignored.
     */
    @Subscribe
    public void onDownloadEvent(DownloadEvent ev) {
        switch (ev.getDownloadStatus()) {
            case DOWNLOAD_CLICK:
                showDownloadDialog(ev.getDownloadModel());
                break;
            case DOWNLOADING:
                LetsReadApplication.getInstance().getBookDownloader().enqueueDownload(ev.getDownloadModel());
                break;
            case DOWNLOADED:
                logDownloadAnalytics(ev.getDownloadModel());
                break;
            case DELETE_CLICK:
                showDeleteDialog(ev.getDownloadModel());
                break;
            case DELETING:
                LetsReadApplication.getInstance().getBookDownloader().deleteBook(ev.getDownloadModel());
                break;
            case RETRYING:
                LetsReadApplication.getInstance().getBookDownloader().retryDownload(ev.getDownloadModel());
                break;
            case REFRESHING:
                LetsReadApplication.getInstance().getBookDownloader().refreshDownload(ev.getDownloadModel());
                break;

            default:
                break;
        }

    }

    /**
     * Confirming posts DELETING with the same model, so the actual deletion happens in
     * onDownloadEvent. Cancel, back or tapping outside posts nothing.
     */
    public void showDeleteDialog(final DownloadModel download) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(localisationText.getFields().book_delete_title);
        String description = localisationText.getFields().book_delete_message;
        builder.setMessage(description);
        builder.setCancelable(true);
        builder.setPositiveButton(localisationText.getFields().delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EventBus.postMain(
                        new DownloadEvent(
                                DownloadEvent.DownloadStatus.DELETING,
                                download));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(localisationText.getFields().cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog downloadDialog = builder.create();
        downloadDialog.show();
    }

    public void showDownloadDialog(final DownloadModel download) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(localisationText.getFields().download_title);
        String description = localisationText.getFields().download_message;
        builder.setMessage(description);
        builder.setCancelable(true);
        builder.setPositiveButton(localisationText.getFields().download, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // When the permission check returns false, no event is posted and the dialog still
                // closes, so the user must tap download again.
                if (LetsReadApplication.getInstance().checkStoragePermission(MainActivity.this)) {
                    EventBus.postMain(
                            new DownloadEvent(
                                    DownloadEvent.DownloadStatus.DOWNLOADING,
                                    download));
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(localisationText.getFields().cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog downloadDialog = builder.create();
        downloadDialog.show();
    }

    /**
     * Replaces the inherited text and re-titles the screen and tabs. The fixed indexes 0 to 2 rely
     * on setupViewPager adding exactly three pages in the order featured, all, offline. The
     * fragments keep the titles passed to newInstance; only the tab labels change here.
     */
    @Subscribe
    public void onLocalisationTextSet(LocalisationText localisationText) {
        Log.d("pa1", "Main localisation");
        this.localisationText = localisationText;
        setTitle(this.localisationText.getFields().app_name);
        adapter.titles.set(0, localisationText.getFields().featured_books);
        adapter.titles.set(1, localisationText.getFields().all_books);
        // Calling setupWithViewPager again on the next line makes the TabLayout re-read the page
        // titles just changed in the adapter.
        adapter.titles.set(2, localisationText.getFields().offline_books);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Subscribe
    public void onError(ErrorEvent ev) {

        // The view pager serves as the anchor view, which assumes the layout provided it.
        Snackbar.make(viewPager, ev.getErrorMessage(), Snackbar.LENGTH_LONG).show();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Records the index of the tab the user selected.
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The single default branch treats every request code alike: it only logs, and only when
        // the first permission was granted.
        switch (requestCode) {
            default:
                // The result arrays are empty when the request was interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Log.v("MainActivity", "Permission: " + permissions[0] + "was " + grantResults[0]);
        }
    }

    /**
     * The order of addFragment calls fixes the page indexes 0, 1 and 2 that onLocalisationTextSet
     * writes to. The first two tabs are both AllBooksFragment and differ only by the title string
     * given to newInstance.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getSupportFragmentManager());

        AllBooksFragment featuredTab = AllBooksFragment.newInstance(localisationText.getFields().featured_books);
        adapter.addFragment(featuredTab, localisationText.getFields().featured_books);

        AllBooksFragment allBooksTab = AllBooksFragment.newInstance(localisationText.getFields().all_books);
        adapter.addFragment(allBooksTab, localisationText.getFields().all_books);

        OfflineBooksFragment offlineBooksTab = new OfflineBooksFragment();
        adapter.addFragment(offlineBooksTab, localisationText.getFields().offline_books);

        viewPager.setAdapter(adapter);
        // With currentPage still 1 here, the pager opens on the all-books tab.
        viewPager.setCurrentItem(currentPage);
        // With three pages, a limit of 2 keeps every page alive. From page 0, pages 1 and 2 are
        // both within two steps, so switching tabs never destroys a list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Keeps fragments and titles as parallel lists. addFragment appends to both, so index i always
     * pairs a page with its label. getItem returns the instance already built rather than creating
     * one, and an index past the end throws IndexOutOfBoundsException.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed on
            // notifyDataSetChanged, so refreshTabs forces all tabs to be rebuilt and retitled
            // instead of keeping stale pages.
            return POSITION_NONE;
        }
    }
}
