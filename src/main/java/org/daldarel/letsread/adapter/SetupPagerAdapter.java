/*
 * Maps a pager position to a new setup fragment: positions 0 and 1 get the two language pages, and
 * every other position gets the permission page.
 */
package org.daldarel.letsread.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.daldarel.letsread.fragment.BookLanguageFragment;
import org.daldarel.letsread.fragment.PermissionFragment;
import org.daldarel.letsread.fragment.UILanguageFragment;

/**
 * The three first-run setup pages: UI language, book languages, storage permission.
 */
public class SetupPagerAdapter extends FragmentPagerAdapter {

    public SetupPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it has no fragment yet for that position,
        // so it expects a new instance here.
        switch (position) {
            case 0:
                return new UILanguageFragment();
            case 1:
                return new BookLanguageFragment();
            default:
                return new PermissionFragment();
        }
    }

    @Override
    public int getCount() {
        // Must agree with the switch; a count above 3 would fill the extra positions with more
        // permission pages through the default case.
        return 3;
    }
}
