/*
 * Walks BookActivity, BookReadActivity and FullImageViewActivity by hand under Robolectric. Each
 * click's started intent is taken from the app shadow and used to build the next screen, and the
 * screen before it is paused. The first test downloads a book, removes the network and reads it
 * offline, checking page text, tap-to-hide controls, the styling dialog, the full-screen image
 * from disk, the end-page credits and a language change. The others read online and from a Book
 * parsed out of the stub data. page finds a shown fragment by its text, and waitWithClock advances
 * the main looper clock while polling.
 */
package org.daldarel.letsread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import org.daldarel.letsread.activity.BookActivity;
import org.daldarel.letsread.activity.BookReadActivity;
import org.daldarel.letsread.activity.FullImageViewActivity;
import org.daldarel.letsread.activity.MainActivity;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.fragment.BookPageEndFragment;
import org.daldarel.letsread.fragment.BookPageFragment;
import org.daldarel.letsread.fragment.OfflineBooksFragment;
import org.daldarel.letsread.utils.GsonSingleton;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Job 8: reading a downloaded book offline. */
public class ReaderTest extends TestSupport {

    /** The views of the shown fragment of the given type whose main text starts so; null if none. */
    private static View page(BookReadActivity reader, Class<? extends Fragment> type, int textId, String start) {
        // Only fragments that have a view are checked. The view found by textId is cast to
        // TextView with no null check.
        for (Fragment f : reader.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null
                    && ((TextView) f.getView().findViewById(textId)).getText().toString().startsWith(start))
                return f.getView();
        return null;
    }

