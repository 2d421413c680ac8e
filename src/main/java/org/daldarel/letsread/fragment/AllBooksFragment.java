/*
 * Shows a paged grid of books in one of two modes, chosen by comparing the "title" argument with
 * the localized all-books or featured-books text, and fetches pages through RestAPI. Results
 * arrive as bus events: onBookList and onBookFeaturedList replace or append to the shared books
 * list, store the next cursor and recompute which books can be refreshed. An empty returned cursor
 * marks the end, and reload clears paging to start again. Download events replay the cached
 * response so rows redraw, and errors stop the spinner.
 */
package org.daldarel.letsread.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.orhanobut.hawk.Hawk;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.activity.BookActivity;
import org.daldarel.letsread.activity.MainActivity;
import org.daldarel.letsread.adapter.AllBooksAdapter;
import org.daldarel.letsread.base.adapter.BaseRecyclerViewAdapter;
import org.daldarel.letsread.base.fragment.BaseFragment;
import org.daldarel.letsread.dialog.BookLanguageSelectorDialog;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.BooksFeaturedResponse;
import org.daldarel.letsread.entities.model.BooksResponse;
import org.daldarel.letsread.entities.rest.RestAPI;
import org.daldarel.letsread.event.BooksEvent;
import org.daldarel.letsread.event.BooksFeaturedEvent;
import org.daldarel.letsread.event.DownloadEvent;
import org.daldarel.letsread.event.ErrorEvent;
import org.daldarel.letsread.interfaces.LoadMoreListener;

