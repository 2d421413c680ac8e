/*
 * Binds each field of a search result row holder to the view with the matching id in the row. The
 * fields are the clickable holder view, the title and author texts, the cover image, the language
 * flow layout and four language tag views. Every lookup is required, so the row layout must
 * contain all nine ids. unbind nulls all nine fields and throws if it is called a second time.
 */
package org.daldarel.letsread.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wefika.flowlayout.FlowLayout;

import org.daldarel.letsread.R;
import org.daldarel.letsread.view.CustomTextView;

public class SearchResultAdapter$BookViewHolder_ViewBinding implements Unbinder
{
    private SearchResultAdapter.BookViewHolder target;

    public SearchResultAdapter$BookViewHolder_ViewBinding(SearchResultAdapter.BookViewHolder target, View source)
    {
        this.target = target;

        // The holder field is a plain View, so it needs no cast; the other lookups also check the
        // view's type.
        target.holder = Utils.findRequiredView(source, R.id.holder, "field 'holder'");
        target.title = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'title'", TextView.class);
        target.authors = Utils.findRequiredViewAsType(source, R.id.tvAuthor, "field 'authors'", TextView.class);
        target.cover = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'cover'", ImageView.class);
        target.languageLayout = Utils.findRequiredViewAsType(source, R.id.languageLayout, "field 'languageLayout'",
            FlowLayout.class);
        target.tvLanguage1 = Utils.findRequiredViewAsType(source, R.id.tvLanguage1, "field 'tvLanguage1'",
            CustomTextView.class);
        target.tvLanguage2 = Utils.findRequiredViewAsType(source, R.id.tvLanguage2, "field 'tvLanguage2'",
            CustomTextView.class);
        target.tvLanguage3 = Utils.findRequiredViewAsType(source, R.id.tvLanguage3, "field 'tvLanguage3'",
            CustomTextView.class);
        target.tvLanguage4 = Utils.findRequiredViewAsType(source, R.id.tvLanguage4, "field 'tvLanguage4'",
            CustomTextView.class);
    }

    @Override
    public void unbind()
    {
        SearchResultAdapter.BookViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any repeat call fail at the check above.
        this.target = null;

        target.holder = null;
        target.title = null;
        target.authors = null;
        target.cover = null;
        target.languageLayout = null;
        target.tvLanguage1 = null;
        target.tvLanguage2 = null;
        target.tvLanguage3 = null;
        target.tvLanguage4 = null;
    }
}
