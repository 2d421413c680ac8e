/*
 * Binds the dialog's RecyclerView. The constructor looks up R.id.recycler_view_dialog in the
 * inflated view and stores it in mRecyclerView, failing if the view is missing or is not a
 * RecyclerView. unbind sets the field back to null.
 */
package org.daldarel.letsread.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class BookLanguageSelectorDialog_ViewBinding implements Unbinder {
  private BookLanguageSelectorDialog target;

  @UiThread
  public BookLanguageSelectorDialog_ViewBinding(BookLanguageSelectorDialog target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_dialog, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookLanguageSelectorDialog target = this.target;
    // Only one unbind is allowed, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
