/*
 * Shows one book page: its HTML text, styled from the app-wide text settings, and the page image
 * if there is one. Picasso loads the image from a local file when offline with a stored base path,
 * and from a remote URL otherwise. newInstance packs the page and base path into the arguments,
 * onCreateView unpacks them, and onViewCreated renders text and image. Text style changes arrive
 * as TextModel bus events and are reapplied at once. Taps go to the hosting BookReadActivity, and
 * tapping the image opens it full-screen.
 */
package org.daldarel.letsread.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.activity.BookReadActivity;
import org.daldarel.letsread.activity.FullImageViewActivity;
import org.daldarel.letsread.base.fragment.BaseFragment;
import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.TextModel;
import org.daldarel.letsread.utils.HelperUtils;
import org.daldarel.letsread.utils.ScreenUtils;

public class BookPageFragment extends BaseFragment {
  @BindView(R.id.contentView)
  FrameLayout contentView;
  @BindView(R.id.image) ImageView imageView;
  @BindView(R.id.progressBar) View progressBar;
  @BindView(R.id.imageLayout) RelativeLayout imageLayout;
  @BindView(R.id.text) TextView textView;
  private TextModel textModel;
  private boolean isPortrait;
  private String imageBaseUrl;
  private Book.Pages page;

  /**
   * These argument keys must match the ones onCreateView reads back.
   */
  public static BookPageFragment newInstance(Book.Pages page, String imageBaseUrl) {
    Bundle args = new Bundle();
    args.putSerializable("PAGE", page);
    args.putString("Offline_Img_Base_Url", imageBaseUrl);
    BookPageFragment fragment = new BookPageFragment();
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Assumes the host is a BookReadActivity; any other host throws ClassCastException on tap.
   */
  @OnClick({ R.id.tapView, R.id.contentView })
  public void onTap(View view) {
    ((BookReadActivity) getActivity()).onTap(view);
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_book_page;
  }

  private void applyTextStyle() {
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textModel.getTextSize());

    // A colour id from the text model that does not resolve falls back to black text. The
    // background below falls back to white the same way.
    try {
      textView.setTextColor(ContextCompat.getColor(getContext(), textModel.getTextColor()));
    } catch (Resources.NotFoundException e) {
      textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
    }

    try {
      contentView.setBackgroundColor(
          ContextCompat.getColor(getContext(), textModel.getBackgroundColor()));
    } catch (Resources.NotFoundException e) {
      contentView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
    }
  }

  /**
   * Replaces the stored style and restyles at once, so size and colour changes show on pages
   * already on screen.
   */
  @Subscribe public void onTextStyleEvent(TextModel event) {
    this.textModel = event;
    applyTextStyle();
  }

  @Override protected boolean usesMainBus() {
    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // isPortrait is true when the portrait integer resource is 0; it decides whether the image
    // container is resized below.
    isPortrait = getResources().getInteger(R.integer.portrait) == 0;
    imageBaseUrl = getArguments().getString("Offline_Img_Base_Url");
    page = (Book.Pages) getArguments().getSerializable("PAGE");

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Starts from the style held by the application, so a newly created page matches settings
    // changed earlier.
    textModel = LetsReadApplication.getInstance().getTextStyle();
    applyTextStyle();
    textView.setText(Html.fromHtml(page.getExtractedLongContentValue()));

    if (!TextUtils.isEmpty(page.getImageUrl())) {
      if (!isPortrait) {
        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        int screenHeight = ScreenUtils.getScreenHeight(getActivity());
        float ratio =
            ScreenUtils.getAspectRatio(page.getImageWidth(), page.getImageHeight());
        ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
        int newWidth = screenWidth;
        // Height follows the image's ratio across the full screen width, then is capped at 60% of
        // screen height. E.g. width 1080, height 1920, ratio 1.5 gives 1620, which is capped to
        // 1152.
        int newHeight = (int) (ratio * newWidth);
        int maxHeight = (int) (screenHeight * 0.6d);
        newHeight = Math.min(newHeight, maxHeight);
        params.width = newWidth;
        params.height = newHeight;

        imageLayout.setLayoutParams(params);
      }

      // The local file is used only with a non-empty base path and no network. With a network the
      // remote URL is used even if a copy is stored.
      if (!TextUtils.isEmpty(imageBaseUrl) && !LetsReadApplication.getInstance().isNetworkAvailable()) {
        String imagePath = imageBaseUrl + page.getImageName();

        Picasso.get().load(new File(imagePath)).into(imageTarget);

        imageView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, FullImageViewActivity.class);
            // The FilePath extra here, and ImgUrl in the other branch, tell the full-image screen
            // which source to load.
            intent.putExtra("FilePath", imagePath);
            // The shared-element transition is only used from Lollipop on; older versions start
            // the activity without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              ActivityOptionsCompat options =
                  ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v,
                      getString(R.string.transition_book_cover));
              startActivity(intent, options.toBundle());
            } else {
              startActivity(intent);
            }
          }
        });
      } else {
        String imageUrl = HelperUtils.getPageImageUrl(page);

        Picasso.get().load(imageUrl).into(imageTarget);

        imageView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, FullImageViewActivity.class);
            intent.putExtra("ImgUrl", imageUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              ActivityOptionsCompat options =
                  ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v,
                      getString(R.string.transition_book_cover));
              startActivity(intent, options.toBundle());
            } else {
              startActivity(intent);
            }
          }
        });
      }
    } else {
      // Pages without an image URL hide the whole image area.
      imageLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Held in a field because Picasso keeps only a weak reference to a Target, so a local one could
   * be collected before loading ends. The null checks guard callbacks that arrive after the views
   * were unbound.
   */
  Target imageTarget = new Target() {
    @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
      if (imageView != null && bitmap != null) {
        imageView.setImageBitmap(bitmap);
        progressBar.setVisibility(View.GONE);
      }
    }

    // A failed load hides the whole image area instead of leaving the spinner showing.
    @Override public void onBitmapFailed(Exception e, Drawable errorDrawable) {
      if (imageLayout != null) {
        imageLayout.setVisibility(View.GONE);
      }
    }

    @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
      if (progressBar != null) {
        progressBar.setVisibility(View.VISIBLE);
      }
    }
  };
}
