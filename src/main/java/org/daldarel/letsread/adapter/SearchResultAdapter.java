/*
 * Shows book search results followed by a single footer row that displays a loading indicator and
 * asks for more data. Book rows are type 0 and the footer at the last position is type 1; an empty
 * or null list shows no rows at all. Each bind of the footer either hides it, when there is no
 * more data or after setLoadingDone(true), or shows it and calls the load-more listener, so
 * reaching the end drives paging. Titles use the book's name in the chosen language, and the tags
 * list its featured or available languages.
 */
package org.daldarel.letsread.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.daldarel.letsread.R;
import org.daldarel.letsread.base.adapter.BaseRecyclerViewAdapter;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.interfaces.LoadMoreListener;
import org.daldarel.letsread.utils.HelperUtils;
import org.daldarel.letsread.utils.LocalisationUtils;
import org.daldarel.letsread.view.CustomTextView;

public class SearchResultAdapter extends BaseRecyclerViewAdapter<BaseRecyclerViewAdapter.BaseViewHolder>
{
    /**
     * Held by reference, so changes the owner makes to this list show once the adapter is
     * notified.
     */
    private final List<Book> books;
    private String languageId;
    private LoadMoreListener loadMoreListener;
    /**
     * One-shot flag: setLoadingDone sets it, and the next footer bind hides the footer once and
     * resets it.
     */
    private boolean footerHidden;
    private boolean noMoreData;
    private boolean showFeatured;

    public SearchResultAdapter(String initialLanguageId, List<Book> books)
    {
        languageId = initialLanguageId;
        this.books = books;
    }

    @Override
    public BaseViewHolder createViewHolder(int inViewType, View inLayout)
    {
        // Type 1 is the footer; any other type falls back to a book row.
        switch (inViewType)
        {
            case 1:
                return new FooterViewHolder(inLayout);
            case 0:
            default:
                return new BookViewHolder(inLayout);
        }
    }

    public void setShowFeatured(boolean showFeatured)
    {
        this.showFeatured = showFeatured;
    }

    @Override
    protected void bindType1(BaseViewHolder holder, int position)
    {
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        // noMoreData wins over everything: once set, the footer stays hidden and no more loads are
        // requested.
        if (noMoreData)
            footerViewHolder.lytLoadingData.setVisibility(View.GONE);
        else
        {
            // The pending hide is used up here, so the next bind of the footer shows it and asks
            // for more again.
            if (footerHidden)
            {
                footerViewHolder.lytLoadingData.setVisibility(View.GONE);
                footerHidden = false;
            }
            else
            {
                footerViewHolder.lytLoadingData.setVisibility(View.VISIBLE);
                // Binding the visible footer is the load trigger, and every such bind calls the
                // listener again.
                if (loadMoreListener != null)
                    loadMoreListener.loadMore();
            }
        }
    }

    public void setNoMoreData(boolean noMoreData)
    {
        this.noMoreData = noMoreData;
    }

    @Override
    public int[] getLayoutIds()
    {
        return new int[]{
            R.layout.book_search_list,
            R.layout.footer_loading
        };
    }

    @Override
    public int getItemCount()
    {
        // One row per book plus the footer: 10 books give 11 rows, and zero books give zero, so no
        // footer shows and nothing loads.
        return books == null || books.size() == 0 ? 0 : books.size() + 1;
    }

    @Override
    protected void bindItem(BaseViewHolder inHolder, int position)
    {
        BookViewHolder holder = (BookViewHolder) inHolder;

        Book book = books.get(position);

        String imageUrl = HelperUtils.getCoverImageUrl(book);

        Picasso.get()
            .load(imageUrl)
            .into(holder.cover);

        String bookName = book.getName();
        // The book's own name is kept when its language is the selected one; otherwise the first
        // metadata entry in that language supplies the name, and if there is none the original
        // name stays.
        if (!book.getLanguageId().equals(languageId))
            if (book.getNonMasterMetaDatas() != null)
                for (Book.NonMasterMetaDatas datas : book.getNonMasterMetaDatas())
                    if (datas.getLanguageId().equals(languageId))
                    {
                        bookName = datas.getName();
                        break;
                    }
        holder.title.setText(bookName);
        holder.authors.setText(book.getShortAuthors());
        if (showFeatured)
        {
            showLanguageTags(holder, book.getFeaturedLanguages());
        }
        else
        {
            showLanguageTags(holder, book.getAvailableLanguages());
        }
    }

