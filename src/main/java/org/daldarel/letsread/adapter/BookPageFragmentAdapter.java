/*
 * Gives the pager one fragment per book page plus a closing end fragment. The constructor copies
 * the book's pages and reverses them for right-to-left layouts. getItem mirrors this by putting
 * the end fragment first instead of last, so swiping follows the reading direction. Page fragments
 * get an image base URL taken from the master book's resource path, or an empty string when the
 * master book is not used.
 */
package org.daldarel.letsread.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.fragment.BookPageEndFragment;
import org.daldarel.letsread.fragment.BookPageFragment;
import org.daldarel.letsread.utils.LocaleUtils;

public class BookPageFragmentAdapter extends FragmentStatePagerAdapter
{
    private List<Book.Pages> pages = new ArrayList<>();
    private final Book book;
    private final Context context;
    private String imageBaseUrl;

    public BookPageFragmentAdapter(Context context, FragmentManager fm, Book book, boolean useMasterBook)
    {
        super(fm);
        this.book = book;
        pages.clear();
        // Copying into this adapter's own list keeps the reverse below from changing the book's
        // page list.
        pages.addAll(book.getPages());
        this.context = context;
        if (LocaleUtils.isRtl(context))
        {
            Collections.reverse(pages);
        }

        if (useMasterBook)
        {
            imageBaseUrl = LetsReadApplication.getInstance().getResourcePath(book.getMasterBookId(), "");
        }
        else
        {
            imageBaseUrl = "";
        }
    }

    @Override
    public int getCount()
    {
        // One extra position for the end fragment: a book with 3 pages gives 4.
        return pages.size() + 1;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment;
        if (LocaleUtils.isRtl(context))
        {
            // In right-to-left mode position 0 is the end fragment and position p shows reversed
            // page p-1. With 3 pages, position 3 shows reversed index 2, which is the book's first
            // page.
            if (position == 0)
            {
                fragment = BookPageEndFragment.newInstance(book);
            }
            else
            {
                fragment = BookPageFragment.newInstance(pages.get(position - 1), imageBaseUrl);
            }
        }
        else
        {
            if (position == pages.size())
            {
                fragment = BookPageEndFragment.newInstance(book);
            }
            else
            {
                fragment = BookPageFragment.newInstance(pages.get(position), imageBaseUrl);
            }
        }
        return fragment;
    }
}
