/*
 * Overlays a full-screen pager of files and animates it in and out. init supplies the file list
 * and creates the BigPictureAdapter, and it must run before any showing. showBigPictures jumps to
 * the start page, fades in the black background and gives the start Info to the adapter for its
 * enter animation. A back press or a tap on a page picks an Info for the current page, either the
 * one saved at start or one from GetPhotoViewInfoListener, and hideBigPictures fades out; when
 * that fade ends the view is hidden and AnimationListener is told. The full-screen window flag is
 * set and cleared only when hasNotch is false.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bm.library.Info;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.BigPictureAdapter;
import com.ralneria.coolplay.domain.MyFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看文件
 */

public class FullScreenShowFilePageView extends FrameLayout implements BigPictureAdapter.InteractionListener {

    /**
     * Page the viewer opened on; closing from this page reuses the saved info instead of asking
     * the listener.
     */
    private int startPosition;
    private Context context;
    /**
     * Both fades run on the black background for animationDuration ms, and the adapter is given
     * the same duration.
     */
    private AlphaAnimation in = new AlphaAnimation(0f, 1f);
    private AlphaAnimation out = new AlphaAnimation(1f, 0f);
    private int animationDuration = 400;
    private Info info;
    /**
     * True from a hide with a non-null Info until the fade-out ends; onBackPress ignores presses
     * in that time.
     */
    private boolean isShowAnimate;
    private boolean hasNotch;
    private CallBack callBack;
    private AnimationListener animationListener;
    private List<MyFile> myFileList = new ArrayList<>();
    @BindView(R.id.pager_big_picture)
    ViewPager vp_bigPicture;
    @BindView(R.id.fl_bigPicture)
    View fl_bigPicture;
    @BindView(R.id.img_bg_black)
    ImageView iv_background;
    private BigPictureAdapter bigPictureAdapter;
    private List<String> imagePathsCover=new ArrayList<>();
    private GetPhotoViewInfoListener getPhotoViewInfoListener;

    public FullScreenShowFilePageView(@NonNull Context context) {
        this(context, null);
    }

    public FullScreenShowFilePageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.frame_layout_big_image, this);
        ButterKnife.bind(this);
        in.setDuration(animationDuration);
        // The fade-in shows the background and, when an Info is set, starts the adapter's enter
        // animation at the same moment.
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_background.setVisibility(View.VISIBLE);
                if (info != null) {
                    bigPictureAdapter.showAnimateIn(info);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        out.setDuration(animationDuration);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_background.setVisibility(INVISIBLE);
                setVisibility(GONE);
                isShowAnimate = false;
                if (animationListener != null) {
                    animationListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 初始化
     *
     * @param myFileList myFileList
     * @param getPhotoViewInfoListener
     */
    public void init(List<MyFile> myFileList, GetPhotoViewInfoListener getPhotoViewInfoListener, boolean hasNotch) {
        this.myFileList = myFileList;
        this.getPhotoViewInfoListener = getPhotoViewInfoListener;
        this.hasNotch = hasNotch;
        //网络图片
        bigPictureAdapter = new BigPictureAdapter(context, myFileList, animationDuration, this);
        vp_bigPicture.setAdapter(bigPictureAdapter);

        vp_bigPicture.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (callBack != null) {
                    callBack.onPageChange(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    public void setGetPhotoViewInfoListener(GetPhotoViewInfoListener getPhotoViewInfoListener) {
        this.getPhotoViewInfoListener = getPhotoViewInfoListener;
    }

    /**
     * 显示大图
     *
     * @param startPic
     * @param info
     */
    public void showBigPictures(int startPic, Info info) {
        if (!hasNotch) {
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        startPosition = startPic;
        this.info = info;
        bigPictureAdapter.setAnimationPosition(startPic, info);
        bigPictureAdapter.notifyDataSetChanged();
        vp_bigPicture.setCurrentItem(startPic, false);
        iv_background.startAnimation(in);
        setVisibility(View.VISIBLE);

    }

    /**
     * 隐藏大图
     *
     * @param info 显示哪张图片的位置
     */
    public void hideBigPictures(Info info) {
        if (!hasNotch) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (info != null) {
            isShowAnimate = true;
            this.info = info;
            bigPictureAdapter.showAnimateOut(info);
        }
        iv_background.startAnimation(out);
    }


    /**
     * 返回
     */
    public void onBackPress() {
        if (isShowAnimate) {
            return;
        }
        int position = getCurrentItem();
        if (position==startPosition){
            if (info!=null){
                hideBigPictures(info);
                return;
            }
        }

        if (getPhotoViewInfoListener != null) {
            Info info1 = getPhotoViewInfoListener.onGetPhotoViewInfo(position);
            hideBigPictures(info1);
        }


    }

    public void refresh() {
        bigPictureAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int postion) {
        int position = getCurrentItem();
        if (position==startPosition){
            if (info!=null){
                hideBigPictures(info);
                return;
            }
        }

        if (getPhotoViewInfoListener != null) {
            Info info1 = getPhotoViewInfoListener.onGetPhotoViewInfo(position);
            hideBigPictures(info1);
        }

    }

    @Override
    public void onItemRemove(int position) {
    }

    public int getCurrentItem() {
        return vp_bigPicture.getCurrentItem();
    }

    public boolean isShowAnimate() {
        return isShowAnimate;
    }


    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface AnimationListener {
        /**
         * 返回动画结束
         */
        void onAnimationEnd();
    }

    public interface CallBack {
        /**
         * 界面跳转
         *
         * @param position
         */
        void onPageChange(Integer position);
    }

    /**
     * 获取PhotoViewInfo
     */
    public interface GetPhotoViewInfoListener {
        /**
         * 获取 photoDrawee view 的位置
         *
         * @param position
         * @return
         */
        Info onGetPhotoViewInfo(int position);
    }
}
