/*
 * Starts SplashActivity and reads which activity it launches: SetupActivity when Hawk holds no
 * chosen languages, and MainActivity once a language set is stored.
 */
package org.daldarel.letsread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.daldarel.letsread.activity.MainActivity;
import org.daldarel.letsread.activity.SetupActivity;
import org.daldarel.letsread.activity.SplashActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends TestSupport {

    /**
     * Waits until the splash has started something, then takes that intent off the queue so that
     * later checks see only new starts.
     */
    private String nextScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstRunOpensSetupOnce() {
        assertEquals(SetupActivity.class.getName(), nextScreen());
        // The splash's timer still runs after setup opened, before the finished splash is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Null means the still-running timer started no second screen after setup had opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void returningUserOpensHome() {
        chooseLanguages(4846240843956224L);
        assertEquals(MainActivity.class.getName(), nextScreen());
    }
}
