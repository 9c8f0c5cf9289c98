/*
 * Shows a list of image messages as a full-screen, vertically paging viewer over a black
 * background that fades in and out. setDate stores the list and listener and builds the snap
 * helper, adapter and layout manager, so it must run before showBigImage, hideBigImage or
 * onBackPressed. showBigImage scrolls to a page, gives the adapter the rect of the thumbnail the
 * image came from, and fades the background in. hideBigImage fades it out, and the end of that
 * fade hides the whole view. The recyclerViewScroll flag, read by the layout manager, locks paging
 * while an image returns to its thumbnail, and InteractionListener supplies page changes and
 * thumbnail rects.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.PhotosAdapter;
import com.ralneria.coolplay.domain.Message;

import java.util.List;

/**
 * 图片页面，作为 界面的一部分，可以添加到任意界面，或者全屏显示
 *
 */
public class PhotosView extends FrameLayout {

    private final static String TAG = "PhotosView";

    protected RecyclerView rl_photos;
    protected PhotosAdapter photosAdapter;
    private Context context;
    private LinearLayoutManager linearLayoutManager;//控制RecyclerView 可否滑动的辅助类。
    private View snapView;//当前吸附显示的页面

    /**
     * Shared fades for the black background; init gives both 400 ms and fillAfter, so the end
     * alpha holds after they finish.
     */
    AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
    AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
    /**
     * True between showBigImage and hideBigImage; onBackPressed uses it to decide whether to
     * consume the back press.
     */
    private boolean statusOfShowBigImage = false;

    //数据
    private List<Message> imageMessageList;
    private InteractionListener onPageChangeListener;

    //控制RecyclerView是否可以滚动的开关
    private boolean recyclerViewScroll = true;
    /**
     * Set by setDate and reported by isHadSetData; nothing clears it.
     */
    private boolean hadSetData = false;
    private ImageView iv_blackBackGround;

    public PhotosView(Context context) {
        super(context);
        init(context);
    }

