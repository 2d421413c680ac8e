/*
 * Supplies the UI text bundle for the selected interface language. initDefaultText builds a
 * built-in LocalisationText, fills its reading level list and stores it in Hawk.
 * getLocalisationText looks up "LP-" plus a language id and falls back to that default, so
 * initDefaultText must run first. setUiLanguage asks RestAPI for a language's text, and
 * getCurrentLocalisation resolves the id stored under "SelectedUiLanguageId".
 */
package org.daldarel.letsread.utils;

import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.hawk.Hawk;

import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.entities.rest.RestAPI;

public class LocalisationUtils {

    public static LocalisationText defaultText;

    public static LocalisationText getLocalisationText(String languageId) {

        LocalisationText localisationText = Hawk.get("LP-" + languageId);

        if (localisationText != null && localisationText.value != null) {
            // A stored bundle without reading levels gets the default's list object itself, not a
            // copy.
            if (localisationText.getFields().reading_levels == null) {
                localisationText.getFields().reading_levels = defaultText.getFields().reading_levels;
            }

        } else {
            localisationText = defaultText;
        }

        return localisationText;
    }

    public static LocalisationText getDefaultText() {
        return Hawk.get("LP-4846240843956224");
    }

    public static void initDefaultText() {

        defaultText = new LocalisationText();
        // The order of these adds sets the order of reading_levels, from all levels through level
        // 5.
        defaultText.getFields().reading_levels.add(defaultText.getFields().all_levels);
        defaultText.getFields().reading_levels.add(defaultText.getFields().my_first_book);
        defaultText.getFields().reading_levels.add(defaultText.getFields().level_1);
        defaultText.getFields().reading_levels.add(defaultText.getFields().level_2);
        defaultText.getFields().reading_levels.add(defaultText.getFields().level_3);
        defaultText.getFields().reading_levels.add(defaultText.getFields().level_4);
        defaultText.getFields().reading_levels.add(defaultText.getFields().level_5);

        Hawk.put("LP-4846240843956224", defaultText);
    }

    public static void setUiLanguage(String languageId) {

        // An empty id or the literal text "null" is replaced by the fixed default id, which is
        // also saved as the selection.
        if (TextUtils.isEmpty(languageId) || languageId.equals("null")) {
            languageId = "4846240843956224";
            Hawk.put("SelectedUiLanguageId", "4846240843956224");
        }

        Log.d("$$$$",languageId);

        RestAPI.getInstance().fetchLocalisationText(languageId, -1L);

    }

    public static LocalisationText getCurrentLocalisation() {

        LocalisationText localisationText = null;
        try {
            String uiLanguageId = Hawk.get("SelectedUiLanguageId");
            localisationText = LocalisationUtils.getLocalisationText(uiLanguageId);
        } catch (ClassCastException e) {
            Long uiLanguageId = Hawk.get("SelectedUiLanguageId");
            localisationText = LocalisationUtils.getLocalisationText(String.valueOf(uiLanguageId));
        }

        return localisationText;
    }

}
