/*
 * Pages through a list of chat messages, showing subtype 1 as a zoomable image page and any other
 * subtype as a video player page. Before the pager shows, setAnimationPosition records which page
 * should grow out of a thumbnail, and that page is built invisible while isFirstShow holds.
 * setPrimaryItem keeps the visible page in currentView and pauses a video page when the user
 * swipes away. showAnimateIn reveals currentView from the thumbnail's Info, and showAnimateOut
 * shrinks it back and sets isFirstShow again. Returning POSITION_NONE makes every
 * notifyDataSetChanged rebuild all pages.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.widget.MyVideoPlayer;

import java.io.File;
import java.util.List;

/**
 * @Description 相册显示的适配器
 */
public class ChatFileShowAdapter extends PagerAdapter {
    private static final String TAG = "BigPictureAdapter";

    private final Context context;
    private final int screenHeight;
    private final int screenWidth;

    public interface InteractionListener {
        void onItemRemove(int position);

        void onItemClick(int position);
    }

    private InteractionListener listener;
    /**
     * Index of the page that animates in from the thumbnail; it stays 0 until setAnimationPosition
     * is called.
     */
    private int animationPosition;

    private Info info;
    private List<Message> messageList;
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mMediaPlayer;
    /**
     * Last page passed to setPrimaryItem; null until the pager first picks a primary item, which
     * showAnimateIn checks before doing anything.
     */
    private View currentView;
    /**
     * True while the entry animation is still pending; showAnimateIn clears it and showAnimateOut
     * sets it again, so the next opening hides its target page again.
     */
    private boolean isFirstShow = true;

    public ChatFileShowAdapter(Context context, List<Message> messageList, InteractionListener listener) {
        this.context = context;
        this.messageList = messageList;
        this.listener = listener;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 返回要滑动的VIew的个数
     */
    @Override
    public int getCount() {
        return messageList.size();
    }

    /**
     * 判断滑动的View是否是创建的对象
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;

    }

    /**
     * 初始化布局
     */

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View contentView = null;
        Message message = messageList.get(position);

        // Only subtype 1 gets the image layout; every other subtype falls through to the video
        // branch.
        if (1 == message.getSubType()) {
            contentView = LayoutInflater.from(context).inflate(R.layout.tx_item_big_picture, null);
            final PhotoView iv_picture = (PhotoView) contentView.findViewById(R.id.iv_picture);
            iv_picture.enable();                // PhotoView.enable()必须调用，启用拖动效果
            iv_picture.setAnimaDuring(400);     // 设置入场退场动画时间
            // The hidden page stays invisible until showAnimateIn makes it visible, so that call
            // must follow or the page never shows.
            if (isFirstShow && animationPosition == position) { // 第一次展示的页面且是需要放大的页面
                iv_picture.setVisibility(View.INVISIBLE); // 首次加载时将真正的图片隐藏
            }
            String imgPath = "";// 具体的路径
            // A non-empty local path wins; otherwise the name in the content is joined to the
            // app's file directory, so content "a.jpg" becomes that directory plus separator plus
            // "a.jpg".
            if (!TextUtils.isEmpty(message.getLocalFilePath())) {  // 本地图片地址
                imgPath = message.getLocalFilePath();
            } else {
                String totalFileName = message.getContent();
                String extContent = Helper.getInstance().getFilePath() + File.separator + totalFileName;
                imgPath = extContent;
            }
            GlideLoadUtils.glideLoad(context, imgPath, iv_picture);
            iv_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
            ((TextView) contentView.findViewById(R.id.tv_title)).setText((position + 1) + "/" + getCount());
        } else {
            MyVideoPlayer myVideoPlayer = new MyVideoPlayer(context);
            contentView = myVideoPlayer;

            if (isFirstShow) {
                if (position == animationPosition) {
                    myVideoPlayer.setVisibility(View.INVISIBLE);   //需要进行动画加载
                }
            }
            // The player's back button reports the same onItemClick as tapping an image page.
            myVideoPlayer.setBackClickListener(v -> listener.onItemClick(position));
            String vidPath = message.getLocalFilePath();
            String totalFileName = message.getContent();
            // Same fallback as the image branch: an empty local path is replaced by the file
            // directory joined with the content name.
            vidPath = TextUtils.isEmpty(vidPath) ? Helper.getInstance().getFilePath() + File.separator + totalFileName : vidPath;
            myVideoPlayer.init(vidPath,vidPath);
            myVideoPlayer.setTitle((position + 1) + "/" + getCount());
        }
        // The page must be added before it is returned, because isViewFromObject matches pages by
        // identity with the returned object.
        container.addView(contentView);
        return contentView;
    }

