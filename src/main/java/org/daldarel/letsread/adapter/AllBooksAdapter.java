/*
 * Feeds a RecyclerView a list of books, with an optional collaborator header row first and, unless
 * disabled, a loading footer row last whose binding asks a listener for more data. getItemCount
 * and getItemViewType map positions to rows: type 2 is the header, type 1 the footer and 0 a book,
 * and book rows read the list shifted by one when a header is present. Each book row shows its
 * cover, title, authors, language chips and one download control, chosen from four id sets the
 * caller owns. Download, refresh, retry and delete taps are posted as bus events. A tap on the
 * downloaded icon swaps it for a remove button, which a shared handler restores after five
 * seconds, and only one row holds that button at a time.
 */
package org.daldarel.letsread.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.base.adapter.BaseRecyclerViewAdapter;
import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.DownloadModel;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;
import org.daldarel.letsread.event.DownloadEvent;
import org.daldarel.letsread.interfaces.LoadMoreListener;
import org.daldarel.letsread.utils.HelperUtils;
import org.daldarel.letsread.utils.LocalisationUtils;
import org.daldarel.letsread.utils.ScreenUtils;
import org.daldarel.letsread.view.CustomTextView;
import org.daldarel.letsread.view.TextDrawable;

public class AllBooksAdapter extends BaseRecyclerViewAdapter<BaseRecyclerViewAdapter.BaseViewHolder> {

    private final Context mContext;
    /**
     * The four id sets are kept by reference, so changes the caller makes to them show on the next
     * bind. updateDownloadState checks them in a fixed order.
     */
    private final Set<String> downloadingIds;
    private final Set<String> downloadedIds;
    private final Set<String> refreshingIds;
    private final Set<String> errorIds;
    /**
     * A language id compared with each book's language to pick a localised title. setFilterText
     * changes it, and only later binds use the new value.
     */
    private String filter;
    /**
     * The one row currently showing its remove button in place of the downloaded icon, or null. A
     * tap on another row's downloaded icon resets this row first.
     */
    BookViewHolder currentRemovableHolder;
    /**
     * Created in the constructor, so it posts to the thread that built the adapter. In this code
     * it carries only the five-second remove-button revert.
     */
    Handler handler;
    LocalisationText localisation;
    private List<Book> books = null;
    private LoadMoreListener loadMoreListener;
    /**
     * A one-shot flag: setLoadingFinished sets it, and the next footer bind uses it and resets it.
     */
    private boolean loadingFinished;
    private boolean showTransfer;
    /**
     * With the footer disabled there is no type 1 row, the layout id list drops the footer layout,
     * and the counts have no extra row.
     */
    private boolean footerDisabled;
    private boolean showFeaturedLanguages;
    private boolean loadingHidden;
    private Book.Collaborator collaborator;
    /**
     * When true, position 0 is the header row and collaborator must be non-null, because
     * bindCollaborator reads it without a check.
     */
    private boolean hasCollaborator;

    /**
     * Set when the adapter is attached to a list. showRolePopup installs its touch listener here,
     * so popups need that attachment first.
     */
    private RecyclerView recyclerView;

    public AllBooksAdapter(Context context, String filter, List<Book> books,
                           Set<String> downloadingIds,
                           Set<String> downloadedIds,
                           Set<String> refreshingIds,
                           Set<String> errorIds) {
        super();
        this.mContext = context;
        this.downloadingIds = downloadingIds;
        this.downloadedIds = downloadedIds;
        this.refreshingIds = refreshingIds;
        this.errorIds = errorIds;
        this.filter = filter;
        this.books = books;
        handler = new Handler();
        localisation = LocalisationUtils.getCurrentLocalisation();
    }

    @Override
    public int[] getLayoutIds() {
        if (footerDisabled)
            return new int[]{R.layout.book_list, R.layout.layout_collaborator};

        return new int[]{R.layout.book_list, R.layout.footer_loading, R.layout.layout_collaborator};
    }

    public void cancelPendingCallbacks() {
        // A null token removes every callback and message on this handler, which here means the
        // pending remove-button revert.
        handler.removeCallbacksAndMessages(null);
    }

    public void setShowTransfer(boolean show) {
        showTransfer = show;
    }

    public void setShowFeaturedLanguages(boolean show) {
        showFeaturedLanguages = show;
    }

