/*
 * Full-screen overlay that pages through image messages in a ViewPager over a black backdrop that
 * fades in and out. initDate stores the messages, the user id and an OnPageChangeListener and
 * builds the adapter, so it must come before every method that touches the adapter. showBigImage
 * and hideBigImage flip statusOfShowBigImage and run the fades, and the fade-out ends by hiding
 * the whole view. Before hiding, getSmallImageInfo asks the listener for thumbnail bounds and
 * feeds them to the adapter, so the image can shrink back to its place in the list.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bm.library.Info;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.ShowBigImageViewPagerAdapter;
import com.ralneria.coolplay.domain.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowBigImage extends FrameLayout {

    private static final String TAG = "ShowBigImage";

    protected ViewPager bigImageViewPager;

    protected ShowBigImageViewPagerAdapter showBigImageViewPagerAdapter;

    private Context context;

    private List<Message> imageMessageList;

    private String myId;

    private OnPageChangeListener onPageChangeListener;

    private ImageView blackBackGround;

    /**
     * Fade-in and fade-out of the black backdrop; their durations and end handling are set in
     * initViewPager.
     */
    AlphaAnimation in = new AlphaAnimation(0f, 1f);
    AlphaAnimation out = new AlphaAnimation(1f, 0f);

    /**
     * Thumbnail bounds per list position, filled by setCurrentSmallImageRectInfo and by the
     * listener; a later entry for the same position replaces the earlier one.
     */
    private Map<Integer, Info> infoMap=new HashMap<>();

    public ShowBigImage(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ShowBigImage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShowBigImage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.frame_layout_big_image, this);
        bigImageViewPager = findViewById(R.id.pager_big_picture);
        blackBackGround = findViewById(R.id.img_bg_black);
    }

    public void initDate(List<Message> imageMessageList, String myId,OnPageChangeListener onPageChangeListener) {
        this.imageMessageList = imageMessageList;
        this.myId = myId;
        this.onPageChangeListener=onPageChangeListener;

        initViewPager();
    }

    /**
     * Records one thumbnail's bounds both here and in the adapter; the adapter exists only after
     * initDate.
     */
    public void setCurrentSmallImageRectInfo(int position,Info info) {
        infoMap.put(position,info);
        showBigImageViewPagerAdapter.setInfoMap(position, info);
    }

    private void initViewPager() {
        showBigImageViewPagerAdapter = new ShowBigImageViewPagerAdapter(imageMessageList, context, initHideBigImageListener(), myId);
        bigImageViewPager.setAdapter(showBigImageViewPagerAdapter);

        bigImageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected:页面切换了 position ：" + position);

                // The callback runs 100 ms after a page is selected, and each selection posts its
                // own callback with its own position.
                if (onPageChangeListener != null) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onPageChangeListener.onPageChange(position);
                        }
                    }, 100);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        in.setDuration(500);
        // fillAfter keeps the final alpha, so the backdrop stays opaque after fading in and
        // transparent after fading out.
        in.setFillAfter(true);

        out.setDuration(400);
        out.setFillAfter(true);

        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay leaves the layout only when the 400 ms fade-out finishes, so the
                // fade stays visible; the status flag was already cleared in hideBigImage.
                blackBackGround.setVisibility(INVISIBLE);
                ShowBigImage.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    /**
     * Merges the listener's bounds into infoMap and passes the same map to the adapter; with no
     * listener, nothing changes.
     */
    public void getSmallImageInfo(int position) {
        if(onPageChangeListener!=null) {
            Map<Integer,Info> infoMap=onPageChangeListener.onGetImageRectInfo(position);

            this.infoMap.putAll(infoMap);
            showBigImageViewPagerAdapter.setInfoMap(infoMap);
        }

    }

    private ShowBigImageViewPagerAdapter.OnHideBigImageListener initHideBigImageListener() {
        return new ShowBigImageViewPagerAdapter.OnHideBigImageListener() {
            @Override
            public boolean beforeHideBigImage(int position) {
                //隐藏图片动画之前要把隐藏后的位置确定一下.
                getSmallImageInfo(position);
                hideBigImage();
                return false;
            }

            @Override
            public void showAnima() {
                // When the adapter calls showAnima, the pager is hidden while the backdrop stays.
                bigImageViewPager.setVisibility(GONE);
            }
        };
    }

    /**
     * Sets the flag and shows the overlay at once; the backdrop fades in over 500 ms, starting 100
     * ms later.
     */
    public void showBigImage() {
        setStatusOfShowBigImage(true);
        this.setVisibility(VISIBLE);
        blackBackGround.setVisibility(VISIBLE);

        postDelayed(()->blackBackGround.startAnimation(in),100);

    }

    public void hideBigImage() {
        setStatusOfShowBigImage(false);
        blackBackGround.startAnimation(out);

    }

    private boolean statusOfShowBigImage = false;


    public boolean isStatusOfShowBigImage() {
        return statusOfShowBigImage;
    }

    public void setStatusOfShowBigImage(boolean statusOfShowBigImage) {
        this.statusOfShowBigImage = statusOfShowBigImage;
    }

    public void refreshBigImage() {
        showBigImageViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes first so the pager sees the current item count, then jumps to imageIndex without a
     * scroll animation.
     */
    public void seekAndRefresh(int imageIndex) {
        refreshBigImage();
        bigImageViewPager.setCurrentItem(imageIndex,false);
    }

    /**
     * Returns false when it handled the press by starting the hide, after fetching bounds for the
     * current page so the image returns to the right thumbnail. Returns true when nothing is
     * shown, leaving the press to the caller.
     */
    public boolean onBackPressed() {
        if (statusOfShowBigImage) {
            getSmallImageInfo(bigImageViewPager.getCurrentItem());
            hideBigImage();
            return false;
        }
        return true;
    }

    public interface OnPageChangeListener{
        void onPageChange(int position);
        /**
         * Returns thumbnail bounds keyed by position; getSmallImageInfo merges the result
         * directly, so it must not be null.
         */
        Map<Integer, Info> onGetImageRectInfo(int position);
    }
}
