/*
 * Shows the about screen: the title, version and about text from the localisation fields, plus an
 * optional panel with the SIM operator name and whether the proxy applies. Repeated taps on the
 * logo flip a proxy-status flag held on the application instance. refreshProxyStatus then shows or
 * hides the panel to match that flag, and its return value picks the toast text.
 */
package org.daldarel.letsread.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.base.activity.BaseActivity;
import org.daldarel.letsread.entities.model.SimInfo;
import org.daldarel.letsread.utils.MultipleClickListener;
import org.daldarel.letsread.utils.SimInformationUtils;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.tvVersion)
    TextView tvVersion;

    @BindView(R.id.tvAboutApp)
    TextView tvAboutApp;

    @BindView(R.id.tvProxyStatus)
    TextView tvProxyStatus;

    private ActionBar actionBar;

    private void hideProxyStatus() {
        tvProxyStatus.setVisibility(View.GONE);
        tvProxyStatus.setText("");
    }

    /**
     * Reads the application-wide flag, updates the panel to match, and returns the flag so callers
     * need not read it a second time.
     */
    private boolean refreshProxyStatus() {
        boolean isProxyEnabled = LetsReadApplication.getInstance().isProxyStatusEnabled();
        if (isProxyEnabled) {
            showProxyStatus();
        } else {
            hideProxyStatus();
        }
        return isProxyEnabled;
    }

    private void showProxyStatus() {
        tvProxyStatus.setVisibility(View.VISIBLE);

        // This text stays only when no SIM info is stored and none can be fetched either.
        String simOperator = "No Sim";
        SimInfo simInfo = SimInformationUtils.getStoredSimInfo();
        if (simInfo != null) {
            // Stored info without an operator name is treated as incomplete, so a fresh fetch
            // replaces it, and the result is saved only if the fetch returned something.
            if (TextUtils.isEmpty(simInfo.getSimOperator())) {
                simInfo = SimInformationUtils.fetchSimInfo();
                if (simInfo != null) {
                    // Save sim info if exists
                    SimInformationUtils.saveSimInfo(simInfo);
                    simOperator = simInfo.getSimOperator();
                }
            } else {
                simOperator = simInfo.getSimOperator();
            }
        } else {
            // Nothing is stored yet, so the fetched result is saved before the null check and its
            // operator is used only if one came back.
            simInfo = SimInformationUtils.fetchSimInfo();
            SimInformationUtils.saveSimInfo(simInfo);
            if (simInfo != null) {
                simOperator = simInfo.getSimOperator();
            }
        }

        // The answer comes from the current network check, separately from the operator name shown
        // above.
        String isProxyEnabled = SimInformationUtils.isOnTimorTelecomNetwork() ? "Yes" : "No";

        tvProxyStatus
                .setText("Sim Operator Name: " + simOperator + "\nProxy enabled: " + isProxyEnabled + "\nProxy enabled for \"Timor Telecom\" operator only. To check proxy please disable wifi and enable sim data.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(localisationText.getFields().about_this_app);

        // Single clicks only log. onMultiClick, reached through MultipleClickListener constructed
        // with 4, toggles the proxy panel.
        findViewById(R.id.logo).setOnClickListener(new MultipleClickListener(4) {
            @Override
            public void onSingleClick(View v) {
                Log.d("pa2", "Single Click");
            }

            @Override
            public void onMultiClick(View v) {
                // The flag is flipped before refreshProxyStatus runs, so the refresh and the toast
                // both see the new value.
                LetsReadApplication.getInstance().setProxyStatusEnabled(!LetsReadApplication.getInstance().isProxyStatusEnabled());
                Toast.makeText(AboutActivity.this, refreshProxyStatus() ? "Proxy Status is enabled" : "Proxy Status is disabled",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Makes the panel match the flag stored on the application when the screen opens.
        refreshProxyStatus();

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        tvVersion.setText(String.format("%s : %s", localisationText.getFields().version, "1.2.33"));
        tvAboutApp.setText(localisationText.getFields().about_text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }
}
