package org.daldarel.letsread;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.TelephonyManager;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import stub.BookServer;

/**
 * Robolectric's stand-in for the device around the app: it reports a SIM, grants the install-time
 * permissions,
 * creates the manifest's Picasso provider and points the app at the book server stand-in before
 * the app's own start runs.
 */
public class TestLetsReadApplication extends LetsReadApplication {

    public static BookServer server;
    public static String simOperator = "Telkomcel";

    @Override
    public void onCreate() {
        if (server == null) {
            server = BookServer.start();
        }
        System.setProperty("letsread.server", server.url());
        // A device's SIM always reports an operator name; this one is not the mirror's network.
        shadowOf(getSystemService(TelephonyManager.class)).setSimOperatorName(simOperator);
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.setupContentProvider(PicassoProvider.class, "org.daldarel.letsread.com.squareup.picasso");
        super.onCreate();
    }
}
