/*
 * Plays several clips back to back as one timeline, with one ExoPlayer per clip built up front in
 * prepare(), so clip metadata, the surface and the callback should be set before that call. Only
 * the current player, picked by curIndex, holds the shared surface. Timeline positions are sums of
 * the stored per-clip durations in list order, and seekTo() maps a timeline position to a clip and
 * an offset. Every player reports to this one listener: when the current clip ends, the surface
 * passes to the next player, and after the last clip curIndex wraps to 0 and onCompletion fires.
 */
package com.cyranor.video.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of clips as one timeline through ExoPlayer. Positions and durations are in
 * milliseconds and are summed across clips in list order. prepare() builds one player per
 * clip.
 */
public class ExoMediaPlayerWrapper implements VideoListener, Player.EventListener {
    private final static String TAG = "MediaPlayerWrapper";

    /**
     * One prepared player per clip, at the same index as the clip's entry in mInfoList.
     */
    private List<SimpleExoPlayer> mPlayerList;
    /**
     * Filled only by the path overload of setDataSource. getVideoDuration and the end-of-clip
     * handling count clips by its size.
     */
    private List<String> mSrcList = new ArrayList<>();
    private List<VideoInfo> mInfoList;
    private SimpleExoPlayer mCurMediaPlayer;
    /**
     * Index of the clip whose player holds the surface. It starts at 0 and moves only through
     * seekTo or when a clip ends.
     */
    private int curIndex;
    private MediaPlayerWrapper.IMediaCallback mCallback;
    /**
     * Given only to the current player. The previous player is detached from it before the surface
     * passes on.
     */
    private Surface surface;
    private Context context;

    public ExoMediaPlayerWrapper(Context context) {
        this.context = context;
        mPlayerList = new ArrayList<>();
        mInfoList = new ArrayList<>();
    }

    public void setOnCompletionListener(MediaPlayerWrapper.IMediaCallback listener) {
        mCallback = listener;
    }

    /**
     * Each call appends one clip, so clips play in the order of the calls.
     */
    public void setDataSource(Uri path, int width, int height, int rotation, int duration) {
        VideoInfo info = new VideoInfo();
        info.uri = path;
        info.rotation = rotation;
        info.width = width;
        info.height = height;
        info.duration = duration;
        mInfoList.add(info);
    }

    /**
     * Every path gets the same size, rotation and duration, so the summed timeline treats these
     * clips as equally long.
     */
    public void setDataSource(List<String> srcList, int width, int height, int rotation, int duration) {
        mSrcList = srcList;
        for (int i = 0; i < srcList.size(); i++) {
            VideoInfo info = new VideoInfo();
            info.path = srcList.get(i);
            info.rotation = rotation;
            info.width = width;
            info.height = height;
            info.duration = duration;
            mInfoList.add(info);
        }
    }


    public List<VideoInfo> getVideoInfo() {
        return mInfoList;
    }


    public void setSurface(Surface surface) {
        this.surface = surface;
    }


    /**
     * 准备播放视频文件
     */
    public void prepare() throws IOException {
        // Each clip gets its own player, track selector and load control, and all of them start
        // buffering now, not when their turn comes.
        for (int i = 0; i < mInfoList.size(); i++) {
            DefaultRenderersFactory render = new DefaultRenderersFactory(context);
            render.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            // Built on the main looper, so player callbacks into this class run on the main
            // thread.
            SimpleExoPlayer mediaPlayer = new SimpleExoPlayer.Builder(context,render)
                    .setLooper(Looper.getMainLooper())
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .build();
            mediaPlayer.addVideoListener(this);
            mediaPlayer.addListener(this);

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this.context,
                    Util.getUserAgent(context, "mytx"));

            // Each clip plays from its Uri when one was given, otherwise from its parsed path.
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource
                    .Factory(dataSourceFactory)
                    .createMediaSource(mInfoList.get(i).uri != null ? mInfoList.get(i).uri : Uri.parse(mInfoList.get(i).path));
            mediaPlayer.prepare(videoSource);

            mPlayerList.add(mediaPlayer);
        }