    public PhotosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public PhotosView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.frame_layout_photos, this);
        rl_photos = findViewById(R.id.rl_photos);
        // Keeps up to ten off-screen pages bound, so nearby pages need not be rebound when paging
        // back.
        rl_photos.setItemViewCacheSize(10);
        iv_blackBackGround = findViewById(R.id.img_bg_black);
    }

    /**
     * 填充数据,必须只能调一次
     *
     * @param imageMessageList
     */
    public void setDate(List<Message> imageMessageList, InteractionListener onPageChangeListener) {
        // Each call attaches a new snap helper and replaces the adapter and layout manager; a
        // second call would attach a second snap helper, which RecyclerView rejects with an
        // IllegalStateException.
        hadSetData = true;
        this.imageMessageList = imageMessageList;
        this.onPageChangeListener = onPageChangeListener;

        init();
    }

    private void init() {

        //PagerSnapHelper 用于识别滑动到那个位置，用于关联RecyclerView和Pager
        new PagerSnapHelper() {
            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                Log.d(TAG, "findSnapView: \u83b7\u53d6\u9875\u9762\u5f53\u524d\u663e\u793a\u7684\u9875\u9762");
                // Keeps the view the helper last chose to snap to in snapView.
                snapView = super.findSnapView(layoutManager);
                return snapView;
            }

            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                // Runs when a fling starts a snap, so the listener hears of the new page as soon
                // as its position is chosen, before the scroll settles.
                int targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                Log.d(TAG, "onPageSelected:\u9875\u9762\u5207\u6362\u4e86 position \uff1a" + targetSnapPosition);
                //通知外部页面已切换
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageChange(targetSnapPosition);
                }
                return targetSnapPosition;
            }
        }.attachToRecyclerView(rl_photos);

        photosAdapter = new PhotosAdapter(context, imageMessageList, new PhotosAdapter.OnClickListener() {
            @Override
            public Info onGetImageRectInfo(int position) {
                // Tapping an image locks paging and starts the exit; the listener's thumbnail rect
                // goes back to the adapter, or null when no listener was set.
                recyclerViewScroll = false;//控制页面不可滚动
                if (onPageChangeListener != null) {
                    Info smallImageRectInfo = onPageChangeListener.onGetImageRectInfo(position);
                    //退出页面
                    hideBigImage();
                    return smallImageRectInfo;
                }
                hideBigImage();
                return null;
            }
        });

        linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return recyclerViewScroll;
            }
        };

        rl_photos.setLayoutManager(linearLayoutManager);
        rl_photos.setAdapter(photosAdapter);

        in.setDuration(400);
        in.setFillAfter(true);

        out.setDuration(400);
        out.setFillAfter(true);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the fade-out ends, the background becomes invisible and the whole viewer is
                // removed from layout with GONE.
                iv_blackBackGround.setVisibility(View.INVISIBLE);
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 供图片页面使用，切换页面时重新设置图片页面的放大缩小矩阵 FromInfo ：原始图片位置原始属性
     */
    public interface InteractionListener {

        //显示新的页面时，通知界面
        void onPageChange(int position);

        //获取对应位置小图的位置属性
        Info onGetImageRectInfo(int position);
    }

    /**
     * 供界面Context调用，获取当前正展示图片页面的 小图属性，用于浏览完毕后，关闭图片页面，返回 另一个页面缩小的处理
     * 等于 在Context做标记
     */
    public Info getSmallImageInfo(int position) {

        // Returns null when setDate was given no listener.
        if (onPageChangeListener != null) {
            return onPageChangeListener.onGetImageRectInfo(position);
        } else {
            return null;
        }
    }

    /**
     * 在Context调用该方法显示图片
     * 在ListView removeView（iv_pick_picture）之后调用
     *
     * @param rectInfo 在隐藏图片之前，调用PhotoView.getImageViewInfo(iv_pick_picture)
     *                 获取图片相对窗口（非Dialog） 的属性
     */
    public void showBigImage(Info rectInfo, int position) {

        // Re-enables the paging that a tap or back press locked.
        recyclerViewScroll = true;
        // The rebind requested here happens on the next layout pass, after setFromInfo below has
        // stored the thumbnail rect for the page being opened.
        photosAdapter.notifyDataSetChanged();
        rl_photos.scrollToPosition(position);
        photosAdapter.setFromInfo(rectInfo);
        setStatusOfShowBigImage(true);
        setVisibility(View.VISIBLE);
        iv_blackBackGround.setVisibility(View.VISIBLE);
        iv_blackBackGround.startAnimation(in);

    }

    /**
     * 点击返回后，将布局隐藏，结束掉布局，执行完之后的回调 不能为空
     */
    public void hideBigImage() {
        setStatusOfShowBigImage(false);
        // Visibility changes are left to the fade-out's end listener, so the view stays on screen
        // for the 400 ms fade.
        iv_blackBackGround.startAnimation(out);
    }

    public boolean isHadSetData() {
        return hadSetData;
    }

    public void setStatusOfShowBigImage(boolean statusOfShowBigImage) {
        this.statusOfShowBigImage = statusOfShowBigImage;
    }

    public void setCurrentSmallImageRectInfo(int position, Info currentSmallImageRectInfo) {
    }

    /**
     * 如果图片展示界面的 当前展示图片由缩放到位，页面走向  回到初始位置动画，需要在ACTIVITY里面添加本函数onBackPressed()
     */
    public boolean onBackPressed() {

        if (statusOfShowBigImage) {//如果正在 显示原图

            //原图移动到原位置
            recyclerViewScroll = false;//禁止滑动，避免动画过程中产生其他变化
            Log.d(TAG, "onBackPressed: \u5b50View \u6570\u91cf" + rl_photos.getChildCount());
            // Treats the first attached child as the page on screen, which holds while the pager
            // shows one full page at a time.
            View rootView = rl_photos.getChildAt(0);//包括前置图片
            PhotoView photoView = rootView.findViewById(R.id.iv_picture);

            int adapterPosition = rl_photos.getChildAdapterPosition(rootView);
            Log.d(TAG, "onBackPressed: AdapterPosition" + adapterPosition);
            // NO_POSITION means the child has no current adapter position; the return animation is
            // then skipped, but the viewer still closes.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                //退回的动画
                Info info = getSmallImageInfo(adapterPosition);
                if (info != null) {
                    photosAdapter.bigImageAnimateOut(info, photoView);
                } else {
                    Log.e(TAG, "onBackPressed: \u83b7\u53d6\u5c0f\u56fe\u6d88\u606f\u5931\u8d25 position\uff1a" + adapterPosition );
                }
            }

            hideBigImage();

            // false tells the caller the back press was handled here; true means the viewer is not
            // showing and the caller should handle it.
            return false;
        } else {//如果正在  显示选择列表

            return true;
        }
    }
}