    /** waitFor that also moves the clock, which Picasso's batched image delivery waits on. */
    private static void waitWithClock(Callable<Boolean> condition) {
        // Each poll advances the main looper by 100 ms before testing the condition, so delayed
        // deliveries get to run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    @Test
    public void readerShowsStoredPagesAppliesStyleTogglesControlsAndChangesLanguage() throws Exception {
        // The download completes before the connection is removed, so the book is read from disk
        // afterwards.
        app.getBookDownloader().enqueueDownload(DownloadTest.model("5001"));
        waitFor(() -> app.getDownloadedBookIds().contains("5001"));
        // A null active network makes the device look offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        returningUser(4846240843956224L);

        // Offline tab -> book details -> read.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A one-element array lets the loop assign the list while the lambda below, which needs an
        // effectively final variable, reads it.
        RecyclerView[] offline = new RecyclerView[1];
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            if (f instanceof OfflineBooksFragment) offline[0] = f.getView().findViewById(R.id.recycler_view);
        waitFor(() -> offline[0].findViewHolderForAdapterPosition(0) != null);
        offline[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.holder).performClick();
        // The click only starts an intent. The test takes it from the app shadow, builds the next
        // activity itself and pauses the previous one, as the system would.
        Intent details = shadowOf(app).getNextStartedActivity();
        main.pause();
        ActivityController<BookActivity> bookController = Robolectric.buildActivity(BookActivity.class, details).setup();
        bookController.get().findViewById(R.id.fabRead).performClick();
        Intent read = shadowOf(app).getNextStartedActivity();
        bookController.pause();
        BookReadActivity reader = Robolectric.buildActivity(BookReadActivity.class, read).setup().get();
        ViewPager pager = reader.findViewById(R.id.viewpager);
        // The pager holds three pages, and the end page at index 2 is used below.
        assertEquals(3, pager.getAdapter().getCount());

        waitFor(() -> page(reader, BookPageFragment.class, R.id.text, "The kite is red.") != null);
        View first = page(reader, BookPageFragment.class, R.id.text, "The kite is red.");
        ImageView image = first.findViewById(R.id.image);
        // The page image loads asynchronously, so the clock is advanced while waiting for it.
        waitWithClock(() -> image.getDrawable() != null);

        // A tap on the page hides the controls, a second one shows them again.
        View controls = reader.findViewById(R.id.fullscreen_content_controls);
        first.findViewById(R.id.tapView).performClick();
        // The first tap hides both the controls and the action bar at once.
        assertEquals(View.GONE, controls.getVisibility());
        assertFalse(reader.getSupportActionBar().isShowing());
        // Posted work from the first tap runs before the second tap, and then 200 ms of clock time
        // pass before the controls are checked again.
        shadowOf(Looper.getMainLooper()).idle();
        first.findViewById(R.id.tapView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, controls.getVisibility());

        // Largest size, white on black, applied to the open page at once.
        shadowOf(reader).clickMenuItem(R.id.action_format);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog styling = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each choice is clicked in the dialog and applied by the positive button. The idles let
        // posted work run before the next step.
        styling.findViewById(R.id.size3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        styling.findViewById(R.id.style3).performClick();
        styling.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = first.findViewById(R.id.text);
        // The expected size is 32 sp converted to pixels with the reader's display metrics,
        // compared within 0.01 px.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, reader.getResources().getDisplayMetrics());
        assertEquals(size, text.getTextSize(), 0.01f);
        assertEquals(ContextCompat.getColor(reader, R.color.white), text.getCurrentTextColor());
        // The background is cast to ColorDrawable, so contentView must carry a plain colour
        // background.
        assertEquals(ContextCompat.getColor(reader, R.color.black),
                ((ColorDrawable) first.findViewById(R.id.contentView).getBackground()).getColor());

        // The page image opens full screen from the stored file.
        image.performClick();
        Intent full = shadowOf(app).getNextStartedActivity();
        // The extra holds the stored file's path: the storage directory, then the book id 5001,
        // then res/page1-1.png.
        assertEquals(new File(app.getBookDownloader().getStorageDirectory(), "5001/res/page1-1.png"),
                new File(full.getStringExtra("FilePath")));
        FullImageViewActivity fullImage = Robolectric.buildActivity(FullImageViewActivity.class, full).setup().get();
        // The spinner turning to GONE marks the image as loaded, and the clock is advanced
        // meanwhile.
        waitWithClock(() -> fullImage.findViewById(R.id.progress_spinner).getVisibility() == View.GONE);
        assertTrue(((ImageView) fullImage.findViewById(R.id.ivPhotoView)).getDrawable() != null);

        // The end page credits the book.
        pager.setCurrentItem(2);
        // The end page's attribution starts with the title and a comma. The credits must contain
        // both names and the licence.
        waitFor(() -> page(reader, BookPageEndFragment.class, R.id.attribution_page, "The Red Kite, ") != null);
        String attribution = ((TextView) page(reader, BookPageEndFragment.class, R.id.attribution_page, "")
                .findViewById(R.id.attribution_page)).getText().toString();
        assertTrue(attribution, attribution.contains("Ana Silva") && attribution.contains("Ben Tan") && attribution.contains("CC BY 4.0"));

        // Another language from the disk.
        shadowOf(reader).clickMenuItem(R.id.action_language);
        // The language dialog is shown only after the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView languages = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_dialog);
        waitFor(() -> languages.findViewHolderForAdapterPosition(1) != null);
        languages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvText).performClick();
        // The title switches at once, and the pager stays on the end page at index 2. Going back
        // to page 0 then shows its text in the new language.
        assertEquals("Layang-Layang Merah", ((TextView) reader.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        waitFor(() -> page(reader, BookPageFragment.class, R.id.text, "Layang-layang itu merah.") != null);
    }

    /** Reading online: another language is fetched and shown on the same page. */
    @Test
    public void onlineReaderKeepsThePageWhenTheLanguageChanges() {
        returningUser(4846240843956224L);
        // The details screen is opened directly with the book id and language id as extras, not
        // through a list.
        Intent details = new Intent(app, BookActivity.class).putExtra("MasterBookId", "5002").putExtra("LanguageId", "4846240843956224");
        BookActivity book = Robolectric.buildActivity(BookActivity.class, details).setup().get();
        waitFor(() -> book.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
        book.findViewById(R.id.fabRead).performClick();
        BookReadActivity reader = Robolectric.buildActivity(BookReadActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = reader.findViewById(R.id.viewpager);
        // The adapter appears only once the book is fetched, so the wait checks both that it
        // exists and that it has three pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);

        pager.setCurrentItem(1);
        // onLanguageChanged is called directly with the other id, bypassing the dialog.
        reader.onLanguageChanged(5066549580791808L);
        TextView title = reader.findViewById(R.id.toolbar_title);
        waitFor(() -> "Kebun Nenek".contentEquals(title.getText()));
        // The title shows the other language's version while the pager is still on page 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void endPageOfAShareAlikeBookStatesThatLicence() throws Exception {
        returningUser(4846240843956224L);
        // The stub file is read relative to the working directory, and the tenth book of the array
        // is used.
        Book goats = GsonSingleton.getGson().fromJson(new FileReader("stubs/data/books.json"), Book[].class)[9]; // Counting Goats, CC BY-SA 4.0
        Intent read = new Intent(app, BookReadActivity.class).putExtra("Book", goats).putExtra("LanguageId", "4846240843956224");
        BookReadActivity reader = Robolectric.buildActivity(BookReadActivity.class, read).setup().get();
        ((ViewPager) reader.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> page(reader, BookPageEndFragment.class, R.id.attribution_page, "Counting Goats, ") != null);
        View end = page(reader, BookPageEndFragment.class, R.id.attribution_page, "");
        // The licence is read from translated_works, not from the attribution text.
        String licence = ((TextView) end.findViewById(R.id.translated_works)).getText().toString();
        assertTrue(licence, licence.contains("CC BY-SA 4.0"));
    }
}
