/*
 * Shows one image full screen, loaded with Picasso from a local file path when one is given and
 * from a URL otherwise. The imageTarget callbacks swap the spinner and the PhotoView: the spinner
 * shows while loading, and the image view comes back on success or failure. A mostly vertical
 * fling, or a tap outside the drawn image, closes the screen through onBackPressed.
 */
package org.daldarel.letsread.activity;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import org.daldarel.letsread.R;
import org.daldarel.letsread.base.activity.BaseActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FullImageViewActivity extends BaseActivity implements PhotoViewAttacher.OnSingleFlingListener,
        PhotoViewAttacher.OnViewTapListener {

    @BindView(R.id.ivPhotoView)
    PhotoView photoView;
    @BindView(R.id.progress_spinner)
    View progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fullimageview;
    }

    /**
     * Kept in a field because Picasso holds its Target only by a weak reference. A target held
     * nowhere else could be garbage-collected before the load finishes.
     */
    private Target imageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            photoView.setImageBitmap(bitmap);
            photoView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // On failure the view is shown without a new bitmap, so the screen is not left on the
            // spinner.
            photoView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            progressBar.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoView.setOnSingleFlingListener(this);
        photoView.setOnViewTapListener(this);
        String imgUrl = getIntent().getStringExtra("ImgUrl");
        String path = getIntent().getStringExtra("FilePath");
        File imgFile = null;
        // FilePath is used over ImgUrl whenever it is non-empty. RGB_565 uses 2 bytes per pixel
        // instead of 4 and drops alpha.
        if (!TextUtils.isEmpty(path)) {
            imgFile = new File(path);
            Picasso.get().load(imgFile).config(Bitmap.Config.RGB_565).into(imageTarget);
        } else {
            Picasso.get().load(imgUrl).config(Bitmap.Config.RGB_565).into(imageTarget);
        }
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        float diffY = event2.getY() - event1.getY();
        float diffX = event2.getX() - event1.getX();
        // Example: a swipe of 300 px down and 40 px across closes the screen, while a mostly
        // horizontal fling returns false.
        if (Math.abs(diffY) > Math.abs(diffX)) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        RectF displayRect = photoView.getDisplayRect();
        // The comparisons are strict, so a tap exactly on the image border also closes the screen.
        if (!(displayRect.left < x && displayRect.right > x && displayRect.top < y && displayRect.bottom > y)) {
            onBackPressed();
        }
    }
}
