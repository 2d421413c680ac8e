/*
 * Base class for the app's fragments, mirroring the base activity. onCreateView inflates the
 * layout named by getLayoutId and binds its views with ButterKnife, keeping the Unbinder so that
 * onDestroyView can release them. A subclass with a refreshable list calls setup with its
 * SwipeRefreshLayout, RecyclerView and listener once its views exist; this limits pull-to-refresh
 * to when the list is at its top. Bus subscription is opt-in through usesMainBus and usesAnyBus:
 * the fragment registers while resumed and unregisters on pause.
 */
package org.daldarel.letsread.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.daldarel.letsread.R;
import org.daldarel.letsread.base.adapter.BaseRecyclerViewAdapter;
import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.utils.LocalisationUtils;

public abstract class BaseFragment extends Fragment {

	private Unbinder unbinder;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected RecyclerView      recyclerView;
	protected BaseRecyclerViewAdapter.RecyclerViewRefreshListener refreshListener;
	/**
	 * Set in onAttach, so it is null before the fragment is attached.
	 */
	public Context              context;
	protected LocalisationText localisationText;

	public BaseFragment() {
		// Read again in onCreate, so the value used is the one current when the fragment is
		// created, not only when it was constructed.
		localisationText = LocalisationUtils.getCurrentLocalisation();
	}

	private void setupListeners() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// The spinner is cleared at once. The listener gets the layout as its view and
					// handles any further progress display.
					swipeRefreshLayout.setRefreshing(false);
					refreshListener.onRefresh(swipeRefreshLayout);
				}
			});

			if (recyclerView != null) {
				recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);
					}

					@Override
					public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
						// Pull-to-refresh is only allowed while the list is scrolled to the top
						int topRowVerticalPosition = recyclerView.computeVerticalScrollOffset();
						// For example, a list scrolled down 300 px has offset 300 and cannot start
						// a refresh. At offset 0 it can.
						swipeRefreshLayout.setEnabled(topRowVerticalPosition == 0);
					}
				});
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The fragment can outlive its view, so the bound views are released here. The unbinder
		// was set in onCreateView, when this view was created.
		unbinder.unbind();
	}

	@Override
	public void onResume() {
		// Registration happens before super.onResume, and unregistration before super.onPause. The
		// flags should give the same answer in both places so that each register call is paired
		// with an unregister.
		if (usesMainBus()) {
			EventBus.registerMain(this);
		}

		if (usesAnyBus()) {
			EventBus.registerAny(this);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (usesMainBus()) {
			EventBus.unregisterMain(this);
		}

		if (usesAnyBus()) {
			EventBus.unregisterAny(this);
		}
		super.onPause();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localisationText = LocalisationUtils.getCurrentLocalisation();
	}

	public void setup(SwipeRefreshLayout swipeRefreshLayout, RecyclerView recyclerView, BaseRecyclerViewAdapter.RecyclerViewRefreshListener listener) {
		this.swipeRefreshLayout = swipeRefreshLayout;
		this.recyclerView = recyclerView;
		this.refreshListener = listener;
		setupListeners();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's view is added to the container by the
		// framework, not by the inflater.
		View rootView = inflater.inflate(getLayoutId(), container, false);
		unbinder = ButterKnife.bind(this, rootView);
		return rootView;
	}

	protected abstract @LayoutRes int getLayoutId();

	protected boolean usesMainBus() {
		return false;
	}

	protected boolean usesAnyBus() {
		return false;
	}
}
