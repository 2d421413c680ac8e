package org.daldarel.letsread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.orhanobut.hawk.Hawk;

import org.daldarel.letsread.activity.MainActivity;
import org.daldarel.letsread.activity.SetupActivity;
import org.daldarel.letsread.activity.SplashActivity;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.utils.SimInformationUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;


public class LocalisationTest extends TestSupport {

    private static final String EN = "4846240843956224", ID = "5066549580791808";

    /**
     * The order matters: the languages and SelectedUiLanguageId must be in Hawk before setup runs
     * the activity's creation.
     */
    private static MainActivity home(String uiLanguageId) {
        chooseLanguages(Long.valueOf(EN));
        Hawk.put("SelectedUiLanguageId", uiLanguageId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Whether a text view under this view shows the text (a Snackbar's message, for one). */
    private static boolean shows(View view, String text) {
        // This is a depth-first search. A TextView is compared by its content and a ViewGroup by
        // its children, recursively; any other view gives false.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void fetchedTextsAreCachedAndRetitleTheHomeScreen() {
        MainActivity main = home(ID);
        // The title changes only after the fetch completes, so the test polls instead of reading
        // it right after setup.
        waitFor(() -> "Ayo Membaca".contentEquals(main.getTitle()));
        LocalisationText cached = Hawk.get("LP-" + ID);
        assertEquals("Semua Buku", cached.getFields().all_books);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Pilihan", tabs.getTabAt(0).getText().toString());
        assertEquals("Semua Buku", tabs.getTabAt(1).getText().toString());
        assertEquals("Buku Luring", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void aFailedFetchShowsTheErrorMessage() {
        MainActivity main = home("999"); // the server has no texts for this UI language: 404
        // The expected message and title come from a fresh LocalisationText, the built-in
        // defaults.
        String message = new LocalisationText().getFields().something_went_wrong;
        waitFor(() -> shows(main.getWindow().getDecorView(), message));
        // A failed fetch caches nothing under its key, and the title keeps the default app name.
        assertFalse(Hawk.contains("LP-999"));
        assertEquals(new LocalisationText().getFields().app_name, main.getTitle().toString());
    }

    /** First run keeping English: the texts the splash fetched are the ones the home tabs are named and matched by. */
    @Test
    public void keepingTheDefaultUiLanguageTheFeaturedTabLoads() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Both the started screen and the EN texts cached in Hawk are awaited, so MainActivity is
        // built later with the fetched texts already stored.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && Hawk.<LocalisationText>get("LP-" + EN).getFields().featured_books.equals("Featured"));
        assertEquals(SetupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        chooseLanguages(Long.valueOf(EN)); // as setup's Finish stores them, the UI language left as it was
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three items in the first tab's adapter mark the featured list as loaded.
        waitFor(() -> HomeTest.tab(main, 0).getAdapter().getItemCount() == 3);
        assertEquals("The Red Kite", ((TextView) HomeTest.tab(main, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void onTheTimorTelecomSimOnMobileDataTheMirrorIsUsed() {
        // The operator name and an active mobile connection are both set on the shadows, and the
        // assertion confirms that isSimInfoValid holds before home starts.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName("Timor Telecom");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(SimInformationUtils.isSimInfoValid());
        // The count is taken before home starts, so only the requests it triggers are examined.
        int mark = requestCount();
        home(EN);
        waitFor(() -> requestsSince(mark, "/mirror/api/books?").size() > 0);
        // The first mirror request asks for the first page (empty cursor) of books in the EN
        // language, and nothing is requested under /api/.
        assertEquals("/mirror/api/books?cursor=&languageId=" + EN, requestsSince(mark, "/mirror/api/books?").get(0));
        assertTrue(requestsSince(mark, "/api/").isEmpty());
    }
}
