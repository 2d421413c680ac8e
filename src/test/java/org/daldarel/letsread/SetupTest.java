/*
 * Walks SetupActivity's pages under Robolectric as a first-time user, starting it with the intent
 * the splash screen would send: the bundled language list and, optionally, a deep link. The first
 * test picks a UI language and waits for the localised texts and the recreated activity. It then
 * selects two book languages, taps finish, and checks the stored set and the start of
 * MainActivity. The second test leaves the UI language as it is and checks that finish starts an
 * ACTION_VIEW intent carrying the handed-on link.
 */
package org.daldarel.letsread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;

import org.daldarel.letsread.activity.MainActivity;
import org.daldarel.letsread.activity.SetupActivity;
import org.daldarel.letsread.utils.HelperUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

public class SetupTest extends TestSupport {

    /**
     * These are the ids expected in SelectedLanguageSet after picking list positions 0 and 2, so
     * they depend on the order of the bundled language list.
     */
    private static final long EN = 4846240843956224L, UR = 5629499534213120L;

    /** Clicks the book-language row at this position on the setup's second page. */
    private static void pickBookLanguage(SetupActivity setup, int position) {
        RecyclerView list = setup.findViewById(R.id.recycler_view_language);
        // A row's holder stays null until the RecyclerView has laid that row out, for example
        // right after paging. Waiting here keeps the click below from dereferencing null.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkedTextView).performClick();
    }

    @Test
    public void setupStoresTheChoicesAndOpensHome() {
        // The grant is in place before setup() runs the activity's creation.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As the splash screen hands it over: the bundled book-language list.
        Intent intent = new Intent(app, SetupActivity.class).putExtra("LanguageList", HelperUtils.loadLanguageList(app));
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class, intent).setup();
        SetupActivity first = controller.get();

        LinearLayout rows = first.findViewById(R.id.startUpUiLanguageLinearLayout);
        // The UI-language rows are added after start, so the test waits for both before reading
        // them.
        waitFor(() -> rows.getChildCount() == 2);
        TextView indonesian = (TextView) rows.getChildAt(1);
        assertEquals("Bahasa Indonesia", indonesian.getText().toString());
        indonesian.performClick();
        // The choice is stored as soon as the row is clicked, before any recreation, so this check
        // needs no wait.
        assertEquals("5066549580791808", Hawk.get("SelectedUiLanguageId"));
        // The texts arrive from the server and the setup screen is rebuilt in them.
        waitFor(() -> controller.get() != first && Hawk.contains("LP-5066549580791808"));
        // The path carries the chosen id, so the localised texts were requested for Indonesian.
        assertTrue(TestLetsReadApplication.server.requests().contains("/api/localisation/localization_android_5066549580791808::-1"));
        SetupActivity setup = controller.get();
        // The welcome label changes only on the new instance once the texts have arrived, so this
        // wait covers both steps.
        waitFor(() -> ((TextView) setup.findViewById(R.id.selection_label)).getText().toString().startsWith("Selamat datang"));

        // The first next moves from the UI-language page to the book-language page, where
        // pickBookLanguage finds its list.
        setup.findViewById(R.id.intro_btn_next).performClick();
        pickBookLanguage(setup, 0);
        pickBookLanguage(setup, 2);
        // The second next leaves the book-language page.
        setup.findViewById(R.id.intro_btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // taps are apart in time (ButterKnife drops a second tap in one frame)
        // A visible finish button confirms that the pager reached the page that carries it.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.intro_btn_finish).getVisibility());
        setup.findViewById(R.id.intro_btn_finish).performClick();

        // Positions 0 and 2 give EN and UR. The stored set holds Longs, so a set of strings would
        // not compare equal.
        assertEquals(new HashSet<>(Arrays.asList(EN, UR)), Hawk.get("SelectedLanguageSet"));
        // getNextStartedActivity also takes the intent off the shadow's queue.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void finishOpensTheHandedOnLinkAlsoWithoutAHost() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The link has a scheme and a path but no host (a single slash), and finish must still
        // pass it on unchanged.
        String link = "letsread:/book?mId=5001&lId=" + EN;
        Intent intent = new Intent(app, SetupActivity.class).putExtra("LanguageList", HelperUtils.loadLanguageList(app)).putExtra("deeplink", link);
        // The same steps as above, but with one book language and the UI-language page left at its
        // default.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
        setup.findViewById(R.id.intro_btn_next).performClick();
        pickBookLanguage(setup, 0);
        setup.findViewById(R.id.intro_btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.intro_btn_finish).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The data string is compared whole, so any rewrite of the link, such as adding a host,
        // fails the test.
        assertEquals(link, next.getDataString());
    }
}
