/*
 * Shared helpers for the reader screens. Language and tag lists come from the Hawk key-value store
 * when present; otherwise Gson parses them from bundled JSON assets read through readAssetFile.
 * Book and page image URLs are picked by a fixed order of preference, and links go to whatever app
 * handles ACTION_VIEW. All methods are static and keep no state of their own; anything cached
 * lives in Hawk.
 */
package org.daldarel.letsread.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.LanguageList;

public class HelperUtils {

    /**
     * Prefers a LanguageList saved whole under "LanguageList". Only when that key is missing does
     * it parse languageList.json from assets into Book.Language objects and wrap them.
     */
    public static LanguageList loadLanguageList(Context context) {
        LanguageList languageList = null;

        if (Hawk.contains("LanguageList")) {
            languageList = Hawk.get("LanguageList");
        } else {
            Type languageListType = new TypeToken<ArrayList<Book.Language>>() {
            }.getType();

            List<Book.Language> languages = GsonSingleton.getGson().fromJson(readAssetFile(context, "languageList.json"), languageListType);
            languageList = new LanguageList(languages);
        }
        return languageList;
    }

    public static List<Book.Tags> loadTagsList(Context context) {
        List<Book.Tags> tagsList = new ArrayList<>();
        // Without a stored list the caller gets an empty, mutable list rather than null.
        if (Hawk.contains("TagsList"))
            tagsList = Hawk.get("TagsList");
        return tagsList;
    }

    public static LanguageList loadUiLanguageList(Context context) {
        LanguageList languageList = null;

        if (Hawk.contains("UiLanguageList")) {
            // Unlike loadLanguageList, this key holds the raw list, so it is wrapped in a new
            // LanguageList here.
            languageList = new LanguageList(Hawk.get("UiLanguageList"));
        } else {
            Type languageListType = new TypeToken<ArrayList<Book.Language>>() {
            }.getType();

            List<Book.Language> languages = GsonSingleton.getGson().fromJson(readAssetFile(context, "uiLanguageList.json"), languageListType);
            languageList = new LanguageList(languages);
        }
        return languageList;
    }

    public static void openUrl(Context context, String url) {

        try {
            // Invalid URLs are rejected with a toast before any intent is built, so Uri.parse
            // never sees them.
            if (!URLUtil.isValidUrl(url)) {
                Toast.makeText(context, " This is not a valid link", Toast.LENGTH_LONG).show();
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // Throws ActivityNotFoundException when no app can handle the link, and the catch
                // turns that into a toast.
                context.startActivity(i);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " You don't have any browser to open web page",
                    Toast.LENGTH_LONG).show();
        }
    }

    public static String getPageImageUrl(Book.Pages page) {

        String imageUrlToLoad = "";
        // Preference order is the serving URL with "=s600" appended, then the unresized thumbor
        // URL, then the plain image URL. TextUtils.isEmpty treats null and "" alike, so a null
        // serving URL falls through to the next choice.
        if (!TextUtils.isEmpty(page.getImageServingUrl())) {
            imageUrlToLoad = page.getImageServingUrl() + "=s600";
        } else if (!TextUtils.isEmpty(page.getThumborImageUrlWithourResizing())) {
            imageUrlToLoad = page.getThumborImageUrlWithourResizing();
        } else {
            imageUrlToLoad = page.getImageUrl();
        }

        return imageUrlToLoad;
    }

    private static String readAssetFile(Context context, String assetFileName) {

        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(

                    new InputStreamReader(context.getAssets().open(assetFileName), StandardCharsets.UTF_8));

            // do reading, usually loop until end of file reading
            String mLine;
            // Lines are joined with no separator, which keeps JSON parseable but drops line
            // breaks. After an IOException the text read so far, possibly empty, is returned.
            while ((mLine = reader.readLine()) != null) {
                stringBuilder.append(mLine);
            }
        } catch (IOException e) {
            //log the exception
            Log.e("HelperUtils", e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //log the exception
                    Log.e("HelperUtils", e.toString());
                }
            }
        }

        return stringBuilder.toString();

    }

    public static String getCoverImageUrl(Book book) {

        String imageUrlToLoad = "";
        // Same preference order as getPageImageUrl, using the book's cover fields.
        if (!TextUtils.isEmpty(book.getCoverImageServingUrl())) {
            imageUrlToLoad = book.getCoverImageServingUrl() + "=s600";
        } else if (!TextUtils.isEmpty(book.getThumborCoverImageUrl())) {
            imageUrlToLoad = book.getThumborCoverImageUrl();
        } else {
            imageUrlToLoad = book.getCoverImageUrl();
        }

        return imageUrlToLoad;
    }

    public static String getTagName(Book.Tags tag, ArrayList<Book.Language> languages, Long languageId) {

        String name = tag.getName();
        Map<String, String> languageLocalizations = tag.getLocalizations();

        // Localizations are keyed by the language id as text, so languageId 7 looks up "7". A
        // missing or empty entry falls back to the tag's own name, as does an empty map.
        if (!languageLocalizations.isEmpty()) {

            name = languageLocalizations.get(String.valueOf(languageId));
            if (TextUtils.isEmpty(name)) {
                name = tag.getName();
            }
        }

        return name;
    }

    public static String getLanguageName(List<Book.Language> languages, Long languageId) {

        Book.Language languageToGet = new Book.Language();
        languageToGet.setId(languageId);

        // contains and indexOf rely on Book.Language.equals matching the probe, which has only its
        // id set. With no match, the probe itself supplies the returned name.
        if (languages.contains(languageToGet)) {
            languageToGet = languages.get(languages.indexOf(languageToGet));
        }

        return languageToGet.getName();
    }

    //Replace substring and check first
    public static String replaceSubstring(String string, String substringToReplace, String newSubstring) {

        // String.replace swaps every occurrence. The contains check just returns the same instance
        // untouched when there is nothing to replace.
        if (string.contains(substringToReplace)) {
            string = string.replace(substringToReplace, newSubstring);
        }
        return string;
    }

    public static int getYear(long timeInMillis) {

        // Calendar.getInstance applies the device's default time zone, so for a timestamp near a
        // year boundary the result depends on that zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar.get(Calendar.YEAR);
    }

    public static void openUrlInNewTask(Context context, String url) {

        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            // NEW_TASK lets this start an activity from a non-Activity context. Unlike openUrl,
            // the URL is not validated first.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " You don't have any browser to open web page",
                    Toast.LENGTH_LONG).show();
        }
    }
}
