/*
 * Turns an incoming link into activity launches and then finishes itself. handleIntent rebuilds
 * the target intents and calls routeUri. routeUri sends links that are not the app's own to
 * HelperUtils.openUrl, rewrites custom-scheme links to https on the app host, then splits the path
 * segments and the query into a Bundle. handlePath sends a bare query to the search screen and a
 * "book" first segment to the book screen, each launched above the main screen. Any other path, or
 * an error, opens the main screen alone.
 */
package org.daldarel.letsread.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.daldarel.letsread.R;
import org.daldarel.letsread.utils.HelperUtils;

public class DeeplinkActivity extends AppCompatActivity {

    private Intent mainIntent;
    private Intent bookIntent;
    private Intent searchIntent;

    /**
     * Example: ?mId=12&lId=3 opens the book above the main screen. If either value is missing or
     * repeated, getString finds no single string and only the main screen opens.
     */
    private boolean handleBookLink(List<String> paths, Bundle params) {

        List<Intent> intents = new ArrayList<>();
        intents.add(mainIntent);

        String masterBookId = params.getString("mId");
        String languageId = params.getString("lId");

        if (!TextUtils.isEmpty(masterBookId) && !TextUtils.isEmpty(languageId)) {
            bookIntent.putExtra("MasterBookId", masterBookId);
            bookIntent.putExtra("LanguageId", languageId);
            intents.add(bookIntent);
        }

        // startActivities stacks the intents in order, so the last one is shown and Back returns
        // to the main screen.
        startActivities(intents.toArray(new Intent[0]));
        return true;
    }

    /**
     * Every value is optional, and an absent one is put as a null extra.
     */
    private boolean handleSearch(List<String> paths, Bundle params) {
        List<Intent> intents = new ArrayList<>();
        intents.add(mainIntent);

        // set language id
        String languageId = params.getString("lId");
        searchIntent.putExtra("lId", languageId);

        String query = params.getString("q");
        searchIntent.putExtra("searchText", query);

        String readingLevel = params.getString("level");
        searchIntent.putExtra("readingLevel", readingLevel);

        // set tags id
        List<String> tags = params.getStringArrayList("tId");
        if (tags != null && !tags.isEmpty()) {
            HashSet<Long> tagsSet = new HashSet<>();
            for (String tagId : tags) {
                // Long.valueOf throws on a non-numeric id, and handleIntent catches that and opens
                // the main screen.
                tagsSet.add(Long.valueOf(tagId));
            }
            searchIntent.putExtra("tagsIdSet", tagsSet);
        }
        String tagId = params.getString("tId");
        if (tagId != null) {
            HashSet<Long> tagsSet = new HashSet<>();
            tagsSet.add(Long.valueOf(tagId));
            searchIntent.putExtra("tagsIdSet", tagsSet);
        }

        intents.add(searchIntent);

        startActivities(intents.toArray(new Intent[0]));
        return true;
    }

    private boolean handlePath(List<String> paths, Bundle params) {

        // A link with no path but some query is a search. A link with an empty path and an empty
        // query never gets here, because routeUri opens the main screen first.
        if (paths.isEmpty() && !params.isEmpty()) {
            return handleSearch(paths, params);
        } else {
            // At this point the path is non-empty, so remove(0) takes the route name. An unknown
            // name returns false, and routeUri then opens the main screen.
            String prefix = paths.remove(0);
            switch (prefix) {
                case "book":
                    return handleBookLink(paths, params);
                default:
                    return false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Fresh intents are made on each call, so extras put for an earlier link delivered through
        // onNewIntent do not carry into this one.
        mainIntent = new Intent(this, MainActivity.class);
        bookIntent = new Intent(this, BookActivity.class);
        searchIntent = new Intent(this, SearchResultsActivity.class);
        try {
            // On a null intent data or any routing error the main screen opens instead, and the
            // activity still finishes.
            Uri data = intent.getData().normalizeScheme();
            routeUri(data);
        } catch (Exception e) {
            Log.e("DeeplinkActivity", "Cannot open " + intent.getData(), e);
            startActivity(mainIntent);
        }
        finish();
    }

    /**
     * LinkedHashMap keeps the query's name order, and each name maps to all of its values.
     */
    private Map<String, List<String>> parseQueryParams(Uri uri) {
        Map<String, List<String>> queryParams = new LinkedHashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            queryParams.put(name, uri.getQueryParameters(name));
        }
        return queryParams;
    }

    private boolean isHostMatch(Uri uri) {
        String host = uri.getHost();
        return getString(R.string.host).equals(host);
    }

    private boolean isSchemeMatch(Uri uri) {
        String scheme = uri.getScheme();
        return getString(R.string.appScheme).equals(scheme);
    }

    /**
     * Either the custom scheme or the https host marks a link as the app's own.
     */
    private boolean isAppLink(Uri uri) {
        return isSchemeMatch(uri) || isHostMatch(uri);
    }

    /**
     * Keeps the path and query but replaces the scheme with https and the authority with the app
     * host, so custom-scheme links are parsed the same way as web links.
     */
    private Uri toHttps(Uri uri) {
        return uri.buildUpon()
                .scheme("https")
                .authority(getString(R.string.host))
                .build();
    }

    /**
     * Example: ?q=cat&tId=1&tId=2 gives q as a string and tId as a string list.
     */
    private Bundle extractBundle(Uri uri) {
        Bundle params = new Bundle();
        Map<String, List<String>> queryParams = parseQueryParams(uri);
        if (queryParams == null) {
            return params;
        }
        for (String key : queryParams.keySet()) {
            List<String> values = queryParams.get(key);
            if (values.size() == 1) {
                params.putString(key, values.get(0));
            } else if (values.size() > 1) {
                params.putStringArrayList(key, new ArrayList<>(values));
            }
        }
        return params;
    }

    private void routeUri(Uri uri) {
        if (!isAppLink(uri)) {
            HelperUtils.openUrl(this, uri.toString());
            return;
        }
        if (isSchemeMatch(uri)) {
            uri = toHttps(uri);
        }

        List<String> paths = new ArrayList<>(uri.getPathSegments());
        Bundle params = extractBundle(uri);

        // A link with neither path nor query opens the main screen, and so does one whose path
        // route is not recognised.
        if (paths.isEmpty() && params.isEmpty()) {
            openMain(params);
        } else if (!handlePath(paths, params)) {
            openMain(params);
        }
    }

    private void openMain(Bundle params) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
    }
}
