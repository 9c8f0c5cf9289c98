/*
 * Feeds raw frame byte arrays into an asynchronous MediaCodec encoder and hands each encoded
 * output buffer to a listener. Callers push frames with inputFrameToEncoder into a bounded queue,
 * and each input-buffer callback from the codec takes at most one frame from it. After
 * signalEndOfInput, the first input callback that finds the queue empty sends end of stream. The
 * output callback reports finish when that flag comes back. start sets the callback before
 * starting the codec, since asynchronous mode needs it first.
 */
package com.cyranor.video.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class VideoEncoder {

    private static final String TAG = "VideoEncoder";

    private static final int CACHE_BUFFER_SIZE = 8;
    /**
     * Static, so every VideoEncoder instance shares the same eight-slot queue.
     */
    private static final ArrayBlockingQueue<byte[]> mInputDatasQueue = new ArrayBlockingQueue<>(CACHE_BUFFER_SIZE);

    private MediaCodec videoEncoder;
    private InputSurface inputSurface;
    private HandlerThread handlerThread = new HandlerThread("VIDEO_ENCODER");
    private Handler handler;

    public VideoEncoder(MediaCodec encoder, InputSurface inputSurface) {
        this.videoEncoder = encoder;
        this.inputSurface = inputSurface;
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void start() {
        videoEncoder.setCallback(new VideoEncoderCallBack());
        videoEncoder.start();
    }

    public interface VideoEncodeListener {
        void onDataPrepare(byte[] bytes, MediaCodec.BufferInfo info);

        void onEncodeFinish();
    }

    private VideoEncodeListener listener;

    /**
     * Volatile because the caller's thread writes it while the codec callbacks read it.
     */
    private volatile boolean inputEnded;
    /**
     * Touched only inside onInputBufferAvailable; once set, later input indices are ignored so end
     * of stream is queued just once.
     */
    private boolean endOfStreamQueued;

    public void setVideoEncodeListener(VideoEncodeListener listener) {
        this.listener = listener;
    }

    public void signalEndOfInput() {
        inputEnded = true;
    }

    private class VideoEncoderCallBack extends MediaCodec.Callback {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            if (endOfStreamQueued) {
                return;
            }
            ByteBuffer inputBuffer = codec.getInputBuffer(index);
            inputBuffer.clear();
            // Queue an empty buffer when no frame is pending
            byte[] buffer = mInputDatasQueue.poll();
            int size = 0;
            int flags = 0;
            if (buffer != null) {
                inputBuffer.put(buffer);
                size = buffer.length;
            } else if (inputEnded) {
                flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                endOfStreamQueued = true;
            }
            // Every index handed out must be queued back, even with size 0, or the codec keeps
            // that input buffer. Offset is always 0; the timestamp is the current time in microseconds.
            codec.queueInputBuffer(index, 0, size, System.nanoTime() / 1000, flags);
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            ByteBuffer outputBuffer = codec.getOutputBuffer(index);

            if (outputBuffer != null) {
                // Copies the bytes out so the listener's array stays valid after
                // releaseOutputBuffer returns the buffer to the codec.
                byte[] outData = new byte[outputBuffer.remaining()];
                outputBuffer.get(outData);
                if (listener != null) {
                    listener.onDataPrepare(outData, info);
                }
            }

            // Render is false because encoded data goes to the listener, not to a surface.
            codec.releaseOutputBuffer(index, false);

            // Checked after the buffer's data was delivered, so the listener gets the final chunk
            // before onEncodeFinish.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                if (listener != null) {
                    listener.onEncodeFinish();
                }
                handlerThread.quitSafely();
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            Log.e(TAG, "encoder error", e);
            if (listener != null) {
                listener.onEncodeFinish();
            }
            handlerThread.quitSafely();

        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {

        }
    }

    public void inputFrameToEncoder(byte[] data) {
        // offer never blocks: with eight frames already waiting it returns false and this frame is
        // dropped, which is only logged.
        boolean offer = mInputDatasQueue.offer(data);
        Log.d(TAG, "-----> inputEncoder queue result = " + offer
                + " queue current size = " + mInputDatasQueue.size());
    }
}
