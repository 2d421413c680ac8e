/*
 * Lists the books of one collaborator in a paged grid and handles download, delete, retry and
 * refresh actions on them. onCreate reads the collaborator and language from the intent or saved
 * state, builds the adapter and fetches the first page. loadBooks sends the cursor-based request,
 * and onBookList merges each CollaboratorBookEvent into booksResponse and the shared books list.
 * onDownloadEvent passes download work to the book downloader and replays the stored response
 * through onBookList so the adapter redraws. Paging state lives in firstPage, loadingMore, cursor
 * and endReached; reloadBooks resets it and onBookList advances it.
 */
package org.daldarel.letsread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.orhanobut.hawk.Hawk;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.adapter.AllBooksAdapter;
import org.daldarel.letsread.base.activity.BaseActivity;
import org.daldarel.letsread.base.adapter.BaseRecyclerViewAdapter;
import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.CollaboratorBookResponse;
import org.daldarel.letsread.entities.model.DownloadModel;
import org.daldarel.letsread.entities.model.IpGeoLocationResponse;
import org.daldarel.letsread.entities.rest.RestAPI;
import org.daldarel.letsread.event.CollaboratorBookEvent;
import org.daldarel.letsread.event.DownloadEvent;
import org.daldarel.letsread.event.ErrorEvent;
import org.daldarel.letsread.interfaces.LoadMoreListener;
import org.daldarel.letsread.utils.GeoIPLocation;
import org.daldarel.letsread.utils.SimInformationUtils;