    public void setLoadingFinished(boolean loadingFinished) {
        this.loadingFinished = loadingFinished;
        // With the footer on and a non-empty list, the last position is the footer row, so this
        // rebinds the footer to read the new flag.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setLoadingHidden(boolean hidden) {
        loadingHidden = hidden;
    }

    /**
     * With the footer on, a header and 10 books: 10 + 1 + 1 = 12 rows, with the header at 0, books
     * at 1 to 10 and the footer at 11. An empty or null list gets no footer, only the header if
     * there is one.
     */
    @Override
    public int getItemCount() {
        if (footerDisabled) {
            if (books == null)
                return hasCollaborator ? 1 : 0;

            return books.size() + (hasCollaborator ? 1 : 0);
        } else {
            if (books == null || books.size() == 0) {
                return hasCollaborator ? 1 : 0;
            }

            return books.size() + 1 + (hasCollaborator ? 1 : 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (footerDisabled) {
            if (hasCollaborator && position == 0)
                return 2;
            else
                return 0;
        } else {
            // With no list the only row, if any, is the header.
            if (books == null)
                return hasCollaborator ? 2 : 0;
            if (hasCollaborator && position == 0)
                return 2;
            // The position just past the last book is the footer. With 10 books and a header that
            // is 10 + 1 = 11.
            if (position == books.size() + (hasCollaborator ? 1 : 0))
                return 1;
            return 0;
        }
    }

    /**
     * Any view type other than the header (and, with the footer on, the footer) gets a book
     * holder.
     */
    @Override
    public BaseViewHolder createViewHolder(int viewType, View itemView) {
        if (footerDisabled) {
            switch (viewType) {
                case 2:
                    return new HeaderViewHolder(itemView);
            }

            return new BookViewHolder(itemView);
        } else {
            switch (viewType) {
                case 1:
                    return new FooterViewHolder(itemView);
                case 2:
                    return new HeaderViewHolder(itemView);
            }

            return new BookViewHolder(itemView);
        }
    }

    @Override
    protected void bindType1(BaseViewHolder baseViewHolder, int position) {
        FooterViewHolder holder = (FooterViewHolder) baseViewHolder;
        // Hidden takes precedence over finished. Finished hides the spinner for this one bind and
        // clears the flag, so a later bind of the footer shows it again. Every bind that shows the
        // spinner calls loadMore, so paging is driven by the footer being bound.
        if (loadingHidden) {
            holder.lytLoadingData.setVisibility(View.GONE);
        } else if (loadingFinished) {
            holder.lytLoadingData.setVisibility(View.GONE);
            loadingFinished = false;
        } else {
            holder.lytLoadingData.setVisibility(View.VISIBLE);
            if (loadMoreListener != null)
                loadMoreListener.loadMore();
        }
    }

    @Override
    protected void bindType2(BaseViewHolder baseViewHolder, int position) {
        HeaderViewHolder holder = (HeaderViewHolder) baseViewHolder;

        holder.bindCollaborator();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void setFooterDisabled(boolean disabled) {
        footerDisabled = disabled;
    }

    @Override
    protected void bindItem(BaseViewHolder baseViewHolder, int position) {
        BookViewHolder bookHolder = (BookViewHolder) baseViewHolder;
        // A header shifts books down by one position, so position 1 reads books[0].
        Book book = books.get(position - (hasCollaborator ? 1 : 0));
        // A rebound row shows its new book's state below, so it drops its remove button and timer.
        if (bookHolder == currentRemovableHolder) {
            cancelPendingCallbacks();
            currentRemovableHolder = null;
        }

        if (showTransfer) {
            bookHolder.btnTransferBook.setVisibility(View.VISIBLE);
            bookHolder.btnTransferBook.setText(localisation.getFields().transfer_book);
        } else {
            bookHolder.btnTransferBook.setVisibility(View.GONE);
        }

        // The local cover path comes from the master book id plus the file name taken from the
        // cover URL.
        String coverImagePath = LetsReadApplication.getInstance().getResourcePath(book.getMasterBookId(), LetsReadApplication.getInstance().getBookDownloader().getFileNameFromUrl(book.getCoverImageUrl()));
        final File file = new File(coverImagePath);

        // The downloaded cover is used only when the file exists and there is no network.
        // Otherwise the remote cover loads, even if a local copy exists.
        if (file.isFile() && !LetsReadApplication.getInstance().isNetworkAvailable())
            Picasso.get().load(file).into(bookHolder.cover);
        else
            Picasso.get().load(HelperUtils.getCoverImageUrl(book)).into(bookHolder.cover);

        String name = book.getName();
        // name is kept apart from title because the download events below carry the book's own
        // name, not the localised title.
        String title = name;
        // A book in another language shows its title from the metadata for the chosen language.
        if (!book.getLanguageId().equals(filter))
            if (book.getNonMasterMetaDatas() != null)
                for (Book.NonMasterMetaDatas datas : book.getNonMasterMetaDatas())
                    if (datas.getLanguageId().equals(filter)) {
                        // The first metadata entry in the filter language wins. With no match, the
                        // book name stays as the title.
                        title = datas.getName();
                        break;
                    }
        bookHolder.title.setText(title);
        bookHolder.authors.setText(book.getShortAuthors());

        // Featured languages replace the full list only in the chips. The download events still
        // send the full available list.
        if (showFeaturedLanguages)
            bindLanguages(bookHolder, book.getFeaturedLanguages());
        else
            bindLanguages(bookHolder, book.getAvailableLanguages());

        // Picks which download control shows before the listeners are attached.
        updateDownloadState(bookHolder, book);

        // The listeners are replaced on every bind and capture this bind's book, so a recycled row
        // always reports the book it now shows.
        bookHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.postMain(new DownloadEvent(DownloadEvent.DownloadStatus.DOWNLOAD_CLICK, new DownloadModel(book.getMasterBookId(), name, book.getAvailableLanguages())));
            }
        });

        bookHolder.btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.postMain(new DownloadEvent(DownloadEvent.DownloadStatus.REFRESHING, new DownloadModel(book.getMasterBookId(), name, book.getAvailableLanguages())));
            }
        });

        bookHolder.btnError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.postMain(new DownloadEvent(DownloadEvent.DownloadStatus.RETRYING, new DownloadModel(book.getMasterBookId(), name, book.getAvailableLanguages())));
            }
        });

        bookHolder.btnDownloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous remove row is set back to its downloaded look by hand, without
                // checking the id sets.
                if (currentRemovableHolder != null) {
                    currentRemovableHolder.btnDownload.setVisibility(View.GONE);
                    currentRemovableHolder.progressDownload.setVisibility(View.GONE);
                    currentRemovableHolder.btnDownloaded.setVisibility(View.VISIBLE);
                    currentRemovableHolder.btnRefresh.setVisibility(View.GONE);
                    currentRemovableHolder.btnError.setVisibility(View.GONE);
                    currentRemovableHolder.btnRemove.setVisibility(View.GONE);
                }

                v.setVisibility(View.GONE);
                bookHolder.btnRemove.setVisibility(View.VISIBLE);
                // Cancelling here drops the previous row's timer before this row's timer is
                // posted.
                cancelPendingCallbacks();
                currentRemovableHolder = bookHolder;
                // Hide the remove button again after five seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This redraws the row from the id sets, which hides remove.
                        // currentRemovableHolder stays set until a rebind or another tap replaces
                        // it.
                        updateDownloadState(bookHolder, book);
                    }
                }, 5000);
            }
        });

        bookHolder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the pending revert before the delete event is posted.
                cancelPendingCallbacks();
                EventBus.postMain(new DownloadEvent(DownloadEvent.DownloadStatus.DELETE_CLICK, new DownloadModel(book.getMasterBookId(), name, book.getAvailableLanguages())));
            }
        });
    }

    public void setFilterText(String text) {
        filter = text;
    }

    /**
     * This changes the counts, view types and book offsets. A true flag needs a non-null
     * collaborator for the header bind.
     */
    public void setCollaborator(boolean has, Book.Collaborator collaborator) {
        this.hasCollaborator = has;
        this.collaborator = collaborator;
    }

    /**
     * Shows exactly one of download, progress, downloaded, refresh or error, and always hides
     * remove. The checks run in the order downloading, refreshing, downloaded, error, so an id in
     * both refreshingIds and downloadedIds shows the refresh button.
     */
    private void updateDownloadState(BookViewHolder holder, Book book){
        if(downloadingIds.contains(book.getMasterBookId())){
            holder.btnDownload.setVisibility(View.GONE);
            holder.progressDownload.setVisibility(View.VISIBLE);
            holder.btnDownloaded.setVisibility(View.GONE);
            holder.btnRefresh.setVisibility(View.GONE);
            holder.btnError.setVisibility(View.GONE);
            holder.btnRemove.setVisibility(View.GONE);
        } else if(refreshingIds.contains(book.getMasterBookId())){
            holder.btnDownload.setVisibility(View.GONE);
            holder.progressDownload.setVisibility(View.GONE);
            holder.btnDownloaded.setVisibility(View.GONE);
            holder.btnRefresh.setVisibility(View.VISIBLE);
            holder.btnError.setVisibility(View.GONE);
            holder.btnRemove.setVisibility(View.GONE);
        } else if(downloadedIds.contains(book.getMasterBookId())){
            holder.btnDownload.setVisibility(View.GONE);
            holder.progressDownload.setVisibility(View.GONE);
            holder.btnDownloaded.setVisibility(View.VISIBLE);
            holder.btnRefresh.setVisibility(View.GONE);
            holder.btnError.setVisibility(View.GONE);
            holder.btnRemove.setVisibility(View.GONE);
        } else if(errorIds.contains(book.getMasterBookId())){
            holder.btnDownload.setVisibility(View.GONE);
            holder.progressDownload.setVisibility(View.GONE);
            holder.btnDownloaded.setVisibility(View.GONE);
            holder.btnRefresh.setVisibility(View.GONE);
            holder.btnError.setVisibility(View.VISIBLE);
            holder.btnRemove.setVisibility(View.GONE);
        } else {
            holder.btnRemove.setVisibility(View.GONE);
            holder.btnDownload.setVisibility(View.VISIBLE);
            holder.progressDownload.setVisibility(View.GONE);
            holder.btnDownloaded.setVisibility(View.GONE);
            holder.btnRefresh.setVisibility(View.GONE);
            holder.btnError.setVisibility(View.GONE);
        }
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Shows up to four language chips. With more than four languages, the fourth chip shows a
     * count instead; for example, 6 languages gives "3 more", because three names are shown. A
     * null list hides all four chips.
     */
    private void bindLanguages(BookViewHolder holder, ArrayList<Book.Language> languages) {
        if (languages != null) {

            int count = languages.size();

            // The fourth chip is set first. For example, 4 languages show four names, 2 languages
            // show chips 1 and 2 and hide 3 and 4, and an empty list hides all four.
            if (count > 4) {
                holder.tvLanguage4.setText(String.format("%d %s", count - 3, localisation.getFields().more));
                holder.tvLanguage4.setVisibility(View.VISIBLE);
            } else if (count == 4) {
                holder.tvLanguage4.setText(languages.get(3).getName());
                holder.tvLanguage4.setVisibility(View.VISIBLE);
            } else {
                holder.tvLanguage4.setVisibility(View.GONE);
            }

            if (count >= 3) {
                holder.tvLanguage3.setText(languages.get(2).getName());
                holder.tvLanguage3.setVisibility(View.VISIBLE);
            } else {
                holder.tvLanguage3.setVisibility(View.GONE);
            }

            if (count >= 2) {
                holder.tvLanguage2.setText(languages.get(1).getName());
                holder.tvLanguage2.setVisibility(View.VISIBLE);
            } else {
                holder.tvLanguage2.setVisibility(View.GONE);
            }

            if (count >= 1) {
                holder.tvLanguage1.setText(languages.get(0).getName());
                holder.tvLanguage1.setVisibility(View.VISIBLE);
            } else {
                holder.tvLanguage1.setVisibility(View.GONE);
            }
        } else {
            holder.tvLanguage1.setVisibility(View.GONE);
            holder.tvLanguage2.setVisibility(View.GONE);
            holder.tvLanguage3.setVisibility(View.GONE);
            holder.tvLanguage4.setVisibility(View.GONE);
        }
    }

    public class FooterViewHolder extends BaseViewHolder {
        @BindView(R.id.lytLoadingData)
        LinearLayout lytLoadingData;

        public FooterViewHolder(View view) {
            super(view);
        }

        @Override
        public int[] getClickableIds() {
            return new int[0];
        }
    }

    /**
     * An inner class, so it reads the adapter's collaborator, mContext and recyclerView directly.
     */
    public class HeaderViewHolder extends BaseViewHolder {
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.flowRoles)
        FlowLayout flowRoles;
        @BindView(R.id.tvCountry)
        TextView tvCountry;
        @BindView(R.id.tvDescription)
        TextView tvDescription;
        @BindView(R.id.ivImage)
        ImageView ivImage;

        public HeaderViewHolder(View view) {
            super(view);
        }

        /**
         * Builds the name line from the localised name, adding the plain name in brackets when the
         * two differ ignoring case, e.g. "Ana (Anna)". With no localised name, only the plain name
         * is used. The whole line is set in bold.
         */
        private void bindCollaborator() {
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            if (!TextUtils.isEmpty(collaborator.getLocalizedName())) {
                ssb.append(collaborator.getLocalizedName());
            }

            if (!TextUtils.isEmpty(ssb)) {
                if (!collaborator.getName().equalsIgnoreCase(collaborator.getLocalizedName())) {
                    ssb.append(" (");
                    ssb.append(collaborator.getName());
                    ssb.append(")");
                }
            } else
                ssb.append(collaborator.getName());

            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvName.setText(ssb, TextView.BufferType.SPANNABLE);

            // Removes chips left from an earlier bind of this recycled header before adding one
            // chip per role.
            flowRoles.removeAllViewsInLayout();

            for (int i = 0; i < collaborator.getRoles().size(); i++) {
                String role = collaborator.getRoles().get(i);
                // Inflated without attaching, so the loop can set params and a listener before
                // addView.
                View layoutRole = LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_role,
                        flowRoles,
                        false);

                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                if (i != 0 || i != collaborator.getRoles().size() - 1) {
                    layoutParams.setMargins(ScreenUtils.dpToPx(itemView.getContext(), 4), ScreenUtils.dpToPx(itemView.getContext(), 4), ScreenUtils.dpToPx(itemView.getContext(), 4), ScreenUtils.dpToPx(itemView.getContext(), 4));
                }

                ImageView ivRole = layoutRole.findViewById(R.id.ivRole);
                LinearLayout llRole = layoutRole.findViewById(R.id.llRole);

                llRole.setLayoutParams(layoutParams);

                // Known roles, compared in lower case, get a fixed color, and any other role stays
                // transparent. An organization is relabelled PARTNER, which is also the text its
                // popup shows.
                int color = Color.TRANSPARENT;
                switch (role.toLowerCase()) {
                    case "ambassador":
                        color = 0xFFF57E1C;
                        break;
                    case "designer":
                        color = 0xFF6EC13A;
                        break;
                    case "author":
                        color = 0xFFB5459C;
                        break;
                    case "illustrator":
                        color = 0xFF006DBB;
                        break;
                    case "publisher":
                        color = 0xFF5BCAE3;
                        break;
                    case "editor":
                        color = 0xFFF34D0F;
                        break;
                    case "organization":
                        color = 0xFFD7E100;
                        role = "PARTNER";
                        break;
                }

                // This check runs after the switch. The ambassador chip gets the logo, and every
                // other chip gets the first letter of its role as possibly renamed, e.g. P for an
                // organization.
                if (role.toLowerCase().equals("ambassador")) {
                    ivRole.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circular_role_bg));
                    ivRole.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_logo));
                } else {
                    TextDrawable drawable = TextDrawable.builder().build(String.valueOf(role.charAt(0)), color);
                    ivRole.setImageDrawable(drawable);
                }

                // A local that is never reassigned, so the lambda can capture it; role itself may
                // change in the switch.
                String roleName = role;

                llRole.setOnClickListener(view -> showRolePopup(view, roleName));

                flowRoles.addView(layoutRole);
            }

            // The country row is hidden when the value is null or empty.
            if (!TextUtils.isEmpty(collaborator.getCountry())) {
                tvCountry.setVisibility(View.VISIBLE);
                tvCountry.setText(collaborator.getCountry());
            } else {
                tvCountry.setVisibility(View.GONE);
            }

            tvDescription.setText(collaborator.getBio());

            // The photo view becomes visible only once Picasso has loaded the image. It is hidden
            // on error or when there is no URL.
            if (!TextUtils.isEmpty(collaborator.getPhotoUrl())) {
                Picasso.get().load(collaborator.getPhotoUrl())
                        .into(ivImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                ivImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Exception e) {
                                ivImage.setVisibility(View.GONE);
                            }
                        });
            } else {
                ivImage.setVisibility(View.GONE);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        public void showRolePopup(View anchorView, String message) {
            // The toast is centred on the chip. Its x is left - toastWidth / 2 + anchorWidth / 2:
            // for a chip at 100 that is 40 wide and a toast 120 wide, x = 100 - 60 + 20 = 60, so
            // both centres sit at 120. Its top sits at the chip's vertical middle.
            Rect anchorRect = getViewScreenRect(anchorView);

            final Toast toast = Toast.makeText(anchorView.getContext(), message, Toast.LENGTH_SHORT);

            DisplayMetrics displayMetrics = new DisplayMetrics();

            int widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.UNSPECIFIED);
            // Measuring the toast first gives the width needed to centre it.
            toast.getView().measure(widthSpec, heightSpec);

            int toastWidth = toast.getView().getMeasuredWidth();

            // TOP | LEFT gravity makes the two offsets positions measured from the top-left
            // corner.
            toast.setGravity(Gravity.TOP | Gravity.LEFT, anchorRect.left - toastWidth / 2 + anchorView.getWidth() / 2, anchorRect.bottom - anchorView.getHeight() / 2);
            toast.show();

            // Any touch on the list hides and cancels the toast
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Blanking the text and background before cancel makes the toast vanish at
                    // once.
                    TextView toastTV = toast.getView().findViewById(android.R.id.message);
                    toastTV.setTextColor(Color.TRANSPARENT);
                    toast.setText("");
                    toast.getView().setBackgroundColor(Color.TRANSPARENT);
                    toast.cancel();
                    // Returning false lets the list still handle the touch. The listener stays
                    // installed afterwards and replaces any earlier touch listener on the list.
                    return false;
                }
            });
        }

        /**
         * Returns the view's bounds in screen coordinates. It returns null for a null view or when
         * the location lookup throws a NullPointerException.
         */
        public Rect getViewScreenRect(View view) {
            if (view == null) {
                return null;
            }
            int[] location = new int[2];
            try {
                view.getLocationOnScreen(location);
            } catch (NullPointerException npe) {
                return null;
            }
            Rect rect = new Rect();
            rect.left = location[0];
            rect.top = location[1];
            rect.right = rect.left + view.getWidth();
            rect.bottom = rect.top + view.getHeight();
            return rect;
        }

        @Override
        public int[] getClickableIds() {
            return new int[0];
        }
    }

    class BookViewHolder extends BaseViewHolder {
        @BindView(R.id.holder)
        View holder;
        @BindView(R.id.tvTitle)
        TextView title;
        @BindView(R.id.tvAuthor)
        TextView authors;
        @BindView(R.id.ivImage)
        ImageView cover;
        @BindView(R.id.languageLayout)
        FlowLayout languageLayout;
        @BindView(R.id.tvLanguage1)
        CustomTextView tvLanguage1;
        @BindView(R.id.tvLanguage2)
        CustomTextView tvLanguage2;
        @BindView(R.id.tvLanguage3)
        CustomTextView tvLanguage3;
        @BindView(R.id.tvLanguage4)
        CustomTextView tvLanguage4;
        @BindView(R.id.progressDownload)
        FrameLayout progressDownload;
        @BindView(R.id.btnDownload)
        ImageButton btnDownload;
        @BindView(R.id.btnDownloaded)
        ImageButton btnDownloaded;
        @BindView(R.id.btnRemove)
        ImageButton btnRemove;
        @BindView(R.id.btnRefresh)
        ImageButton btnRefresh;
        @BindView(R.id.btnError)
        ImageButton btnError;
        @BindView(R.id.btnTransferBook)
        Button btnTransferBook;

        BookViewHolder(View view) {
            super(view);
        }

        @Override
        public int[] getClickableIds() {
            // The whole row and the transfer button are reported as clickable. The download
            // controls instead get their own listeners in bindItem.
            return new int[]{
                    R.id.holder,
                    R.id.btnTransferBook
            };
        }
    }
}
