/*
 * Pages through a list of MyFile items in a ViewPager, building a zoomable PhotoView page for
 * pictures and a MyVideoPlayer page for every other type. While isFirstShow is true, the page at
 * animationPosition is created invisible, so showAnimateIn can reveal it with a
 * grow-from-thumbnail animation. showAnimateOut shrinks the current page back over the thumbnail
 * and sets isFirstShow again. setPrimaryItem tracks currentView, which both animation methods act
 * on, and pauses a video when the user swipes away from it. setAnimationPosition has to be called
 * before the pager builds its pages for the hiding to hit the right page.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.widget.MyVideoPlayer;

import java.util.List;

public class BigPictureAdapter extends PagerAdapter {
    private static final String TAG = "BigPictureAdapter";
    private final Context context;
    private final int screenHeight, screenWidth;
    /**
     * True until showAnimateIn runs, and showAnimateOut sets it back, so the page at
     * animationPosition is created hidden only around an enter or exit animation.
     */
    private boolean isFirstShow = true;
    private int animationPosition;
    /**
     * Stored by setAnimationPosition; both animation methods take their Info as a parameter
     * instead of reading this field.
     */
    private Info info;
    /**
     * Milliseconds handed to PhotoView's own morph animation; the container's scale, fade and
     * slide use half of this value.
     */
    private int animationDuration = 400;
    private InteractionListener listener;

    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Set by setPrimaryItem to the page the pager is showing; it stays null until the first call,
     * so showAnimateIn returns early before then.
     */
    private View currentView; // 当前的界面
    private List<MyFile> myFileList;

    public BigPictureAdapter(Context context, List<MyFile> myFileList, int animationDuration, InteractionListener listener) {
        this.context = context;
        this.myFileList = myFileList;
        this.animationDuration = animationDuration;
        this.listener = listener;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Callback to the hosting screen; the adapter itself calls only onItemClick, from a picture
     * tap or the video back button.
     */
    public interface InteractionListener {
        void onItemClick(int position);

        void onItemRemove(int position);
    }

    @Override
    public int getCount() {
        return myFileList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and re-instantiate every live page
        // on notifyDataSetChanged, so removals from myFileList and the "n/total" titles are
        // refreshed, at the cost of rebuilding all pages.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view;

        // Items whose type equals MY_FILE_TYPE_PICTURE become picture pages; any other type value
        // falls through to the video branch.
        MyFile file = myFileList.get(position);
        // 如果是图片类型
        if (file.getType() == Constant.MY_FILE_TYPE_PICTURE) {
            // 加载item的布局
            view = LayoutInflater.from(context).inflate(R.layout.tx_item_big_picture, null);
            final PhotoView photoView = view.findViewById(R.id.iv_picture);
            photoView.enable();
            photoView.setAnimaDuring(animationDuration);
            //隐藏图片用来做动画效果
            if (isFirstShow && animationPosition == position) {
                photoView.setVisibility(View.INVISIBLE);
            }

            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // Status 0 loads the item's Uri when it has one, otherwise its url parsed as a Uri;
            // with neither, only an error is logged and the PhotoView stays empty.
            if (file.getStatus() == 0) {
                // 本地数据
                if (file.getUri() != null) {
                    GlideLoadUtils.glideLoad(context, file.getUri(), photoView);
                } else if (!TextUtils.isEmpty(file.getUrl())) {
                    // 网络数据
                    GlideLoadUtils.glideLoad(context, Uri.parse(file.getUrl()), photoView);
                } else {
                    Log.e(TAG, "onBindViewHolder: uri和Url 都是空的");
                }
            } else {
                // 网络数据
                String url = file.getUrl();
                // A url that does not start with "http" (a check that also covers "https") is
                // treated as relative and gets the OSS image prefix, e.g. "a/b.jpg" becomes
                // TOPIC_IMAGE_PRE_URL + "a/b.jpg"; getUrl must be non-null here or startsWith
                // throws.
                if (!url.startsWith("http")) {
                    url = AliOssService.TOPIC_IMAGE_PRE_URL + file.getUrl();
                }
                GlideLoadUtils.glideLoad(context, url, photoView);
            }

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured when the page is built; because POSITION_NONE
                    // rebuilds pages on each data change, it stays in step with the list.
                    listener.onItemClick(position);
                }
            });


            TextView tvTitle = view.findViewById(R.id.tv_title);
            // Page counter, e.g. the third of five items shows "3/5".
            tvTitle.setText((position + 1) + "/" + getCount());

        } else {
            // 视频类型
            MyVideoPlayer videoPlayer = new MyVideoPlayer(context);
            view = videoPlayer;
            //隐藏封面用来做动画效果
            if (isFirstShow && position == animationPosition) {
                videoPlayer.setVisibility(View.INVISIBLE);
            }
            // The video page's back arrow is reported as an item click, the same as tapping a
            // picture.
            videoPlayer.setBackClickListener(v -> listener.onItemClick(position));

            String url = file.getUrl();
            String proxyUrl = url;
            // Only a non-zero status with a relative url is prefixed and routed through the local
            // caching proxy; an absolute url or status 0 is played as given, with proxyUrl equal
            // to url.
            if (file.getStatus() != 0 && url != null) {
                // 网络数据
                if (!url.startsWith("http")) {
                    url = AliOssService.TOPIC_VIDEO_PRE_URL + url;
                    // 本地代理-边播边缓存
                    proxyUrl = MyApplication.getProxy(context).getProxyUrl(url);
                }
            }

            String videoCover = file.getVideoCover();
            // Playback uses the proxy address, while the cover uses videoCover when present and
            // otherwise the unproxied video url.
            videoPlayer.init(proxyUrl, TextUtils.isEmpty(videoCover) ? url : videoCover);
            videoPlayer.setTitle((position + 1) + "/" + getCount());
        }
        // The returned view is also the key object, which isViewFromObject compares by identity
        // and destroyItem removes directly.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Acts only on a real page change: a previous video page is paused so it does not keep
        // playing off screen, while picture pages need nothing.
        if (currentView != object) {
            if (currentView != null) {
                if (currentView instanceof MyVideoPlayer) {
                    // 暂停之前播放的视频
                    ((MyVideoPlayer) currentView).pauseVideo();
                }
            }
        }
        currentView = (View) object;
    }

    /**
     * Must be called before the pager builds its pages so that instantiateItem hides the page the
     * entry animation will reveal.
     */
    public void setAnimationPosition(int pagerPosition, Info info) {
        this.animationPosition = pagerPosition;
        this.info = info;
    }

    public void showAnimateIn(Info info) {
        if (currentView == null)
            return;

        // Video pages run their own animateEnter; picture pages scale the container here and let
        // PhotoView morph the image from the thumbnail.
        if (currentView instanceof MyVideoPlayer) {
            currentView.setVisibility(View.VISIBLE);
            ((MyVideoPlayer) currentView).animateEnter(info);
        } else {
            //开启小图显示大图动画
            final PhotoView photoView = currentView.findViewById(R.id.iv_picture);
            View container = currentView.findViewById(R.id.container);

            //计算动画参数
            RectF mBaseRect = info.getmBaseRect();
            Rect bounds = new Rect();
            photoView.getHitRect(bounds);

            // The start scale is thumbnail size over the PhotoView's hit rect: a 270-px-wide
            // thumbnail against a 1080-px view gives scaleX 0.25, animated up to 1.
            float scaleX = mBaseRect.width() / bounds.width();
            float scaleY = mBaseRect.height() / bounds.height();
            // Offset between the view's centre and the thumbnail's on-screen centre; its negation
            // is the start translation, so the container begins over the thumbnail and slides to
            // 0.
            float translateY = bounds.centerY() - info.getmRect().centerY();
            float translateX = bounds.centerX() - info.getmRect().centerX();

            ViewAnimator
                    .animate(container)
                    .scaleX(scaleX, 1)
                    .scaleY(scaleY, 1)
                    .alpha(0, 1)
                    .translationY(-translateY, 0)
                    .translationX(-translateX, 0)
                    .duration(animationDuration / 2)
                    .start();

            photoView.animaFrom(info);
            photoView.setVisibility(View.VISIBLE);
        }
        // Cleared so pages created later by swiping appear visible at once.
        isFirstShow = false;
    }


    public void showAnimateOut(Info info) {
        // Video pages are stopped before their exit animation so playback does not continue while
        // they shrink away.
        if (currentView instanceof MyVideoPlayer) {
            MyVideoPlayer myVideoPlayer = (MyVideoPlayer) currentView;
            myVideoPlayer.stopVideo();
            myVideoPlayer.animateExit(info);
        } else {
            //开启大图回到小图动画
            final PhotoView photoView = currentView.findViewById(R.id.iv_picture);
            View container = currentView.findViewById(R.id.container);

            // PhotoView reports the displayed image's geometry; when it returns null nothing is
            // animated and isFirstShow stays false.
            Info bigInfo = PhotoView.getBigImageViewInfo(photoView);
            if (bigInfo == null) return;
            //计算动画参数
            RectF mBaseRect = bigInfo.getmImgRect();
            RectF mImgRect = info.getmImgRect();

            // Ratio of thumbnail image to displayed image, e.g. a 1080-px image shrinking to 270
            // px gives 0.25; only end values are given, so the scale starts from its current
            // value.
            float scaleX = mImgRect.width() / mBaseRect.width();
            float scaleY = mImgRect.height() / mBaseRect.height();

            // Same centre offset as the enter animation, animated from 0 to its negation so the
            // page ends over the thumbnail while fading out.
            float translateY = bigInfo.getmRect().centerY() - info.getmRect().centerY();
            float translateX = bigInfo.getmRect().centerX() - info.getmRect().centerX();

            ViewAnimator
                    .animate(container)
                    .scaleX(scaleX)
                    .scaleY(scaleY)
                    .alpha(1, 0)
                    .translationY(0, -translateY)
                    .translationX(0, -translateX)
                    .duration(animationDuration / 2)
                    .start();

            photoView.animaTo(info, new Runnable() {
                @Override
                public void run() {

                }
            });
        }
        // Re-arms the hiding so that when pages are built for the next entry animation, the target
        // page starts invisible again.
        isFirstShow = true;
    }

}