public class CollaboratorActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewClickListener, BaseRecyclerViewAdapter.RecyclerViewRefreshListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The adapter is built with this same list object. onBookList clears and refills it rather
     * than replacing it, and onItemClick indexes into it.
     */
    private List<Book> books;
    private AllBooksAdapter booksAdapter;
    private GridLayoutManager layoutManager;
    private Book.Collaborator collaborator;

    /**
     * Stays true until the first response after a reset, and while it is true an arriving page
     * replaces the items instead of being appended.
     */
    private boolean firstPage = true;
    /**
     * Set when a response carries an empty cursor. loadBooks then stops without a request, and the
     * adapter hides its loading footer.
     */
    private boolean endReached;
    /**
     * Set by the adapter's load-more callback so that the next page that is not a replay is
     * appended rather than replacing the list.
     */
    private boolean loadingMore;
    /**
     * Paging token from the last response. It is empty before the first page, so the first request
     * sends "".
     */
    private String cursor;
    private String languageId;
    private boolean hasHeader = true;
    private Set<Long> selectedLanguageIds;
    /**
     * Filled by onBookList from app.findUpdatedBooks. The set passed to the adapter in
     * createBooksAdapter is cleared and refilled, never reassigned.
     */
    private Set<String> refreshableBookIds;
    private FirebaseAnalytics analytics;
    /**
     * Stored books block that gathers every loaded page. Download events wrap it in a new event
     * and feed it back to onBookList.
     */
    private CollaboratorBookResponse.Books booksResponse;
    private LetsReadApplication app;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collaborator;
    }

    @Override
    protected boolean usesAnyBus() {
        return true;
    }

    @Override
    protected boolean usesMainBus() {
        return true;
    }

    /**
     * Needs app and languageId to be set first, which onCreate does before it calls
     * setupRecyclerView. Also resets books to a new empty list.
     */
    private AllBooksAdapter createBooksAdapter() {
        books = new ArrayList<>();
        return new AllBooksAdapter(this, languageId, books, app.getDownloadingBookIds(), app.getDownloadedBookIds(), refreshableBookIds, app.getFailedBookIds());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            if (getIntent() != null) {
                collaborator = (Book.Collaborator) getIntent().getSerializableExtra("collaborator");
                languageId = getIntent().getStringExtra("languageId");
            }
        } else {
            collaborator = (Book.Collaborator) savedInstanceState.getSerializable("collaborator");
            languageId = savedInstanceState.getString("languageId");
        }

        // Must run before setupRecyclerView, because createBooksAdapter reads the download id sets
        // from app.
        app = LetsReadApplication.getInstance();
        // Can be null when nothing was stored under this key; it is passed unchecked to
        // findUpdatedBooks.
        selectedLanguageIds = Hawk.get("SelectedLanguageSet");
        analytics = FirebaseAnalytics.getInstance(this);
        refreshableBookIds = new HashSet<>();

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Collaborator");
        setup(swipeRefreshLayout, mRecyclerView, this);
        setupRecyclerView();
        // Only collaborator and languageId survive recreation, so the list is always fetched again
        // here rather than restored.
        reloadBooks();
    }


    private boolean isCursorEmpty() {
        return TextUtils.isEmpty(cursor);
    }

    private void loadBooks() {

        // The spinner is switched on before the end check so both paths leave it in a known state.
        // When endReached is set it is turned straight back off and no request is sent.
        swipeRefreshLayout.setRefreshing(true);
        if (endReached) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Nothing is returned here. The list changes only when onBookList receives a
        // CollaboratorBookEvent, and ErrorEvent posts go to onError.
        RestAPI.getInstance().fetchCollaboratorBooks(String.valueOf(collaborator.getId()), cursor);
    }

    private void reloadBooks() {
        resetPaging();
        loadBooks();
    }

    private void resetPaging() {
        // An empty cursor asks for the first page. endReached must be cleared as well, or
        // loadBooks would return at once.
        cursor = "";
        endReached = false;
        firstPage = true;
    }

    private void setupRecyclerView() {
        booksAdapter = createBooksAdapter();
        booksAdapter.setClickListener(this);
        // Example for the span lookup below: with a grid size of 3, a book cell takes one column
        // and a header or footer spans all 3.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_size));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(booksAdapter);
        booksAdapter.setCollaborator(hasHeader, collaborator);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The view type at that adapter position decides: 0 is treated as a grid
                // cell and 1 or 2 as full-width rows such as the header or footer.
                int type = booksAdapter.getItemViewType(position);
                switch (type) {
                    case 0: {
                        return 1;
                    }
                    case 1:
                    case 2: {
                        return layoutManager.getSpanCount();
                    }
                    default: {
                        return -1;
                    }
                }
            }
        });

        booksAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                // Must be set before loadBooks so that onBookList appends the arriving page
                // instead of clearing the list.
                loadingMore = true;
                loadBooks();
            }
        });
    }

    @Subscribe
    public void onBookList(CollaboratorBookEvent bookEvent) {
        // A response without a books block is dropped, but it still ends the load and its
        // spinner.
        if (bookEvent.getCollaboratorBookResponse().getBooks() == null) {
            swipeRefreshLayout.setRefreshing(false);
            loadingMore = false;
            return;
        }
        // Download events replay the stored response itself: it only redraws, whether or not a
        // load-more is pending or has failed.
        boolean replay = bookEvent.getCollaboratorBookResponse().getBooks() == booksResponse;

        // Before the first page booksResponse is null, so the response's own block is kept. After
        // that only the cursor is copied, and the items are merged by the branch below.
        if (booksResponse == null) {
            booksResponse = bookEvent.getCollaboratorBookResponse().getBooks();
        } else {
            booksResponse.setCursor(bookEvent.getCollaboratorBookResponse().getBooks().getCursor());
        }

        // Worked paths: on a first page or a pull refresh (firstPage true) the stored items are
        // replaced. A load-more of 10 books after 20 appends, leaving 30 stored. A replay clears
        // books and re-adds the stored items, so books then equals the stored list.
        if (!firstPage && loadingMore && !replay) {
            booksResponse.getItems().addAll(bookEvent.getCollaboratorBookResponse().getBooks().getItems());
        } else {
            books.clear();
            booksResponse.setItems(bookEvent.getCollaboratorBookResponse().getBooks().getItems());
        }

        // Adds the event's own items: only the new page when appending, and the whole stored list
        // on a replay.
        books.addAll(bookEvent.getCollaboratorBookResponse().getBooks().getItems());

        // A pending load-more still appends its page when it arrives after a replay.
        if (!replay) loadingMore = false;
        // Example: a response with an empty cursor sets endReached. That hides the loading footer
        // and makes the next loadBooks return without a request.
        cursor = booksResponse.getCursor();
        endReached = isCursorEmpty();
        firstPage = false;
        booksAdapter.setLoadingHidden(endReached);
        refreshableBookIds.clear();
        // Recomputed from the whole list each time, so ids of books that have left the list do not
        // linger.
        refreshableBookIds.addAll(app.findUpdatedBooks(books, selectedLanguageIds));
        booksAdapter.setFilterText(languageId);
        booksAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe
    public void onDownloadEvent(DownloadEvent downloadEvent) {
        // DOWNLOAD_CLICK and DELETE_CLICK only ask for confirmation. The dialogs post DOWNLOADING
        // or DELETING on the main bus as new DownloadEvents.
        switch (downloadEvent.getDownloadStatus()) {
            case DOWNLOAD_CLICK: {
                showDownloadDialog(downloadEvent.getDownloadModel());
                break;
            }
            case DELETE_CLICK: {
                showDeleteDialog(downloadEvent.getDownloadModel());
                break;
            }
            case DELETING: {
                // Unlike the other actions this one does not redraw. The list refreshes when
                // DELETED arrives.
                LetsReadApplication.getInstance().getBookDownloader().deleteBook(downloadEvent.getDownloadModel());
                break;
            }
            case DOWNLOADING: {
                LetsReadApplication.getInstance().getBookDownloader().enqueueDownload(downloadEvent.getDownloadModel());
                // Feeds the stored response back through onBookList so the adapter redraws
                // download state; as a replay it replaces the list, not doubles it.
                onBookList(new CollaboratorBookEvent(new CollaboratorBookResponse(collaborator, booksResponse)));
                break;
            }
            case DOWNLOADED: {
                // If no page has loaded yet, booksResponse is null, so onBookList takes its null
                // branch and only stops the spinner.
                onBookList(new CollaboratorBookEvent(new CollaboratorBookResponse(collaborator, booksResponse)));
                // Analytics records a finished download here, not the confirming tap in the
                // dialog.
                trackDownloadClick(downloadEvent.getDownloadModel());
                break;
            }
            case RETRYING: {
                LetsReadApplication.getInstance().getBookDownloader().retryDownload(downloadEvent.getDownloadModel());
                onBookList(new CollaboratorBookEvent(new CollaboratorBookResponse(collaborator, booksResponse)));
                break;
            }
            case REFRESHING: {
                LetsReadApplication.getInstance().getBookDownloader().refreshDownload(downloadEvent.getDownloadModel());
                onBookList(new CollaboratorBookEvent(new CollaboratorBookResponse(collaborator, booksResponse)));
                break;
            }
            case FAILED:
            case REFRESHED:
            case DELETED: {
                onBookList(new CollaboratorBookEvent(new CollaboratorBookResponse(collaborator, booksResponse)));
                break;
            }
        }
    }

    @Subscribe
    public void onError(ErrorEvent errorEvent) {
        // Also clears the pull-to-refresh spinner that loadBooks switched on.
        showError(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh(View view) {
        // Pull-to-refresh starts again from the first page, and because firstPage is reset the
        // response replaces the list.
        reloadBooks();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones read in onCreate and written by start.
        outState.putSerializable("collaborator", collaborator);
        outState.putString("languageId", languageId);
    }

    private void trackDownloadClick(DownloadModel downloadModel) {
        // Firebase and the event logger are skipped on that network; the Segment tracking below
        // runs either way.
        if (!SimInformationUtils.isOnTimorTelecomNetwork()) {
            Bundle params = new Bundle();
            params.putString("item_id", downloadModel.getMasterBookId());
            params.putString("item_name", downloadModel.getBookName());
            params.putString("content_type", "Book Download");
            analytics.logEvent("select_content", params);
            analytics.logEvent("br_btn_click_download_v2", params);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("select_content", params);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("br_btn_click_download_v2", params);
        }
        // The Segment events are sent only once the location lookup answers. onError is empty, so
        // a failed lookup sends no Segment event. Country and city are added only when the
        // response is non-null.
        GeoIPLocation.getInstance().requestLocation(new GeoIPLocation.Callback() {
            @Override
            public void onLocationReceived(IpGeoLocationResponse ipGeoLocationResponse) {
                Properties properties = new Properties();
                properties.putValue("event_action", "br_btn_click_download");
                properties.putValue("time", System.currentTimeMillis());
                properties.putValue("book_title", downloadModel.getBookName());
                properties.putValue("master_book_id", downloadModel.getMasterBookId());
                properties.putValue("platform", "android");
                if (ipGeoLocationResponse != null) {
                    properties.put("isp_country", ipGeoLocationResponse.getCountryName());
                    properties.put("isp_city", ipGeoLocationResponse.getCity());
                }
                Analytics.with(CollaboratorActivity.this).track("select_content", properties);
                Analytics.with(CollaboratorActivity.this).track("br_btn_click_download_v2", properties);
            }

            @Override
            public void onError(String s) {
            }
        });

    }

    public void showDownloadDialog(DownloadModel downloadModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(localisationText.getFields().download_title);
        builder.setMessage(localisationText.getFields().download_message);
        builder.setCancelable(true);
        builder.setPositiveButton(localisationText.getFields().download, (dialog, which) -> {
            // The DOWNLOADING event is posted only when checkStoragePermission allows it; the dialog is
            // dismissed either way.
            if (LetsReadApplication.getInstance().checkStoragePermission(this)) {
                EventBus.postMain(new DownloadEvent(DownloadEvent.DownloadStatus.DOWNLOADING,
                        downloadModel));
            }
            dialog.dismiss();
        });
        builder.setNegativeButton(localisationText.getFields().cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showDeleteDialog(DownloadModel downloadModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(localisationText.getFields().book_delete_title);
        builder.setMessage(localisationText.getFields().book_delete_message);
        builder.setCancelable(true);
        builder.setPositiveButton(localisationText.getFields().delete, (dialog, which) -> {
            // Nothing is deleted here: DELETING goes over the bus to onDownloadEvent, which calls
            // the downloader.
            EventBus.postMain(new DownloadEvent(DownloadEvent.DownloadStatus.DELETING, downloadModel));
            dialog.dismiss();
        });
        builder.setNegativeButton(localisationText.getFields().cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The adapter call is posted to the RecyclerView's queue, so it runs on a later pass of the
     * main loop rather than inside the caller.
     */
    public void showError(boolean animate) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                booksAdapter.setLoadingFinished(animate);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, BookActivity.class);
        // Adapter positions count the header row, so with hasHeader true position 1 maps to books
        // index 0.
        Book book = books.get(position - (hasHeader ? 1 : 0));

        // use the title of the selected language when the book has one
        String title = book.getName();
        // Example: a book in another language that has a metadata entry for languageId opens under
        // that entry's name. Otherwise, or when no entry matches, the book's own name is used.
        if (!book.getLanguageId().equals(languageId) && book.getNonMasterMetaDatas() != null) {
            for (Book.NonMasterMetaDatas datas : book.getNonMasterMetaDatas()) {
                if (datas.getLanguageId().equals(languageId)) {
                    title = datas.getName();
                    break;
                }
            }
        }

        intent.putExtra("Title", title);
        intent.putExtra("LanguageId", languageId);
        intent.putExtra("Book", book);
        startActivity(intent);
    }

    /**
     * Builds the intent with the extra keys that onCreate reads and starts it from the caller's
     * context.
     */
    public static void start(Context context, Book.Collaborator collaborator, String languageId) {
        Intent intent = new Intent(context, CollaboratorActivity.class);
        intent.putExtra("collaborator", collaborator);
        intent.putExtra("languageId", languageId);
        context.startActivity(intent);
    }
}
