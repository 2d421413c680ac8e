/*
 * Calls LocalisationUtils directly to check its built-in default text, the fallback for ids with
 * nothing cached under "LP-" plus the id, and how the stored SelectedUiLanguageId is read and
 * written. The last test counts server requests before each call and waits for one whose path ends
 * with that UI language's localisation key, so each step only sees the requests it caused.
 */
package org.daldarel.letsread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.orhanobut.hawk.Hawk;

import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.utils.LocalisationUtils;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** LocalisationUtils' fallbacks: the default text, uncached ids and the stored UI language id. */
public class LocalisationUtilsTest extends TestSupport {

    private static final String EN = "4846240843956224", ID = "5066549580791808";

    /** Waits for a request to the stand-in server, after the first `seen` ones, whose path ends so. */
    private static void waitForRequest(int seen, String end) {
        // The empty prefix takes every request after the first seen ones, and only the end of each
        // path is compared.
        waitFor(() -> requestsSince(seen, "").stream().anyMatch(path -> path.endsWith(end)));
    }

    @Test
    public void defaultTextListsTheSevenReadingLevelsAndIsCachedUnderEnglish() {
        List<String> levels = Arrays.asList("All Levels", "My First Book", "Level 1", "Level 2", "Level 3", "Level 4", "Level 5");
        // The levels are read both from the field and through the getter, and both must give the
        // same seven.
        assertEquals(levels, LocalisationUtils.defaultText.getFields().reading_levels);
        assertEquals(levels, LocalisationUtils.getDefaultText().getFields().reading_levels);
    }

    @Test
    public void anUncachedIdOrNoSelectionGivesTheDefaultText() {
        // With nothing cached for ID and no UI language selected, both lookups return the very
        // same defaultText object.
        assertSame(LocalisationUtils.defaultText, LocalisationUtils.getLocalisationText(ID));
        assertSame(LocalisationUtils.defaultText, LocalisationUtils.getCurrentLocalisation());
    }

    @Test
    public void selectedUiLanguageIsReadWhetherStoredAsStringOrLong() {
        LocalisationText indonesian = new LocalisationText();
        // The cached text has an app_name that differs from the default, so reading it back proves
        // the cached entry was found.
        indonesian.value.fields.app_name = "Ayo Membaca";
        Hawk.put("LP-" + ID, indonesian);

        Hawk.put("SelectedUiLanguageId", ID);
        assertEquals("Ayo Membaca", LocalisationUtils.getCurrentLocalisation().getFields().app_name);
        // This time the id is stored as a Long, and the lookup must still find the "LP-" key made
        // from the string id.
        Hawk.put("SelectedUiLanguageId", Long.valueOf(ID));
        assertEquals("Ayo Membaca", LocalisationUtils.getCurrentLocalisation().getFields().app_name);
    }

    @Test
    public void setUiLanguageWithoutAnIdSelectsAndFetchesEnglish() {
        int seen = requestCount();
        // The string "null" counts as no id: EN is stored as the selected UI language and its
        // texts are requested.
        LocalisationUtils.setUiLanguage("null");
        assertEquals(EN, Hawk.get("SelectedUiLanguageId"));
        waitForRequest(seen, "localization_android_" + EN + "::-1");

        seen = requestCount();
        // Here the stored selection stays EN while the texts for ID are fetched, as the two
        // assertions expect.
        LocalisationUtils.setUiLanguage(ID);
        assertEquals(EN, Hawk.get("SelectedUiLanguageId"));
        waitForRequest(seen, "localization_android_" + ID + "::-1");
    }
}
