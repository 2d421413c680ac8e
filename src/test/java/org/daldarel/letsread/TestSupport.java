package org.daldarel.letsread;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/**
 * Base of the app's tests: a fresh application per test (Robolectric, see TestLetsReadApplication)
 * and a wait that lets the main looper run while the book server stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    /** A server address where nothing answers, so every request to it fails. */
    protected static final String CLOSED = "http://127.0.0.1:1/";

    protected LetsReadApplication app;

    @Before
    public void setUpApp() {
        app = LetsReadApplication.getInstance();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The languages a returning user has chosen, as setup stores them. */
    protected static void chooseLanguages(Long... ids) {
        Hawk.put("SelectedLanguageSet", new HashSet<>(Arrays.asList(ids)));
    }

    /** The state setup leaves: the book languages and the UI language (English). */
    protected static void returningUser(Long... languageIds) {
        chooseLanguages(languageIds);
        Hawk.put("SelectedUiLanguageId", "4846240843956224");
    }

    /** How many requests the book server stand-in has seen so far. */
    protected static int requestCount() {
        return TestLetsReadApplication.server.requests().size();
    }

    /** The requests starting with the prefix since the server had seen `from` requests. */
    protected static List<String> requestsSince(int from, String prefix) {
        List<String> all = TestLetsReadApplication.server.requests();
        return all.subList(from, all.size()).stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
    }
}
