/*
 * Shows the closing page of a book being read: a credits line, a license notice with its icon, and
 * the contributing translators, all built from the Book argument and localised labels.
 * onCreateView reads the book before the base class inflates the layout. onViewCreated fills the
 * fixed labels and calls showAttribution, and a pull-to-refresh rebuilds the same text. Taps on
 * two areas are passed to the host BookReadActivity.
 */
package org.daldarel.letsread.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.Iterator;

import org.daldarel.letsread.R;
import org.daldarel.letsread.activity.BookReadActivity;
import org.daldarel.letsread.base.adapter.BaseRecyclerViewAdapter;
import org.daldarel.letsread.base.fragment.BaseFragment;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.utils.HelperUtils;

public class BookPageEndFragment extends BaseFragment implements BaseRecyclerViewAdapter.RecyclerViewRefreshListener {
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.attribution_page)
    TextView attributionTextView;
    @BindView(R.id.attribution_cc)
    TextView attributionCCTextView;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    @BindView(R.id.img_cc)
    ImageView imgCC;
    @BindView(R.id.translated_works)
    TextView translatedWorks;
    @BindView(R.id.lblBroughtToYouBy)
    TextView lblBroughtToYouBy;
    @BindView(R.id.lblOriginalStory)
    TextView lblOriginalStory;
    @BindView(R.id.lbl_contributing_translators)
    TextView lblContributingTranslators;
    @BindView(R.id.asia_foundation_content)
    TextView daldaRelContentTextView;

    private Book book;

    /**
     * The Book is stored serialized in the arguments, so it is available again when the fragment
     * is recreated.
     */
    public static BookPageEndFragment newInstance(Book book) {
        Bundle args = new Bundle();
        args.putSerializable("Book", book);
        BookPageEndFragment bookPageEndFragment = new BookPageEndFragment();
        bookPageEndFragment.setArguments(args);
        return bookPageEndFragment;
    }

    /**
     * Builds the credits as one string. Each role uses the book's plain text field when it is
     * non-empty, and otherwise the collaborator names for that role; a role with neither is left
     * out. Example: title T, authors A, no illustrator, publisher P and license CC BY 4.0 give T,
     * then the written_by label and A, then the published_by label and P, then the released_under
     * label and CC BY 4.0, each piece ending in a period.
     */
    private void showAttribution() {

        // Stops the spinner first, since this method also serves as the refresh handler.
        swipeRefreshLayout.setRefreshing(false);
        StringBuilder attributionText = new StringBuilder();

        // The master metadata title is followed by a comma; every later piece ends with a period
        // and a space.
        if (!TextUtils.isEmpty(book.getMasterBookMetaData().getTitle())) {
            attributionText.append(book.getMasterBookMetaData().getTitle());
            attributionText.append(", ");
        }


        if (!TextUtils.isEmpty(book.getFullAuthors())) {
            attributionText.append(String.format("%s %s", localisationText.getFields().written_by, book.getFullAuthors()));
            attributionText.append(". ");
        } else if (!book.getCollaboratorsByRole().getAuthor().isEmpty()) {
            attributionText.append(String.format("%s %s", localisationText.getFields().written_by,
                    book.getCollaboratorFullName(book.getCollaboratorsByRole().getAuthor())));
            attributionText.append(". ");
        }

        if (!TextUtils.isEmpty(book.getIllustrator())) {
            attributionText.append(String.format("%s %s", localisationText.getFields().illustrations_by, book.getIllustrator()));
            attributionText.append(". ");
        } else if (!book.getCollaboratorsByRole().getIllustrator().isEmpty()) {
            attributionText.append(String.format("%s %s", localisationText.getFields().illustrations_by,
                    book.getCollaboratorFullName(book.getCollaboratorsByRole().getIllustrator())));
            attributionText.append(". ");
        }

        if (!TextUtils.isEmpty(book.getPublisher())) {
            attributionText.append(String.format("%s %s", localisationText.getFields().published_by, book.getPublisher()));
            attributionText.append(". ");
        } else if (!book.getCollaboratorsByRole().getPublisher().isEmpty()) {
            attributionText.append(String.format("%s %s", localisationText.getFields().published_by,
                    book.getCollaboratorFullName(book.getCollaboratorsByRole().getPublisher())));
            attributionText.append(". ");
        }

        if (!TextUtils.isEmpty(book.getOriginalUrl())) {
            attributionText.append(String.format("%s %s", localisationText.getFields().original_work, book.getOriginalUrl()));
            attributionText.append(". ");
        }

        // A null license becomes empty, so the String switch does not throw NullPointerException
        // and instead falls to the default branch.
        String license = book.getLicense() != null ? book.getLicense() : "";

        switch (license) {
            case "CC BY 4.0":

                imgCC.setImageResource(R.drawable.ic_cc_by);

                translatedWorks.setText(String.format("%s", HelperUtils.replaceSubstring(localisationText.getFields().attribution_copyright_cc_by_4, "2019", String.valueOf(HelperUtils.getYear(book.getCreatedDate())))));
                attributionCCTextView.setText(String.format("%s %s", localisationText.getFields().attribution_cc_notice, "https://creativecommons.org/licenses/by/4.0/"));
                attributionText.append(String.format("%s %s", localisationText.getFields().released_under, book.getLicense()));
                attributionText.append(". ");


                break;
            case "CC BY-NC 4.0":

                imgCC.setImageResource(R.drawable.ic_cc_by_nc);

                translatedWorks.setText(String.format("%s ", HelperUtils.replaceSubstring(localisationText.getFields().attribution_copyright_cc_by_nc_4, "2019", String.valueOf(HelperUtils.getYear(book.getCreatedDate())))));
                attributionCCTextView.setText(String.format("%s %s", localisationText.getFields().attribution_cc_notice, "https://creativecommons.org/licenses/by-nc/4.0/"));
                attributionText.append(String.format("%s %s", localisationText.getFields().released_under, book.getLicense()));
                attributionText.append(". ");

                break;
            case "CC BY-NC-SA 4.0":

                imgCC.setImageResource(R.drawable.ic_cc_by_nc_sa);

                translatedWorks.setText(String.format("%s", HelperUtils.replaceSubstring(localisationText.getFields().attribution_copyright_cc_by_nc_sa_4, "2019", String.valueOf(HelperUtils.getYear(book.getCreatedDate())))));
                attributionCCTextView.setText(String.format("%s %s", localisationText.getFields().attribution_cc_notice, "https://creativecommons.org/licenses/by-nc-sa/4.0/"));
                attributionText.append(String.format("%s %s", localisationText.getFields().released_under, book.getLicense()));
                attributionText.append(". ");

                break;
            case "CC BY-SA 4.0":

                imgCC.setImageResource(R.drawable.ic_cc_by_sa);

                // There is no template of its own; the share-alike one names BY-NC-SA, so that
                // name is changed to BY-SA.
                translatedWorks.setText(String.format("%s", HelperUtils.replaceSubstring(HelperUtils.replaceSubstring(localisationText.getFields().attribution_copyright_cc_by_nc_sa_4, "2019", String.valueOf(HelperUtils.getYear(book.getCreatedDate()))), "BY-NC-SA", "BY-SA")));
                attributionCCTextView.setText(String.format("%s %s", localisationText.getFields().attribution_cc_notice, "https://creativecommons.org/licenses/by-sa/4.0/"));
                attributionText.append(String.format("%s %s", localisationText.getFields().released_under, book.getLicense()));
                attributionText.append(". ");


                break;
            case "CC BY 3.0":

                imgCC.setImageResource(R.drawable.ic_cc_by);

                translatedWorks.setText(String.format("%s", HelperUtils.replaceSubstring(localisationText.getFields().attribution_copyright_cc_by_3, "2019", String.valueOf(HelperUtils.getYear(book.getCreatedDate())))));
                attributionCCTextView.setText(String.format("%s %s", localisationText.getFields().attribution_cc_notice, "https://creativecommons.org/licenses/by/3.0/"));
                attributionText.append(String.format("%s %s", localisationText.getFields().released_under, book.getLicense()));
                attributionText.append(". ");
                break;
            default:
                imgCC.setVisibility(View.GONE);
                translatedWorks.setText(HelperUtils.replaceSubstring(localisationText.getFields().attribution_copyright, "2017", String.valueOf(HelperUtils.getYear(book.getCreatedDate()))));
                break;
        }


        attributionTextView.setText(attributionText.toString());
        // The translator label is hidden when the list is empty. Otherwise names are joined with "
        // ," between them and nothing after the last, so x, y and z give "x ,y ,z".
        if (!book.getContributingUsers().isEmpty()) {
            lblContributingTranslators.setVisibility(View.VISIBLE);

            StringBuilder userText = new StringBuilder();
            Iterator<String> userList = book.getContributingUsers().iterator();
            while (userList.hasNext()) {
                userText.append(userList.next());
                if (userList.hasNext()) {
                    userText.append(" ,");
                }
            }
            lblContributingTranslators.setText(String.format("%s : %s", localisationText.getFields().contributing_translators, userText));
        } else {
            lblContributingTranslators.setVisibility(View.GONE);
        }
    }

    /**
     * A refresh only redraws from the stored book; nothing is fetched.
     */
    @Override
    public void onRefresh(View swipeRefreshLayout) {
        showAttribution();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the base class builds the view, so showAttribution in onViewCreated already
        // has the book.
        book = (Book) getArguments().getSerializable("Book");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lblBroughtToYouBy.setText(localisationText.getFields().brought_to_you_by_title);
        lblOriginalStory.setText(localisationText.getFields().original_story);

        daldaRelContentTextView.setText(localisationText.getFields().brought_to_you_by_content);
        // recyclerView here is the base-class field.
        setup(swipeRefreshLayout, recyclerView, this);
        showAttribution();


    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_end_page;
    }

    /**
     * Both tap areas hand the click to the host, which must be a BookReadActivity or the cast
     * throws.
     */
    @OnClick({R.id.tapView, R.id.contentView})
    public void onTap(View view) {
        ((BookReadActivity) getActivity()).onTap(view);
    }


}
