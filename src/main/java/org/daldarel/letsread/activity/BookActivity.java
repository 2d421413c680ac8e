/*
 * Shows the detail screen for one book in a chosen language and drives that book's download menu.
 * onCreate takes the book and language from the intent or the saved state. loadBookData then
 * either reads a cached copy or asks RestAPI for it, and showBook fills the screen, called
 * directly after a cache read or from a Book arriving on the event bus. Download, retry, refresh
 * and delete all travel as DownloadEvents posted on the main bus and come back to onDownloadEvent,
 * which calls the downloader and switches menu items through setMenuState. A language chosen in
 * the dialog reloads through the same path, and views, read taps and downloads are logged to
 * Firebase Analytics, the application's event logger and Segment.
 */
package org.daldarel.letsread.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.base.activity.BaseActivity;
import org.daldarel.letsread.base.bus.EventBus;
import org.daldarel.letsread.dialog.LanguageChangeDialog;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.DownloadModel;
import org.daldarel.letsread.entities.model.IpGeoLocationResponse;
import org.daldarel.letsread.entities.rest.RestAPI;
import org.daldarel.letsread.event.DownloadEvent;
import org.daldarel.letsread.event.ErrorEvent;
import org.daldarel.letsread.utils.DrawableUtils;
import org.daldarel.letsread.utils.GeoIPLocation;
import org.daldarel.letsread.utils.HelperUtils;
import org.daldarel.letsread.utils.LinkCreator;
import org.daldarel.letsread.utils.ScreenUtils;
import org.daldarel.letsread.utils.SimInformationUtils;
import org.daldarel.letsread.view.CustomTextView;

/**
 * Implements the language dialog's listener so a chosen language comes back through
 * onLanguageChanged(long); it also subscribes to the main bus for books, download events, errors
 * and language strings.
 */
public class BookActivity extends BaseActivity implements LanguageChangeDialog.OnLanguageChangeListener {

    /**
     * Reading-level labels copied from the localisation text on first creation and carried across
     * recreation in the saved state bundle; showBook reads the labels straight from
     * localisationText rather than from this list.
     */
    private ArrayList<String> levelLabels;
    private LetsReadApplication app;
    private String title;
    private Book currentBook;
    /**
     * Read from the same intent extra as currentBook and saved and restored with it, but not
     * replaced when another language of the book is loaded.
     */
    private Book masterBook;
    /**
     * Identifies the book across all its language versions; onBookReceived drops any Book whose
     * master id differs, and every download flag is looked up by it. It is not saved in the
     * bundle: onCreate rebuilds it from the restored book.
     */
    private String masterBookId;
    /**
     * Kept as a string and parsed with Long.valueOf or Long.parseLong where a number is needed, so
     * a non-numeric value throws NumberFormatException in showTags, loadBookFromStore and the
     * tracking methods; only onLanguageChanged(long) catches it.
     */
    private String languageId;

    /**
     * Starts empty, so until a book is loaded the language menu item stays hidden and the language
     * dialog would receive an empty list.
     */
    private ArrayList<Book.Language> languages = new ArrayList<>();
    private boolean hasMultipleLanguages;
    /**
     * Title last reported as a view. Starting empty means the first shown title is always tracked,
     * while reloading a book whose title did not change is not tracked again.
     */
    private String lastBookName = "";
    /**
     * Download flags seeded in onCreate from the application's book-id collections and afterwards
     * changed only by onDownloadEvent; onCreateOptionsMenu reads them to choose the menu state.
     */
    private boolean downloaded, inProgress, pending;
    private boolean updateAvailable;
    /**
     * Held so setMenuState and the delayed runnable can change item visibility after inflation; it
     * is null until onCreateOptionsMenu first runs.
     */
    private Menu menu;
    /**
     * A set of ids, so duplicate entries in the language list count once when deciding whether the
     * language switcher is offered.
     */
    private HashSet<String> languageIds;
    private FirebaseAnalytics firebaseAnalytics;
    private List<Book.Tags> tags;

    /**
     * Butterknife binding fields; they stay non-private so the generated binder can assign them.
     */
    @BindView(R.id.tagsLayout)
    FlowLayout tagsLayout;

    @BindView(R.id.contentView)
    LinearLayout contentView;

    @BindView(R.id.progressView)
    View progressView;

    @BindView(R.id.lblTags)
    TextView lblTags;

    @BindView(R.id.llytTags)
    LinearLayout llytTags;

    @BindView(R.id.fabRead)
    Button fabRead;

    @BindView(R.id.ivCover)
    ImageView ivCover;

    @BindView(R.id.lblOriginalWorks)
    TextView lblOriginalWorks;

    @BindView(R.id.lblTranslatedWorks)
    TextView lblTranslatedWorks;

    @BindView(R.id.lblTranslationsSupportedBy)
    TextView lblTranslationsSupportedBy;

