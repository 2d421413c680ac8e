/*
 * Handles the reply to the UI-language-list request so that listeners receive a UILanguageEvent in
 * every case. A 2xx reply caches the list in Hawk under "UiLanguageList" and posts it. A transport
 * failure or non-2xx reply posts the list HelperUtils loads from the application context, then an
 * ErrorEvent whose wording comes from the localisation current at that moment.
 */
package org.daldarel.letsread.entities.rest;

import android.util.Log;

import com.orhanobut.hawk.Hawk;

import java.util.List;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.event.ErrorEvent;
import org.daldarel.letsread.event.UILanguageEvent;
import org.daldarel.letsread.utils.HelperUtils;
import org.daldarel.letsread.utils.LocalisationUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UILanguageRestCallBack implements Callback<List<Book.Language>> {

    /**
     * Set once when the class is initialised; it is used only to check network availability when
     * choosing the error wording.
     */
    private static LetsReadApplication app = LetsReadApplication.getInstance();

    @Override
    public void onFailure(Call<List<Book.Language>> call, Throwable t) {
        // The fallback list is posted before the error, so listeners have languages to show when
        // the ErrorEvent arrives.
        EventBus.postAny(new UILanguageEvent(HelperUtils.loadUiLanguageList(LetsReadApplication.getInstance().getApplicationContext()).getList()));
        EventBus.postAny(new ErrorEvent(app.isNetworkAvailable() ? LocalisationUtils.getCurrentLocalisation().getFields().something_went_wrong : LocalisationUtils.getCurrentLocalisation().getFields().no_internet));


    }

    @Override
    public void onResponse(Call<List<Book.Language>> call, Response<List<Book.Language>> response) {
        if (response.isSuccessful()) {
            Log.d("****", "success response");
            // The body is cached before it is posted, so later readers of "UiLanguageList" see the
            // same list the listeners received.
            Hawk.put("UiLanguageList", response.body());

            EventBus.postAny(new UILanguageEvent(response.body()));
        } else {
            // This repeats the failure path, so a server error looks to listeners exactly like a
            // lost connection apart from the error wording.
            EventBus.postAny(new UILanguageEvent(HelperUtils.loadUiLanguageList(LetsReadApplication.getInstance().getApplicationContext()).getList()));
            EventBus.postAny(new ErrorEvent(app.isNetworkAvailable() ? LocalisationUtils.getCurrentLocalisation().getFields().something_went_wrong : LocalisationUtils.getCurrentLocalisation().getFields().no_internet));
        }
    }
}
