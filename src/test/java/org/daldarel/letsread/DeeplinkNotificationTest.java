/*
 * Drives link routing and push notifications end to end: the route helpers hand a VIEW intent to
 * DeeplinkActivity, require it to finish, and collect every screen it started, which screens turns
 * into short class names. Book and search links are expected to open the home screen followed by
 * the target screen, links the app cannot handle to fall back to the home screen alone, and a link
 * to another host to leave one implicit VIEW intent. The notification test builds messages through
 * MyFirebaseMessagingService and routes the notification's saved intent through the same helper.
 * The last test checks that applying languages in the settings dialog updates the stored selection
 * and topic set together.
 */
package org.daldarel.letsread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.orhanobut.hawk.Hawk;

import org.daldarel.letsread.activity.BookActivity;
import org.daldarel.letsread.activity.DeeplinkActivity;
import org.daldarel.letsread.activity.MainActivity;
import org.daldarel.letsread.activity.SearchResultsActivity;
import org.daldarel.letsread.activity.SettingsActivity;
import org.daldarel.letsread.service.MyFirebaseMessagingService;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class DeeplinkNotificationTest extends TestSupport {

    static final String EN = "4846240843956224", ID = "5066549580791808";

    /** Opens the link as the system would and returns the screens started, in start order. */
    private List<Intent> route(Intent view) {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The queue was drained just above, so the starts collected below belong to this link
        // alone; the link is the activity's launch intent.
        Activity deeplink = Robolectric.buildActivity(DeeplinkActivity.class, view).setup().get();
        // The routing activity has to finish itself after dispatching; false here means it stayed
        // open.
        assertTrue(deeplink.isFinishing());
        List<Intent> started = new ArrayList<>();
        // Each intent goes to the front, so the list is the reverse of the order the shadow yields
        // them in; the asserts expect the home screen at index 0.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, next);
        return started;
    }

    private List<Intent> route(String link) {
        return route(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static List<String> screens(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        // An implicit intent, such as the one for a foreign host, has no component and maps to
        // null instead of throwing.
        for (Intent one : intents) names.add(one.getComponent() == null ? null : one.getComponent().getShortClassName());
        return names;
    }

    private static final String MAIN = ".activity.MainActivity";

    /** Job 13: book link, search link with its filters, and a link to another host. */
    @Test
    public void deepLinksOpenBookSearchOrBrowser() {
        chooseLanguages(Long.valueOf(EN));
        Hawk.put("SelectedUiLanguageId", EN);

        // The second started intent is used to build the book screen, which must load and show the
        // expected title.
        List<Intent> book = route("https://books.example/book?mId=5001&lId=" + ID);
        assertEquals(Arrays.asList(MAIN, ".activity.BookActivity"), screens(book));
        BookActivity details = Robolectric.buildActivity(BookActivity.class, book.get(1)).setup().get();
        TextView title = details.findViewById(R.id.tvTitle);
        waitFor(() -> "Layang-Layang Merah".contentEquals(title.getText()));

        // The app scheme link carries a query, a level and two tag ids; each is expected to
        // reappear in the search request.
        List<Intent> search = route("letsread://books.example/?lId=" + EN + "&q=goat&level=4&tId=301&tId=302");
        assertEquals(Arrays.asList(MAIN, ".activity.SearchResultsActivity"), screens(search));
        int from = requestCount();
        Robolectric.buildActivity(SearchResultsActivity.class, search.get(1)).setup();
        waitFor(() -> !requestsSince(from, "/api/books/search?").isEmpty());
        String request = requestsSince(from, "/api/books/search?").get(0);
        // Each tag id is matched as 30[12], so the assert holds whichever order the two tIds are
        // sent in.
        assertTrue(request, request.matches(".*cursor=&lId=" + EN + "&q=goat&level=4&tId=30[12]&tId=30[12]"));

        // A host the app does not own yields exactly one VIEW intent with the link unchanged and
        // no component, left for the system to resolve.
        List<Intent> web = route("https://example.org/page?id=7");
        assertEquals(1, web.size());
        assertEquals(Intent.ACTION_VIEW, web.get(0).getAction());
        assertEquals("https://example.org/page?id=7", web.get(0).getDataString());
        assertNull(web.get(0).getComponent());
    }

    /** Malformed links fall back to the home screen, and never crash. */
    @Test
    public void malformedLinksFallBackWithoutCrashing() {
        // An unknown path, a book link without its lId and a bare scheme each land on the home
        // screen only.
        assertEquals(Arrays.asList(MAIN), screens(route("https://books.example/author/9001")));
        assertEquals(Arrays.asList(MAIN), screens(route("letsread://books.example/book?mId=5001")));
        assertEquals(Arrays.asList(MAIN), screens(route("letsread://")));
        // Without a host the app scheme still means the app's own host.
        List<Intent> hostless = route("letsread:///book?mId=5001&lId=" + EN);
        assertEquals(Arrays.asList(MAIN, ".activity.BookActivity"), screens(hostless));
        assertEquals("5001", hostless.get(1).getStringExtra("MasterBookId"));
        // A tag id that is not a number also falls back to the home screen, as does a VIEW intent
        // with no data at all.
        assertEquals(Arrays.asList(MAIN), screens(route("https://books.example/?tId=animals")));
        assertEquals(Arrays.asList(MAIN), screens(route(new Intent(Intent.ACTION_VIEW))));
    }

    /** Job 14: a message with title, text and deep link shows a notification that opens the link. */
    @Test
    public void messageShowsNotificationOpeningItsLink() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com")
                .addData("title", "New book")
                .addData("message", "Read The Red Kite")
                .addData("deeplink", "https://books.example/book?mId=5001&lId=" + EN)
                .build());

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("New book", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read The Red Kite", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent behind a tap must resolve to DeeplinkActivity, so tapping follows the
        // same routing as an opened link.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DeeplinkActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        List<Intent> opened = route(tap);
        assertEquals(Arrays.asList(MAIN, ".activity.BookActivity"), screens(opened));
        assertEquals("5001", opened.get(1).getStringExtra("MasterBookId"));
        // The link's lId reaches the book screen as its LanguageId extra, next to MasterBookId.
        assertEquals(EN, opened.get(1).getStringExtra("LanguageId"));

        // A link without a host is shown as it is.
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com")
                .addData("title", "New book")
                .addData("message", "Read Grandma's Garden")
                .addData("deeplink", "letsread:/book?mId=5002")
                .build());
        // Every notification is scanned instead of a count being checked, so the assert holds
        // whether the second message adds a notification or replaces the first.
        List<String> links = new ArrayList<>();
        for (Notification one : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            links.add(shadowOf(one.contentIntent).getSavedIntent().getDataString());
        assertTrue(links.toString(), links.contains("letsread:/book?mId=5002"));
    }

    /** Job 14: the language topics follow the book languages applied in the languages dialog. */
    @Test
    public void languageTopicsFollowChosenLanguages() {
        chooseLanguages(Long.valueOf(EN));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.bookLanguage).performClick();
        // Idling the main looper lets the dialog fragment commit and show before it is looked up
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("dialogBookLanguage")).getDialog();
        RecyclerView rows = dialog.findViewById(R.id.recycler_view_dialog);
        // Only rows already laid out are children of the RecyclerView, so the Bahasa Indonesia row
        // is found among those by its text.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.tvText);
            if ("Bahasa Indonesia".contentEquals(row.getText())) row.performClick();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        HashSet<Long> chosen = new HashSet<>(Arrays.asList(Long.valueOf(EN), Long.valueOf(ID)));
        assertEquals(chosen, Hawk.get("SelectedLanguageSet"));
        assertEquals(chosen, Hawk.get("SubscribedLanguageTopicSet"));
        assertEquals("2 Book languages selected", ((TextView) settings.findViewById(R.id.bookLanguage)).getText().toString());
    }
}
