/*
 * Butter Knife binding for the book screen. The constructor finds each required view by id, casts
 * it, and stores it in the activity's fields. It also wires the fabRead button to call
 * onReadButtonClick. unbind reverses this: it nulls every field, detaches the click listener and
 * drops the target, so a second unbind throws.
 */
package org.daldarel.letsread.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wefika.flowlayout.FlowLayout;

import org.daldarel.letsread.R;
import org.daldarel.letsread.view.CustomTextView;

public class BookActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and a null value is how a repeated unbind is
   * detected.
   */
  private BookActivity target;

  /**
   * Kept apart from target.fabRead because unbind nulls that field before it removes the listener,
   * and it still needs the view.
   */
  private View fabReadView;

  public BookActivity_ViewBinding(final BookActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvAuthors = Utils.findRequiredViewAsType(source, R.id.tvAuthor, "field 'tvAuthors'", TextView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'ivCover'", ImageView.class);
    target.tvLevel = Utils.findRequiredViewAsType(source, R.id.tvLevel, "field 'tvLevel'", TextView.class);
    target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
    target.tvPublisher = Utils.findRequiredViewAsType(source, R.id.tvPublisher, "field 'tvPublisher'", TextView.class);
    target.tvIllustrator = Utils.findRequiredViewAsType(source, R.id.tvIllustrator, "field 'tvIllustrator'", TextView.class);
    target.tvEditor = Utils.findRequiredViewAsType(source, R.id.tvEditor, "field 'tvEditor'", TextView.class);
    target.tvDesigner = Utils.findRequiredViewAsType(source, R.id.tvDesigner, "field 'tvDesigner'", TextView.class);
    target.tvOrganization = Utils.findRequiredViewAsType(source, R.id.tvOrganization, "field 'tvOrganization'", TextView.class);
    target.tvLicence = Utils.findRequiredViewAsType(source, R.id.tvLicence, "field 'tvLicence'", TextView.class);
    target.tvUrl = Utils.findRequiredViewAsType(source, R.id.tvUrl, "field 'tvUrl'", TextView.class);
    target.tvNotes = Utils.findRequiredViewAsType(source, R.id.tvNotes, "field 'tvNotes'", TextView.class);
    // Bound as a plain View with no cast, so any view type under this id is accepted.
    target.progressView = Utils.findRequiredView(source, R.id.progressView, "field 'progressView'");
    target.contentView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'contentView'", LinearLayout.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", CustomTextView.class);
    target.tvTranslatedWorks = Utils.findRequiredViewAsType(source, R.id.tvTranslatedWorks, "field 'tvTranslatedWorks'", TextView.class);
    target.tagsLayout = Utils.findRequiredViewAsType(source, R.id.tagsLayout, "field 'tagsLayout'", FlowLayout.class);
    target.lblTags = Utils.findRequiredViewAsType(source, R.id.lblTags, "field 'lblTags'", TextView.class);
    target.llytTags = Utils.findRequiredViewAsType(source, R.id.llytTags, "field 'llytTags'", LinearLayout.class);
    // A single lookup serves both the fabRead field and the click method, and the description
    // names both in case the view is missing.
    View view = Utils.findRequiredView(source, R.id.fabRead, "field 'fabRead' and method 'onReadButtonClick'");
    // castView checks that the view found is a Button, failing with the field name if it is not.
    target.fabRead = Utils.castView(view, R.id.fabRead, "field 'fabRead'", Button.class);
    fabReadView = view;
    // The debouncing listener drops rapid repeat clicks, so one quick double tap does not call
    // onReadButtonClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onReadButtonClick(clicked);
      }
    });
    target.lblOriginalWorks = Utils.findRequiredViewAsType(source, R.id.lblOriginalWorks, "field 'lblOriginalWorks'", TextView.class);
    target.lblTranslatedWorks = Utils.findRequiredViewAsType(source, R.id.lblTranslatedWorks, "field 'lblTranslatedWorks'", TextView.class);
    target.lblTranslationsSupportedBy = Utils.findRequiredViewAsType(source, R.id.lblTranslationsSupportedBy, "field 'lblTranslationsSupportedBy'", TextView.class);
  }

  @Override
  public void unbind() {
    BookActivity target = this.target;
    // Guards against a double unbind, which would otherwise fail later with a NullPointerException
    // on fabReadView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call hits the guard above.
    this.target = null;

    target.tvTitle = null;
    target.tvAuthors = null;
    target.ivCover = null;
    target.tvLevel = null;
    target.tvSummary = null;
    target.tvPublisher = null;
    target.tvIllustrator = null;
    target.tvEditor = null;
    target.tvDesigner = null;
    target.tvOrganization = null;
    target.tvLicence = null;
    target.tvUrl = null;
    target.tvNotes = null;
    target.progressView = null;
    target.contentView = null;
    target.toolbarTitle = null;
    target.tvTranslatedWorks = null;
    target.tagsLayout = null;
    target.lblTags = null;
    target.llytTags = null;
    target.fabRead = null;
    target.lblOriginalWorks = null;
    target.lblTranslatedWorks = null;
    target.lblTranslationsSupportedBy = null;

    // Removes the listener so the button no longer holds a reference to the activity through the
    // anonymous class.
    fabReadView.setOnClickListener(null);
    fabReadView = null;
  }
}
