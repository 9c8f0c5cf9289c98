package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The app's video player: the standard player with a cover picture in its thumbnail layer, shown
 * until the video plays. The play icon can be kept hidden, e.g. while the page is in the
 * background.
 */
public class IJKVideoPlayer extends StandardGSYVideoPlayer {

    /** set up in init, which runs inside the super constructor: no field initializer here */
    protected ImageView mCoverImage;
    private boolean hideVideoPlayIcon;
    /** playback speed asked for, 1 = normal */

    public IJKVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public IJKVideoPlayer(Context context) {
        super(context);
    }

    public IJKVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mCoverImage = new ImageView(context);
        mCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setThumbImageView(mCoverImage);
    }

    public void loadCoverImage(String url) {
        Glide.with(getContext().getApplicationContext()).load(url).into(mCoverImage);
    }

    /**
     * false hides the play icon whatever the state; true lets it show again where the state shows
     * it (not while preparing or playing).
     */
    public void setShowVideoPlayIcon(boolean show) {
        hideVideoPlayIcon = !show;
        if (!show) {
            mStartButton.setVisibility(INVISIBLE);
        } else if (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PREPAREING) {
            mStartButton.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        if (view != null && view == mStartButton && hideVideoPlayIcon) {
            visibility = INVISIBLE;
        }
        super.setViewShowState(view, visibility);
    }
}
