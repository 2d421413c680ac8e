/*
 * Downloads each book's per-language JSON, its cover and its page images into app-specific
 * external storage, then reads or deletes those files later. enqueueDownload records the model in
 * pendingDownloads and starts a DownloadBookJsonFile task only when nothing is running. That
 * task's background half fetches and saves the JSON, fetches the images and adds the model to
 * failedDownloads on any failure. Its onPostExecute turns failedDownloads and refreshedBooks into
 * a DownloadEvent, updates the application's id sets and starts the next pending model. create
 * must be called before anything else, because it sets the static application and context that the
 * constructor and the tasks use.
 */
package org.daldarel.letsread.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.orhanobut.hawk.Hawk;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.DownloadModel;
import org.daldarel.letsread.entities.model.IpGeoLocationResponse;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.entities.rest.RestAPI;
import org.daldarel.letsread.event.DownloadEvent;
import org.daldarel.letsread.event.DownloadEvent.DownloadStatus;
import org.daldarel.letsread.event.ErrorEvent;

/**
 * Serialises book downloads: one DownloadModel runs at a time and the next starts from
 * onPostExecute of the previous task, so all queue state is touched on the main thread apart from
 * failedDownloads, which the background task also adds to and is therefore synchronized.
 */
public class BookDownloader {

    /**
     * Static, so it is shared by every instance; create sets it, and each later create call
     * replaces it.
     */
    private static LetsReadApplication application;
    private static Context appContext;
    private LocalisationText localisation;
    /**
     * Holds the running model as well as the waiting ones; a model leaves only in onPostExecute,
     * after its task has finished.
     */
    private final List<DownloadModel> pendingDownloads;
    /**
     * A model's presence here when its task ends is what makes onPostExecute report FAILED,
     * whatever else succeeded.
     */
    private final List<DownloadModel> failedDownloads;
    /**
     * Checked only after a successful run, where membership turns DOWNLOADED into REFRESHED.
     */
    private final List<DownloadModel> refreshedBooks;
    /**
     * Null means no task is running; enqueueDownload starts a task only in that state, and
     * onPostExecute sets it back to null once the queue is empty.
     */
    private DownloadModel currentDownload;
    private FirebaseAnalytics analytics;
    private final OkHttpClient httpClient;

    /**
     * Reads the static application, so create must have assigned it before this runs.
     */
    private BookDownloader() {
        this.localisation = LocalisationUtils.getCurrentLocalisation();
        pendingDownloads = new ArrayList<>();
        failedDownloads = Collections.synchronizedList(new ArrayList<>());
        refreshedBooks = new ArrayList<>();
        analytics = FirebaseAnalytics.getInstance(application);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // BASIC logging writes the request line and the response status and size, not the bodies.
        httpClient = new OkHttpClient.Builder().addInterceptor(logging).build();
    }

    /**
     * Assigns the statics before calling the constructor, which depends on them.
     */
    public static BookDownloader create(LetsReadApplication application) {
        BookDownloader.application = application;
        appContext = application.getApplicationContext();
        return new BookDownloader();
    }

    /**
     * The folder is deleted off the main thread; a DELETED event is posted only if the book's
     * folder itself was removed.
     */
    public void deleteBook(DownloadModel downloadModel) {
        new DeleteBook().execute(downloadModel);
    }

    /**
     * Duplicates are detected with DownloadModel.equals. For example, enqueueing A while idle
     * gives pending [A] and starts A; enqueueing B during that run gives [A, B], and B waits until
     * A's onPostExecute picks it up.
     */
    public void enqueueDownload(DownloadModel downloadModel) {
        if (!pendingDownloads.contains(downloadModel)) {
            BookDownloader.application.getDownloadingBookIds().add(downloadModel.getMasterBookId());
            pendingDownloads.add(downloadModel);
        }
        if (currentDownload == null) {
            currentDownload = downloadModel;
            new DownloadBookJsonFile().execute();
        }
    }

