/*
 * Binds and releases the single checkable text view of a language row holder. The constructor
 * finds R.id.tvText in the row view and stores it in the holder's tvText field. unbind clears that
 * field again and drops the reference to the holder.
 */
package org.daldarel.letsread.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;
import org.daldarel.letsread.view.CustomCheckedTextView;

public class BookLanguageSelectorDialog$ItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private BookLanguageSelectorDialog.ItemAdapter.ItemViewHolder target;

  @UiThread
  public BookLanguageSelectorDialog$ItemAdapter$ItemViewHolder_ViewBinding(BookLanguageSelectorDialog.ItemAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, rather
    // than leaving tvText null.
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", CustomCheckedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookLanguageSelectorDialog.ItemAdapter.ItemViewHolder target = this.target;
    // A second unbind is an error, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
  }
}
