/*
 * Lists the books already downloaded on the device in a grid, titled in the selected UI language,
 * with an empty message when there are none. The list created in createAdapter is shared with the
 * adapter. loadBooks refills that list in place, and refreshList then notifies the adapter and
 * toggles the empty view. The list reloads on each resume and when download bus events report a
 * book added, refreshed or deleted; progress events only redraw. The language id is read from Hawk
 * before the adapter is built, since the adapter and the book lookups both use it.
 */
package org.daldarel.letsread.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.orhanobut.hawk.Hawk;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.activity.BookActivity;
import org.daldarel.letsread.activity.MainActivity;
import org.daldarel.letsread.adapter.AllBooksAdapter;
import org.daldarel.letsread.base.adapter.BaseRecyclerViewAdapter;
import org.daldarel.letsread.base.fragment.BaseFragment;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.event.DownloadEvent;
import org.daldarel.letsread.utils.ScreenUtils;

public class OfflineBooksFragment extends BaseFragment implements BaseRecyclerViewAdapter.RecyclerViewClickListener {
  @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
  @BindView(R.id.emptyView) LinearLayout emptyView;
  @BindView(R.id.lblNoOfflineBook) TextView lblNoOfflineBook;
  /**
   * Restored from saved state. When true, the options menu and the extra bottom padding are
   * skipped, and the flag is passed to the adapter's setShowTransfer.
   */
  private boolean isBookTransfer;
  private String languageId;
  private LetsReadApplication app;
  private List<Book> books;
  private AllBooksAdapter adapter;
  private boolean isPortrait;
  @Override protected int getLayoutId() {
    return R.layout.fragment_offline_books;
  }

  @Override protected boolean usesMainBus() {
    return true;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    lblNoOfflineBook.setText(localisationText.getFields().no_offline_book);
    loadLanguageId();
    setupRecyclerView();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  @Override public void onResume() {
    super.onResume();
    // Reloading on every resume picks up changes made while the fragment was not in front.
    refreshList();
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);

    app = LetsReadApplication.getInstance();
    // Without this, the fragment's onCreateOptionsMenu is not called.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    isPortrait = getResources().getInteger(R.integer.portrait) == 0;
    return super.onCreateView(inflater, container, savedInstanceState);
  }



  /**
   * Each action reaches MainActivity only when that is the host; the item is consumed either way.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_about_this_app:
        if (getActivity() instanceof MainActivity) {
          ((MainActivity) getActivity()).openAbout();
        }
        return true;
      case R.id.action_settings:
        if (getActivity() instanceof MainActivity) {
          ((MainActivity) getActivity()).openSettings();
        }
        return true;
      case R.id.action_search:
        if (getActivity() instanceof MainActivity) {
          ((MainActivity) getActivity()).openSearch();
        }
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // In transfer mode no menu is inflated, so none of these items can be selected.
    if (!isBookTransfer) {
      inflater.inflate(R.menu.menu_offline_book, menu); // load menu file

      MenuItem items = menu.findItem(R.id.action_settings);
      items.setTitle(localisationText.getFields().settings);
      MenuItem action_about_this_app = menu.findItem(R.id.action_about_this_app);
      action_about_this_app.setTitle(localisationText.getFields().about_this_app);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      isBookTransfer = savedInstanceState.getBoolean("state_is_book_transfer");
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putBoolean("state_is_book_transfer", isBookTransfer);
  }

  @Override public void onItemClick(View view, int position) {
    switch (view.getId()) {
      case R.id.holder:
        Intent intent = new Intent(context, BookActivity.class);
        Book book = books.get(position);

        String title = book.getName();

        // Uses the book's own name unless its language differs from the selected one and metadata
        // entries exist; then the first entry in the selected language wins. E.g. book language 1,
        // selected 2, entries for 3 then 2 gives entry 2's name; with no match the book name
        // stays.
        if (!book.getLanguageId().equals(languageId) &&
            book.getNonMasterMetaDatas() != null) {
          for (Book.NonMasterMetaDatas metaData : book.getNonMasterMetaDatas()) {
            if (metaData.getLanguageId().equals(languageId)) {
              title = metaData.getName();
              break;
            }
          }
        }

        intent.putExtra("Title", title);
        intent.putExtra("LanguageId", languageId);
        intent.putExtra("Book", book);
        startActivity(intent);
        break;
    }
  }

  private void updateEmptyState(boolean isEmpty) {
    if (isEmpty) {
      emptyView.setVisibility(View.VISIBLE);
      mRecyclerView.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      mRecyclerView.setVisibility(View.VISIBLE);
    }
  }

  private AllBooksAdapter createAdapter() {
    // books must remain this same instance, because the adapter holds it and loadBooks only clears
    // and refills it.
    books = new ArrayList<>();
    return new AllBooksAdapter(context, languageId, books, app.getDownloadingBookIds(),
        app.getDownloadedBookIds(), app.getRefreshableBookIds(),
        app.getFailedBookIds());
  }

  /**
   * With no selected language every id is skipped and the list stays empty. Ids whose book cannot
   * be loaded are left out. languageId must parse as a long, or parseLong throws.
   */
  private void loadBooks() {
    books.clear();
    for (String id : app.getDownloadedBookIds()) {
      if (!TextUtils.isEmpty(languageId)) {
        Book book = app.getBookDownloader().loadBook(id, Long.parseLong(languageId));
        if (book != null) {
          books.add(book);
        }
      }
    }
  }

  private void refreshList() {
    loadBooks();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
    // The empty view replaces the grid when no book loaded.
    updateEmptyState(books.isEmpty());
  }

  private void loadLanguageId() {
    languageId = Hawk.get("SelectedUiLanguageId");
  }

  @Subscribe public void onDownloadEvent(DownloadEvent event) {
    switch (event.getDownloadStatus()) {
      // Cancels adapter callbacks still pending, then falls through so the deleted book drops out
      // of the reloaded list.
      case DELETED:
        adapter.cancelPendingCallbacks();
        // falls through to reload the list
      case REFRESHED:
      case DOWNLOADED:
        refreshList();
        break;
      // These states do not reload the book list. They only redraw, so items reflect the current
      // download id sets handed to the adapter.
      case DOWNLOADING:
      case RETRYING:
      case REFRESHING:
      case FAILED:
        adapter.notifyDataSetChanged();
        break;
    }
  }

  private void setupRecyclerView() {
    adapter = createAdapter();
    adapter.setFooterDisabled(true);
    adapter.setClickListener(this);
    adapter.setShowTransfer(isBookTransfer);
    mRecyclerView.setHasFixedSize(true);
    // Three columns when isPortrait is true, two otherwise.
    mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), isPortrait ? 3 : 2));
    mRecyclerView.setAdapter(adapter);

    // Outside transfer mode the grid gets 64dp bottom padding; its start, top and end padding are
    // kept.
    if (!isBookTransfer) {
      ViewCompat.setPaddingRelative(mRecyclerView, ViewCompat.getPaddingStart(mRecyclerView),
          mRecyclerView.getPaddingTop(),
          ViewCompat.getPaddingEnd(mRecyclerView),
          ScreenUtils.dpToPx(getContext(), 64));
    }
  }
}
