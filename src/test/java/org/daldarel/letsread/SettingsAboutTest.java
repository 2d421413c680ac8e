/*
 * Drives SettingsActivity and AboutActivity under Robolectric, on top of TestSupport's per-test
 * application and the local BookServer. The settings test seeds two book languages and a UI
 * language in Hawk. It taps a text size and a style, checks the stored style through a new
 * LetsReadApplication, then taps a UI language row and waits for the activity controller to hold a
 * recreated instance. The about test checks the fixed texts, then taps the logo four times in
 * quick succession, twice, to show and hide the proxy panel.
 */
package org.daldarel.letsread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import org.daldarel.letsread.activity.AboutActivity;
import org.daldarel.letsread.activity.SettingsActivity;
import org.daldarel.letsread.entities.model.TextModel;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class SettingsAboutTest extends TestSupport {

    /**
     * Kept as strings because SelectedUiLanguageId is stored and compared as a string. The
     * settings test converts them with Long.valueOf for SelectedLanguageSet, which holds Longs.
     */
    static final String EN = "4846240843956224", ID = "5066549580791808";

    /**
     * Drains the main looper after the click, so work the click posts to the main thread has run
     * before the next assertion.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 11: language count, a text style kept for the reader, and a UI language switch. */
    @Test
    public void settingsKeepTextStyleAndSwitchUiLanguage() {
        chooseLanguages(Long.valueOf(EN), Long.valueOf(ID));
        Hawk.put("SelectedUiLanguageId", EN);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        // The count comes from the two ids seeded into Hawk above, not from any choice made on
        // screen.
        assertEquals("2 Book languages selected", ((TextView) settings.findViewById(R.id.bookLanguage)).getText().toString());

        click(settings, R.id.size3);
        click(settings, R.id.style3);
        // A restarted app reads the stored style.
        TextModel kept = new LetsReadApplication().getTextStyle();
        // These values tie size3 to 32 and style3 to white text on black; changing either preset
        // breaks these three assertions.
        assertEquals(32, kept.getTextSize());
        assertEquals(R.color.black, kept.getBackgroundColor());
        assertEquals(R.color.white, kept.getTextColor());
        // Only the tapped size shows its indicator; size1 stands in for the other sizes being
        // hidden.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.size3Indicator).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.size1Indicator).getVisibility());

        LinearLayout rows = settings.findViewById(R.id.uiLanguageLinearLayout);
        // The rows are added after the activity has started, so the test waits until both exist
        // before reading the second one.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Bahasa Indonesia", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        // Choosing a language recreates the activity, and the controller then returns the new
        // instance; that change is what this wait detects.
        waitFor(() -> controller.get() != settings);

        SettingsActivity recreated = controller.get();
        assertNotSame(settings, recreated);
        assertEquals(ID, Hawk.get("SelectedUiLanguageId"));
        // The request path carries the chosen id, so the localisation texts were fetched for that
        // language.
        assertTrue(TestLetsReadApplication.server.requests().contains("/api/localisation/localization_android_" + ID + "::-1"));
        assertEquals("Bahasa aplikasi", recreated.getTitle().toString());
        // Leaving settings reports RESULT_OK to the caller and finishes the activity.
        recreated.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(recreated).getResultCode());
        assertTrue(recreated.isFinishing());
    }

    /**
     * Moves both the looper's clock and the real clock forward by 350 ms, so a delay counted on
     * either one has passed before the caller checks the panel.
     */
    private static void tapFourTimes(View logo) throws InterruptedException {
        for (int i = 0; i < 4; i++) logo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        Thread.sleep(350);
    }

    /** Job 12: the about texts, and four taps on the logo show and then hide the proxy panel. */
    @Test
    public void aboutTextsAndLogoTogglesProxyPanel() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("About This App", about.getTitle().toString());
        assertEquals("Version: : 1.2.33", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tvAboutApp)).getText().toString().startsWith("Let’s Read! is an initiative"));

        TextView panel = about.findViewById(R.id.tvProxyStatus);
        assertEquals(View.GONE, panel.getVisibility());
        tapFourTimes(about.findViewById(R.id.logo));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The text is passed as the failure message so that a failed prefix check shows the
        // panel's actual content. The operator name is the one TestLetsReadApplication gives the
        // SIM.
        assertTrue(panel.getText().toString(), panel.getText().toString().startsWith("Sim Operator Name: Telkomcel\nProxy enabled: No"));
        // A second burst of four taps hides the panel again, so the taps toggle it rather than
        // only show it.
        tapFourTimes(about.findViewById(R.id.logo));
        assertEquals(View.GONE, panel.getVisibility());
    }
}
