/*
 * Checks the collaborator screen and its adapter: one test starts CollaboratorActivity with a
 * collaborator parsed from JSON and follows its book list through two pages while a download event
 * arrives in between, the other binds the adapter's header row with no book list at all. Both read
 * rows by binding fresh view holders, and both expect the parsed collaborator's name in the
 * header's tvName.
 */
package org.daldarel.letsread;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.daldarel.letsread.activity.CollaboratorActivity;
import org.daldarel.letsread.adapter.AllBooksAdapter;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.event.DownloadEvent;
import org.daldarel.letsread.utils.GsonSingleton;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class CollaboratorTest extends TestSupport {

    /**
     * Parsed with the app's own Gson so the object is built the same way server answers are; its
     * id 9001 is the one the request paths below carry.
     */
    private static final Book.Collaborator ana = GsonSingleton.getGson().fromJson(
            "{\"id\":9001,\"name\":\"Ana Silva\",\"localizedName\":\"\",\"roles\":[\"AUTHOR\"]}", Book.Collaborator.class);

    /** Job 10: the header names the collaborator, and both pages of their books are listed. */
    @Test
    public void showsHeaderAndPagesOfCollaboratorBooks() throws Exception {
        chooseLanguages(4846240843956224L);
        // Marker taken before the activity starts, so the request lists checked below begin with
        // this screen's own requests.
        int from = requestCount();
        Intent intent = new Intent(app, CollaboratorActivity.class).putExtra("collaborator", ana).putExtra("languageId", "4846240843956224");
        CollaboratorActivity activity = Robolectric.buildActivity(CollaboratorActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        waitFor(() -> shown(list).size() == 2);
        // Scrolling to the last adapter position asks for the next page, the one requested with
        // cursor 2.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // A download ends while the next page is still on its way.
        waitFor(() -> requestsSince(from, "/api/collaborators/9001/books?cursor=2").size() == 1);
        // A FAILED event for book 5005 reaches the activity directly while that page is pending;
        // afterwards the four titles must appear once each, in page order, after exactly two page
        // requests.
        activity.onDownloadEvent(new DownloadEvent(DownloadEvent.DownloadStatus.FAILED, DownloadTest.model("5005")));
        waitFor(() -> shown(list).size() == 4);
        assertEquals(Arrays.asList("The Red Kite", "Grandma's Garden", "The Cat and the Fish", "Counting Goats"), shown(list));
        assertEquals("Ana Silva", ((TextView) list.findViewById(R.id.tvName)).getText().toString());
        assertEquals(Arrays.asList("/api/collaborators/9001/books?cursor=", "/api/collaborators/9001/books?cursor=2"),
                requestsSince(from, "/api/collaborators/9001/books?"));
    }

    /** Before any book list, the one row is the collaborator's header. */
    @Test
    public void headerIsTheOnlyRowWithNoBookList() {
        AllBooksAdapter adapter = new AllBooksAdapter(app, "4846240843956224", null, new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>());
        adapter.setCollaborator(true, ana);
        // The parent carries the app theme so the header layout, inflated into it, can resolve its
        // themed attributes.
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme));
        RecyclerView.ViewHolder header = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(header, 0);
        assertEquals(1, adapter.getItemCount());
        assertEquals("Ana Silva", ((TextView) header.itemView.findViewById(R.id.tvName)).getText().toString());
    }

    /**
     * Binds a new holder for each row of view type 0 instead of reading laid-out children, so rows
     * off screen are read too and the header row is skipped.
     */
    private static List<String> shown(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) != 0) continue;
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }
}
