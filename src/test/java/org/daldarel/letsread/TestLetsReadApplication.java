package org.daldarel.letsread;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import stub.BookServer;

/**
 * Robolectric's stand-in for the device around the app: it grants the install-time permissions,
 * creates the manifest's Picasso provider and points the app at the book server stand-in before
 * the app's own start runs.
 */
public class TestLetsReadApplication extends LetsReadApplication {

    public static BookServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            server = BookServer.start();
        }
        System.setProperty("letsread.server", server.url());
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.setupContentProvider(PicassoProvider.class, "org.daldarel.letsread.com.squareup.picasso");
        super.onCreate();
    }
}
