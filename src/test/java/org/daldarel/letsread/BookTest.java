/*
 * Robolectric tests that drive the book screens against the test server held by
 * TestLetsReadApplication. The first test opens the first card of the all-books tab and checks the
 * details fields and tags. It then follows a tag and the author link and checks the server request
 * each new screen makes. The second test opens book 5005 directly on an hdpi screen to check its
 * licence text and tag sizing. Both start with returningUser from TestSupport and use waitFor to
 * poll until the asynchronous loading has shown its result.
 */
package org.daldarel.letsread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.daldarel.letsread.activity.BookActivity;
import org.daldarel.letsread.activity.CollaboratorActivity;
import org.daldarel.letsread.activity.MainActivity;
import org.daldarel.letsread.activity.SearchResultsActivity;
import org.daldarel.letsread.fragment.AllBooksFragment;
import org.daldarel.letsread.utils.LocalisationUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.wefika.flowlayout.FlowLayout;

public class BookTest extends TestSupport {

    /** The all-books tab of the home screen once it shows the server's first books. */
    static RecyclerView allBooks(MainActivity main) {
        // The tab is picked by its localised title, since more than one AllBooksFragment can be
        // attached at the same time.
        String title = LocalisationUtils.getCurrentLocalisation().getFields().all_books;
        // A one-element array so that the lambda can store the view it finds.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof AllBooksFragment && title.equals(f.getArguments().getString("title")))
                    list[0] = f.getView().findViewById(R.id.recycler_view);
            // Waits until the list exists and position 0 is bound, which means the first books
            // have arrived from the server.
            return list[0] != null && list[0].findViewHolderForAdapterPosition(0) != null;
        });
        return list[0];
    }

    private String nextRequest(Intent intent, Class<? extends android.app.Activity> type, String path) {
        Robolectric.buildActivity(type, intent).setup();
        // Polls the recorded request strings until one starts with the path. The string returned
        // includes its query, which callers inspect, for example for tId=303.
        waitFor(() -> TestLetsReadApplication.server.requests().stream().anyMatch(r -> r.startsWith(path)));
        // Relies on waitFor having returned only after a match was seen.
        return TestLetsReadApplication.server.requests().stream().filter(r -> r.startsWith(path)).findFirst().get();
    }

    @Test
    public void cardOpensBookDetailsWhoseTagAndCollaboratorOpenTheirScreens() {
        returningUser(4846240843956224L);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric records the started BookActivity intent instead of launching it, and the
        // next line reads that intent back.
        allBooks(main.get()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.holder).performClick();
        Intent bookIntent = shadowOf(app).getNextStartedActivity();
        main.pause();

        // The recorded intent is replayed by building the details activity by hand.
        BookActivity book = Robolectric.buildActivity(BookActivity.class, bookIntent).setup().get();
        waitFor(() -> book.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
        assertEquals("The Red Kite", text(book, R.id.tvTitle));
        // The label before ": " is localised text, so only the ending is checked.
        assertTrue(text(book, R.id.tvLevel).endsWith(": Level 1"));
        assertTrue(text(book, R.id.tvAuthor).contains(": Ana Silva"));
        assertTrue(text(book, R.id.tvLicence).endsWith(": CC BY 4.0"));
        // The notes must keep their line break.
        assertTrue(text(book, R.id.tvNotes).endsWith(": Stand-in book 5001.\nFor tests."));
        FlowLayout tags = book.findViewById(R.id.tagsLayout);
        assertEquals(2, tags.getChildCount());
        assertEquals("Nature", ((TextView) tags.getChildAt(0)).getText().toString());

        tags.getChildAt(0).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), search.getComponent().getClassName());
        // The search started from the tag must filter its request by tag id 303.
        assertTrue(nextRequest(search, SearchResultsActivity.class, "/api/books/search").contains("tId=303"));

        TextView authors = book.findViewById(R.id.tvAuthor);
        Spanned spanned = (Spanned) authors.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The book has a single author, so exactly one clickable span is expected.
        assertEquals(1, links.length);
        links[0].onClick(authors);
        Intent collaborator = shadowOf(app).getNextStartedActivity();
        assertEquals(CollaboratorActivity.class.getName(), collaborator.getComponent().getClassName());
        // The return value is not needed; waiting for the request to collaborator 9001's books is
        // itself the check.
        nextRequest(collaborator, CollaboratorActivity.class, "/api/collaborators/9001/books");
    }

    /** A share-alike book states its own licence; tag text is sized in pixels on a dense screen too. */
    @Test
    @Config(qualifiers = "hdpi")
    public void shareAlikeBookStatesItsLicenceAndSizesItsTags() {
        returningUser(4846240843956224L);
        // Opens the details screen directly, without going through the home screen.
        Intent intent = new Intent(app, BookActivity.class).putExtra("MasterBookId", "5005").putExtra("LanguageId", "4846240843956224");
        BookActivity book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        waitFor(() -> book.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
        String licence = text(book, R.id.tvTranslatedWorks);
        // The licence text is passed as the failure message so that a failing run shows it.
        assertTrue(licence, licence.contains("CC BY-SA 4.0") && !licence.contains("NC"));
        TextView tag = (TextView) ((FlowLayout) book.findViewById(R.id.tagsLayout)).getChildAt(0);
        // getTextSize is in pixels. If the pixel value had been applied as sp, it would read 1.5
        // times larger at hdpi and fail.
        assertEquals(book.getResources().getDimensionPixelSize(R.dimen.txt_size), tag.getTextSize(), 0.01f);
    }

    /**
     * Reads the text of the TextView with the given id on the details screen.
     */
    private static String text(BookActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