        // Needs at least one clip; with an empty list, get(0) throws IndexOutOfBoundsException.
        mCurMediaPlayer = mPlayerList.get(0);
        mCurMediaPlayer.setVideoSurface(surface);
        if (null != mCallback) {
            mCallback.onVideoChanged(mInfoList.get(0));
        }
    }

    /**
     * Called before prepare(), it only logs a warning, and no start callback fires.
     */
    public void start() {
        if (null == mCurMediaPlayer) {
            Log.w(TAG, "start: player not ready");
            return;
        }
        mCurMediaPlayer.setPlayWhenReady(true);
        if (null != mCallback) {
            mCallback.onVideoStart();
        }
    }

    public void pause() {
        if (null != mCurMediaPlayer) {
            mCurMediaPlayer.setPlayWhenReady(false);
        }
        if (mCallback != null) {
            mCallback.onVideoPause();
        }
    }

    /**
     * Reads the duration stored by setDataSource, not the player's own measurement.
     */
    public int getCurVideoDuration() {
        return mInfoList.get(curIndex).duration;
    }

    /**
     * Sums the first mSrcList.size() stored durations, so it throws unless the path overload of
     * setDataSource was used.
     */
    public int getVideoDuration() {
        if (mSrcList.size() == 0) {
            throw new IllegalStateException("please set video src first");
        }
        int duration = 0;
        for (int i = 0; i < mSrcList.size(); i++) {
            duration += mInfoList.get(i).duration;
        }
        return duration;
    }

    /**
     * Adds the stored durations of earlier clips to the live offset in the current clip; with
     * clips of 3000 and 5000 ms, curIndex 1 and the player at 1200, it returns 4200. Needs
     * prepare() first.
     */
    public int getCurPosition() {
        int duration = 0;
        for (int i = 0; i < curIndex; i++) {
            duration += mInfoList.get(i).duration;
        }
        duration += mCurMediaPlayer.getCurrentPosition();
        return (duration);
    }


    public void seekTo(int position) {


        // Walks the running sum of durations to the first clip that ends after position; a
        // position at or past the total matches no clip, and nothing happens.
        int duration = 0;
        for (int i = 0; i < mInfoList.size(); i++) {
            duration += mInfoList.get(i).duration;
            if (duration > position) {
                // Offset inside the matched clip: with clips of 3000 and 5000 ms and position
                // 4200, the sum first exceeds it at i=1 (8000), giving 4200 - 3000 = 1200.
                int videoPosition = position - (duration - mInfoList.get(i).duration);
                if (curIndex == i) {
                    if (mCurMediaPlayer != null) {
                        mCurMediaPlayer.seekTo(videoPosition);
                    }
                } else {
                    curIndex = i;
                    // Rewinds the outgoing player, so it starts from the beginning if played in
                    // turn later.
                    mCurMediaPlayer.seekTo(0);
                    // pause() acts on mCurMediaPlayer, which is still the outgoing player here, so
                    // this must come before the reassignment below.
                    if (mCurMediaPlayer.isPlaying()) {
                        pause();
                    }
                    if (mCallback != null) {
                        mCallback.onVideoChanged(mInfoList.get(i));
                        mCallback.onVideoPause();
                    }
                    mCurMediaPlayer = mPlayerList.get(i);
                    mCurMediaPlayer.setVideoSurface(surface);
                    mCurMediaPlayer.seekTo(videoPosition);
                }
                break;
            }
        }
    }

    /**
     * 处于播放状态
     */
    public boolean isPlaying() {
        if (mCurMediaPlayer == null) {
            return false;
        }
        return mCurMediaPlayer.isPlaying();
    }

    /**
     * Detaches the surface from the given player, then hands it to the player at curIndex and
     * starts it; curIndex must already point at the new clip.
     */
    private void switchPlayer(MediaPlayer player) {
        player.setSurface(null);
        if (null != mCallback) {
            mCallback.onVideoChanged(mInfoList.get(curIndex));
        }
        mCurMediaPlayer = mPlayerList.get(curIndex);
        mCurMediaPlayer.setVideoSurface(surface);
        mCurMediaPlayer.setPlayWhenReady(true);
    }


    public void stop() {
        // Stops only the current player and needs prepare() first; the others stay prepared.
        mCurMediaPlayer.stop();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Releases every player built by prepare().
        for (int i = 0; i < mPlayerList.size(); i++) {
            mPlayerList.get(i).release();
        }
    }

    /**
     * 设置音量
     */
    public void setVolume(float volume) {
        for (int i = 0; i < mPlayerList.size(); i++) {
            mPlayerList.get(i).setVolume(volume);
        }
    }

    /**
     * The rate goes only to the current player, so later clips play at whatever rate their own
     * players have.
     */
    public void setSpeed(float speed) {
        if (mCurMediaPlayer != null) {
            PlaybackParameters param = new PlaybackParameters(speed);
            mCurMediaPlayer.setPlaybackParameters(param);
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onRenderedFirstFrame() {


    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Every player shares this listener, so each clip's player reaching the ready state fires
        // onVideoPrepare, not only the current one.
        if (playbackState == Player.STATE_READY) {
            Log.i(TAG, "onPlayerStateChanged: 视频准备好了");
            if (null != mCallback) {
                mCallback.onVideoPrepare();
            }
        } else if (playbackState == Player.STATE_ENDED) {
            Log.i(TAG, "onPlayerStateChanged: 视频播放完成");
            // The STATE_ENDED event is taken to come from the current player. After the last clip,
            // the index wraps to 0 but the last player keeps the surface until a seek moves it.
            curIndex++;
            if (curIndex >= mSrcList.size()) {
                curIndex = 0;
                if (null != mCallback) {
                    mCallback.onCompletion();
                }
            } else {
                // Detaches the surface from the finished player before the next player takes it.
                mCurMediaPlayer.setVideoSurface(null);
                if (null != mCallback) {
                    mCallback.onVideoChanged(mInfoList.get(curIndex));
                }
                mCurMediaPlayer = mPlayerList.get(curIndex);
                mCurMediaPlayer.setVideoSurface(surface);
                mCurMediaPlayer.setPlayWhenReady(true);
            }
        }

    }
}
