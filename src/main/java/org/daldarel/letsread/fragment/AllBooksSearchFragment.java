/*
 * Shows one paged grid of book search results, either the all-books list or the featured list,
 * chosen by comparing the title argument with localised list names. loadBooks sends a search for
 * the stored cursor through RestAPI, using the query, level, tags and language held by the host
 * SearchResultsActivity. The results come back as bus events, and each handler ignores events for
 * the other list type. A handler either clears or extends the shared books list that the adapter
 * displays, then updates cursor, isLastPage and isFirstLoad for the next request.
 */
package org.daldarel.letsread.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.daldarel.letsread.R;
import org.daldarel.letsread.activity.BookActivity;
import org.daldarel.letsread.activity.SearchResultsActivity;
import org.daldarel.letsread.adapter.SearchResultAdapter;
import org.daldarel.letsread.base.adapter.BaseRecyclerViewAdapter;
import org.daldarel.letsread.base.fragment.BaseFragment;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.BooksFeaturedResponse;
import org.daldarel.letsread.entities.model.BooksResponse;
import org.daldarel.letsread.entities.rest.RestAPI;
import org.daldarel.letsread.event.ErrorEvent;
import org.daldarel.letsread.event.SearchBooksEvent;
import org.daldarel.letsread.event.SearchBooksFeaturedEvent;
import org.daldarel.letsread.interfaces.LoadMoreListener;
import org.daldarel.letsread.utils.KeyboardUtils;

