/*
 * The constructor sets the header holder's five view fields by looking up their ids in the source
 * view. unbind clears the target and then nulls those fields. The target is held only between
 * those two calls, so a second unbind throws.
 */
package org.daldarel.letsread.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wefika.flowlayout.FlowLayout;

import org.daldarel.letsread.R;

/**
 * Binds the collaborator header views. The flowRoles field is the layout that holds
 * the role chips.
 */
public class AllBooksAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private AllBooksAdapter.HeaderViewHolder target;

  public AllBooksAdapter$HeaderViewHolder_ViewBinding(AllBooksAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    // A missing id, or a view of another class, throws with the field named in the message.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.flowRoles = Utils.findRequiredViewAsType(source, R.id.flowRoles, "field 'flowRoles'", FlowLayout.class);
    target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tvCountry, "field 'tvCountry'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    // This uses the same id name as the book row's cover. That works because each binding searches
    // only the row view it is given.
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    AllBooksAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.flowRoles = null;
    target.tvCountry = null;
    target.tvDescription = null;
    target.ivImage = null;
  }
}
