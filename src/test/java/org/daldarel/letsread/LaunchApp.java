package org.daldarel.letsread;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the host creates the app from the manifest and launches its launcher
 * activity against the book server stand-in, then follows the screens it opens.
 */
public class LaunchApp extends TestSupport {

    @Test
    public void launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 0; screen < 3 && intent != null; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("Showing " + type.getSimpleName() + " (server " + TestLetsReadApplication.server.url() + ")");
            try {
                waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            } catch (AssertionError stays) {
                break;
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}