    @BindView(R.id.toolbar_title)
    CustomTextView toolbarTitle;

    @BindView(R.id.tvDesigner)
    TextView tvDesigner;

    @BindView(R.id.tvEditor)
    TextView tvEditor;

    @BindView(R.id.tvOrganization)
    TextView tvOrganization;

    @BindView(R.id.tvIllustrator)
    TextView tvIllustrator;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvLevel)
    TextView tvLevel;

    @BindView(R.id.tvPublisher)
    TextView tvPublisher;

    @BindView(R.id.tvAuthor)
    TextView tvAuthors;

    @BindView(R.id.tvLicence)
    TextView tvLicence;

    @BindView(R.id.tvTranslatedWorks)
    TextView tvTranslatedWorks;

    @BindView(R.id.tvUrl)
    TextView tvUrl;

    @BindView(R.id.tvNotes)
    TextView tvNotes;

    @BindView(R.id.tvSummary)
    TextView tvSummary;

    /**
     * Makes the item at position menuState visible and hides the others among positions 1 to 6, so
     * one download-related item shows at a time; position 0, the language item, is left alone.
     * These are indexes in the inflated menu, not ids, so reordering R.menu.menu_book changes
     * which item each number shows. A value outside 1 to 6 hides all six. Before the menu exists
     * the call does nothing, and onCreateOptionsMenu later derives the state from the flags.
     */
    private void setMenuState(int menuState) {
        if (menu == null) return;
        MenuItem downloadItem = menu.getItem(1);
        downloadItem.setVisible(menuState == 1);
        MenuItem progressItem = menu.getItem(2);
        progressItem.setVisible(menuState == 2);
        MenuItem errorItem = menu.getItem(3);
        errorItem.setVisible(menuState == 3);
        MenuItem refreshItem = menu.getItem(4);
        refreshItem.setVisible(menuState == 4);
        MenuItem downloadedItem = menu.getItem(5);
        downloadedItem.setVisible(menuState == 5);
        MenuItem removeItem = menu.getItem(6);
        removeItem.setVisible(menuState == 6);
    }

    /**
     * A cached book is read and shown at once. Otherwise the fetch is only started here and the
     * screen stays on the progress view until a matching Book reaches onBookReceived or an
     * ErrorEvent reaches onError.
     */
    private void loadBookData() {
        if (app.isBookCached(masterBookId, languageId)) {
            loadBookFromStore(masterBookId, languageId);
        } else {
            RestAPI.getInstance().fetchBook(masterBookId, languageId);
        }
    }

    /**
     * With no current book the previous language list is kept. The menu is rebuilt only when more
     * than one distinct id exists: ids 3, 3 and 7 give a set of two and show the language item,
     * while 3 and 3 give a set of one and trigger no rebuild.
     */
    private void updateLanguages() {
        if (currentBook != null) {
            languages = currentBook.getAvailableLanguages();
        }

        languageIds = new HashSet<>();
        for (Book.Language language : languages) {
            languageIds.add(String.valueOf(language.getId()));
        }

        hasMultipleLanguages = languageIds.size() > 1;
        if (hasMultipleLanguages) {
            invalidateOptionsMenu();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book;
    }

    @Override
    protected boolean usesMainBus() {
        return true;
    }

    @Override
    protected boolean usesAnyBus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Passing 0 for both animations turns off the transition for this back navigation.
        overridePendingTransition(0, 0);
        super.onBackPressed();
    }

    @Subscribe
    public void onBookReceived(Book book) {
        // Books for other master ids are ignored; a matching book replaces currentBook whatever
        // its language and redraws the whole screen.
        if (masterBookId.equals(book.getMasterBookId())) {
            currentBook = book;
            showBook();
        }
    }

    /**
     * The single rendering path, used both after a cache read and after a bus delivery, so
     * anything new on the screen belongs here. It needs currentBook to be non-null and swaps the
     * progress view for the content before filling it.
     */
    private void showBook() {
        updateLanguages();

        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        showTags();

        setTitle("");

        // The cover file name is taken from the remote URL so the downloaded copy can be found in
        // the book's resource folder. The local file is used only when it exists and there is no
        // network; with a network the remote image loads even if a copy is on disk.
        String coverFilePath = LetsReadApplication.getInstance().getResourcePath(masterBookId, LetsReadApplication.getInstance().getBookDownloader().getFileNameFromUrl(currentBook.getCoverImageUrl()));
        File coverImage = new File(coverFilePath);
        if (coverImage.isFile() && !app.isNetworkAvailable()) {
            Picasso.get().load(coverImage).into(ivCover);
        } else {
            Picasso.get().load(HelperUtils.getCoverImageUrl(currentBook)).into(ivCover);
        }

        // The title defaults to the book's own name. When the loaded book is in another language
        // than languageId, the first metadata entry whose language matches supplies the title, and
        // with no match the book's name stays.
        title = currentBook.getName();
        if (!currentBook.getLanguageId().equals(languageId) && currentBook.getNonMasterMetaDatas() != null) {
            for (Book.NonMasterMetaDatas metaDatas : currentBook.getNonMasterMetaDatas()) {
                if (metaDatas.getLanguageId().equals(languageId)) {
                    title = metaDatas.getName();
                    break;
                }
            }
        }

        toolbarTitle.setText(title);
        tvTitle.setText(title);
        // Labels are looked up one place past the book's integer level, so level 2 shows the label
        // at index 3; a level whose index plus one reaches the end of the list throws
        // IndexOutOfBoundsException.
        tvLevel.setText(Html.fromHtml(getString(R.string.string_formatter_1,
                localisationText.getFields().level, localisationText.getFields().reading_levels
                        .get(currentBook.getReadingLevelInteger() + 1))));

        tvSummary.setText(currentBook.getDescription());

        // Publisher, illustrator and author combine a plain contributor string with the linked
        // collaborators of that role; designer, editor and organisation pass an empty contributor
        // and show only linked collaborators.
        setCollaboratorsText(tvPublisher,

                localisationText.getFields().publisher,
                currentBook.getPublisher(),
                currentBook.getCollaboratorsByRole().getPublisher());
        setCollaboratorsText(tvIllustrator,
                localisationText.getFields().illustrator,
                currentBook.getIllustrator(),
                currentBook.getCollaboratorsByRole().getIllustrator());
        setCollaboratorsText(tvAuthors,
                localisationText.getFields().author,
                currentBook.getAuthors(),
                currentBook.getCollaboratorsByRole().getAuthor());
        setCollaboratorsText(tvDesigner,
                localisationText.getFields().designer,
                "",
                currentBook.getCollaboratorsByRole().getDesigner());

        setCollaboratorsText(tvEditor, localisationText.getFields().editor,
                "",
                currentBook.getCollaboratorsByRole().getEditor());

        setCollaboratorsText(tvOrganization, localisationText.getFields().partner,
                "",
                currentBook.getCollaboratorsByRole().getOrganization());

        String licence = currentBook.getLicense() != null ? currentBook.getLicense() : "";
        switch (licence) {
            case "Copyright":
            case "":
                // The fixed year in the localised text is replaced with the year of the book's
                // creation date; this branch uses the result as it is, without String.format.
                tvTranslatedWorks.setText(
                        HelperUtils.replaceSubstring(
                                localisationText.getFields().translated_work_text,
                                "2017",
                                String.valueOf(HelperUtils.getYear(currentBook.getCreatedDate()))
                        ));
                break;

            case "CC BY 4.0":
                // For the Creative Commons licences the year is replaced first and the result is
                // then used as a format string, so its specifiers are filled with the licence name
                // first and the licence page address second.
                tvTranslatedWorks.setText(
                        String.format(HelperUtils.replaceSubstring(
                                localisationText.getFields().translated_work_text_cc_by_4,
                                "2019",
                                String.valueOf(HelperUtils.getYear(currentBook.getCreatedDate()))
                        ), currentBook.getLicense(), "https://creativecommons.org/licenses/by/4.0/"));
                break;

            case "CC BY-NC 4.0":
                tvTranslatedWorks.setText(
                        String.format(HelperUtils.replaceSubstring(
                                localisationText.getFields().translated_work_text_cc_by_nc_4,
                                "2019",
                                String.valueOf(HelperUtils.getYear(currentBook.getCreatedDate()))
                        ), currentBook.getLicense(), "https://creativecommons.org/licenses/by-nc/4.0/"));
                break;

            case "CC BY-NC-SA 4.0":
                tvTranslatedWorks.setText(
                        String.format(HelperUtils.replaceSubstring(
                                localisationText.getFields().translated_work_text_cc_by_nc_sa_4,
                                "2019",
                                String.valueOf(HelperUtils.getYear(currentBook.getCreatedDate()))
                        ), currentBook.getLicense(), "https://creativecommons.org/licenses/by-nc-sa/4.0/"));
                break;

            case "CC BY-SA 4.0":
                // There is no text of its own: the NC-SA one with the non-commercial term taken out.
                tvTranslatedWorks.setText(
                        String.format(HelperUtils.replaceSubstring(HelperUtils.replaceSubstring(HelperUtils.replaceSubstring(
                                localisationText.getFields().translated_work_text_cc_by_nc_sa_4,
                                "2019",
                                String.valueOf(HelperUtils.getYear(currentBook.getCreatedDate()))
                        ), "BY-NC-SA", "BY-SA"), "by-nc-sa", "by-sa"), currentBook.getLicense(), "https://creativecommons.org/licenses/by-sa/4.0/"));
                break;

            case "CC BY 3.0":
                tvTranslatedWorks.setText(
                        String.format(HelperUtils.replaceSubstring(
                                localisationText.getFields().translated_work_text_cc_by_3,
                                "2019",
                                String.valueOf(HelperUtils.getYear(currentBook.getCreatedDate()))
                        ), currentBook.getLicense(), "https://creativecommons.org/licenses/by/3.0/"));
                break;
        }

        // The licence line is hidden for a null or empty licence instead of showing a bare label.
        if (!TextUtils.isEmpty(currentBook.getLicense())) {
            tvLicence.setVisibility(View.VISIBLE);
            tvLicence.setText(Html.fromHtml(getString(R.string.string_formatter_1,
                    localisationText.getFields().license,
                    currentBook.getLicense())));
        } else {
            tvLicence.setVisibility(View.GONE);
        }

        // The whole line is clickable and opens the original work's address, so the address needs
        // no link markup in the text.
        if (!TextUtils.isEmpty(currentBook.getOriginalUrl())) {
            tvUrl.setVisibility(View.VISIBLE);
            tvUrl.setText(Html.fromHtml(getString(R.string.string_formatter_1,
                    localisationText.getFields().original_work,
                    currentBook.getOriginalUrl())));
            tvUrl.setOnClickListener(v -> HelperUtils.openUrl(this, currentBook.getOriginalUrl()));
        } else {
            tvUrl.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(currentBook.getNotes())) {
            // Line breaks become <br/> because Html.fromHtml treats raw newlines as ordinary
            // whitespace. Listing \r\n before \n makes a Windows line ending turn into one break
            // rather than a break plus a stray carriage return.
            final String notesFormatted = currentBook.getNotes().replaceAll("(\\r\\n|\\n)", "<br/>");
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(Html.fromHtml(getString(R.string.string_formatter_1, localisationText.getFields().notes, notesFormatted)));
        } else {
            tvNotes.setVisibility(View.GONE);
        }

        // Runs last so the title has already been resolved for the selected language.
        if (!title.equals(lastBookName)) {
            lastBookName = title;
            trackBookView(currentBook.getMasterBookId(), title);
        }
    }

    /**
     * Reads the book synchronously from the downloader's store; languageId must be numeric because
     * Long.parseLong parses it.
     */
    private void loadBookFromStore(String bookId, String languageId) {
        currentBook = app.getBookDownloader().loadBook(bookId, Long.parseLong(languageId));
        showBook();
    }

    /**
     * Rebuilds the tag chips from scratch on each call, so a language switch never leaves chips
     * from the previous book. Each name is resolved for languageId through the current language
     * list, and each chip opens a search for its own tag id.
     */
    private void showTags() {
        tags = currentBook.getTags();
        tagsLayout.removeAllViews();

        if (tags != null && !tags.isEmpty()) {
            llytTags.setVisibility(View.VISIBLE);
            lblTags.setText(localisationText.getFields().tags);
            lblTags.setVisibility(View.VISIBLE);

            for (int i = 0; i < tags.size(); i++) {
                CustomTextView textView = new CustomTextView(this);

                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                if (i != 0 || i != tags.size() - 1) {
                    params.setMargins(ScreenUtils.dpToPx(this, 2),
                            ScreenUtils.dpToPx(this, 2),
                            ScreenUtils.dpToPx(this, 2),
                                    ScreenUtils.dpToPx(this, 2));
                }

                textView.setCustomFont(this, getString(R.string.custom_font));
                textView.setLayoutParams(params);
                textView.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
                // getDimensionPixelSize already returns pixels, so the unit has to be
                // COMPLEX_UNIT_PX or the size would be scaled a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txt_size));
                textView.setPadding(ScreenUtils.dpToPx(this, 10),
                        ScreenUtils.dpToPx(this, 2),
                        ScreenUtils.dpToPx(this, 10),
                        ScreenUtils.dpToPx(this, 2));
                textView.setBackground(ContextCompat.getDrawable(this, R.drawable.ellipse));
                String tagName = HelperUtils.getTagName(tags.get(i), languages, Long.valueOf(languageId));
                textView.setText(tagName);
                // The loop index is copied into a final local so the anonymous listener captures
                // this chip's position; the tag itself is read from the tags field when the chip
                // is clicked.
                final int index = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTagSearch(tags.get(index).getId());
                    }
                });
                tagsLayout.addView(textView);
            }
        } else {
            lblTags.setVisibility(View.GONE);
            llytTags.setVisibility(View.GONE);
        }
    }

    /**
     * Searches for books carrying just this one tag; the id goes into a HashSet, which is
     * Serializable, under the extra key tagsIdSet.
     */
    public void openTagSearch(long tagId) {
        HashSet<Long> tagsSet = new HashSet<>();
        tagsSet.add(tagId);
        Intent intent = new Intent();
        intent.setClass(this, SearchResultsActivity.class);
        intent.putExtra("tagsIdSet", tagsSet);

        startActivity(intent);
    }

    /**
     * Builds a comma-separated line from an optional plain contributor followed by the
     * collaborators, then links each collaborator's name to CollaboratorActivity. Contributor
     * "Ann" with collaborators Ben and Cy gives "Ann, Ben, Cy", where only Ben and Cy are links
     * because the contributor never enters names. collaborators must not be null; null entries in
     * it are skipped. The view is hidden when the line ends up empty.
     */
    private void setCollaboratorsText(TextView textView, String header, String contributor, List<Book.Collaborator> collaborators) {
        StringBuilder collaboratorNames = new StringBuilder();
        // names and collaboratorClicks grow together, one entry per non-null collaborator, so the
        // i-th name pairs with the i-th span handed to LinkCreator.
        List<String> names = new ArrayList<>();
        List<ClickableSpan> collaboratorClicks = new ArrayList<>();

        if (!TextUtils.isEmpty(contributor)) {
            collaboratorNames.append(contributor);
        }

        if (collaborators.size() > 0) {
            if (!TextUtils.isEmpty(collaboratorNames)) {
                collaboratorNames.append(", ");
            }
            for (Iterator<Book.Collaborator> iterator = collaborators.iterator(); iterator.hasNext(); ) {
                final Book.Collaborator collaborator = iterator.next();
                if (collaborator != null) {
                    String collaboratorName;
                    // The localised name is used only for collaborators whose country matches the
                    // book language's country, compared ignoring case, and it falls back to the
                    // plain name when empty. The book's language and the collaborator's country
                    // must be non-null for this comparison.
                    if (collaborator.getCountry().equalsIgnoreCase(currentBook.getLanguage().getCountry())) {
                        collaboratorName = collaborator.getLocalizedName();
                        if (TextUtils.isEmpty(collaboratorName)) {
                            collaboratorName = collaborator.getName();
                        }
                    } else {
                        collaboratorName = collaborator.getName();
                    }

                    names.add(collaboratorName);
                    collaboratorClicks.add(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            CollaboratorActivity.start(BookActivity.this, collaborator, languageId);
                        }
                    });

                    collaboratorNames.append(collaboratorName);
                    if (iterator.hasNext()) {
                        collaboratorNames.append(", ");
                    }
                }
            }
        }
        // The text is set first; LinkCreator is then configured on the same view with the names to
        // link and their click spans in matching order.
        textView.setText(Html.fromHtml(getString(R.string.string_formatter_1, header, collaboratorNames.toString())));
        LinkCreator.Builder builder = LinkCreator.newBuilder(this);
        builder.setTextView(textView);
        builder.setLinks(names);
        builder.setLinkColor(R.color.colorAccent);
        builder.setBold(true);
        builder.setUnderline(true);
        builder.setSpans(collaboratorClicks);
        builder.create();

        if (!TextUtils.isEmpty(collaboratorNames)) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the read tap, then opens the reader with the whole current book as a Serializable extra
     * and the selected language id.
     */
    private void startReading() {
        trackReadClick(currentBook.getMasterBookId(), title);
        Intent intent = new Intent(this, BookReadActivity.class);
        intent.putExtra("Book", currentBook);
        intent.putExtra("LanguageId", languageId);
        startActivity(intent);
    }

    /**
     * Intent extras are read only on first creation; after recreation the book, language and
     * labels come from the bundle written by onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        app = LetsReadApplication.getInstance();

        Drawable readDrawable = DrawableUtils.getTintedDrawable(this, R.drawable.ic_read);
        fabRead.setCompoundDrawablesWithIntrinsicBounds(readDrawable, null, null, null);
        fabRead.setCompoundDrawablePadding(ScreenUtils.dpToPx(this, 10));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (savedInstanceState == null) {
            levelLabels = new ArrayList<>();
            levelLabels.addAll(localisationText.getFields().reading_levels);

            // currentBook and masterBook are read from the same Book extra.
            currentBook = (Book) getIntent().getSerializableExtra("Book");
            languageId = getIntent().getStringExtra("LanguageId");
            masterBook = (Book) getIntent().getSerializableExtra("Book");
            title = getIntent().getStringExtra("Title");
            masterBookId = getIntent().getStringExtra("MasterBookId");
        } else {
            levelLabels = savedInstanceState.getStringArrayList("levelListLabel");
            currentBook = (Book) savedInstanceState.getSerializable("book");
            languageId = savedInstanceState.getString("languageId");
            masterBook = (Book) savedInstanceState.getSerializable("MasterBook");
        }

        // When a book is present, its master id overrides the MasterBookId extra and, below, its
        // language id overrides the LanguageId extra; without a book both extras are used as
        // given.
        if (currentBook != null) masterBookId = currentBook.getMasterBookId();

        lblOriginalWorks.setText(localisationText.getFields().original_work_title);
        lblTranslatedWorks.setText(localisationText.getFields().translated_works);
        lblTranslationsSupportedBy.setText(localisationText.getFields().translations_supported_by);

        fabRead.setText(localisationText.getFields().read);

        // The flags are read once, after masterBookId is settled; any later change reaches this
        // screen only through onDownloadEvent.
        downloaded = app.getDownloadedBookIds().contains(masterBookId);
        inProgress = app.getDownloadingBookIds().contains(masterBookId);
        pending = app.getFailedBookIds().contains(masterBookId);
        updateAvailable = app.getRefreshableBookIds().contains(masterBookId);

        if (currentBook != null) {
            languageId = currentBook.getLanguageId();
        }
        // loadBookData may call showBook synchronously, which already runs updateLanguages. The
        // call after it covers a book still being fetched, using the languages of the book passed
        // in the intent.
        loadBookData();

        updateLanguages();
    }

    /**
     * masterBookId and title are not written; onCreate derives masterBookId from the restored
     * book, and showBook sets title again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList("levelListLabel", levelLabels);
        outState.putString("languageId", languageId);
        outState.putSerializable("book", currentBook);
        outState.putSerializable("MasterBook", masterBook);
        super.onSaveInstanceState(outState);
    }

    /**
     * The download-related items all get the same localised download title. Item 0, the language
     * switcher, shows only when more than one distinct language id exists. The starting state
     * follows a fixed order: failed download, then update available, then in progress, then
     * downloaded, else the plain download item; a book both downloaded and updatable therefore
     * gets state 3.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_book, menu);

        menu.findItem(R.id.action_language).setTitle(localisationText.getFields().menu_action_language);
        menu.findItem(R.id.action_download).setTitle(localisationText.getFields().download);
        menu.findItem(R.id.action_progress).setTitle(localisationText.getFields().download);
        menu.findItem(R.id.action_refresh).setTitle(localisationText.getFields().download);
        menu.findItem(R.id.action_downloaded).setTitle(localisationText.getFields().download);
        menu.findItem(R.id.action_remove).setTitle(localisationText.getFields().download);

        this.menu = menu;
        menu.getItem(0).setVisible(hasMultipleLanguages);
        if (pending) {
            setMenuState(4);
        } else if (updateAvailable) {
            setMenuState(3);
        } else if (inProgress) {
            setMenuState(2);
        } else if (downloaded) {
            setMenuState(5);
        } else {
            setMenuState(1);
        }
        return true;
    }

    @Subscribe
    public void onDownloadEvent(DownloadEvent event) {
        // Events for other books are ignored by master id, and currentBook must be non-null. The
        // click states only open confirmation dialogs; the dialogs post the working states, which
        // come back here to call the downloader, so a download passes through the bus twice:
        // DOWNLOAD_CLICK, then DOWNLOADING.
        if (event.getDownloadModel().getMasterBookId().equals(currentBook.getMasterBookId())) {
            switch (event.getDownloadStatus()) {
                case DOWNLOADING:
                    inProgress = true;
                    setMenuState(2);
                    LetsReadApplication.getInstance().getBookDownloader().enqueueDownload(event.getDownloadModel());
                    break;
                case RETRYING:
                    inProgress = true;
                    setMenuState(2);
                    LetsReadApplication.getInstance().getBookDownloader().retryDownload(event.getDownloadModel());
                    break;
                case REFRESHING:
                    inProgress = true;
                    setMenuState(2);
                    LetsReadApplication.getInstance().getBookDownloader().refreshDownload(event.getDownloadModel());
                    break;
                // A completed download is tracked and then shares the REFRESHED handling that
                // clears the pending and in-progress flags.
                case DOWNLOADED:
                    trackBookDownload(event.getDownloadModel());
                    // falls through
                case REFRESHED:
                    downloaded = true;
                    pending = false;
                    inProgress = false;
                    setMenuState(5);
                    break;
                // Only the menu changes; the flags keep their values, so a menu rebuilt by
                // onCreateOptionsMenu picks its state from them.
                case FAILED:
                    setMenuState(4);
                    break;
                case DOWNLOAD_CLICK:
                    showDownloadDialog(event.getDownloadModel());
                    break;
                case DELETE_CLICK:
                    showDeleteDialog(event.getDownloadModel());
                    break;
                case DELETING:
                    setMenuState(6);
                    LetsReadApplication.getInstance().getBookDownloader().deleteBook(event.getDownloadModel());
                    break;
                // Only downloaded is cleared; the menu goes back to the plain download item.
                case DELETED:
                    downloaded = false;
                    setMenuState(1);
                    break;
            }
        }
    }

    /**
     * Every ErrorEvent on the bus reveals the content and reports the message, whatever request it
     * came from, so a failed fetch also ends the progress view.
     */
    @Subscribe
    public void onError(ErrorEvent event) {
        contentView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);

        Snackbar.make(contentView, event.getErrorMessage(), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Subscriber for a language id posted as a String; it only records the id and, unlike the
     * dialog callback, does not reload the book.
     */
    @Subscribe
    public void onLanguageChanged(String languageId) {
        this.languageId = languageId;
    }

    /**
     * Menu actions never call the downloader directly; each posts a DownloadEvent with a fresh
     * DownloadModel for this book, which onDownloadEvent then handles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_language:
                showLanguageDialog();
                return true;

            case R.id.action_download:
                EventBus.postMain(new DownloadEvent(DownloadEvent.DownloadStatus.DOWNLOAD_CLICK,
                        new DownloadModel(currentBook.getMasterBookId(), title, currentBook.getAvailableLanguages())));
                return true;

            case R.id.action_remove:
                EventBus.postMain(new DownloadEvent(DownloadEvent.DownloadStatus.DELETE_CLICK,
                        new DownloadModel(currentBook.getMasterBookId(), title, currentBook.getAvailableLanguages())));
                return true;
            case R.id.action_error:
                EventBus.postMain(new DownloadEvent(DownloadEvent.DownloadStatus.RETRYING,
                        new DownloadModel(currentBook.getMasterBookId(), title, currentBook.getAvailableLanguages())));
                return true;
            case R.id.action_refresh:
                EventBus.postMain(new DownloadEvent(DownloadEvent.DownloadStatus.REFRESHING,
                        new DownloadModel(currentBook.getMasterBookId(), title, currentBook.getAvailableLanguages())));
                return true;

            case R.id.action_downloaded:
                // Tapping the downloaded item reveals the remove item for five seconds. If the
                // remove item is still visible then, the downloaded item returns; if something
                // else changed the state meanwhile, such as DELETED setting state 1, the plain
                // download item is shown.
                setMenuState(6);
                // The no-argument Handler is bound to the calling thread, here the main thread, so
                // the runnable may change the menu.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (menu.getItem(6).isVisible()) {
                            setMenuState(5);
                        } else {
                            setMenuState(1);
                        }
                    }
                }, 5000);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Bound by Butterknife to the read button.
     */
    @OnClick(R.id.fabRead)
    public void onReadButtonClick(View view) {
        startReading();
    }

    /**
     * The dialog receives the current language list and id as arguments and reports a choice
     * through onLanguageChanged(long).
     */
    public void showLanguageDialog() {
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        LanguageChangeDialog dialog = new LanguageChangeDialog();
        Bundle args = new Bundle();
        args.putSerializable("list", languages);
        args.putString("languageId", languageId);
        dialog.setArguments(args);
        dialog.setOnLanguageChangeListener(this);
        dialog.show(fm, "dialogLanguage");
        ft.commit();
    }

    /**
     * Firebase and the application's event logger get the events only when the SimInformationUtils
     * network check returns false, while the Segment events go out either way, after an IP
     * geolocation lookup. When the lookup reports an error nothing reaches Segment, and a null
     * response sends the events without country and city.
     */
    private void trackBookDownload(final DownloadModel model) {
        if (!SimInformationUtils.isOnTimorTelecomNetwork()) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, model.getMasterBookId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, model.getBookName());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Book Download");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            firebaseAnalytics.logEvent("br_btn_click_download_v2", bundle);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("select_content", bundle);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("br_btn_click_download_v2", bundle);
        }

        GeoIPLocation.getInstance().requestLocation(new GeoIPLocation.Callback() {
            @Override
            public void onLocationReceived(IpGeoLocationResponse response) {
                Properties properties = new Properties();
                properties.putValue("event_action", "br_btn_click_download");
                properties.putValue("time", System.currentTimeMillis());
                properties.putValue("book_title", model.getBookName());
                properties.putValue("master_book_id", model.getMasterBookId());
                properties.putValue("platform", "android");

                if (response != null) {
                    properties.put("isp_country", response.getCountryName());
                    properties.put("isp_city", response.getCity());
                }

                Analytics.with(BookActivity.this).track(FirebaseAnalytics.Event.SELECT_CONTENT, properties);
                Analytics.with(BookActivity.this).track("br_btn_click_download_v2", properties);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Confirming posts DOWNLOADING only if checkStoragePermission returns true; both buttons close
     * the dialog, so with the permission refused nothing is queued and the user has to confirm
     * again.
     */
    public void showDownloadDialog(final DownloadModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(localisationText.getFields().download_title);
        builder.setMessage(localisationText.getFields().download_message);
        builder.setCancelable(true);
        builder.setPositiveButton(localisationText.getFields().download, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (LetsReadApplication.getInstance().checkStoragePermission(BookActivity.this)) {
                    EventBus.postMain(new DownloadEvent(DownloadEvent.DownloadStatus.DOWNLOADING, model));
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(localisationText.getFields().cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The Firebase item name joins title and language name with a bar, so a title Moon in English
     * gives Moon|English. The Segment properties are read from currentBook when the location
     * callback runs, so a book switched in between is the one reported. The language falls back to
     * looking up languageId in the available languages when the book has no language object, and
     * the master title falls back to the book's name.
     */
    private void trackBookView(String bookId, String title) {
        if (!SimInformationUtils.isOnTimorTelecomNetwork()) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title + "|" + HelperUtils.getLanguageName(languages, Long.valueOf(languageId)));
            firebaseAnalytics.logEvent("md_view", bundle);
            firebaseAnalytics.logEvent("md_view_v2", bundle);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("md_view", bundle);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("md_view_v2", bundle);

        }

        GeoIPLocation.getInstance().requestLocation(new GeoIPLocation.Callback() {
            @Override
            public void onLocationReceived(IpGeoLocationResponse response) {
                Properties properties = new Properties();
                properties.putValue("event_action", "md_view");
                properties.putValue("time", System.currentTimeMillis());
                properties.putValue("book_id", currentBook.getId());
                properties.putValue("book_title", currentBook.getName());
                properties.putValue("book_language", currentBook.getLanguage() == null ? HelperUtils.getLanguageName(currentBook.getAvailableLanguages(), Long.valueOf(languageId)) : currentBook.getLanguage().getName());
                properties.putValue("master_book_id", currentBook.getMasterBookId());
                properties.putValue("master_book_title", currentBook.getMasterBookMetaData() != null ? currentBook.getMasterBookMetaData().getTitle() : currentBook.getName());
                properties.putValue("platform", "android");

                if (response != null) {
                    properties.put("isp_country", response.getCountryName());
                    properties.put("isp_city", response.getCity());
                }

                Analytics.with(BookActivity.this).track("md_view", properties);
                Analytics.with(BookActivity.this).track("md_view_v2", properties);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Follows the same pattern as trackBookView, but the Firebase language name is looked up in
     * the book's available languages rather than in the activity's list, and the events are named
     * for the read button.
     */
    private void trackReadClick(String bookId, String title) {
        if (!SimInformationUtils.isOnTimorTelecomNetwork()) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title + "|" + HelperUtils.getLanguageName(currentBook.getAvailableLanguages(), Long.valueOf(languageId)));
            firebaseAnalytics.logEvent("md_btn_click_read", bundle);
            firebaseAnalytics.logEvent("md_btn_click_read_v2", bundle);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("md_btn_click_read", bundle);
            LetsReadApplication.getInstance().getAppEventsLogger().logEvent("md_btn_click_read_v2", bundle);
        }

        GeoIPLocation.getInstance().requestLocation(new GeoIPLocation.Callback() {
            @Override
            public void onLocationReceived(IpGeoLocationResponse response) {
                Properties properties = new Properties();
                properties.putValue("event_action", "md_btn_click_read");
                properties.putValue("time", System.currentTimeMillis());
                properties.putValue("book_id", currentBook.getId());
                properties.putValue("book_title", currentBook.getName());
                properties.putValue("book_language", currentBook.getLanguage() == null ? HelperUtils.getLanguageName(currentBook.getAvailableLanguages(), Long.valueOf(languageId)) : currentBook.getLanguage().getName());
                properties.putValue("master_book_id", currentBook.getMasterBookId());
                properties.putValue("master_book_title", currentBook.getMasterBookMetaData() != null ? currentBook.getMasterBookMetaData().getTitle() : currentBook.getName());
                properties.putValue("platform", "android");

                if (response != null) {
                    properties.put("isp_country", response.getCountryName());
                    properties.put("isp_city", response.getCity());
                }

                Analytics.with(BookActivity.this).track("md_btn_click_read", properties);
                Analytics.with(BookActivity.this).track("md_btn_click_read_v2", properties);
            }

            @Override
            public void onError(String message) {

            }
        });


    }

    /**
     * Confirming posts DELETING, which onDownloadEvent turns into a delete request; cancelling
     * leaves the book and the menu as they were.
     */
    public void showDeleteDialog(final DownloadModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(localisationText.getFields().book_delete_title);
        builder.setMessage(localisationText.getFields().book_delete_message);
        builder.setCancelable(true);
        builder.setPositiveButton(localisationText.getFields().delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EventBus.postMain(new DownloadEvent(DownloadEvent.DownloadStatus.DELETING, model));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(localisationText.getFields().cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Choosing the language already shown does nothing. If the stored id is not numeric the
     * comparison is skipped, the error is logged and the new id is loaded anyway. Otherwise the
     * progress view is shown and the book is read from cache or fetched for the new language,
     * ending in showBook or onError.
     */
    @Override
    public void onLanguageChanged(long newLanguageId) {
        try {
            if (newLanguageId == Long.parseLong(languageId)) {
                return;
            }
        } catch (NumberFormatException e) {
            Log.e(BookActivity.class.getSimpleName(), e.getLocalizedMessage());
        }

        languageId = String.valueOf(newLanguageId);

        progressView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);

        loadBookData();
    }
}
