/*
 * Plays a list of video sources one after another through a fresh MediaPlayer per segment.
 * openCurrent releases the old player, then creates and prepares a new one asynchronously.
 * onPrepared reports rotation and info to the callback and starts playback if a start was
 * requested before preparation finished. mStartWhenPrepared carries such a request across the
 * asynchronous prepare and across segment changes, and onCompletion moves to the next index until
 * the list runs out. Expected order: setDataSource, then prepare, then start, which may come
 * before preparation ends.
 */
package com.ralneria.coolplay.media;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.cyranor.video.media.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 按顺序播放一组视频的 MediaPlayer 包装：一段放完接着放下一段，全部放完回调 onCompletion
 */
public class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = "MediaPlayerWrapper";

    /**
     * A private copy, so later changes to the caller's list do not affect playback.
     */
    private final List<String> mSrcList = new ArrayList<>();
    private MediaPlayer mPlayer;
    private Surface mSurface;
    /**
     * Index into mSrcList of the segment that mPlayer is playing or preparing.
     */
    private int mCurIndex;
    /**
     * Guards every call that MediaPlayer accepts only after preparation; it is reset whenever the
     * player is replaced or stopped.
     */
    private boolean mPrepared;
    // 准备完成前就调用了 start
    private boolean mStartWhenPrepared;
    private IMediaCallback mCallback;

    public void setListener(IMediaCallback callback) {
        mCallback = callback;
    }

    /**
     * Stored as well, so players created later for the next segments use the same surface.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    /**
     * 视频地址列表，本地路径或网络地址
     */
    public void setDataSource(List<String> srcList) {
        // The player now playing is untouched; the new list takes effect on the next prepare().
        mSrcList.clear();
        mSrcList.addAll(srcList);
    }

    /**
     * 准备第一段，准备好后回调 onRotate 和 onVideoPrepare
     */
    public void prepare() throws IOException {
        // prepare() always begins again from the first segment.
        if (mSrcList.isEmpty()) {
            throw new IllegalStateException("please set video src first");
        }
        mCurIndex = 0;
        openCurrent();
    }

    private void openCurrent() throws IOException {
        // Only one MediaPlayer exists at a time; the previous one is released before the next is
        // built.
        releasePlayer();
        mPrepared = false;
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setDataSource(mSrcList.get(mCurIndex));
        if (mSurface != null) {
            player.setSurface(mSurface);
        }
        player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores callbacks from any player other than the current one.
        if (mp != mPlayer) {
            return;
        }
        mPrepared = true;
        VideoInfo info = readInfo(mSrcList.get(mCurIndex), mp);
        if (mCallback != null) {
            mCallback.onRotate(info.rotation);
            // Only segments after the first report a change. With three sources, onVideoChanged
            // fires when the second and third are prepared.
            if (mCurIndex > 0) {
                mCallback.onVideoChanged(info);
            }
            mCallback.onVideoPrepare();
        }
        // Clears the flag before start(), so start() cannot defer itself again.
        if (mStartWhenPrepared) {
            mStartWhenPrepared = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With 3 sources and index 2, 2+1<3 is false, so the whole sequence is reported as
        // complete.
        if (mCurIndex + 1 < mSrcList.size()) {
            mCurIndex++;
            // The next segment plays on its own once it is prepared, without another start() call.
            mStartWhenPrepared = true;
            try {
                openCurrent();
            } catch (IOException e) {
                Log.e(TAG, "onCompletion: 无法播放下一段 " + e.getMessage());
                if (mCallback != null) {
                    mCallback.onCompletion(mp);
                }
            }
            return;
        }
        if (mCallback != null) {
            mCallback.onCompletion(mp);
        }
    }

    /**
     * Rotation is read from local files only; a network address gives 0.
     */
    private VideoInfo readInfo(String path, MediaPlayer mp) {
        VideoInfo info = new VideoInfo();
        info.path = path;
        info.width = mp.getVideoWidth();
        info.height = mp.getVideoHeight();
        info.duration = mp.getDuration();
        // Only real local files are opened with the retriever.
        if (new File(path).isFile()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // A rotation value that is not numeric throws NumberFormatException, which the
                // catch below absorbs, leaving the rotation field unchanged.
                info.rotation = rotation == null ? 0 : Integer.parseInt(rotation);
            } catch (RuntimeException e) {
                Log.w(TAG, "readInfo: 读取旋转角度失败 " + e.getMessage());
            } finally {
                try {
                    // Errors while releasing the retriever are swallowed, so reading the info
                    // always returns.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return info;
    }

    /**
     * Before preparing has finished, playback starts as soon as it does.
     */
    public void start() {
        if (mPlayer == null) {
            return;
        }
        // Called before preparation ends, start() only records the request; onPrepared carries it
        // out.
        if (!mPrepared) {
            mStartWhenPrepared = true;
            return;
        }
        mPlayer.start();
        if (mCallback != null) {
            mCallback.onVideoStart();
        }
    }

    public void pause() {
        // Cancels any pending start, so a pause during preparation keeps the player from starting.
        mStartWhenPrepared = false;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        if (mCallback != null) {
            mCallback.onVideoPause();
        }
    }

    public void stop() {
        mStartWhenPrepared = false;
        // stop() is called only on a prepared player.
        if (mPlayer != null && mPrepared) {
            mPlayer.stop();
        }
        // After this, start() only records a pending start until prepare() runs again.
        mPrepared = false;
    }

    public void release() {
        releasePlayer();
        // The callback is dropped as well, so nothing is reported after release.
        mCallback = null;
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // Listeners are detached before release so the released player cannot call back into
            // this wrapper.
            mPlayer.setOnPreparedListener(null);
            mPlayer.setOnCompletionListener(null);
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    public boolean isPlaying() {
        // Reports false while preparing or after release rather than querying an unprepared
        // player.
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    public int getVideoWidth() {
        // Size is 0 until the current segment is prepared.
        return mPlayer != null && mPrepared ? mPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mPlayer != null && mPrepared ? mPlayer.getVideoHeight() : 0;
    }

    public interface IMediaCallback {
        void onVideoPrepare();

        void onVideoStart();

        void onVideoPause();

        /**
         * 全部播放完成
         */
        void onCompletion(MediaPlayer mp);

        /**
         * 切换到下一段
         */
        void onVideoChanged(VideoInfo info);

        /**
         * 当前视频的旋转角度，在 onVideoPrepare 之前回调
         */
        void onRotate(int rotationDegrees);
    }
}