public class AllBooksFragment extends BaseFragment
        implements BaseRecyclerViewAdapter.RecyclerViewClickListener,
        BaseRecyclerViewAdapter.RecyclerViewRefreshListener, BookLanguageSelectorDialog.OnLanguageChangeListener {

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.emptyView)
    LinearLayout emptyView;
    @BindView(R.id.lblNoBook)
    TextView lblNoBook;

    private LetsReadApplication app;

    private GridLayoutManager gridLayoutManager;
    /**
     * Paging token passed to each fetch; resetPaging empties it, and each response overwrites it
     * with its own cursor, an empty one setting endReached.
     */
    private String cursor;
    /**
     * Once true, loadBooks returns without fetching until resetPaging clears it.
     */
    private boolean endReached;
    /**
     * Language ids read from Hawk; null when nothing is stored, and passed as is to the fetch and
     * to findUpdatedBooks.
     */
    private Set<Long> selectedLanguages;
    /**
     * The same set instance is handed to the adapter in createAdapter, so the handlers clear and
     * refill it in place; it must exist before setupRecyclerView runs.
     */
    private Set<String> refreshableBookIds;
    /**
     * Set by the adapter's load-more callback and cleared by each response, it makes the next
     * response append instead of replace.
     */
    private boolean loadingMore = false;
    private String uiLanguageId;
    /**
     * Cached last response per mode; after the first response only its cursor and book list are
     * updated, and download events replay it.
     */
    private BooksResponse booksResponse;
    private BooksFeaturedResponse booksFeaturedResponse;
    private AllBooksAdapter adapter;
    /**
     * The list the adapter renders; created in createAdapter and afterwards only changed in place.
     */
    private List<Book> books;
    private String title;
    /**
     * True until the first response after a reset, so that response replaces the list even if
     * loadingMore is set.
     */
    private boolean firstLoad = true;

    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh books list and hands it with the id sets to the adapter; the handlers then
     * change books and refreshableBookIds in place rather than reassigning them.
     */
    private AllBooksAdapter createAdapter() {
        books = new ArrayList<>();
        return new AllBooksAdapter(context, uiLanguageId, books,
                app.getDownloadingBookIds(), app.getDownloadedBookIds(), refreshableBookIds, app.getFailedBookIds());
    }

    private void readTitleArgument() {
        Bundle args = getArguments();
        title = args.getString("title");
    }

    /**
     * The title must match one of the two localized strings; if it matches neither, loadBooks
     * fetches nothing and both list handlers ignore every response.
     */
    private boolean isAllBooks() {
        return title.equals(localisationText.getFields().all_books);
    }

    private boolean isFeatured() {
        return title.equals(localisationText.getFields().featured_books);
    }

    private boolean isCursorEmpty() {
        return TextUtils.isEmpty(cursor);
    }

    /**
     * Turns the spinner on first, then off again at once when endReached; otherwise it stays on
     * until a list handler or onError turns it off.
     */
    private void loadBooks() {
        swipeRefreshLayout.setRefreshing(true);
        if (endReached) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (isAllBooks()) {
            RestAPI.getInstance().fetchBookList(cursor, selectedLanguages);
        } else if (isFeatured()) {
            RestAPI.getInstance().fetchFeaturedBooks(cursor, selectedLanguages);
        }
    }

    /**
     * Resetting first matters: an earlier endReached would make loadBooks stop without fetching,
     * and a stale cursor would request a later page.
     */
    private void reload() {
        resetPaging();
        loadBooks();
    }

    private void resetPaging() {
        cursor = "";
        endReached = false;
        firstLoad = true;
    }

    /**
     * The loop calls equals on uiLanguageId, so a stored UI language id is expected whenever a
     * language set is stored.
     */
    private void loadLanguageSettings() {
        uiLanguageId = Hawk.get("SelectedUiLanguageId");
        selectedLanguages = Hawk.get("SelectedLanguageSet");
        if (selectedLanguages != null) {
            for (Long id : selectedLanguages) {
                if (uiLanguageId.equals(String.valueOf(id))) {
                    uiLanguageId = String.valueOf(id);
                    break;
                }
            }
        }
    }

    private void setupRecyclerView() {
        adapter = createAdapter();
        adapter.setClickListener(this);
        mRecyclerView.setHasFixedSize(true);
        // Column count comes from a resource, so it can differ by screen configuration.
        gridLayoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.grid_size));
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(adapter);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 takes one cell, view type 1 the whole row
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                        return gridLayoutManager.getSpanCount();
                    default:
                        return -1;
                }
            }
        });
        // Flags the request as a load more before fetching so its response is appended to the
        // current list.
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                loadingMore = true;
                loadBooks();
            }
        });
    }

    /**
     * Redraws rows on return so any state changed while the fragment was hidden is shown; adapter
     * is null if the view was never set up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted to the recycler view so the adapter change runs on the UI thread in a later message,
     * not inside the current call.
     */
    public void updateAdapterState(final boolean loadingFinished) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.setLoadingFinished(loadingFinished);
            }
        });

    }

    /**
     * Passes this fragment as listener so the dialog's language change callback reaches
     * onLanguageChanged.
     */
    public void showLanguageDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        BookLanguageSelectorDialog dialogFragment = new BookLanguageSelectorDialog();
        dialogFragment.setLanguageChangeListener(this);
        dialogFragment.show(fm, "dialogBookLanguage");
        ft.commit();
    }

    /**
     * Only the first response is kept whole; later ones copy their cursor into it. A load more
     * after the first load appends, anything else replaces. For example, a first page of 10 books
     * with cursor "c1" fills books with 10; a load more returning 8 with an empty cursor makes 18,
     * sets endReached and hides the loading footer. Refreshable ids are then recomputed over all
     * shown books.
     */
    @Subscribe
    public void onBookFeaturedList(BooksFeaturedEvent event) {
        if (!isFeatured()) {
            return;
        }
        if (booksFeaturedResponse == null) {
            booksFeaturedResponse = event.getBooksFeaturedResponse();
        } else {
            booksFeaturedResponse.setCursor(event.getBooksFeaturedResponse().getCursor());
        }
        if (!firstLoad && loadingMore) {
            booksFeaturedResponse.getFeatured().addAll(event.getBooksFeaturedResponse().getFeatured());
        } else {
            books.clear();
            booksFeaturedResponse.setFeatured(event.getBooksFeaturedResponse().getFeatured());
        }
        books.addAll(event.getBooksFeaturedResponse().getFeatured());
        loadingMore = false;
        cursor = booksFeaturedResponse.getCursor();
        endReached = isCursorEmpty();
        firstLoad = false;
        adapter.setLoadingHidden(endReached);
        refreshableBookIds.clear();
        refreshableBookIds.addAll(app.findUpdatedBooks(books, selectedLanguages));
        adapter.setFilterText(uiLanguageId);
        adapter.setShowFeaturedLanguages(true);
        adapter.notifyDataSetChanged();
        setEmptyState(books.isEmpty());
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Same flow as onBookFeaturedList but on the response's other list, and without switching the
     * adapter to featured languages.
     */
    @Subscribe
    public void onBookList(BooksEvent event) {
        if (!isAllBooks()) {
            return;
        }

        if (booksResponse == null) {
            booksResponse = event.getBooksResponse();
        } else {
            booksResponse.setCursor(event.getBooksResponse().getCursor());
        }
        if (!firstLoad && loadingMore) {
            booksResponse.getOther().addAll(event.getBooksResponse().getOther());
        } else {
            books.clear();
            booksResponse.setOther(event.getBooksResponse().getOther());
        }
        books.addAll(event.getBooksResponse().getOther());
        loadingMore = false;
        cursor = booksResponse.getCursor();
        endReached = isCursorEmpty();
        firstLoad = false;
        adapter.setLoadingHidden(endReached);
        refreshableBookIds.clear();
        refreshableBookIds.addAll(app.findUpdatedBooks(books, selectedLanguages));
        adapter.setFilterText(uiLanguageId);
        adapter.notifyDataSetChanged();
        setEmptyState(books.isEmpty());
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Replays the cached response through the list handler so rows redraw with the new download
     * state, with no network fetch. Before the first response there is nothing to replay. The
     * replay replaces the list, and a pending or failed load more is kept for its own page.
     */
    @Subscribe
    public void onDownloadEvent(DownloadEvent downloadEvent) {
        // DOWNLOAD_CLICK, DELETE_CLICK and DELETING fall through without a replay.
        switch (downloadEvent.getDownloadStatus()) {
            case DOWNLOADED:
            case DELETED:
            case REFRESHED:
            case DOWNLOADING:
            case RETRYING:
            case REFRESHING:
            case FAILED:
                boolean pendingMore = loadingMore;
                loadingMore = false;
                if (isAllBooks() && booksResponse != null) {
                    this.onBookList(new BooksEvent(booksResponse));
                } else if (isFeatured() && booksFeaturedResponse != null) {
                    this.onBookFeaturedList(new BooksFeaturedEvent(booksFeaturedResponse));
                }
                loadingMore = pendingMore;
                break;
        }
    }

    /**
     * Tells the adapter loading finished and shows the empty view only if no book has been loaded.
     */
    @Subscribe
    public void onError(ErrorEvent errorEvent) {
        updateAdapterState(true);
        setEmptyState(books.isEmpty());
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh(View view) {
        reload();
    }

    /**
     * The title picks the mode, so it must equal the localized all-books or featured-books text
     * for anything to load.
     */
    public static AllBooksFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        AllBooksFragment fragment = new AllBooksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * app is needed by createAdapter and the list handlers, so it is set before the view exists;
     * enabling the options menu lets onCreateOptionsMenu run.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        app = LetsReadApplication.getInstance();
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_books;
    }

    /**
     * Order matters: title is read before any mode check, refreshableBookIds and language settings
     * exist before the adapter is built with them, and reload is posted to this thread's looper so
     * it runs after view setup finishes.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readTitleArgument();
        lblNoBook.setText(localisationText.getFields().no_book_available);
        setup(swipeRefreshLayout, mRecyclerView, this);
        refreshableBookIds = new HashSet<>();
        loadLanguageSettings();
        setupRecyclerView();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    @Override
    protected boolean usesMainBus() {
        return true;
    }

    @Override
    protected boolean usesAnyBus() {
        return true;
    }

    /**
     * Handled items return true; the casts assume the host activity is MainActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_language:
                showLanguageDialog();
                break;
            case R.id.action_search:
                ((MainActivity) getActivity()).openSearch();
                break;
            case R.id.action_settings:
                ((MainActivity) getActivity()).openSettings();
                break;
            case R.id.action_about_this_app:
                ((MainActivity) getActivity()).openAbout();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getResources().getInteger(R.integer.portrait);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Uses the master name unless the book's language differs from the UI language and a
     * non-master metadata entry matches it. For example, a book in language "1" with UI language
     * "2" and an entry for "2" is titled with that entry's name; with no entry for "2" it keeps
     * the master name.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(context, BookActivity.class);
        String bookTitle = books.get(position).getName();
        Book selectedBook = books.get(position);
        if (!selectedBook.getLanguageId().equals(uiLanguageId)) {
            if (selectedBook.getNonMasterMetaDatas() != null) {
                for (Book.NonMasterMetaDatas nonMasterMetaDatas : selectedBook.getNonMasterMetaDatas()) {
                    if (nonMasterMetaDatas.getLanguageId().equals(uiLanguageId)) {
                        bookTitle = nonMasterMetaDatas.getName();
                        break;
                    }
                }
            }
        }
        intent.putExtra("Title", bookTitle);
        intent.putExtra("LanguageId", uiLanguageId);
        intent.putExtra("Book", selectedBook);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item titles are set from localisationText after inflating.
        inflater.inflate(R.menu.menu_all_books, menu);
        menu.findItem(R.id.action_language).setTitle(localisationText.getFields().menu_action_language);
        menu.findItem(R.id.action_settings).setTitle(localisationText.getFields().settings);
        menu.findItem(R.id.action_about_this_app).setTitle(localisationText.getFields().about_this_app);
    }

    /**
     * Ignores the passed ids and lets MainActivity rebuild its tabs.
     */
    @Override
    public void onLanguageChanged(Set<Long> languageIds) {
        ((MainActivity) getActivity()).refreshTabs();
    }
}