    @Override
    public int getItemViewType(int inPosition)
    {
        // Position books.size() is one past the last book, so it is the footer; with 3 books,
        // position 3 is type 1.
        if (books != null && inPosition == books.size()) // add extra row for the progress bar
            return 1;
        return 0;
    }

    private void showLanguageTags(BookViewHolder holder, ArrayList<Book.Language> languages)
    {
        // There are four tag slots. Up to four languages show by name; with more, the first three
        // show and the fourth shows the remainder, so 6 languages give three names and "3"
        // followed by the localised "more" word.
        int languageSize = languages.size();
        if (languageSize > 4)
        {
            LocalisationText text = LocalisationUtils.getCurrentLocalisation();
            holder.tvLanguage4.setText(String.format("%d %s", languageSize - 3, text.getFields().more));
            holder.tvLanguage4.setVisibility(View.VISIBLE);
        }
        else if (languageSize == 4)
        {
            holder.tvLanguage4.setText(languages.get(3).getName());
            holder.tvLanguage4.setVisibility(View.VISIBLE);
        }
        else
        {
            // Every slot's visibility is set on each bind, so a recycled row never shows tags left
            // over from its previous book.
            holder.tvLanguage4.setVisibility(View.GONE);
        }
        if (languageSize >= 3)
        {
            holder.tvLanguage3.setText(languages.get(2).getName());
            holder.tvLanguage3.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tvLanguage3.setVisibility(View.GONE);
        }
        if (languageSize >= 2)
        {
            holder.tvLanguage2.setText(languages.get(1).getName());
            holder.tvLanguage2.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tvLanguage2.setVisibility(View.GONE);
        }
        if (languageSize >= 1)
        {
            holder.tvLanguage1.setText(languages.get(0).getName());
            holder.tvLanguage1.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tvLanguage1.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the last position, the footer row, so its next bind applies the new flag.
     */
    public void setLoadingDone(boolean done)
    {
        footerHidden = done;
        notifyItemChanged(getItemCount() - 1);
    }

    public void setLanguageId(String languageId)
    {
        this.languageId = languageId;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener)
    {
        this.loadMoreListener = loadMoreListener;
    }

    class BookViewHolder extends BaseViewHolder
    {
        @BindView(R.id.tvTitle)
        TextView title;
        @BindView(R.id.tvAuthor)
        TextView authors;
        @BindView(R.id.ivImage)
        ImageView cover;
        @BindView(R.id.languageLayout)
        FlowLayout languageLayout;
        @BindView(R.id.tvLanguage1)
        CustomTextView tvLanguage1;
        @BindView(R.id.tvLanguage2)
        CustomTextView tvLanguage2;
        @BindView(R.id.tvLanguage3)
        CustomTextView tvLanguage3;
        @BindView(R.id.tvLanguage4)
        CustomTextView tvLanguage4;
        @BindView(R.id.holder)
        View holder;

        BookViewHolder(View v)
        {
            super(v);
        }

        @Override
        public int[] getClickableIds()
        {
            return new int[]{R.id.holder};
        }
    }

    public class FooterViewHolder extends BaseViewHolder
    {
        @BindView(R.id.lytLoadingData)
        LinearLayout lytLoadingData;

        public FooterViewHolder(View inLayout)
        {
            super(inLayout);
        }

        @Override
        public int[] getClickableIds()
        {
            return new int[0];
        }
    }
}
