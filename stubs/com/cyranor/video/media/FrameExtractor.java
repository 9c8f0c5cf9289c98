/*
 * Stand-in for the video frame extractor (a hardware-decoder frame grabber). Duration and frames
 * come from android.media.MediaMetadataRetriever instead of a MediaCodec decoder; where the
 * retriever has no frame (e.g. under Robolectric without registered media), callbacks get null.
 */
package com.cyranor.video.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;

/**
 * 视频抽帧
 */
public class FrameExtractor {

    private static final String TAG = "FrameExtractor";
    // 缩略图宽度
    private static final int THUMB_WIDTH = 160;

    private final String mPath;
    private final MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
    private boolean mReady;
    private boolean mReleased;

    public FrameExtractor(String path) {
        mPath = path;
        try {
            mRetriever.setDataSource(path);
            mReady = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "FrameExtractor: 无法打开视频 " + path + " " + e.getMessage());
        }
    }

    /**
     * 视频时长，毫秒；读不到时为 0
     */
    public synchronized long getVideoDuration() {
        if (!mReady || mReleased) {
            return 0;
        }
        String duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Starts extracting the frame at timestampMs in the background; the callback runs on the main
     * thread with the frame, or null when there is none.
     */
    public AsyncTask<Void, Void, ShareableBitmap> newTask(final Callback callback, final long timestampMs) {
        AsyncTask<Void, Void, ShareableBitmap> task = new AsyncTask<Void, Void, ShareableBitmap>() {
            @Override
            protected ShareableBitmap doInBackground(Void... voids) {
                Bitmap frame = extract(timestampMs);
                return frame == null ? null : new ShareableBitmap(null, frame);
            }

            @Override
            protected void onPostExecute(ShareableBitmap bitmap) {
                callback.onFrameExtracted(bitmap, timestampMs);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    private synchronized Bitmap extract(long timestampMs) {
        if (!mReady || mReleased) {
            return null;
        }
        Bitmap frame;
        try {
            // The retriever takes microseconds, hence the ×1000, and OPTION_CLOSEST_SYNC gives the
            // nearest sync frame, so the picture may come from near timestampMs rather than
            // exactly at it.
            frame = mRetriever.getFrameAtTime(timestampMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            Log.e(TAG, "extract: 抽帧失败 " + mPath + " " + e.getMessage());
            return null;
        }
        if (frame == null || frame.getWidth() <= THUMB_WIDTH) {
            return frame;
        }
        int height = Math.max(1, frame.getHeight() * THUMB_WIDTH / frame.getWidth());
        Bitmap thumb = Bitmap.createScaledBitmap(frame, THUMB_WIDTH, height, true);
        if (thumb != frame) {
            frame.recycle();
        }
        return thumb;
    }

    public synchronized void release() {
        if (mReleased) {
            return;
        }
        mReleased = true;
        try {
            mRetriever.release();
        } catch (Exception e) {
            Log.w(TAG, "release: " + e.getMessage());
        }
    }

    public interface Callback {
        void onFrameExtracted(ShareableBitmap bitmap, long timestamp);
    }
}
