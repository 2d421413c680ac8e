/*
 * Base adapter for lists. onCreateViewHolder inflates the layout that getLayoutIds holds at the
 * index of the view type and hands it to createViewHolder. onBindViewHolder routes each position,
 * by its view type, to bindItem or to a bindTypeN hook. Holders extend the inner BaseViewHolder,
 * which binds its fields with ButterKnife and passes clicks on the ids it lists to the adapter's
 * single click listener, together with the row position.
 */
package org.daldarel.letsread.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public abstract class BaseRecyclerViewAdapter<VH extends BaseRecyclerViewAdapter.BaseViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected Context context;
	protected RecyclerViewClickListener clickListener;

	/**
	 * This array is indexed by view type, so it needs one entry per type. With only the default
	 * type 0, a single layout is enough.
	 */
	public abstract int[] getLayoutIds();

	protected abstract void bindItem(BaseViewHolder holder, int position);

	public abstract VH createViewHolder(int viewType, View view);

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Taken from the parent so that subclasses have a Context while binding.
		context = parent.getContext();
		int layoutId = getLayoutIds()[viewType];
		View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		return createViewHolder(viewType, view);
	}

	protected void bindType5(BaseViewHolder holder, int position) {
		bindItem(holder, position);
	}

	protected void bindType4(BaseViewHolder holder, int position) {
		bindItem(holder, position);
	}

	protected void bindType3(BaseViewHolder holder, int position) {
		bindItem(holder, position);
	}

	protected void bindType2(BaseViewHolder holder, int position) {
		bindItem(holder, position);
	}

	protected void bindType1(BaseViewHolder holder, int position) {
		bindItem(holder, position);
	}

	public void setClickListener(RecyclerViewClickListener listener) {
		this.clickListener = listener;
	}

	public interface RecyclerViewClickListener {
		void onItemClick(View view, int position);
	}

	public interface RecyclerViewRefreshListener {
		void onRefresh(View view);
	}

	// Dispatches by view type; every type binds through bindItem unless overridden
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		BaseViewHolder _holder = (BaseViewHolder) holder;
		int itemType = getItemViewType(position);
		switch (itemType) {
			case 0:
				bindItem(_holder, position);
				break;
			case 1:
				bindType1(_holder, position);
				break;
			case 2:
				bindType2(_holder, position);
				break;
			case 3:
				bindType3(_holder, position);
				break;
			case 4:
				bindType4(_holder, position);
				break;
			case 5:
				bindType5(_holder, position);
				break;
			// View types below 0 or above 5 are left unbound.
			default:
		}
	}

	/**
	 * BaseViewHolder is an inner class, so onClick reads the enclosing adapter's current
	 * clickListener. A listener set after the holders exist still receives their clicks.
	 */
	public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public BaseViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);

			int[] ids = getClickableIds();
			for (int id : ids) {
				itemView.findViewById(id).setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				// getAdapterPosition gives the row's current position, not the position it had
				// when it was bound.
				clickListener.onItemClick(v, getAdapterPosition());
			}
		}

		public abstract int[] getClickableIds();
	}
}
