/*
 * Supplies an IP-based location, fetched from the server at most once every seven days and
 * otherwise served from a copy cached in memory and in Hawk. loadCachedLocation loads the stored
 * copy into cachedResponse and then triggers a refresh. requestLocation answers null when
 * SimInformationUtils' network check is true, answers with the cached copy when it is fresh, and
 * otherwise hands fetchFromServer to a cached thread pool. On success fetchFromServer updates both
 * caches and the timestamp; on error or without a network it falls back to the cached copy.
 */
package org.daldarel.letsread.utils;

import android.util.Log;

import com.orhanobut.hawk.Hawk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.entities.model.IpGeoLocationResponse;
import org.daldarel.letsread.entities.rest.RestAPI;

public class GeoIPLocation {

    private ExecutorService executor;
    private IpGeoLocationResponse cachedResponse;

    private static GeoIPLocation instance = new GeoIPLocation();

    private GeoIPLocation() {
        executor = Executors.newCachedThreadPool();
        cachedResponse = null;
    }

    private void fetchFromServer(Callback callback) {
        if (LetsReadApplication.getInstance().isNetworkAvailable()) {
            RestAPI.getInstance().fetchGeoLocation(new Callback() {
                @Override
                public void onLocationReceived(IpGeoLocationResponse response) {
                    cachedResponse = response;
                    saveLocation(response);
                    if (callback != null) callback.onLocationReceived(response);
                }

                @Override
                public void onError(String s) {
                    Log.d("GeoIPLocation", s);
                    if (callback != null) {
                        // The callback gets the cached copy first and then the error, so callers
                        // can rely on onLocationReceived alone.
                        callback.onLocationReceived(cachedResponse);
                        callback.onError(s);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onLocationReceived(cachedResponse);
            }
        }
    }

    public static GeoIPLocation getInstance() {
        return instance;
    }

    public void loadCachedLocation() {
        cachedResponse = Hawk.get("GEOIP_RESPONSE");
        // Passing null triggers a refresh when the stored copy is older than seven days, with no
        // one to notify.
        requestLocation(null);
    }

    public interface Callback {
        void onLocationReceived(IpGeoLocationResponse location);

        void onError(String error);
    }

    public void requestLocation(Callback callback) {
        if (SimInformationUtils.isOnTimorTelecomNetwork()) {
            if (callback != null) {
                callback.onLocationReceived(null);
            }
        } else {
            // The timestamp defaults to 0, so the first call always fetches. A fetch eight days
            // ago gives a difference above 604,800,000 ms (seven days), so the location is fetched
            // again.
            if (System.currentTimeMillis() - Hawk.get("GEOIP_LAST_FETCH_TIMESTAMP", 0L) > TimeUnit.DAYS.toMillis(7)) {
                Log.d("GeoIPLocation", "loading geolocation");
                executor.execute(() -> fetchFromServer(callback));
            } else {
                Log.d("GeoIPLocation", "No need to refresh geolocation");
                Log.d("GeoIPLocation", "geoIpLocation: " + GsonSingleton.getGson().toJson(cachedResponse));

                if (callback != null) {
                    callback.onLocationReceived(cachedResponse);
                }
            }
        }
    }

    private void saveLocation(IpGeoLocationResponse response) {
        Hawk.put("GEOIP_RESPONSE", response);
        Hawk.put("GEOIP_LAST_FETCH_TIMESTAMP", System.currentTimeMillis());

        // Logs cachedResponse, which fetchFromServer sets to this same response just before
        // calling saveLocation.
        Log.d("GeoIPLocation", "geoIpLocation: " + GsonSingleton.getGson().toJson(this.cachedResponse));
    }
}
