/*
 * Base class for the app's activities. onCreate inflates the layout a subclass names in
 * getLayoutId, binds its views with ButterKnife and reads the current localisation text. A
 * subclass that shows a refreshable list calls setup after onCreate with its SwipeRefreshLayout,
 * RecyclerView and refresh listener; this wires pull-to-refresh so it can only start while the
 * list is at its top. Event bus use is opt-in: a subclass whose usesMainBus or usesAnyBus returns
 * true is registered while resumed and unregistered on pause.
 */
package org.daldarel.letsread.base.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import org.daldarel.letsread.R;
import org.daldarel.letsread.base.adapter.BaseRecyclerViewAdapter;
import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.utils.LocaleUtils;
import org.daldarel.letsread.utils.LocalisationUtils;

public abstract class BaseActivity extends AppCompatActivity {

	protected SwipeRefreshLayout swipeRefreshLayout;
	protected RecyclerView      recyclerView;
	protected BaseRecyclerViewAdapter.RecyclerViewRefreshListener refreshListener;
	protected LocalisationText  localisationText;

	/**
	 * LocaleUtils.applyOverrideLocale is called during construction, so it runs before onCreate
	 * and before any layout is inflated.
	 */
	public BaseActivity() {
		LocaleUtils.applyOverrideLocale(this);
	}

	/**
	 * Does nothing without a SwipeRefreshLayout. The scroll listener is added only when a
	 * RecyclerView is also given.
	 */
	private void setupListeners() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// The spinner is cleared at once, so any further progress display is up to the
					// listener, which receives the layout as its view.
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
						// For example, a list scrolled down 120 px has offset 120, and the gesture
						// is disabled. Scrolling back to offset 0 enables it again.
						swipeRefreshLayout.setEnabled(topRowVerticalPosition == 0);
					}
				});
			}
		}
	}

	public void setup(SwipeRefreshLayout swipeRefreshLayout, RecyclerView recyclerView, BaseRecyclerViewAdapter.RecyclerViewRefreshListener listener) {
		this.swipeRefreshLayout = swipeRefreshLayout;
		this.recyclerView = recyclerView;
		this.refreshListener = listener;
		setupListeners();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localisationText = LocalisationUtils.getCurrentLocalisation();
		// setContentView must come before ButterKnife.bind, which looks up the annotated views in
		// the inflated layout.
		setContentView(getLayoutId());
		ButterKnife.bind(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's home (up) button behaves like the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		// The bus flags should give the same answer here and in onResume, so that each
		// registration is matched by an unregistration.
		if (usesMainBus()) {
			EventBus.unregisterMain(this);
		}

		if (usesAnyBus()) {
			EventBus.unregisterAny(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (usesMainBus()) {
			EventBus.registerMain(this);
		}

		if (usesAnyBus()) {
			EventBus.registerAny(this);
		}
		super.onResume();
	}

	protected abstract @LayoutRes int getLayoutId();

	protected boolean usesMainBus() {
		return false;
	}

	protected boolean usesAnyBus() {
		return false;
	}
}