    /**
     * For example, storage root R, bookId "12" and isResource true give R/12/res/, created if
     * missing. Null comes back when there is no storage or the folder can't be created.
     */
    public File getBookDirectory(String bookId, boolean isResource) {
        File rootPath = getStorageDirectory();
        if (rootPath == null) return null;
        File path = new File(rootPath.getPath() + "/" + bookId + (isResource ? "/res/" : ""));
        if (!path.exists() && !path.mkdirs()) return null;
        return path;
    }

    public File getStorageDirectory() {
        // Prefers the second external files dir (usually removable storage) when it exists,
        // otherwise the primary one; with storage unavailable there is none, and null is returned.
        File[] directories = ContextCompat.getExternalFilesDirs(appContext, null);
        File primary = (directories.length > 1 && directories[1] != null) ? directories[1] : directories[0];
        if (primary == null) return null;
        File rootPath = new File(primary.getAbsolutePath());
        if (rootPath.exists() || rootPath.mkdirs()) return rootPath;
        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the trailing separator stops a sibling
     * such as R/12/resX from matching R/12/res. A page name like "../x.png" therefore gives false.
     */
    private boolean isWithinDirectory(File directory, File file) throws IOException {
        if (directory == null) return false;
        String basePath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * For example, "a/b/cover.png?v=2#top" gives "cover.png". With no '/', lastIndexOf returns -1,
     * so the whole string is kept.
     */
    public String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1)// take substring after last occurrence of '/'
                .split("\\?")[0]// cut from '?'
                .split("#")[0];// cut from '#'
    }

    /**
     * Dropping the model from failedDownloads first, each time a failed attempt added it, means
     * onPostExecute can report success for this attempt.
     */
    public void retryDownload(DownloadModel downloadModel) {
        if (failedDownloads.contains(downloadModel)) {
            failedDownloads.removeAll(Collections.singleton(downloadModel));
        }
        enqueueDownload(downloadModel);
    }

    /**
     * Makes a blocking network call, so it must run off the main thread; here it is called only
     * from the task's background half.
     */
    private String fetchUrlContent(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();

        // An error status throws, so an error page is never stored as the book.
        Response response = httpClient.newCall(request).execute();
        String content = response.body().string();
        response.body().close();
        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);

