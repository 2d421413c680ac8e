/*
 * Reports whether the active network is a connected mobile (cellular) one, with any lookup failure
 * turned into false.
 */
package org.daldarel.letsread.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {

    /**
     * Returns null when no network is active; isMobileConnected catches whatever this throws.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Wi-Fi, a network that is not connected, no network at all and any exception all give false.
     */
    public static boolean isMobileConnected(Context context) {
        try {
            NetworkInfo networkInfo = Connectivity.getActiveNetworkInfo(context);
            if (networkInfo != null && networkInfo.isConnected()) {
                return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
