/*
 * Exercises the book downloader through the screens and directly, checking the files under each
 * book's folder, the app's sets of downloaded, downloading, failed and refreshable ids, and the
 * DownloadEvents on the main bus. grantStorage runs before each test, granting storage permission
 * and subscribing a listener that records each event as its status and master book id, the strings
 * asserts compare against, such as DOWNLOADED 5005. Failures come from pointing the
 * letsread.server property at CLOSED, at the gone/ path, or at a second server built by serverWith
 * with only some images; each such test points the property back at the main test server
 * afterwards.
 */
package org.daldarel.letsread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;
import com.squareup.otto.Subscribe;

import org.daldarel.letsread.activity.BookActivity;
import org.daldarel.letsread.activity.MainActivity;
import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.DownloadModel;
import org.daldarel.letsread.entities.model.IpGeoLocationResponse;
import org.daldarel.letsread.event.DownloadEvent;
import org.daldarel.letsread.fragment.OfflineBooksFragment;
import org.daldarel.letsread.utils.BookDownloader;
import org.daldarel.letsread.utils.GeoIPLocation;
import org.daldarel.letsread.utils.GsonSingleton;
import org.daldarel.letsread.utils.LocalisationUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import stub.BookServer;

/** Jobs 6 (download) and 7 (refresh and remove), then the rules of findUpdatedBooks and the download queue. */
public class DownloadTest extends TestSupport {

    private static final long EN = 4846240843956224L, ID = 5066549580791808L, UR = 5629499534213120L;
    /**
     * Filled in delivery order, so tests can assert both which events came and their order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventBus.registerMain(new Object() {
            @Subscribe
            public void on(DownloadEvent e) {
                events.add(e.getDownloadStatus() + " " + e.getDownloadModel().getMasterBookId());
            }
        });
    }

    /**
     * A downloaded book lives in a folder named by its master book id, with one file per language
     * id and its images under res/, as the asserts below check.
     */
    private File bookDir(String id) {
        return new File(app.getBookDownloader().getStorageDirectory(), id);
    }

