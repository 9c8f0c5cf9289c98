/*
 * Shows a full-screen image pager over a black background image that fades in and out. Callers
 * must call init with the file list and a GetPhotoViewInfoListener before showBigPictures or
 * refresh, because both use the adapter that init creates. showBigPictures makes the view visible,
 * passes the Info to the adapter, jumps to the index and fades the background in. hideBigPictures
 * fades the background out, and the fade-out listener hides the whole view only when that fade
 * ends. targetPosition holds the page now shown: showBigPictures sets it, fling snaps update it,
 * and getCurrentItem returns it.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bm.library.Info;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.BigPictureAdapterV2;
import com.ralneria.coolplay.domain.MyFile;

import java.util.ArrayList;
import java.util.List;

public class BigPicturePageViewV2 extends FrameLayout implements BigPictureAdapterV2.InteractionListener {

    private AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);//渐变效果从 透明到实体
    private AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);//渐变效果从 实体到透明

    @BindView(R.id.fl_bigPicture)
    View fl_bigPicture;

    @BindView(R.id.img_bg_black)
    ImageView iv_background;

    @BindView(R.id.rv_big_picture)
    RecyclerView rv_bigPicture;

    /**
     * True from the moment hideBigPictures starts the fade-out until that animation ends, so
     * callers polling isShowAnimate() can tell that a close is still running.
     */
    private boolean isShowAnimate;

    private BigPictureAdapterV2 bigPictureAdapter;

    private List<MyFile> myFileList = new ArrayList<>();

    private List<String> imagePathsCover = new ArrayList<>();

    /**
     * Last Info passed to showBigPictures or hideBigPictures; only showBigPictures also hands it
     * to the adapter.
     */
    private Info info;

    private GetPhotoViewInfoListener getPhotoViewInfoListener;

    private Context context;

    public BigPicturePageViewV2(Context context) {
        super(context);
    }

    /**
     * Layout constructor: it inflates the layout into this FrameLayout and binds the views before
     * the animations are set up, because both animation listeners touch iv_background.
     */
    public BigPicturePageViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        inflate(context, R.layout.frame_layout_big_image_v1, this);

        ButterKnife.bind(this);

        in.setDuration(400);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The background is made visible when the fade-in starts, so the 0-to-1 alpha
                // change is actually seen.
                iv_background.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        out.setDuration(400);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The whole view is hidden only after the 400 ms fade-out finishes, and the close
                // flag is cleared at the same moment.
                iv_background.setVisibility(INVISIBLE);
                setVisibility(GONE);
                isShowAnimate = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Records where each fling snaps to. Only indexes inside the list are kept: with 5 files
        // only 0 to 4 are stored, so a negative "no position" result leaves targetPosition on the
        // previous page.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper(){
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int i = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                if (i >= 0 && i <= myFileList.size() - 1) {
                    targetPosition = i;
                }
                return i;
            }
        };

        pagerSnapHelper.attachToRecyclerView(rv_bigPicture);

        // A LinearLayoutManager built from only a context lays out vertically, so pages snap
        // vertically.
        rv_bigPicture.setLayoutManager(new LinearLayoutManager(context));

    }

    /**
     * Set from fling snap results and by showBigPictures. It starts at 0.
     */
    private int targetPosition;


    /**
     * The field holds the caller's list itself, so the snap bounds check follows later changes to
     * that list.
     */
    public void init(List<MyFile> myFileList, GetPhotoViewInfoListener getPhotoViewInfoListener) {
        this.myFileList = myFileList;
        this.getPhotoViewInfoListener = getPhotoViewInfoListener;

        bigPictureAdapter = new BigPictureAdapterV2(context, myFileList, this);

        rv_bigPicture.setAdapter(bigPictureAdapter);
    }


    /**
     * scrollToPosition does not fling, so the snap helper never runs here; targetPosition is set
     * by hand instead. For example, showBigPictures(3, info) leaves getCurrentItem() at 3.
     */
    public void showBigPictures(int index, Info info) {
        this.info = info;
        this.setVisibility(VISIBLE);

        bigPictureAdapter.setInfo(info);
        bigPictureAdapter.notifyDataSetChanged();

        // Jumps to the index without animating; targetPosition is set to match.
        rv_bigPicture.scrollToPosition(index);
        targetPosition = index;

        iv_background.startAnimation(in);
    }

    /**
     * This sets no visibility itself; the fade-out listener hides the view when the animation
     * ends.
     */
    public void hideBigPictures(Info info) {
        isShowAnimate = true;
        this.info = info;
        iv_background.startAnimation(out);
    }

    public void refresh() {
        bigPictureAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(int file) {
        // The host supplies the Info for the clicked position, and that Info is passed on as the
        // closing target.
        this.hideBigPictures(getPhotoViewInfoListener.onGetPhotoViewInfo(file));

    }

    @Override
    public void onItemRemove(int file) {

    }

    @Override
    public Info onGetImageRectInfo(int position) {
        // This both starts the close and returns the same Info to the adapter.
        Info info = getPhotoViewInfoListener.onGetPhotoViewInfo(position);
        hideBigPictures(info);
        return info;
    }

    /**
     * Implemented by the host: it returns the Info for a position, and that Info is used when the
     * pager closes.
     */
    public interface GetPhotoViewInfoListener {
        Info onGetPhotoViewInfo(int position);
    }

    public boolean isShowAnimate() {
        return isShowAnimate;
    }

    /**
     * Get Big Image Position
     * Summary : Get target position when drag recycler view
     * @return  Position of image
     */
    public int getCurrentItem() {
        return targetPosition;
    }
}
