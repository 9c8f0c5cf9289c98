/*
 * Live-room video player on top of IJKVideoPlayer. It loads a cover with a small preview and
 * routes taps during playback to a cover listener. It also turns off double-tap handling and shows
 * only the thumbnail when playback completes.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralneria.coolplay.MyApplication;

import moe.codeest.enviews.ENDownloadView;

public class LiveRoomVideoPlayer extends IJKVideoPlayer {
    public LiveRoomVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LiveRoomVideoPlayer(Context context) {
        super(context);
    }

    public LiveRoomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The small image shows as a thumbnail until the full one is ready, and both are cached on
     * disk; the main request is tied to the application rather than to this view.
     */
    public void loadCoverImage(String url , String urlSmall) {
        Glide.with(MyApplication.applicationContext).load(url).thumbnail(Glide.with(this).load(urlSmall)).diskCacheStrategy(DiskCacheStrategy.ALL).into(mCoverImage);
    }

    /**
     * Empty override, so a double tap does nothing in this player.
     */
    @Override
    protected void touchDoubleUp() {
    }

    private OnCoverClickListener coverClickListener;

    public void setOnCoverClickListener(OnCoverClickListener coverClickListener) {
        this.coverClickListener = coverClickListener;
    }

    /**
     * While playing, a tap goes only to the cover listener and does nothing if none is set; in any
     * other state the parent toggles its controls as usual.
     */
    @Override
    protected void onClickUiToggle() {
        if (mCurrentState == CURRENT_STATE_PLAYING){
            if (coverClickListener!=null) {
                coverClickListener.onCoverClick();
            }
        }else {
            super.onClickUiToggle();
        }
    }

    /**
     * Hides every control and shows the thumbnail layout. The lock button appears only in
     * fullscreen when locking is enabled. A download-style loading view is reset so its animation
     * starts fresh next time.
     */
    @Override
    protected void changeUiToCompleteShow() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);

        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }

        updateStartImage();
    }

    public interface OnCoverClickListener{
        void onCoverClick();
    }
}
