/*
 * Switches the app locale to Urdu and then to English through app.setLocale, building a fresh
 * AboutActivity after each switch and asking LocaleUtils.isRtl about its layout direction.
 */
package org.daldarel.letsread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.daldarel.letsread.activity.AboutActivity;
import org.daldarel.letsread.utils.LocaleUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

/** The locale the UI language switch sets: screens created after it take its layout direction. */
public class LocaleUtilsTest extends TestSupport {

    @Test
    public void urduLocaleMakesLaterScreensRightToLeftAndEnglishUndoesIt() {
        // The JVM default locale is saved and restored in finally, and LocaleUtils' own locale is
        // cleared with null, so later tests do not run under the switched language.
        Locale before = Locale.getDefault();
        try {
            app.setLocale(new Locale("ur"));
            assertTrue(LocaleUtils.isRtl(Robolectric.buildActivity(AboutActivity.class).setup().get()));
            app.setLocale(new Locale("en"));
            assertFalse(LocaleUtils.isRtl(Robolectric.buildActivity(AboutActivity.class).setup().get()));
        } finally {
            LocaleUtils.setLocale(null);
            Locale.setDefault(before);
        }
    }
}
