/*
 * Singleton that owns one OkHttpClient and a Retrofit API proxy, with one method per endpoint.
 * Each method enqueues an asynchronous call and reports the result by posting an event or the body
 * to EventBus; some also persist the body in Hawk. Transport failures and non-2xx replies go
 * through postError, except geo-location, which reports to the caller's callback. The client is
 * built once, but getInstance rebuilds the proxy on every call, so the base URL follows the
 * current SIM network check.
 */
package org.daldarel.letsread.entities.rest;

import android.util.Log;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.BooksFeaturedResponse;
import org.daldarel.letsread.entities.model.BooksResponse;
import org.daldarel.letsread.entities.model.CollaboratorBookResponse;
import org.daldarel.letsread.entities.model.IpGeoLocationResponse;
import org.daldarel.letsread.entities.model.LanguageList;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.event.BooksEvent;
import org.daldarel.letsread.event.BooksFeaturedEvent;
import org.daldarel.letsread.event.CollaboratorBookEvent;
import org.daldarel.letsread.event.ErrorEvent;
import org.daldarel.letsread.event.SearchBooksEvent;
import org.daldarel.letsread.event.SearchBooksFeaturedEvent;
import org.daldarel.letsread.event.TagsEvent;
import org.daldarel.letsread.utils.GeoIPLocation;
import org.daldarel.letsread.utils.LocalisationUtils;
import org.daldarel.letsread.utils.SimInformationUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAPI {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static RestAPI instance;
    /**
     * Assigned in getInstance before the constructor runs, because postError reads it to choose
     * the error wording.
     */
    private static LetsReadApplication app;
    private API api;
    private OkHttpClient httpClient;

    /**
     * Captured once in the constructor, so later localisation changes do not alter this instance's
     * error messages.
     */
    private LocalisationText defaultText;

    private RestAPI() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Both timeouts are 120 seconds. The cache interceptor is a network interceptor so it
        // edits responses before the cache stores them, and an application interceptor so an
        // offline request asks the cache before the network; logging is an application
        // interceptor and sees each call once.
        httpClient = new OkHttpClient.Builder()
                .readTimeout(120L, TimeUnit.SECONDS) // set timeout
                .connectTimeout(120L, TimeUnit.SECONDS).cache(CacheControlInterceptor.createCache()) // add cache
                .addNetworkInterceptor(new CacheControlInterceptor()).addInterceptor(new CacheControlInterceptor()).addInterceptor(interceptor) // add interceptor
                .build(); // build it

        defaultText = LocalisationUtils.getCurrentLocalisation();
    }

    private void initApi() {
        api = new Retrofit.Builder().baseUrl(SimInformationUtils.isOnTimorTelecomNetwork() ? server("mirror/api/", "https://mirror.books.example/api/") : server("api/", "https://books.example/api/")).addConverterFactory(GsonConverterFactory.create()).client(httpClient).build().create(API.class);
    }

    /**
     * The system property letsread.server (e.g. "http://127.0.0.1:PORT/") points the calls at the
     * book server stand-in in stubs/ by its path; unset, the given URL is used.
     */
    private static String server(String path, String url) {
        // The property value is joined to path with no separator added, so it must end in "/"
        // itself.
        String server = System.getProperty("letsread.server");
        return server == null ? url : server + path;
    }

    /**
     * Every call, not only the first, rebuilds api through initApi, so a change in the network
     * check switches servers on the next getInstance; a caller holding an older reference keeps
     * the proxy built at its last getInstance call.
     */
    public static RestAPI getInstance() {
        if (instance == null) {
            app = LetsReadApplication.getInstance();
            instance = new RestAPI();
            instance.initApi();
        }
        instance.initApi();

        return instance;
    }

    /**
     * The default is something_went_wrong, replaced by no_internet when the application reports no
     * network at the moment of the error.
     */
    private final void postError() {
        String errorMessage = defaultText.getFields().something_went_wrong;
        errorMessage = !app.isNetworkAvailable() ? defaultText.getFields().no_internet : errorMessage;
        EventBus.postAny(new ErrorEvent(errorMessage));
    }

    /**
     * On success this posts a BooksEvent wrapping the body and then shows the proxy toast; any
     * failure is reported only through postError.
     */
    public void fetchBookList(String cursor, final Set<Long> languageIds) {
        api.getBookList(cursor, languageIds).enqueue(new Callback<BooksResponse>() {
            @Override
            public void onFailure(Call<BooksResponse> call, Throwable t) {
                postError();
            }

            @Override
            public void onResponse(Call<BooksResponse> call, Response<BooksResponse> resp) {
                if (resp.isSuccessful()) {
                    EventBus.postAny(new BooksEvent(resp.body()));
                    showProxyToast();
                } else {
                    Log.d("LetsRead", "Status Code " + resp.code());
                    postError();
                }
            }
        });
    }

    public void fetchCollaboratorBooks(String collaboratorId, String cursor) {
        api.getCollaboratorBooks(collaboratorId, cursor).enqueue(new Callback<CollaboratorBookResponse>() {
            @Override
            public void onFailure(Call<CollaboratorBookResponse> call, Throwable t) {
                postError();
            }

            @Override
            public void onResponse(Call<CollaboratorBookResponse> call, Response<CollaboratorBookResponse> resp) {
                if (resp.isSuccessful()) {
                    EventBus.postAny(new CollaboratorBookEvent(resp.body()));
                } else {
                    Log.d("LetsRead", "Status Code " + resp.code());
                    postError();
                }
            }
        });
    }

    /**
     * Shown only when proxy status display is enabled; the text reads "Proxy: Yes" when the SIM
     * network check is true and "Proxy: No" otherwise.
     */
    public void showProxyToast() {
        if (LetsReadApplication.getInstance().isProxyStatusEnabled()) {
            Toast.makeText(LetsReadApplication.getInstance().getApplicationContext(), "Proxy: " + (SimInformationUtils.isOnTimorTelecomNetwork() ? "Yes" : "No"), Toast.LENGTH_SHORT).show();
        }
    }

    public void fetchFeaturedBooks(String cursor, final Set<Long> languageIds) {
        api.getBookFeaturedList(cursor, languageIds).enqueue(new Callback<BooksFeaturedResponse>() {
            @Override
            public void onFailure(Call<BooksFeaturedResponse> call, Throwable t) {
                postError();
            }

            @Override
            public void onResponse(Call<BooksFeaturedResponse> call, Response<BooksFeaturedResponse> resp) {
                if (resp.isSuccessful()) {
                    EventBus.postAny(new BooksFeaturedEvent(resp.body()));
                } else {
                    Log.d("LetsRead", "Status Code " + resp.code());
                    postError();
                }
            }
        });
    }

    /**
     * Results are posted as SearchBooksEvent rather than BooksEvent, so listeners can tell search
     * results from the plain book list.
     */
    public void searchBooks(String cursor, String languageId, String query, String level, Set<Long> tagIds) {
        api.getSearchBookList(cursor, languageId, query, level, tagIds).enqueue(new Callback<BooksResponse>() {
            @Override
            public void onFailure(Call<BooksResponse> call, Throwable t) {
                postError();
            }

            @Override
            public void onResponse(Call<BooksResponse> call, Response<BooksResponse> resp) {
                if (resp.isSuccessful()) {
                    EventBus.postAny(new SearchBooksEvent(resp.body()));
                } else {
                    Log.d("LetsRead", "Status Code " + resp.code());
                    postError();
                }
            }
        });
    }

    /**
     * The reply is handled by UILanguageRestCallBack, which posts a locally loaded list when the
     * request fails.
     */
    public void fetchUILanguages() {
        api.getUILanguages().enqueue(new UILanguageRestCallBack());
    }

    public void searchFeaturedBooks(String cursor, String languageId, String query, String level, Set<Long> tagIds) {
        api.getSearchFeaturedBookList(cursor, languageId, query, level, tagIds).enqueue(new Callback<BooksFeaturedResponse>() {
            @Override
            public void onFailure(Call<BooksFeaturedResponse> call, Throwable t) {
                postError();
            }

            @Override
            public void onResponse(Call<BooksFeaturedResponse> call, Response<BooksFeaturedResponse> resp) {
                if (resp.isSuccessful()) {
                    EventBus.postAny(new SearchBooksFeaturedEvent(resp.body()));
                } else {
                    Log.d("LetsRead", "Status Code " + resp.code());
                    postError();
                }
            }
        });
    }

    /**
     * The call is built but never executed; it only yields the URL Retrofit would request, so no
     * network traffic occurs.
     */
    public String getBookUrl(String masterBookId, String languageId) {
        return api.getBookByLanguage(masterBookId, languageId).request().url().toString();
    }

    /**
     * On success the fetch time in epoch milliseconds is stored under "FetchLanguageStamp" before
     * the list is stored under "LanguageList". The same LanguageList object is then posted to the
     * bus.
     */
    public void fetchLanguages() {
        api.getLanguage().enqueue(new Callback<List<Book.Language>>() {
            @Override
            public void onFailure(Call<List<Book.Language>> call, Throwable t) {
                postError();
            }

            @Override
            public void onResponse(Call<List<Book.Language>> call, Response<List<Book.Language>> resp) {
                if (resp.isSuccessful()) {
                    LanguageList response = new LanguageList(resp.body());
                    Hawk.put("FetchLanguageStamp", System.currentTimeMillis()); // record time of fetch if success

                    Hawk.put("LanguageList", response);

                    EventBus.postAny(response);
                } else {
                    Log.d("LetsRead", "Status Code " + resp.code());
                    postError();
                }
            }
        });
    }

    /**
     * The raw list is stored under "TagsList", and the same body is posted wrapped in a TagsEvent.
     */
    public void fetchTags() {

        api.getTags().enqueue(new Callback<List<Book.Tags>>() {
            @Override
            public void onFailure(Call<List<Book.Tags>> call, Throwable t) {
                postError();
            }

            @Override
            public void onResponse(Call<List<Book.Tags>> call, Response<List<Book.Tags>> resp) {
                if (resp.isSuccessful()) {
                    Hawk.put("TagsList", resp.body());
                    EventBus.postAny(new TagsEvent(resp.body()));
                } else {
                    Log.d("LetsRead", "Status Code " + resp.code());
                    postError();
                }
            }
        });
    }

    /**
     * The Book body is posted directly, not wrapped in an event, and the proxy toast follows, as
     * in fetchBookList.
     */
    public void fetchBook(String masterBookId, String languageId) {
        api.getBookByLanguage(masterBookId, languageId).enqueue(new Callback<Book>() {
            @Override
            public void onFailure(Call<Book> call, Throwable t) {
                postError();
            }

            @Override
            public void onResponse(Call<Book> call, Response<Book> resp) {
                if (resp.isSuccessful()) {
                    EventBus.postAny(resp.body());
                    showProxyToast();
                } else {
                    Log.d("LetsRead", "Status Code " + resp.code());
                    postError();
                }
            }
        });
    }

    /**
     * The key always ends in "::-1", e.g. languageKey "en" gives "localization_android_en::-1";
     * the logged message also shows -1.
     */
    public void fetchLocalisationText(final String languageKey, long lastUpdated) {
        Log.d("$$$$", "getting localised text : Language Key " + languageKey + " And last updated : -1");
        String localisationKey = "localization_android_" + languageKey + "::-1";
        api.getLocalisationTextForLanguage(localisationKey).enqueue(new LocalisationRestCallBack(languageKey));
    }

    /**
     * A full URL is passed to the call, so it does not use the base URL; when letsread.server is
     * set, the "ipgeo" path is appended to that value instead. Results go to the given callback,
     * never to the bus. Transport failures pass the throwable's localized message, and non-2xx
     * replies pass a text such as "Status Code 403".
     */
    public void fetchGeoLocation(GeoIPLocation.Callback callback) {
        api.getGeoIpLocation(server("ipgeo?apiKey=YOUR_API_KEY", "https://api.ipgeolocation.io/ipgeo?apiKey=YOUR_API_KEY")).enqueue(new Callback<IpGeoLocationResponse>() {
            @Override
            public void onFailure(Call<IpGeoLocationResponse> call, Throwable t) {
                callback.onError(t.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<IpGeoLocationResponse> call, Response<IpGeoLocationResponse> response) {
                if (response.isSuccessful()) {
                    callback.onLocationReceived(response.body());
                } else {
                    // A non-2xx reply is an error for the callback.
                    Log.d("LetsRead", String.valueOf(response.errorBody()));
                    callback.onError("Status Code " + response.code());
                }
            }
        });
    }
}
