package org.daldarel.letsread;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.TelephonyManager;

import com.squareup.picasso.PicassoProvider;

import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.entities.rest.LocalisationRestCallBack;
import org.daldarel.letsread.entities.rest.RestAPI;
import org.daldarel.letsread.entities.rest.UILanguageRestCallBack;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;
import stub.BookServer;

/**
 * Robolectric's stand-in for the device around the app: a new process for each test (the app's
 * static singletons start empty), a SIM, the install-time permissions and the manifest's Picasso
 * provider, and the app pointed at the book server stand-in, all before the app's own start runs.
 */
public class TestLetsReadApplication extends LetsReadApplication {

    public static BookServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            server = BookServer.start();
        }
        System.setProperty("letsread.server", server.url());
        setStatic(EventBus.class, "mainBus", null);
        setStatic(EventBus.class, "anyBus", null);
        setStatic(RestAPI.class, "instance", null);
        // ButterKnife's click guard is re-armed by a main-looper task that a test ending on a tap never runs.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        // A device's SIM always reports an operator name; this one is not the mirror's network.
        shadowOf(getSystemService(TelephonyManager.class)).setSimOperatorName("Telkomcel");
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.setupContentProvider(PicassoProvider.class, "org.daldarel.letsread.com.squareup.picasso");
        super.onCreate();
        // These read the application once, when their class loads in the process.
        setStatic(LocalisationRestCallBack.class, "app", this);
        setStatic(UILanguageRestCallBack.class, "app", this);
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
