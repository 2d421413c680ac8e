/*
 * Sets up Hawk storage, the default localisation text, Firebase, Facebook event logging, the book
 * downloader and the cached geo location once per process. It then serves the rest of the app as a
 * singleton reached through getInstance. The four id sets hold master book ids by download state,
 * and their getters hand out the live sets, so a change made by any caller is seen by all.
 * findUpdatedBooks compares downloaded books against files under the downloader's storage
 * directory and adds the matches to the refreshable set. The text style is read lazily from Hawk
 * and written through on each set.
 */
package org.daldarel.letsread;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.TextModel;
import org.daldarel.letsread.utils.BookDownloader;
import org.daldarel.letsread.utils.Connectivity;
import org.daldarel.letsread.utils.GeoIPLocation;
import org.daldarel.letsread.utils.LocaleUtils;
import org.daldarel.letsread.utils.LocalisationUtils;
import org.daldarel.letsread.utils.SimInformationUtils;

/**
 * Starts the app's shared parts and holds the state its screens share: the download queue and the
 * master book ids by download state, which the adapters keep and read live.
 */
public class LetsReadApplication extends Application {

    /**
     * Assigned in onCreate; null until the platform has created the application.
     */
    private static LetsReadApplication instance;

    private final Set<String> downloadingBookIds = new HashSet<>();
    /**
     * Seeded in onCreate from the set that Hawk holds under "DownloadedBookId".
     */
    private final Set<String> downloadedBookIds = new HashSet<>();
    private final Set<String> failedBookIds = new HashSet<>();
    /**
     * In this class it only grows, through findUpdatedBooks; nothing here removes ids from it.
     */
    private final Set<String> refreshableBookIds = new HashSet<>();
    private BookDownloader bookDownloader;
    private AppEventsLogger appEventsLogger;
    /**
     * Null until the first getTextStyle or setTextStyle call.
     */
    private TextModel textStyle;
    /**
     * Held in memory only, so it is false again after each process start.
     */
    private boolean proxyStatusEnabled;

    public static LetsReadApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance already returns this object during the initialisation calls
        // below.
        instance = this;
        // Must run before any Hawk.get or Hawk.put, both here and in getTextStyle.
        Hawk.init(this).build();
        LocalisationUtils.initDefaultText();
        // Hawk returns null when nothing was ever stored under the key, which the check below
        // covers.
        Set<String> storedIds = Hawk.get("DownloadedBookId");
        if (storedIds != null) {
            downloadedBookIds.addAll(storedIds);
        }
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
        appEventsLogger = AppEventsLogger.newLogger(this);
        // isBookCached and getResourcePath rely on this downloader, so they only work after
        // onCreate.
        bookDownloader = BookDownloader.create(this);
        SimInformationUtils.isSimInfoValid();
        GeoIPLocation.getInstance().loadCachedLocation();
    }

    public boolean isNetworkAvailable() {
        try {
            // Any exception from the lookup is reported as no network instead of being thrown to
            // the caller.
            NetworkInfo networkInfo = Connectivity.getActiveNetworkInfo(this);
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public BookDownloader getBookDownloader() {
        return bookDownloader;
    }

    public Set<String> getDownloadingBookIds() {
        // The live set, not a copy; additions and removals by callers change the shared state.
        return downloadingBookIds;
    }

    public Set<String> getDownloadedBookIds() {
        return downloadedBookIds;
    }

    public Set<String> getFailedBookIds() {
        return failedBookIds;
    }

    public Set<String> getRefreshableBookIds() {
        return refreshableBookIds;
    }

    /**
     * Master ids of the downloaded books among these that the server now offers in a selected
     * language whose file is not on disk yet; they become refreshable.
     */
    public Set<String> findUpdatedBooks(List<Book> books, Set<Long> selectedLanguageIds) {
        // Example: book A is downloaded and offers languages 1 and 2, the selected ids are {2},
        // and the file storage/A/2 is missing, so the result is {A}. If that file exists, A is
        // left out. A book that is not downloaded is skipped. A null selection returns an empty
        // set and leaves the refreshable set untouched.
        Set<String> updated = new HashSet<>();
        if (selectedLanguageIds == null) return updated;
        for (Book book : books) {
            if (!downloadedBookIds.contains(book.getMasterBookId())) continue;
            for (Book.Language language : book.getAvailableLanguages()) {
                // The language id becomes its decimal string to form the file name, so id 48 is
                // looked up as storage/A/48.
                if (selectedLanguageIds.contains(language.getId()) && !isBookCached(book.getMasterBookId(), String.valueOf(language.getId()))) {
                    updated.add(book.getMasterBookId());
                }
            }
        }
        // Accumulates across calls; ids found by earlier calls stay in the set.
        refreshableBookIds.addAll(updated);
        return updated;
    }

    public boolean isBookCached(String masterBookId, String languageId) {
        File storage = bookDownloader.getStorageDirectory();
        // Only a regular file at storage/masterBookId/languageId counts, so a directory of that
        // name gives false. A null storage directory also gives false.
        return storage != null && new File(storage, masterBookId + File.separator + languageId).isFile();
    }

    public String getResourcePath(String masterBookId, String fileName) {
        // Joins the downloader's book directory and the file name with the platform separator,
        // giving something like dir/cover.jpg.
        return bookDownloader.getBookDirectory(masterBookId, true) + File.separator + fileName;
    }

    public TextModel getTextStyle() {
        if (textStyle == null) {
            // The default TextModel(0, 0, 0) is used when nothing is stored, and it is not saved
            // until setTextStyle runs.
            textStyle = Hawk.get("TextStyle", new TextModel(0, 0, 0));
        }
        return textStyle;
    }

    public void setTextStyle(TextModel textModel) {
        textStyle = textModel;
        // Written through so that getTextStyle in a later process finds the same style.
        Hawk.put("TextStyle", textModel);
    }

    public void setLocale(Locale locale) {
        LocaleUtils.setLocale(locale);
        LocaleUtils.applyLocaleLegacy(this, getResources().getConfiguration());
    }

    public boolean checkStoragePermission(Activity activity) {
        // Returns true only when the permission is already granted. Otherwise it starts the
        // request with request code 0 and returns false at once, and the answer arrives later in
        // the activity's onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        return false;
    }

    public AppEventsLogger getAppEventsLogger() {
        return appEventsLogger;
    }

    public boolean isProxyStatusEnabled() {
        return proxyStatusEnabled;
    }

    public void setProxyStatusEnabled(boolean proxyStatusEnabled) {
        this.proxyStatusEnabled = proxyStatusEnabled;
    }
}
