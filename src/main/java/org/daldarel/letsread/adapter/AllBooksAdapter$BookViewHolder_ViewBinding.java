/*
 * Fills the book row holder's view fields from its row view, and clears them again. The
 * constructor looks up each of the sixteen ids in the source view and stores the result on the
 * target, cast to the field's type. unbind then drops the target and nulls every one of those
 * fields. The binding holds the target only between these two calls, so unbind can succeed only
 * once.
 */
package org.daldarel.letsread.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wefika.flowlayout.FlowLayout;

import org.daldarel.letsread.R;
import org.daldarel.letsread.view.CustomTextView;

public class AllBooksAdapter$BookViewHolder_ViewBinding implements Unbinder {
  /**
   * The bound holder. It becomes null once unbind has run, which is how a second unbind is
   * detected.
   */
  private AllBooksAdapter.BookViewHolder target;

  public AllBooksAdapter$BookViewHolder_ViewBinding(AllBooksAdapter.BookViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source. The typed lookups also throw if the view
    // has another class. The quoted text names the field in that error, so every id here must
    // exist in the row layout.
    target.holder = Utils.findRequiredView(source, R.id.holder, "field 'holder'");
    target.title = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'title'", TextView.class);
    target.authors = Utils.findRequiredViewAsType(source, R.id.tvAuthor, "field 'authors'", TextView.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'cover'", ImageView.class);
    target.languageLayout = Utils.findRequiredViewAsType(source, R.id.languageLayout, "field 'languageLayout'", FlowLayout.class);
    target.tvLanguage1 = Utils.findRequiredViewAsType(source, R.id.tvLanguage1, "field 'tvLanguage1'", CustomTextView.class);
    target.tvLanguage2 = Utils.findRequiredViewAsType(source, R.id.tvLanguage2, "field 'tvLanguage2'", CustomTextView.class);
    target.tvLanguage3 = Utils.findRequiredViewAsType(source, R.id.tvLanguage3, "field 'tvLanguage3'", CustomTextView.class);
    target.tvLanguage4 = Utils.findRequiredViewAsType(source, R.id.tvLanguage4, "field 'tvLanguage4'", CustomTextView.class);
    target.progressDownload = Utils.findRequiredViewAsType(source, R.id.progressDownload, "field 'progressDownload'", FrameLayout.class);
    // The six download controls are all required, because updateDownloadState in the adapter sets
    // the visibility of each one on every bind.
    target.btnDownload = Utils.findRequiredViewAsType(source, R.id.btnDownload, "field 'btnDownload'", ImageButton.class);
    target.btnDownloaded = Utils.findRequiredViewAsType(source, R.id.btnDownloaded, "field 'btnDownloaded'", ImageButton.class);
    target.btnRemove = Utils.findRequiredViewAsType(source, R.id.btnRemove, "field 'btnRemove'", ImageButton.class);
    target.btnRefresh = Utils.findRequiredViewAsType(source, R.id.btnRefresh, "field 'btnRefresh'", ImageButton.class);
    target.btnError = Utils.findRequiredViewAsType(source, R.id.btnError, "field 'btnError'", ImageButton.class);
    target.btnTransferBook = Utils.findRequiredViewAsType(source, R.id.btnTransferBook, "field 'btnTransferBook'", Button.class);
  }

  @Override
  public void unbind() {
    AllBooksAdapter.BookViewHolder target = this.target;
    // A second call arrives here with a null target and throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the holder let go of the row's views once the binding ends.
    target.holder = null;
    target.title = null;
    target.authors = null;
    target.cover = null;
    target.languageLayout = null;
    target.tvLanguage1 = null;
    target.tvLanguage2 = null;
    target.tvLanguage3 = null;
    target.tvLanguage4 = null;
    target.progressDownload = null;
    target.btnDownload = null;
    target.btnDownloaded = null;
    target.btnRemove = null;
    target.btnRefresh = null;
    target.btnError = null;
    target.btnTransferBook = null;
  }
}
