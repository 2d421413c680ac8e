package org.daldarel.letsread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;

import org.daldarel.letsread.activity.SearchResultsActivity;
import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.entities.rest.RestAPI;
import org.daldarel.letsread.event.SearchBooksEvent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SearchTest extends TestSupport {

    /**
     * This language id is passed as a string in the extras and as a long to returningUser.
     */
    static final String EN = "4846240843956224";

    /** Titles shown by the list rows of one result page. */
    static List<String> titles(Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        // Only rows attached as children are read, so rows outside the list's current children are
        // missed. Rows without tvTitle are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvTitle);
            // A list that is not visible yields no titles, so a page showing its empty state
            // counts as empty even if old rows remain.
            if (title != null && list.getVisibility() == View.VISIBLE) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** Job 9: query, language, level and tag filters reach both result pages and their requests. */
    @Test
    public void filtersShowMatchingBooksInAllAndFeaturedPages() {
        returningUser(Long.valueOf(EN));
        // Tags are fetched and awaited in Hawk first, so the screen starts with them cached.
        RestAPI.getInstance().fetchTags();
        waitFor(() -> Hawk.contains("TagsList"));
        // The mark is taken after the tag fetch, so only the search requests follow it.
        int from = requestCount();

        Intent intent = new Intent(app, SearchResultsActivity.class)
                .putExtra("searchText", "red")
                .putExtra("lId", EN)
                .putExtra("readingLevel", "1")
                .putExtra("tagsIdSet", new HashSet<>(Arrays.asList(301L, 304L)));
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();

        // The two pages load separately, so the wait needs each of them to show a row.
        waitFor(() -> !titles(pages.get(0)).isEmpty() && !titles(pages.get(1)).isEmpty());
        assertEquals(Arrays.asList("The Red Kite"), titles(pages.get(0)));
        assertEquals(Arrays.asList("The Red Kite"), titles(pages.get(1)));
        for (String path : new String[]{"/api/books/search", "/api/books/featured/search"}) {
            String request = requestsSince(from, path + "?").get(0);
            // The regex accepts tId=301 and tId=304 in either order. The cursor is empty for the
            // first page, and lId, q and level follow in that order.
            assertTrue(request, request.matches(".*cursor=&lId=" + EN + "&q=red&level=1&tId=30[14]&tId=30[14]"));
        }
    }

    /** A query from the system search box is searched, and a new one reaches the pages of a recreated screen. */
    @Test
    public void systemSearchQueryReachesThePagesAlsoAfterRecreation() {
        returningUser(Long.valueOf(EN));
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(app, SearchResultsActivity.class).putExtra(SearchManager.QUERY, "red");
        ActivityController<SearchResultsActivity> controller = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup();
        List<Fragment> pages = controller.get().getSupportFragmentManager().getFragments();
        waitFor(() -> titles(pages.get(0)).equals(Arrays.asList("The Red Kite")));

        // recreate builds a new activity and new fragments, so the fragments are fetched again
        // before the new intent is delivered.
        controller.recreate();
        List<Fragment> restored = controller.get().getSupportFragmentManager().getFragments();
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "goat"));
        waitFor(() -> titles(restored.get(0)).equals(Arrays.asList("Counting Goats")));
    }

    /** A result without a body, first or after books, leaves the all-books page empty. */
    @Test
    public void resultWithoutABodyEmptiesTheAllBooksPage() {
        returningUser(Long.valueOf(EN));
        Intent intent = new Intent(app, SearchResultsActivity.class).putExtra("searchText", "red").putExtra("lId", EN);
        // The property is set before setup, so the page's only result is the event posted next.
        System.setProperty("letsread.server", CLOSED); // no result arrives
        Fragment first = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get().getSupportFragmentManager().getFragments().get(0);
        // The assertion right after the post expects the page to have handled the event before
        // postAny returns.
        EventBus.postAny(new SearchBooksEvent(null));
        assertEquals(View.VISIBLE, first.getView().findViewById(R.id.emptyView).getVisibility());

        System.setProperty("letsread.server", TestLetsReadApplication.server.url());
        Fragment later = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get().getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> !titles(later).isEmpty());
        EventBus.postAny(new SearchBooksEvent(null));
        assertEquals(View.VISIBLE, later.getView().findViewById(R.id.emptyView).getVisibility());
    }
}