    private static boolean visible(Activity activity, int itemId) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        return menu.findItem(itemId).isVisible();
    }

    /**
     * Presses the positive button of the most recently shown dialog, the confirmation that
     * downloads and removals ask for.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The book's details as its card on the home screen opens them, the home screen then paused. */
    private BookActivity openFromCard(ActivityController<MainActivity> main) {
        BookTest.allBooks(main.get()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.holder).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Paused here so the tests can resume it later and check its cards and offline tab after
        // the book screen's changes.
        main.pause();
        BookActivity book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        waitFor(() -> book.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
        return book;
    }

    /**
     * Builds the model from the book with that id in stubs/data/books.json, with its name and
     * available languages; an unknown id fails the test with the id as its message.
     */
    static DownloadModel model(String masterBookId) throws Exception {
        for (Book book : GsonSingleton.getGson().fromJson(new FileReader("stubs/data/books.json"), Book[].class))
            if (book.getMasterBookId().equals(masterBookId))
                return new DownloadModel(masterBookId, book.getName(), book.getAvailableLanguages());
        throw new AssertionError(masterBookId);
    }

    private static String books() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/data/books.json")), "UTF-8");
    }

    /** A second book server stand-in with these books and only these images; the app pointed at it. */
    private static BookServer serverWith(String books, String... images) throws Exception {
        // The folder mirrors the stubs/data layout, with images linked rather than copied; any
        // image not named is absent from it.
        Path data = Files.createTempDirectory("stubdata");
        Files.write(data.resolve("books.json"), books.getBytes("UTF-8"));
        Files.createDirectory(data.resolve("images"));
        for (String image : images)
            Files.createSymbolicLink(data.resolve("images").resolve(image), Paths.get("stubs/data/images", image).toAbsolutePath());
        // The data property is set only while this server starts and is cleared at once, while
        // letsread.server stays on the new server until the caller resets it and stops the server.
        System.setProperty("letsread.stubdata", data.toString());
        BookServer server = BookServer.start();
        System.clearProperty("letsread.stubdata");
        System.setProperty("letsread.server", server.url());
        return server;
    }

    private void downloadAndWait(DownloadModel model) {
        app.getBookDownloader().enqueueDownload(model);
        waitFor(() -> app.getDownloadedBookIds().contains(model.getMasterBookId()));
    }

    @Test
    public void confirmedDownloadStoresTheBookAndAFailedOneIsRetried() {
        returningUser(EN);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BookActivity book = openFromCard(main);
        assertTrue(visible(book, R.id.action_download));

        // With letsread.server set to CLOSED the confirmed download fails, which must show the
        // error action and the localised download_failed snackbar.
        System.setProperty("letsread.server", CLOSED);
        shadowOf(book).clickMenuItem(R.id.action_download);
        confirm();
        waitFor(() -> visible(book, R.id.action_error));
        TextView message = book.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(LocalisationUtils.getCurrentLocalisation().getFields().download_failed, message.getText().toString());

        System.setProperty("letsread.server", TestLetsReadApplication.server.url());
        // The error action retries the download, which succeeds now that the property points back
        // at the running test server.
        shadowOf(book).clickMenuItem(R.id.action_error);
        waitFor(() -> visible(book, R.id.action_downloaded));
        assertFalse(visible(book, R.id.action_error));
        // Files for all three language ids are expected even though returningUser was given only
        // EN.
        for (long language : new long[]{EN, ID, UR})
            assertTrue(new File(bookDir("5001"), String.valueOf(language)).isFile());
        for (String image : new String[]{"cover1.png", "page1-1.png", "page1-2.png"})
            assertTrue(new File(bookDir("5001"), "res/" + image).isFile());

        main.resume();
        RecyclerView.ViewHolder card = BookTest.allBooks(main.get()).findViewHolderForAdapterPosition(0);
        waitFor(() -> card.itemView.findViewById(R.id.btnDownloaded).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card.itemView.findViewById(R.id.btnDownload).getVisibility());
    }

    @Test
    public void updatedBookIsRefreshedThenRemovedFromTheOfflineTab() throws Exception {
        returningUser(EN, ID);
        downloadAndWait(model("5001"));
        // The server now offers the book in a chosen language that is not on disk.
        assertTrue(new File(bookDir("5001"), String.valueOf(ID)).delete());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View card = BookTest.allBooks(main.get()).findViewHolderForAdapterPosition(0).itemView;
        // With a chosen language missing from disk the card shows its refresh button, while the
        // offline tab still lists the book.
        assertEquals(View.VISIBLE, card.findViewById(R.id.btnRefresh).getVisibility());
        RecyclerView offline = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            if (f instanceof OfflineBooksFragment) offline = f.getView().findViewById(R.id.recycler_view);
        assertEquals(1, offline.getAdapter().getItemCount());

        BookActivity book = openFromCard(main);
        assertTrue(visible(book, R.id.action_refresh));
        shadowOf(book).clickMenuItem(R.id.action_refresh);
        waitFor(() -> visible(book, R.id.action_downloaded));
        assertFalse(visible(book, R.id.action_refresh));
        assertTrue(events.contains("REFRESHED 5001"));
        // The refresh puts the deleted ID file back and is reported as REFRESHED rather than
        // DOWNLOADED.
        assertTrue(new File(bookDir("5001"), String.valueOf(ID)).isFile());

        // The downloaded action leads to the remove action; removal asks for confirmation and
        // deletes the whole book folder.
        shadowOf(book).clickMenuItem(R.id.action_downloaded);
        assertTrue(visible(book, R.id.action_remove));
        shadowOf(book).clickMenuItem(R.id.action_remove);
        confirm();
        waitFor(() -> visible(book, R.id.action_download));
        assertFalse(bookDir("5001").exists());

        main.resume();
        // The offline adapter was found before the book was opened; after resume it must hold no
        // books.
        assertEquals(0, offline.getAdapter().getItemCount());
    }

    @Test
    public void updatedBooksAreDownloadedOnesWithASelectedLanguageNotOnDisk() throws Exception {
        // A downloaded book is set up by hand, with only its EN file on disk and no call to the
        // downloader.
        assertTrue(bookDir("5001").mkdirs());
        assertTrue(new File(bookDir("5001"), String.valueOf(EN)).createNewFile());
        app.getDownloadedBookIds().add("5001");
        List<Book> books = Arrays.asList(GsonSingleton.getGson().fromJson(new FileReader("stubs/data/books.json"), Book[].class));

        assertEquals(Collections.emptySet(), app.findUpdatedBooks(books, new HashSet<>(Arrays.asList(EN))));
        // Adding ID, which the stub data offers for book 5001, makes the book updated because no
        // file named by ID is in its folder; the result is also kept as the refreshable set.
        assertEquals(Collections.singleton("5001"), app.findUpdatedBooks(books, new HashSet<>(Arrays.asList(EN, ID))));
        assertEquals(Collections.singleton("5001"), app.getRefreshableBookIds());
        assertEquals(Collections.emptySet(), app.findUpdatedBooks(books, null));
    }

    @Test
    public void queueRunsOneBookAtATimeAndReportsARefreshAsRefreshed() throws Exception {
        int from = requestCount();
        BookDownloader downloader = app.getBookDownloader();
        downloader.enqueueDownload(model("5005"));
        downloader.refreshDownload(model("5002"));
        assertEquals(new HashSet<>(Arrays.asList("5005", "5002")), app.getDownloadingBookIds());

        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("DOWNLOADED 5005", "REFRESHED 5002"), events);
        List<String> requests = requestsSince(from, "");
        // lastOfFirst is the index of the last request for book 5005 or its images, firstOfSecond
        // that of the first for 5002; requests for 5005, cover5, page5-1 and 5002 give 2 and 3 and
        // pass, while any 5002 request made before the last 5005 one fails.
        int lastOfFirst = 0, firstOfSecond = requests.size();
        for (int i = 0; i < requests.size(); i++) {
            String r = requests.get(i);
            if (r.contains("5005") || r.contains("cover5") || r.contains("page5")) lastOfFirst = i;
            if (r.contains("5002") || r.contains("cover2") || r.contains("page2")) firstOfSecond = Math.min(firstOfSecond, i);
        }
        assertTrue(requests.toString(), lastOfFirst < firstOfSecond);
        assertTrue(app.getDownloadingBookIds().isEmpty());
    }

    @Test
    public void retryOfAFailedDownloadClearsTheFailure() throws Exception {
        // Without its page images the book fails once in each of its two languages.
        DownloadModel garden = model("5002");
        BookServer server = serverWith(books(), "cover2.png");
        app.getBookDownloader().enqueueDownload(garden);
        waitFor(() -> app.getFailedBookIds().contains("5002"));
        server.stop();

        System.setProperty("letsread.server", TestLetsReadApplication.server.url());
        // Retrying the failed model must end in DOWNLOADED and remove the id from the failed set.
        app.getBookDownloader().retryDownload(garden);
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("FAILED 5002", "DOWNLOADED 5002"), events);
        assertFalse(app.getFailedBookIds().contains("5002"));
    }

    @Test
    public void refreshAnsweredWithAnErrorKeepsTheStoredBook() throws Exception {
        downloadAndWait(model("5005"));
        File stored = new File(bookDir("5005"), String.valueOf(EN));
        byte[] before = Files.readAllBytes(stored.toPath());

        // Under the gone/ prefix the refresh meets error answers; the stored EN file must come out
        // byte for byte the same.
        System.setProperty("letsread.server", TestLetsReadApplication.server.url() + "gone/");
        app.getBookDownloader().refreshDownload(model("5005"));
        waitFor(() -> events.size() == 2);
        assertEquals("FAILED 5005", events.get(1));
        assertArrayEquals(before, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void geoLookupAnsweredWithAnErrorReportsTheError() {
        // The lookup made at application start must have finished first, so its result cannot be
        // taken for this one's; its timestamp is then deleted so the request below starts with no
        // stored fetch time.
        waitFor(() -> Hawk.contains("GEOIP_LAST_FETCH_TIMESTAMP")); // the start's own lookup
        Hawk.delete("GEOIP_LAST_FETCH_TIMESTAMP");
        System.setProperty("letsread.server", TestLetsReadApplication.server.url() + "gone/");
        // A one-element array, since the anonymous callback can only write through a final local.
        String[] error = new String[1];
        GeoIPLocation.getInstance().requestLocation(new GeoIPLocation.Callback() {
            @Override
            public void onLocationReceived(IpGeoLocationResponse location) {
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }
        });
        waitFor(() -> error[0] != null);
    }

    @Test
    public void pageImageNamedOutsideTheBookFolderIsSkipped() throws Exception {
        // The first page image of book 5005 is renamed to ../x.png, which under the book's res
        // folder resolves to x.png in the book folder itself.
        BookServer server = serverWith(books().replace("\"imageName\": \"page5-1.png\"", "\"imageName\": \"../x.png\""),
                "cover5.png", "page5-1.png", "page5-2.png");
        try {
            downloadAndWait(model("5005"));
        } finally {
            // Stops the extra server and restores the property whether or not the download
            // finished.
            server.stop();
            System.setProperty("letsread.server", TestLetsReadApplication.server.url());
        }
        // The download still counts as a success, with one DOWNLOADED event, the other page image
        // stored and nothing written at x.png.
        assertEquals(Collections.singletonList("DOWNLOADED 5005"), events);
        assertTrue(new File(bookDir("5005"), "res/page5-2.png").isFile());
        assertFalse(new File(bookDir("5005"), "x.png").exists());
    }
}
