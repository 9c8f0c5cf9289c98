/*
 * Stand-in for the MediaCodec video transcoder (device: hardware decoders/encoders, GL filter
 * rendering, audio mixing). With no codecs it does not cut, filter, re-time or mix: it copies the
 * source video unchanged to a new output file under PathUtils.getBasePath(), reporting progress by
 * bytes copied, and then reports that file as the result.
 */
package com.cyranor.video.media;

import android.content.Context;
import android.util.Log;

import com.cyranor.media.utils.PathUtils;
import com.cyranor.video.bean.VideoTranscodeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 视频处理：裁剪、滤镜、变速、混音
 */
public class VideoClipper {

    private static final String TAG = "VideoClipper";

    private final Context mContext;
    private final VideoTranscodeInfo mInfo;
    private OnVideoCutFinishListener mListener;
    private volatile boolean mInterrupted;

    public VideoClipper(Context context, VideoTranscodeInfo info) {
        mContext = context;
        mInfo = info;
    }

    public void setOnVideoCutFinishListener(OnVideoCutFinishListener listener) {
        mListener = listener;
    }

    /**
     * Runs on its own thread; the listener is called from that thread.
     */
    public void startClipVideo() throws IOException {
        if (mInfo == null || !mInfo.checkFileFull()) {
            throw new IOException("video source not found: " + (mInfo == null ? null : mInfo.getVideoSourcePath()));
        }
        final File source = new File(mInfo.getVideoSourcePath());
        // Only the source path from VideoTranscodeInfo is used here; any cut, filter, speed or
        // music settings it holds have no effect, and the output name comes from the current time.
        final File output = new File(PathUtils.getBasePath(), "transcode_" + System.currentTimeMillis() + ".mp4");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(source, output);
                } catch (IOException e) {
                    Log.e(TAG, "startClipVideo: 处理失败 " + e.getMessage());
                    output.delete();
                    if (!mInterrupted && mListener != null) {
                        mListener.onFail();
                    }
                    return;
                }
                if (mInterrupted) {
                    output.delete();
                    return;
                }
                if (mListener != null) {
                    mListener.onFinish(output.getAbsolutePath());
                }
            }
        }, TAG).start();
    }

    private void copy(File source, File output) throws IOException {
        long total = Math.max(1, source.length());
        long done = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(output)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                // An interrupt ends the copy quietly, and run() then deletes the partial file
                // without calling the listener.
                if (mInterrupted) {
                    return;
                }
                out.write(buffer, 0, read);
                done += read;
                int percent = (int) (done * 100 / total);
                if (percent != lastPercent && mListener != null) {
                    lastPercent = percent;
                    mListener.onProgress(percent);
                }
            }
        }
    }

    public void interrupt() {
        mInterrupted = true;
    }

    public interface OnVideoCutFinishListener {
        void onProgress(int percent);

        void onFinish(String output);

        void onFail();
    }
}
