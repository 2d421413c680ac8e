/*
 * Connects BookLanguageFragment's recycler view and selection label to views found by id under the
 * given root, throwing if either is missing or of the wrong type. It clears both fields on unbind,
 * which may be called only once.
 */
package org.daldarel.letsread.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class BookLanguageFragment_ViewBinding implements Unbinder {
  private BookLanguageFragment target;

  public BookLanguageFragment_ViewBinding(BookLanguageFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_language, "field 'mRecyclerView'", RecyclerView.class);
    target.lblSelection = Utils.findRequiredViewAsType(source, R.id.lblSelection, "field 'lblSelection'", TextView.class);
  }

  @Override
  public void unbind() {
    BookLanguageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.lblSelection = null;
  }
}
