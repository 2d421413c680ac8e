/*
 * Covers the home screen's three tabs, featured, all and offline, reached through the ViewPager's
 * adapter. The static helpers find a tab's list, scroll it to load later pages, read its titles
 * from bound rows, post a FAILED download event on the main bus and build the languageId query the
 * book requests carry. Tests compare titles with the stub books and the recorded request paths
 * with the expected cursors and languages: how paging stops, how the languages dialog reloads both
 * lists, and that a download event neither adds nor repeats rows.
 */
package org.daldarel.letsread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.orhanobut.hawk.Hawk;

import org.daldarel.letsread.activity.MainActivity;
import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.DownloadModel;
import org.daldarel.letsread.event.DownloadEvent;
import org.daldarel.letsread.utils.HelperUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class HomeTest extends TestSupport {

    static final long EN = 4846240843956224L, ID = 5066549580791808L, UR = 5629499534213120L;

    /** The list of the home tab at this index (0 featured, 1 all, 2 offline). */
    static RecyclerView tab(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // getItem supplies the fragment at the index and its view is searched for the list, so
        // that fragment's view must already exist.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.recycler_view);
    }

    /** Scrolls to the list's end until it holds this many books, which loads the pages after the first. */
    static void scrollToEnd(RecyclerView list, int books) {
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Needs a book row, view type 0, at position books - 1 and not just enough rows, since
            // a footer row follows the books; for five books that means at least five rows and a
            // book at index 4.
            return list.getAdapter().getItemCount() >= books && list.getAdapter().getItemViewType(books - 1) == 0;
        });
    }

    /** The titles the list shows, read from its rows one by one. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) != 0) continue;
            // Copied to an effectively final local for the lambda.
            int position = i;
            // Each book is scrolled into view and its laid-out holder awaited, so the title comes
            // from a real bound row.
            list.scrollToPosition(position);
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            titles.add(((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    static void postDownloadEvent() {
        // A FAILED event for book 5001 with no language list; the tests use it to check that the
        // lists keep their rows.
        EventBus.postMain(new DownloadEvent(DownloadEvent.DownloadStatus.FAILED, new DownloadModel("5001", "The Red Kite", null)));
    }

    static String query(long... languages) {
        // Joins one languageId pair per id in the given order; ids 1 and 2 give
        // languageId=1&languageId=2.
        return Arrays.stream(languages).mapToObj(id -> "languageId=" + id).collect(Collectors.joining("&"));
    }

    @Test
    public void tabsShowTheServersBooksPageByPageAndTheBooksOnDisk() {
        returningUser(EN, ID);
        Book.Language english = HelperUtils.loadLanguageList(app).getList().get(0);
        // Downloaded before the home screen starts, so the offline tab has the book from its first
        // load.
        app.getBookDownloader().enqueueDownload(new DownloadModel("5001", "The Red Kite", Collections.singletonList(english)));
        waitFor(() -> app.getDownloadedBookIds().contains("5001"));
        int mark = requestCount();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView featured = tab(main, 0), all = tab(main, 1);
        scrollToEnd(featured, 3);
        scrollToEnd(all, 5);
        assertEquals(Arrays.asList("The Red Kite", "Grandma's Garden", "The Cat and the Fish"), titles(featured));
        assertEquals(Arrays.asList("The Red Kite", "Grandma's Garden", "The Cat and the Fish", "The Little Moon", "Counting Goats"), titles(all));
        String languages = query(EN, ID);
        // All books take three requests, with an empty cursor, then 2 and 4, and featured takes
        // two, each carrying the same language query.
        assertEquals(Arrays.asList("/api/books?cursor=&" + languages, "/api/books?cursor=2&" + languages,
                "/api/books?cursor=4&" + languages), requestsSince(mark, "/api/books?"));
        assertEquals(Arrays.asList("/api/books/featured?cursor=&" + languages, "/api/books/featured?cursor=2&" + languages),
                requestsSince(mark, "/api/books/featured?"));

        assertEquals(Collections.singletonList("The Red Kite"), titles(tab(main, 2)));
    }

    @Test
    public void pagingEndsOnAnEmptyCursor() {
        returningUser(UR); // two books in all, one featured: the first page is the last
        int mark = requestCount();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView all = tab(main, 1);
        // The counts include one footer row per list.
        waitFor(() -> all.getAdapter().getItemCount() == 3 && tab(main, 0).getAdapter().getItemCount() == 2);
        all.scrollToPosition(2); // the footer at the end is bound, hidden
        long later = System.currentTimeMillis() + 500;
        // Waits half a second of real time so that a further page request, had one been made,
        // would reach the server before the check.
        waitFor(() -> System.currentTimeMillis() > later); // time for a further request to reach the server
        assertEquals(Collections.singletonList("/api/books?cursor=&" + query(UR)), requestsSince(mark, "/api/books?"));
        assertEquals(1, requestsSince(mark, "/api/books/featured?").size());
    }

    @Test
    public void libraryLanguagesDialogStoresTheChoiceAndReloadsTheLists() {
        returningUser(UR);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> tab(main, 1).getAdapter().getItemCount() == 3);
        int mark = requestCount();

        shadowOf(main).clickMenuItem(R.id.action_language);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogBookLanguage");
        RecyclerView rows = dialog.getDialog().findViewById(R.id.recycler_view_dialog);
        waitFor(() -> rows.findViewHolderForAdapterPosition(2) != null);
        // Row positions follow the dialog's language order; tapping a row toggles it.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvText).performClick(); // English on
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvText).performClick(); // Urdu off
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new HashSet<>(Collections.singletonList(EN)), Hawk.get("SelectedLanguageSet"));
        waitFor(() -> titles(tab(main, 1)).contains("Grandma's Garden"));
        // The reload's first request on each list carries only the EN id and starts from the first
        // page.
        assertEquals("/api/books?cursor=&" + query(EN), requestsSince(mark, "/api/books?").get(0));
        assertEquals("/api/books/featured?cursor=&" + query(EN), requestsSince(mark, "/api/books/featured?").get(0));
    }

    @Test
    public void downloadEventBeforeTheFirstPagesLeavesBothListsEmpty() {
        returningUser(EN);
        // With the server closed the first pages never arrive, so both adapters hold no rows when
        // the event is posted.
        System.setProperty("letsread.server", CLOSED); // no page arrives
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        postDownloadEvent();
        assertEquals(0, tab(main, 0).getAdapter().getItemCount());
        assertEquals(0, tab(main, 1).getAdapter().getItemCount());
    }

    @Test
    public void downloadEventAfterAFailedNextPageNeitherRepeatsNorDropsBooks() {
        returningUser(EN, ID);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView all = tab(main, 1);
        waitFor(() -> all.getAdapter().getItemCount() == 5); // two pages of two books and the footer
        System.setProperty("letsread.server", CLOSED);
        all.scrollToPosition(4); // the footer asks for the third page, which fails
        waitFor(() -> all.findViewHolderForAdapterPosition(4) != null
                && all.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.lytLoadingData).getVisibility() == View.GONE);
        // Posted only after the footer's loading view is hidden, once the failed third page
        // request has ended.
        postDownloadEvent();
        assertEquals(5, all.getAdapter().getItemCount());

        System.setProperty("letsread.server", TestLetsReadApplication.server.url());
        // Position 4 is still the footer, so this scrolls again and, with the server back, loads
        // the third page; each book must then appear once.
        scrollToEnd(all, 5);
        assertEquals(Arrays.asList("The Red Kite", "Grandma's Garden", "The Cat and the Fish", "The Little Moon", "Counting Goats"), titles(all));
    }
}