        return content;
    }

    /**
     * The model is put in refreshedBooks once before it is queued, so onPostExecute reports
     * REFRESHED rather than DOWNLOADED for this run.
     */
    public void refreshDownload(DownloadModel downloadModel) {
        if (refreshedBooks.contains(downloadModel)) {
            refreshedBooks.remove(downloadModel);
        }
        refreshedBooks.add(downloadModel);
        enqueueDownload(downloadModel);
    }


    /**
     * Writes the JSON to R/<masterBookId>/<bookId>, with the language id as the file name, then
     * parses that same string. A write failure returns null. getBytes uses the platform charset,
     * which is UTF-8 on Android and matches the UTF-8 decoding in readBookFile.
     */
    private Book saveBookJson(String masterBookId, long bookId, String bookJsonString) throws Exception {
        File bookFile = new File(getBookDirectory(masterBookId, false), String.valueOf(bookId));

        if (bookFile.exists()) {
            bookFile.delete();
        }

        try (FileOutputStream outputStream = new FileOutputStream(bookFile)) {
            outputStream.write(bookJsonString.getBytes());
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Malformed JSON makes Gson throw here; the caller's catch block then marks the download
        // as failed.
        return GsonSingleton.getGson().fromJson(bookJsonString, Book.class);

    }

    /**
     * The background half reads currentDownload from another thread. onPostExecute is the only
     * place it changes during a run, so for the whole run it stays this task's model.
     */
    private class DownloadBookJsonFile extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return downloadBookAndPages();
        }

        /**
         * Languages are handled in order, and a cover or JSON failure returns at once, so later
         * languages are not fetched. The return value is always null: the outcome travels only
         * through failedDownloads.
         */
        private Void downloadBookAndPages() {
            try {
                String masterBookId = currentDownload.getMasterBookId();
                for (Book.Language language : currentDownload.getAvailableLanguage()) {
                    // Each language of the master book has its own JSON, fetched from a URL built
                    // from both ids.
                    String bookUrl = RestAPI.getInstance().getBookUrl(masterBookId, String.valueOf(language.getId()));
                    String bookJson = fetchUrlContent(bookUrl);
                    // book can be null here, and the analytics below dereference it before the
                    // null check at the later if, so a null book ends up in the catch block as a
                    // failure; off the Firebase block it is not tracked at all.
                    Book book = saveBookJson(masterBookId, language.getId(), bookJson);
                    // Firebase and app-events logging run only when SimInformationUtils' network
                    // check is false, the same check that makes GeoIPLocation answer with no
                    // location.
                    if (!SimInformationUtils.isOnTimorTelecomNetwork()) {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, book.getMasterBookId());
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, book.getName());
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Book Download");
                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                        analytics.logEvent("book_download_v2", params);

                        LetsReadApplication.getInstance().getAppEventsLogger().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                        LetsReadApplication.getInstance().getAppEventsLogger().logEvent("book_download_v2", params);
                    }
                    // requestLocation may call back at once on this thread with the cached
                    // location, or later from GeoIPLocation's thread pool, so the tracking below
                    // can run after this task has finished.
                    if (book != null) GeoIPLocation.getInstance().requestLocation(new GeoIPLocation.Callback() {
                        @Override
                        public void onLocationReceived(IpGeoLocationResponse location) {
                            Properties properties = new Properties();
                            properties.putValue("event_action", "book_download");
                            properties.putValue("time", System.currentTimeMillis());
                            properties.putValue("book_id", book.getId());
                            properties.putValue("book_title", book.getName());
                            properties.putValue("book_language", book.getLanguage() == null ? "" : book.getLanguage().getName());
                            properties.putValue("master_book_id", book.getMasterBookId());
                            properties.putValue("master_book_title", book.getMasterBookMetaData().getTitle());
                            properties.putValue("platform", "android");

                            if (location != null) {
                                properties.put("isp_country", location.getCountryName());
                                properties.put("isp_city", location.getCity());
                            }

                            Analytics.with(LetsReadApplication.getInstance())
                                    .track(FirebaseAnalytics.Event.SELECT_CONTENT, properties);

                            Analytics.with(LetsReadApplication.getInstance())
                                    .track("book_download_v2", properties);
                        }

                        // Left empty because fetchFromServer always calls onLocationReceived with
                        // the cached value before onError, so tracking still happens on error.
                        @Override
                        public void onError(String message) {

                        }
                    });
                    // A book that parses but has no pages list is counted as a failure, just like
                    // a null book.
                    if (book != null && book.getPages() != null) {
                        Log.d("BookDownloader", "fetching book or pages success of " + book.getName() + " " + (book.getLanguage() == null ? "" : book.getLanguage().getName()));

                        // The cover is stored in the res folder under the last segment of its URL.
                        // A file that already exists is reused, so a retry skips covers that were
                        // saved earlier.
                        String coverImageName = getFileNameFromUrl(book.getCoverImageUrl());
                        File coverImageDirectory = getBookDirectory(masterBookId, true);
                        File coverImageFile = new File(coverImageDirectory, coverImageName);

                        if (!coverImageFile.exists() && isWithinDirectory(coverImageDirectory, coverImageFile)) {
                            String imageUrl = HelperUtils.getCoverImageUrl(book);
                            // Picasso's get() blocks and throws IOException on failure, which the
                            // outer catch turns into a failure. NO_STORE keeps these images out of
                            // Picasso's memory and disk caches, since they are written to files
                            // instead.
                            Bitmap image = Picasso.get()
                                    .load(imageUrl)
                                    .memoryPolicy(MemoryPolicy.NO_STORE)
                                    .networkPolicy(NetworkPolicy.NO_STORE)
                                    .get();
                            if (image != null) {
                                Log.d("BookDownloader", "Image saved: " + coverImageFile.getName());
                                saveBitmap(coverImageFile, image);
                            } else {
                                Log.d("BookDownloader", "Image fetching error: " + coverImageFile.getName());
                                failedDownloads.add(currentDownload);
                                // Returning here skips the page images and every later language.
                                return null;
                            }
                        }

                        // A page failure inside downloadPages stops the remaining pages, but the
                        // language loop here still goes on to the next language.
                        downloadPages(masterBookId, book);

                    } else {
                        Log.e("BookDownloader", "fetching book or pages error");
                        failedDownloads.add(currentDownload);
                        return null;
                    }
                }
            } catch (Exception e) {
                failedDownloads.add(currentDownload);
                Log.e("BookDownloader", e.toString() + "fetching book or pages error");
            }

            return null;
        }

        /**
         * Pages with no image name, a path outside the res folder, a deleted flag, an empty URL or
         * an already saved file are skipped. The first page that fails, through a null bitmap, an
         * IOException or a NullPointerException, marks the download failed and stops the remaining
         * pages.
         */
        private void downloadPages(String masterBookId, Book book) {
            for (Book.Pages page : book.getPages()) {
                try {
                    if (page.getImageName() == null)
                        continue;
                    File imageDirectory = getBookDirectory(masterBookId, true);
                    File imageFile = new File(imageDirectory, page.getImageName());
                    if (!isWithinDirectory(imageDirectory, imageFile)) {
                        Log.e("BookDownloader", "Skipped page image: " + page.getImageName());
                        continue;
                    }
                    if (!page.isDeleted() && !TextUtils.isEmpty(page.getImageUrl()) && !imageFile.exists()) {
                        String imageUrl = HelperUtils.getPageImageUrl(page);
                        // A null URL from HelperUtils skips the page without marking the download
                        // failed.
                        if (imageUrl == null) {
                            continue;
                        }
                        Bitmap image = Picasso.get()
                                .load(imageUrl)
                                .memoryPolicy(MemoryPolicy.NO_STORE)
                                .networkPolicy(NetworkPolicy.NO_STORE)
                                .get();
                        if (image != null) {
                            Log.d("BookDownloader", "Image saved: " + imageFile.getName());
                            saveBitmap(imageFile, image);
                        } else {
                            Log.d("BookDownloader", "Image fetching error: " + imageFile.getName());
                            failedDownloads.add(currentDownload);
                            break;
                        }
                    }
                } catch (IOException e) {
                    Log.e("BookDownloader", e.toString());
                    Log.e("MasterBook", book.getMasterBookId());
                    Log.e("BookDownloader", "Skipped fetching");
                    failedDownloads.add(currentDownload);
                    break;
                } catch (NullPointerException e) {
                    Log.e("BookDownloader", e.toString());
                    failedDownloads.add(currentDownload);
                    break;
                }
            }
        }

        /**
         * A failed save marks the download as failed.
         */
        private void saveBitmap(File file, Bitmap bitmap) {
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                // WEBP at quality 100, so the file keeps the name from the server even though its
                // bytes are WEBP. A failure here does not stop the caller's loop.
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fOut);
                fOut.flush();
            } catch (Exception e) {
                Log.e("BookDownloader", e.toString());
                Log.e("BookDownloader", "Image saving error: " + file.getName());
                failedDownloads.add(currentDownload);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            DownloadStatus downloadStatus = DownloadStatus.FAILED;
            if (pendingDownloads.contains(currentDownload)) {
                pendingDownloads.remove(currentDownload);
                application.getDownloadingBookIds().remove(currentDownload.getMasterBookId());

                // A failure takes precedence, so a refresh that failed is reported as FAILED and
                // its id goes into the application's failed set.
                if (failedDownloads.contains(currentDownload)) {
                    downloadStatus = DownloadStatus.FAILED;
                    application.getFailedBookIds().add(currentDownload.getMasterBookId());
                } else {
                    downloadStatus = DownloadStatus.DOWNLOADED;

                    if (refreshedBooks.contains(currentDownload)) {
                        downloadStatus = DownloadStatus.REFRESHED;
                        application.getRefreshableBookIds().remove(currentDownload.getMasterBookId());
                    }

                    // A success clears any earlier failure mark for this book.
                    if (application.getFailedBookIds().contains(currentDownload.getMasterBookId())) {
                        application.getFailedBookIds().remove(currentDownload.getMasterBookId());
                    }

                    application.getDownloadedBookIds().add(currentDownload.getMasterBookId());
                    // Hawk persists the downloaded id set under this key, so it outlives the
                    // process; DeleteBook writes the same key.
                    Hawk.put("DownloadedBookId", application.getDownloadedBookIds());
                }
                // Send download completed/failed status
                EventBus.postMain(new DownloadEvent(downloadStatus, currentDownload));

            }
            if (downloadStatus == DownloadStatus.FAILED) {
                // With no network the no_internet text replaces download_failed.
                String combinedErrorMessage = localisation.getFields().download_failed;
                if (!application.isNetworkAvailable()) {
                    combinedErrorMessage = localisation.getFields().no_internet;
                }
                EventBus.postMain(new ErrorEvent(combinedErrorMessage));
            }

            // The finished model was removed above, so the head of the list is the next model in
            // enqueue order.
            if (!pendingDownloads.isEmpty()) {
                currentDownload = pendingDownloads.get(0);
                new DownloadBookJsonFile().execute();
            } else {
                currentDownload = null;
                // The completion toast appears only after the queue drains, and only if the last
                // run succeeded while a network was available.
                if (application.isNetworkAvailable() && downloadStatus != DownloadStatus.FAILED) {
                    Toast.makeText(appContext, localisation.getFields().download_completed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Deletes R/<masterBookId> in the background and, on success, drops the id from the
     * application's downloaded set and from Hawk.
     */
    private class DeleteBook extends AsyncTask<DownloadModel, Void, DownloadModel> {
        @Override
        protected DownloadModel doInBackground(DownloadModel... params) {
            File directory = getStorageDirectory();
            if (directory == null) return null;
            File file = new File(directory.getPath() + "/" + params[0].getMasterBookId());
            // A null result, because there is no storage or the folder could not be removed, means
            // onPostExecute reports nothing.
            return deleteRecursively(file) ? params[0] : null;
        }

        /**
         * The results of deleting the children are ignored; the return value comes only from
         * deleting dir itself, which fails if anything is left inside it. A folder that doesn't
         * exist gives false.
         */
        private boolean deleteRecursively(File dir) {
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files == null) return true;
                for (File file : files) {
                    if (file.isDirectory())
                        deleteRecursively(file);
                    else
                        file.delete();
                }
            }
            return dir.delete();
        }

        @Override
        protected void onPostExecute(DownloadModel result) {
            super.onPostExecute(result);
            if (result != null) {
                application.getDownloadedBookIds().remove(result.getMasterBookId());
                Hawk.put("DownloadedBookId", application.getDownloadedBookIds());
                EventBus.postMain(new DownloadEvent(DownloadStatus.DELETED, result));
            }
        }
    }

    /**
     * If no file exists for the requested language, the first stored file that parses as a master
     * book is returned; with no folder to list there is none, and null is returned.
     */
    public Book loadBook(String bookId, long downloadedLanguageId) {
        // getBookDirectory creates the book folder if it is missing. For example, loadBook("12",
        // 3) reads R/12/3.
        final File bookFile = new File(getBookDirectory(bookId, false), String.valueOf(downloadedLanguageId));
        if (!bookFile.exists()) {
            File bookDirectory = getBookDirectory(bookId, false);
            File[] bookFiles = bookDirectory == null ? null : bookDirectory.listFiles();
            for (int i = 0; bookFiles != null && i < bookFiles.length; i++) {
                if (bookFiles[i].isFile()) {
                    Book book = readBookFile(new File(bookDirectory, bookFiles[i].getName()));
                    if (book != null && book.isMasterBook()) {
                        return book;
                    }
                }
            }
        }
        // When the fallback search finds nothing, this reads a file that doesn't exist and so
        // returns null.
        return readBookFile(bookFile);
    }

    /**
     * Reads the whole file into a buffer sized by its length and decodes it as UTF-8. Only I/O
     * errors are caught, so a Gson parse error on malformed JSON reaches the caller.
     */
    private Book readBookFile(File bookFile) {
        if (bookFile.exists()) {
            String bookJSonStringFromFile;
            try (FileInputStream inputStream = new FileInputStream(bookFile)) {
                byte[] buffer = new byte[(int) bookFile.length()];
                inputStream.read(buffer);
                bookJSonStringFromFile = new String(buffer, "UTF-8");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return GsonSingleton.getGson().fromJson(bookJSonStringFromFile, Book.class);
        }

        return null;
    }

}