    /**
     * 移除页面
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 每次更新完成ViewPager的内容后，调用该接口，切换页面时暂停上一个视频
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this repeatedly during scrolling; the old page is paused only when the
        // primary page actually changes, and image pages are skipped.
        if (currentView != object) {
            // 暂停视频播放
            if(currentView!=null && currentView instanceof MyVideoPlayer)
            {
                ((MyVideoPlayer) currentView).pauseVideo();
            }
        }
        currentView = (View) object;
    }

    /**
     * 设置小图的位置，为后面的显示和退出做准备
     */
    public void setAnimationPosition(int animationPosition, Info info) {
        this.animationPosition = animationPosition;
        this.info = info;
    }

    /**
     * 做放大动画
     */
    public void showAnimateIn(Info info) {
        // 当前显示的的页面
        if (currentView == null)
            return;
        // 第一次进入
        if (info != null) {
            // A video page shows and animates the whole player; an image page animates only the
            // PhotoView and fades in its container background over the same 400 ms.
            if (currentView instanceof MyVideoPlayer) {
                currentView.setVisibility(View.VISIBLE);
                ((MyVideoPlayer) currentView).animateEnter(info);
            } else {
                PhotoView photoView = (PhotoView) currentView.findViewById(R.id.iv_picture);
                photoView.setVisibility(View.VISIBLE);
                photoView.animaFrom(info);
                ViewAnimator.animate(currentView.findViewById(R.id.container))
                        .alpha(0f, 1f).duration(400).start();
            }
            // Cleared only when an Info is given; with null info nothing changes and the
            // first-show state stays pending.
            isFirstShow = false;
        }
    }

    /**
     * 做缩小动画
     */
    public void showAnimateOut(Info info) {
        if (info == null) {
            Log.e(TAG, "onClick: 获取小图消息失败 ");
            return;
        }

        if (currentView instanceof MyVideoPlayer) {
            MyVideoPlayer videoView = (MyVideoPlayer) currentView;
            videoView.stopVideo();
            videoView.animateExit(info);
        } else {
            PhotoView photoView = (PhotoView) currentView.findViewById(R.id.iv_picture);
            View view = currentView.findViewById(R.id.container);
            // If the large image's bounds are not available, the method returns before isFirstShow
            // is reset.
            Info bigInfo = PhotoView.getBigImageViewInfo(photoView);
            if (bigInfo == null) {
                return;
            }
            final RectF imgRect = bigInfo.getmImgRect();
            final RectF tarImgRect = info.getmImgRect();
            // Scale is the thumbnail size over the shown image size, e.g. a 1080 px wide image
            // returning to a 270 px wide thumbnail gives scaleX 0.25.
            final float scaleX = tarImgRect.width() / imgRect.width();
            final float scaleY = tarImgRect.height() / imgRect.height();
            // Offsets are the difference between the two centers, e.g. a big center y of 960 and a
            // thumbnail center y of 400 give 560, so the container moves to -560 toward the
            // thumbnail.
            final float tTranslateY = bigInfo.getmRect().centerY() - info.getmRect().centerY();
            final float tTranslateX = bigInfo.getmRect().centerX() - info.getmRect().centerX();
            // 更新title和背景
            ViewAnimator.animate(view)
                    .scaleX(scaleX).scaleY(scaleY)
                    .alpha(1f, 0f)
                    .translationY(0, -tTranslateY).translationX(0, -tTranslateX)
                    .duration(300)
                    .start();
            // The PhotoView shrinks itself to the thumbnail rectangle while the container scales
            // and fades in parallel; nothing runs when it finishes.
            photoView.animaTo(info, new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        isFirstShow = true;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is treated as gone on a data change, so all pages are rebuilt with
        // fresh titles.
        return POSITION_NONE;
    }
}
