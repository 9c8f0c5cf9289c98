/*
 * Full-screen pager overlay that shows a chat's files over a black background and animates in and
 * out from a rectangle the host supplies. init must run before showing, because it builds the
 * adapter that showBigPictures, hideBigPictures and the fade-in listener all use. Only the
 * two-argument constructor stores the context, inflates and binds the views. Showing fades the
 * background in while the adapter animates from the given Info; hiding fades it out, and the view
 * turns GONE when that finishes. The host's InteractionListener supplies the target rectangle for
 * hiding and hears of page changes after a delay.
 */
package com.ralneria.coolplay.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bm.library.Info;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.ChatFileShowAdapter;
import com.ralneria.coolplay.domain.Message;

import java.util.ArrayList;
import java.util.List;

public class ChatFileShowPageView extends FrameLayout implements ChatFileShowAdapter.InteractionListener {
    private ChatFileShowAdapter bigPictureAdapter;
    @BindView(R.id.img_bg_black)
    ImageView iv_background;
    @BindView(R.id.pager_big_picture)
    ViewPager vp_bigPicture;
    @BindView(R.id.fl_bigPicture)
    View fl_bigPicture;
    /**
     * Set by init and exposed through isInit.
     */
    private boolean hadInit;
    /**
     * True from the start of a hide until the fade-out finishes.
     */
    private boolean isShowAnimate;
    /**
     * True between showBigPictures and hideBigPictures; onBackPressed uses it to decide whether to
     * hide.
     */
    private boolean isShowing;
    private InteractionListener listener;
    private boolean hasNotch;
    private Info info;
    /**
     * Background fades, each 400 ms; their listeners are attached in the constructor.
     */
    private AlphaAnimation in = new AlphaAnimation(0, 1);
    private AlphaAnimation out = new AlphaAnimation(1, 0);

    private List<Message> myFileList = new ArrayList<>();
    private List<String> imagePathsCover = new ArrayList<>();
    private Context context;

    public ChatFileShowPageView(Context context) {
        super(context);
    }


    public ChatFileShowPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.frame_layout_big_image, this);
        ButterKnife.bind(this);
        in.setDuration(400);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The adapter's enter animation starts together with the background fade, from the
                // rectangle held in info.
                iv_background.setVisibility(View.VISIBLE);
                bigPictureAdapter.showAnimateIn(info);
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
                // The whole overlay is hidden only after the fade-out ends, so the exit animation
                // stays visible until then.
                iv_background.setVisibility(View.INVISIBLE);
                setVisibility(View.GONE);
                isShowAnimate = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        initViewPage();
    }

    private void initViewPage() {
        vp_bigPicture.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                if (listener != null) {
                    // The host hears of the new page 400 ms after selection, the same length as
                    // the fades. The position is final so the runnable can capture it.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPageChange(position);
                        }
                    }, 400);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Keeps the caller's list and builds a new adapter over it; call refresh after that list
     * changes.
     */
    public void init(List<Message> myFileList, boolean hasNotch, InteractionListener listener) {
        this.hadInit = true;
        this.hasNotch = hasNotch;
        this.myFileList = myFileList;
        this.listener = listener;
        bigPictureAdapter = new ChatFileShowAdapter(context, myFileList, this);
        vp_bigPicture.setAdapter(bigPictureAdapter);
    }

    /**
     * 显示图片
     *
     * @param position  显示图片的position
     * @param iRectInfo 显示图片的info
     */
    public void showBigPictures(int position, Info iRectInfo) {
        // Without a notch the window goes full-screen while the overlay shows; the cast requires
        // context to be an Activity.
        if (!hasNotch) {
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        isShowing = true;
        info = iRectInfo;
        // The adapter is told which page animates from the rectangle before the pager jumps there
        // without scrolling.
        bigPictureAdapter.setAnimationPosition(position, info);
        bigPictureAdapter.notifyDataSetChanged();
        vp_bigPicture.setCurrentItem(position, false);
        iv_background.startAnimation(in);
        setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏图片
     *
     * @param iRectInfo 显示图片的info
     */
    public void hideBigPictures(Info iRectInfo) {
        // Clears the full-screen flag that showBigPictures set.
        if (!hasNotch) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        isShowAnimate = true;
        info = iRectInfo;
        // isShowing drops at once, while isShowAnimate stays true until the fade-out's end
        // callback.
        bigPictureAdapter.showAnimateOut(info);
        iv_background.startAnimation(out);
        isShowing = false;
    }

    /**
     * 更新Adapter
     */
    public void refresh() {
        bigPictureAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRemove(int position) {

    }

    @Override
    public void onItemClick(int position) {
        // Tapping an item hides the overlay, asking the host for that item's rectangle to animate
        // back to.
        hideBigPictures(listener.onGetImageRectInfo(position));
    }

    public int getCurrentItem() {
        return vp_bigPicture.getCurrentItem();
    }

    public boolean isShowAnimate() {
        return isShowAnimate;
    }

    /**
     * Returns false when it used the press to start a hide, and true when the overlay was already
     * hidden so the caller can handle the press itself.
     */
    public boolean onBackPressed() {
        if (isShowing) {
            hideBigPictures(listener.onGetImageRectInfo(vp_bigPicture.getCurrentItem()));
            return false;
        } else {
            return true;
        }
    }

    public boolean isInit() {
        return hadInit;
    }


    public interface InteractionListener {
        /**
         * 在当前界面获取图片位置
         *
         * @param position
         * @return
         */
        Info onGetImageRectInfo(int position);

        void onPageChange(int position);
    }
}