public class AllBooksSearchFragment extends BaseFragment implements BaseRecyclerViewAdapter.RecyclerViewRefreshListener, BaseRecyclerViewAdapter.RecyclerViewClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.emptyView)
    LinearLayout emptyView;
    @BindView(R.id.content)
    FrameLayout content;
    @BindView(R.id.lblNoBook)
    TextView lblNoBook;

    private SearchResultAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Kept from the first event of each kind. Later events only copy their cursor and items into
     * it, while books holds what the grid actually shows.
     */
    private BooksFeaturedResponse featuredResponse;
    private BooksResponse bookListResponse;
    /**
     * The same list object handed to the adapter in createAdapter, so clearing or adding here
     * changes the grid after notifyDataSetChanged. onItemClick indexes it by position.
     */
    private List<Book> books;
    /**
     * Paging token sent with each request. Null or empty after a response means no further page.
     */
    private String cursor;
    private String listTitle;
    private boolean isLastPage;
    private SearchResultsActivity activity;
    /**
     * isFirstLoad makes the next response replace books instead of appending. isLoadingMore is set
     * only by the adapter's load-more callback and reset after every response, so any other
     * response also replaces the list.
     */
    private boolean isFirstLoad = true;
    private boolean isLoadingMore = false;


    /**
     * Creates a fresh books list each time, so earlier results are dropped. activity must already
     * be set by onAttach, because the language id comes from it.
     */
    private SearchResultAdapter createAdapter() {
        books = new ArrayList<>();
        return new SearchResultAdapter(activity.getLanguageId(), books);
    }

    /**
     * The keys match newInstance. Without arguments getArguments returns null and this throws.
     */
    private void readArguments() {
        Bundle args = getArguments();
        listTitle = args.getString("title");
        cursor = args.getString("cursor");
    }

    /**
     * Matches only the exact localised all_books string. If the title matches neither list name,
     * loadBooks sends nothing and both event handlers return early.
     */
    private boolean isAllBooksList() {
        return listTitle != null && listTitle.equals(localisationText.getFields().all_books);
    }

    private boolean isFeaturedList() {
        return listTitle != null && listTitle.equals(localisationText.getFields().featured_books);
    }

    private boolean isCursorEmpty() {
        return cursor == null || TextUtils.isEmpty(cursor);
    }

    /**
     * The empty cursor asks for the first page again, and isFirstLoad makes the coming response
     * clear books before adding.
     */
    private void resetPaging() {
        this.cursor = "";
        this.isLastPage = false;
        this.isFirstLoad = true;
    }

    private void setupRecyclerView() {

        adapter = createAdapter();
        adapter.setClickListener(this);

        mRecyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.grid_size));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        // Book items take one cell, the loading row spans the whole grid width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                        return layoutManager.getSpanCount();
                    default:
                        return -1;
                }
            }
        });

        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                // Marks the request as a continuation so the response is appended. Example: after
                // a first page whose cursor is c2, reaching the end requests with c2 and the new
                // books follow the existing ones.
                isLoadingMore = true;
                loadBooks();
            }
        });

    }

    /**
     * Posted to the RecyclerView so the adapter change runs on a later UI loop pass and not inside
     * the current call.
     */
    public void setLoadingFooter(final boolean loadingDone) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.setLoadingDone(loadingDone);
            }
        });
    }

    public void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the spinner on, then off again and returns at once when the last response had no
     * cursor. That check runs only while the swipe layout is bound. The answer arrives later as a
     * search event.
     */
    public void loadBooks() {

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);

            if (isLastPage) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
        }

        if (isAllBooksList()) {
            RestAPI.getInstance().searchBooks(cursor, activity.getLanguageId(), activity.getQuery(), activity.getLevelValue(), activity.getTagIds());
        } else if (isFeaturedList()) {
            RestAPI.getInstance().searchFeaturedBooks(cursor, activity.getLanguageId(), activity.getQuery(), activity.getLevelValue(), activity.getTagIds());
        }
    }

    /**
     * Any ErrorEvent on the bus ends loading here, whatever request caused it. The footer gets
     * true, and the empty view appears if nothing is loaded.
     */
    @Subscribe
    public void onError(ErrorEvent event) {
        setLoadingFooter(true);
        updateEmptyState(books.isEmpty());
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A pull-to-refresh is handed to the activity instead of reloading here.
     */
    @Override
    public void onRefresh(View swipeRefreshLayout) {
        activity.refreshResults();
    }

    @Subscribe
    public void onSearchBookFeaturedList(SearchBooksFeaturedEvent event) {
        if (!isFeaturedList()) return;

        // The first event's response object is kept; later events only copy their cursor into it.
        if (featuredResponse == null) {
            featuredResponse = event.getBooksFeaturedResponse();
        } else {
            featuredResponse.setCursor(event.getBooksFeaturedResponse().getCursor());
        }

        // A first load, or any response not started by load-more, replaces the list. Otherwise the
        // page is appended both to the stored response and to books.
        if (isFirstLoad || !isLoadingMore) {
            books.clear();
            featuredResponse.setFeatured(event.getBooksFeaturedResponse().getFeatured());
        } else {
            featuredResponse.getFeatured().addAll(event.getBooksFeaturedResponse().getFeatured());
        }

        this.books.addAll(event.getBooksFeaturedResponse().getFeatured());

        isLoadingMore = false;
        // Example: cursor c3 keeps paging on, while a null or empty cursor sets isLastPage, so the
        // adapter is told there is no more data and loadBooks stops early.
        cursor = featuredResponse.getCursor();
        isLastPage = isCursorEmpty();
        isFirstLoad = false;

        adapter.setNoMoreData(isLastPage);
        adapter.setLanguageId(activity.getLanguageId());
        adapter.setShowFeatured(true);
        adapter.notifyDataSetChanged();

        updateEmptyState(books.isEmpty());
        swipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe
    public void onSearchBookList(SearchBooksEvent event) {
        if (!isAllBooksList()) return;

        // The response can be null, and so can getOther below. A null response keeps the stored
        // one and ends paging.
        if (bookListResponse == null) {
            // The first event's response is stored as is, even when it is null.
            bookListResponse = event.getBooksResponse();
        } else if (event.getBooksResponse() != null) {
            bookListResponse.setCursor(event.getBooksResponse().getCursor());
        }

        if (isFirstLoad || !isLoadingMore) {
            books.clear();
            if (event.getBooksResponse() != null && event.getBooksResponse().getOther() != null) {
                bookListResponse.setOther(event.getBooksResponse().getOther());
            }
        } else {
            if (event.getBooksResponse() != null && event.getBooksResponse().getOther() != null) {
                bookListResponse.getOther().addAll(event.getBooksResponse().getOther());
            }
        }

        if (event.getBooksResponse() != null && event.getBooksResponse().getOther() != null) {
            books.addAll(event.getBooksResponse().getOther());
        }

        isLoadingMore = false;
        // With a response, the cursor comes from the stored response, which now carries this
        // event's cursor.
        cursor = event.getBooksResponse() != null ? bookListResponse.getCursor() : null;
        isLastPage = isCursorEmpty();
        isFirstLoad = false;

        adapter.setNoMoreData(isLastPage);
        adapter.setLanguageId(activity.getLanguageId());
        adapter.notifyDataSetChanged();

        updateEmptyState(books.isEmpty());
        swipeRefreshLayout.setRefreshing(false);
    }

    public void refreshBooks() {
        resetPaging();
        loadBooks();
    }

    /**
     * The title must equal one of the localised list names for this fragment to load anything.
     */
    public static AllBooksSearchFragment newInstance(String title, String cursor) {
        AllBooksSearchFragment fragment = new AllBooksSearchFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("cursor", cursor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SearchResultsActivity, or this cast throws ClassCastException.
        this.activity = (SearchResultsActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        lblNoBook.setText(localisationText.getFields().no_book_available);
        setup(swipeRefreshLayout, mRecyclerView, this);
        setupRecyclerView();
        new KeyboardUtils(activity).setupTouchListeners(content);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent bookActivityIntent = new Intent(context, BookActivity.class);
        // A book row's position indexes books directly, since books is the list the adapter was
        // built with.
        Book book = books.get(position);

        // Prefer the title in the UI language when the book has a translated entry for it
        String title = book.getName();
        // Example: a book in language 2 with a meta entry for UI language 1 gets that entry's
        // name. If no entry matches, or the book is already in the UI language, getName is kept.
        if (!book.getLanguageId().equals(activity.getUiLanguageId()) && book.getNonMasterMetaDatas() != null) {
            for (Book.NonMasterMetaDatas nonMasterMetaDatas : book.getNonMasterMetaDatas()) {
                if (nonMasterMetaDatas.getLanguageId().equals(activity.getUiLanguageId())) {
                    title = nonMasterMetaDatas.getName();
                    break;
                }
            }
        }

        bookActivityIntent.putExtra("Title", title);
        bookActivityIntent.putExtra("LanguageId", activity.getUiLanguageId());
        bookActivityIntent.putExtra("Book", book);
        startActivity(bookActivityIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_books_search;
    }

    @Override
    protected boolean usesMainBus() {
        return true;
    }

    @Override
    protected boolean usesAnyBus() {
        return true;
    }

}
