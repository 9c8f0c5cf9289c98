/*
 * Decodes a span of one video track through MediaCodec's asynchronous callbacks and hands each
 * decoded frame to a listener as a byte array. Input is pulled from the extractor until the sample
 * time passes the window that startPosition, duration and speed define, and then end of stream is
 * queued. The constructor starts a dedicated HandlerThread, which is quit at end of stream or on a
 * codec error.
 */
package com.cyranor.video.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import java.nio.ByteBuffer;

public class VideoDecoder {

    private MediaCodec decoder;
    private MediaExtractor extractor;
    /**
     * Compared directly with extractor sample times, so it is in microseconds, and so is duration.
     */
    private long startPosition;
    private long duration;
    private OutputSurface outputSurface;
    private float speed;

    private HandlerThread handlerThread;
    private Handler handler;
    private VideoEncoderListener listener;

    /**
     * @param decoder 解码器
     * @param startPosition 开始位置
     * @param duration 当前段时长
     * @param outputSurface 帧缓冲
     * @param speed 播放速度
     */
    public VideoDecoder(MediaCodec decoder, MediaExtractor extractor , long startPosition, long duration,  OutputSurface outputSurface,  float speed) {
        handlerThread = new HandlerThread("VIDEO_DECODER");
        this.decoder = decoder;
        this.extractor = extractor;
        this.startPosition = startPosition;
        this.duration = duration;
        this.outputSurface = outputSurface;
        this.speed = speed;
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());


    }

    public void start(){
        // MediaCodec runs asynchronously only if the callback is set before configure(), so this
        // must be called before the codec is configured and started.
        decoder.setCallback(new VideoDecoderCallBack());
    }

    private class VideoDecoderCallBack extends MediaCodec.Callback {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            // 添加数据到MediaCodec中
            ByteBuffer inputBuffer = codec.getInputBuffer(index);
            inputBuffer.clear();
            // Fills a range of this buffer with the sample at the given index and returns the size of the sample data
            int readSampleData = extractor.readSampleData(inputBuffer, 0);
            // The window is duration scaled by speed: with startPosition 1,000,000, duration
            // 2,000,000 and speed 2, samples are fed until their time reaches 5,000,000 µs.
            if (extractor.getSampleTime() - startPosition < duration * speed && readSampleData > 0) {
                // The sample's own time is kept as the presentation time, so output times stay on
                // the source timeline.
                codec.queueInputBuffer(index, 0, readSampleData, extractor.getSampleTime(), 0);
                extractor.advance();
            } else {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }

        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            // 拿到解码后的数据，传递给监听器
            long outTime_us = info.presentationTimeUs;
            long startUs = startPosition;
            float rate = speed;
            ByteBuffer byteBuffer = codec.getOutputBuffer(index);
            if (byteBuffer != null) {
                // Copies the frame out, because the codec reuses the buffer once it is released
                // below.
                byte[] data = new byte[byteBuffer.remaining()];
                byteBuffer.get(data);
                if (listener != null) {
                    listener.onDataDecode(data);
                }

            }
            // 必须释放
            codec.releaseOutputBuffer(index, false);
            // Output end of stream comes after the end-of-stream flag queued on the input side, so
            // the thread stops only after the last frame reaches the listener.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                handlerThread.quitSafely();
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            handlerThread.quitSafely();
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        }
    }


    /**
     * Gets one decoded frame per call, on the thread that MediaCodec uses for callbacks.
     */
    public interface VideoEncoderListener{
        void onDataDecode(byte[] data);
    }
    public void setListener(VideoEncoderListener listener){
        this.listener = listener;
    }
}
