/*
 * Onboarding screen built on a three-page ViewPager with page indicators, a background colour
 * blended between pages, and Next and Finish buttons. The chosen book languages live in
 * selectedLanguageIds, exposed with the language list from the intent through getLanguages and
 * getSelectedLanguageIds. onFinish stores that set in Hawk under "SelectedLanguageSet" and updates
 * the Firebase language topics. It then opens the main screen or a deeplink passed in the intent.
 * The Finish button appears only on the last page, and only when storage permission is held.
 */
package org.daldarel.letsread.activity;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.hawk.Hawk;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.daldarel.letsread.R;
import org.daldarel.letsread.adapter.SetupPagerAdapter;
import org.daldarel.letsread.base.activity.BaseActivity;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.LanguageList;
import org.daldarel.letsread.utils.FirebaseTopicUtils;
import org.daldarel.letsread.utils.HelperUtils;

public class SetupActivity extends BaseActivity {
    private LanguageList languageList;
    private Set<Long> selectedLanguageIds;
    private boolean hasStoragePermission;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    @BindView(R.id.intro_btn_next)
    ImageView mNextBtn;

    @BindView(R.id.intro_btn_finish)
    ImageButton mFinishBtn;

    @BindView(R.id.intro_indicator_0)
    ImageView indicator0;

    @BindView(R.id.intro_indicator_1)
    ImageView indicator1;

    @BindView(R.id.intro_indicator_2)
    ImageView indicator2;

    private ImageView[] indicators;
    /**
     * Index 0 to 2 of the shown page, kept in step by onPageSelected, onNext and onBackPressed.
     */
    int currentPage = 0;

    /**
     * Returns the "deeplink" extra at most once: it is removed after reading, so a later call gets
     * null. An empty string counts as absent.
     */
    private String getDeeplink() {
        if (getIntent() == null || getIntent().getExtras() == null)
            return null;
        String deeplink = getIntent().getStringExtra("deeplink");
        if (!TextUtils.isEmpty(deeplink)) {
            getIntent().removeExtra("deeplink");
            return deeplink;
        }
        return null;
    }

    /**
     * With no deeplink the main activity starts with CLEAR_TOP and NEW_TASK. Otherwise a link
     * whose host equals R.string.host is rewritten to the app scheme with authority "app", keeping
     * its path and query: a web link on that host with path /book/5 becomes the app scheme, "app"
     * and /book/5. In both cases this activity then finishes.
     */
    private void navigateAfterSetup() {
        String deeplink = getDeeplink();

        if (TextUtils.isEmpty(deeplink)) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        } else {
            Uri mapped = Uri.parse(deeplink);
            if (getString(R.string.host).equals(mapped.getHost())) {
                mapped = mapped.buildUpon().scheme(getString(R.string.appScheme)).authority("app").build();
            }
            HelperUtils.openUrlInNewTask(this, mapped.toString());
        }

        finish();
    }

    private void initSelectedLanguages() {
        // Starts empty; getSelectedLanguageIds returns this same set, so additions made through it
        // are what onFinish stores.
        selectedLanguageIds = new HashSet<>();
    }

    /**
     * Exactly one indicator, the one at index page, gets the selected drawable; any page outside 0
     * to 2 leaves all three unselected.
     */
    void updateIndicators(int page) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(
                    (i == page) ? R.drawable.indicator_selected : R.drawable.indicator_unselected
            );
        }
    }

    @Override
    protected int getLayoutId() {
        // Besides naming the layout, on API 21 and later this lets the content draw behind the
        // status bar and tints the bar with a translucent colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_overlay));
        }

        return R.layout.activity_setup;
    }

    @Override
    public void onBackPressed() {
        // Back steps one page back and leaves the activity only from the first page.
        if (currentPage == 0) {
            super.onBackPressed();
        } else {
            --currentPage;
            mViewPager.setCurrentItem(currentPage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        languageList = (LanguageList)getIntent().getSerializableExtra("LanguageList");
        initSelectedLanguages();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Before API 23 permissions are granted at install time, so the flag is simply true.
            hasStoragePermission = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        } else {
            hasStoragePermission = true;
        }

        SetupPagerAdapter setupPagerAdapter = new SetupPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(setupPagerAdapter);
        mViewPager.setCurrentItem(currentPage);

        // Order matters: the indicator at index i stands for page i.
        indicators = new ImageView[]{ indicator0, indicator1, indicator2 };
        updateIndicators(currentPage);

        final int color1 = ContextCompat.getColor(this, R.color.md_deep_orange_300); // 0
        final int color2 = ContextCompat.getColor(this, R.color.md_green_300);       // 1
        final int color3 = ContextCompat.getColor(this, R.color.md_light_blue_300);  // 2
        final int colors[] = new int[] { color1, color2, color3 };

        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Blends from page i's colour toward the next page's by the offset v; on the last
                // page it blends the colour with itself. For example, i=0 and v=0.5 give the
                // midpoint between the orange and the green.
                int color = (int)argbEvaluator.evaluate(v, colors[i], (i != colors.length-1) ? colors[i+1] : colors[i]);
                mViewPager.setBackgroundColor(color);
            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                updateIndicators(currentPage);
                // Once a page settles, its exact colour replaces any blend left by the last scroll
                // callback.
                switch (i) {
                    case 0:
                        mViewPager.setBackgroundColor(color1);
                        break;
                    case 1:
                        mViewPager.setBackgroundColor(color2);
                        break;
                    case 2:
                        mViewPager.setBackgroundColor(color3);
                        break;
                }

                // Next is gone on the last page, so currentPage cannot pass 2 by tapping. Finish
                // there waits for the permission; INVISIBLE keeps its space in the layout.
                mNextBtn.setVisibility(currentPage == 2 ? View.GONE : View.VISIBLE);
                mFinishBtn.setVisibility(currentPage == 2 && hasStoragePermission ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @OnClick({R.id.intro_btn_finish})
    public void onFinish(View v) {
        // The set is stored before navigating because settings screens read "SelectedLanguageSet"
        // from Hawk.
        Hawk.put("SelectedLanguageSet", selectedLanguageIds);
        FirebaseTopicUtils.getInstance().updateLanguageTopics(selectedLanguageIds);

        navigateAfterSetup();
    }

    @OnClick(R.id.intro_btn_next)
    public void onNext(View v) {
        // The index is raised before the smooth scroll; onPageSelected then sets the same value
        // again.
        mViewPager.setCurrentItem(++currentPage, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are empty when the permission request was interrupted
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Log.v("SetupActivity", "Permission: "+permissions[0]+ "was "+grantResults[0]);

            hasStoragePermission = true;

            mFinishBtn.setVisibility(currentPage == 2 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public List<Book.Language> getLanguages() {
        // The list comes from the "LanguageList" extra read in onCreate.
        return languageList.getList();
    }

    public Set<Long> getSelectedLanguageIds() {
        return selectedLanguageIds;
    }
}
