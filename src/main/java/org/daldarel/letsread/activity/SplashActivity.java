/*
 * Shows the splash screen, then routes the user once. With no language set saved in Hawk it goes
 * to setup, otherwise to the main screen or to a deep link passed in the launch intent. onCreate
 * starts the language and tag fetches when online and schedules proceed after 5000 ms, or after
 * 100 ms offline. The bus events for books, languages and localisation texts also call proceed, so
 * whichever comes first moves on. The navigated flag stops later calls from starting a second
 * activity, and onDestroy cancels the pending timer.
 */
package org.daldarel.letsread.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import butterknife.BindView;

import com.orhanobut.hawk.Hawk;
import com.squareup.otto.Subscribe;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.base.activity.BaseActivity;
import org.daldarel.letsread.entities.model.BookList;
import org.daldarel.letsread.entities.model.LanguageList;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.entities.rest.RestAPI;
import org.daldarel.letsread.utils.HelperUtils;
import org.daldarel.letsread.utils.LocalisationUtils;

public class SplashActivity extends BaseActivity
{
    static
    {
        // Turns on vector drawables from resources for compat views in this process, once, when
        // the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @BindView(R.id.tvAsia)
    TextView tvAsia;

    private Handler handler;
    private Runnable nextRunnable;
    /**
     * Set after the first route starts; from then on every later proceed call does nothing.
     */
    private boolean navigated;

    /**
     * Reads the deeplink extra and removes it from the intent, so it is returned only once; with
     * no extras or an empty value it returns null.
     */
    private String getDeeplink()
    {
        if (getIntent() != null)
        {
            Bundle b = getIntent().getExtras();
            if (b != null)
            {
                String deeplink = getIntent().getStringExtra("deeplink");
                if (!TextUtils.isEmpty(deeplink))
                {
                    getIntent().removeExtra("deeplink");
                    return deeplink;
                }
            }
        }
        return null;
    }

    private void navigateNext()
    {
        if (!navigated)
        {
            String deeplink = getDeeplink();
            // Without a deep link the main screen opens, and activities above it are cleared.
            if (TextUtils.isEmpty(deeplink))
            {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else
            {
                // For example, a link whose host equals the host string gets the app scheme and
                // the authority "app", keeping its path and query; links to other hosts open
                // unchanged.
                Uri uri = Uri.parse(deeplink);
                // links to the own web host are opened through the app scheme
                HelperUtils.openUrlInNewTask(this, getString(R.string.host).equals(uri.getHost()) ? uri.buildUpon().scheme(getString(R.string.appScheme)).authority("app").build().toString() : uri.toString());
            }
            finish();
            navigated = true;
        }
    }

    private void proceed()
    {
        // The saved language set is checked again on every call, so a set stored in the meantime
        // changes where the splash goes.
        if (!Hawk.contains("SelectedLanguageSet"))
        {
            if (!navigated) openSetupActivity(HelperUtils.loadLanguageList(getBaseContext()));
        }
        else
        {
            navigateNext();
        }
    }

    @Subscribe
    public void onBookListRecieved(BookList bookList)
    {
        proceed();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        tvAsia.setText(localisationText.getFields().the_asia_foundation);
        // Offline the splash leaves after 100 ms; online it waits up to 5000 ms for the fetches,
        // though a bus event can call proceed sooner.
        int delay = 100;
        if (LetsReadApplication.getInstance().isNetworkAvailable())
        {
            RestAPI.getInstance().fetchLanguages();
            delay = 5000;
            RestAPI.getInstance().fetchTags();
            String uiLanguageId = Hawk.get("SelectedUiLanguageId");
            // With none chosen yet, setUiLanguage stores the default id, so every screen reads the same texts.
            LocalisationUtils.setUiLanguage(uiLanguageId);
            Log.d("pa1", "languageApi");
        }
        handler = new Handler();
        // The runnable is kept so onDestroy can remove it; otherwise proceed could still run on a
        // finished activity.
        handler.postDelayed(nextRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                proceed();
            }
        }, delay);
    }

    @Override
    protected boolean usesMainBus()
    {
        return true;
    }

    @Override
    protected boolean usesAnyBus()
    {
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // nextRunnable is assigned in onCreate together with handler, so handler is non-null
        // whenever this check passes.
        if (nextRunnable != null)
        {
            handler.removeCallbacks(nextRunnable);
        }
    }

    @Subscribe
    public void onLanguageRecieved(LanguageList languageList)
    {
        proceed();
    }

    @Subscribe
    public void onLocalisationTextSet(LocalisationText localisationText)
    {
        Log.d("pa1", "splash localisation");
        // Replaces the texts held by the base activity, then proceeds like the other events.
        this.localisationText = localisationText;
        proceed();
    }

    private void openSetupActivity(LanguageList languageList)
    {
        Intent i = new Intent(this, SetupActivity.class);
        // The deep link is passed on to setup so it is not lost when this activity finishes.
        String deeplink = getDeeplink();
        if (!TextUtils.isEmpty(deeplink))
        {
            i.putExtra("deeplink", deeplink);
        }
        i.putExtra("LanguageList", languageList);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        navigated = true;
    }
}
