/*
 * Turns the reply to a localisation-text request into bus events. A 2xx reply goes to
 * handleResponse, which stores and posts fresh text when the server marks it MODIFIED and
 * otherwise posts fallback text. A transport failure or non-2xx reply posts an ErrorEvent whose
 * wording comes from the localisation that was current when the callback was built; the
 * no-internet message is chosen when the application reports no network.
 */
package org.daldarel.letsread.entities.rest;

import android.util.Log;

import com.orhanobut.hawk.Hawk;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.event.ErrorEvent;
import org.daldarel.letsread.utils.LocalisationUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocalisationRestCallBack implements Callback<LocalisationText> {

    private final String languageKey;
    /**
     * Captured at construction, so error messages use the text active before this fetch; a
     * successful reply does not update it.
     */
    private final LocalisationText defaultText;
    private static LetsReadApplication app = LetsReadApplication.getInstance();

    public LocalisationRestCallBack(String languageKey) {
        this.languageKey = languageKey;
        defaultText = LocalisationUtils.getCurrentLocalisation();
    }

    /**
     * There are three outcomes: status MODIFIED with a value stores and posts the new text;
     * MODIFIED with no value posts LocalisationUtils.getDefaultText(); a null body or any other
     * status posts the current localisation unchanged.
     */
    private void handleResponse(Response<LocalisationText> response, String languageKey) {
        Log.d("$$$$", "Successful response");
        LocalisationText localisationText = response.body();
        if (localisationText != null && localisationText.status != null && localisationText.status.equals("MODIFIED")) {
            if (localisationText.value != null) {
                // add all places in readinglevels
                localisationText.getFields().reading_levels.add(localisationText.getFields().all_levels);
                localisationText.getFields().reading_levels.add(localisationText.getFields().my_first_book);
                localisationText.getFields().reading_levels.add(localisationText.getFields().level_1);
                localisationText.getFields().reading_levels.add(localisationText.getFields().level_2);
                localisationText.getFields().reading_levels.add(localisationText.getFields().level_3);
                localisationText.getFields().reading_levels.add(localisationText.getFields().level_4);
                localisationText.getFields().reading_levels.add(localisationText.getFields().level_5);

                // Each language gets its own entry, e.g. languageKey "en" is stored under "LP-en".
                Hawk.put("LP-" + languageKey, localisationText);
                EventBus.postAny(localisationText); // post to bus
            } else {
                EventBus.postAny(LocalisationUtils.getDefaultText());
            }
        } else {
            EventBus.postAny(LocalisationUtils.getCurrentLocalisation());
        }
    }

    @Override
    public void onFailure(Call<LocalisationText> call, Throwable t) {
        Log.d("$$$$", "Failed to get localised text : " + t.getMessage());
        EventBus.postAny(new ErrorEvent(app.isNetworkAvailable() ? defaultText.getFields().something_went_wrong : defaultText.getFields().no_internet));
    }

    @Override
    public void onResponse(Call<LocalisationText> call, Response<LocalisationText> response) {
        if (response.isSuccessful()) {
            handleResponse(response, languageKey);
        } else {
            Log.d("$$$$", "status code : " + response.code());
            Log.d("$$$$", "status message : " + response.message());
            EventBus.postAny(new ErrorEvent(app.isNetworkAvailable() ? defaultText.getFields().something_went_wrong : defaultText.getFields().no_internet));
        }
    }
}
