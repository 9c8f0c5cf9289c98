/*
 * Re-encodes a time range of a local video file into a new MP4 whose playback speed is scaled,
 * processing video and audio in parallel on a shared thread pool. clipVideo opens the extractors
 * and the muxer, then starts two tasks. The video task configures an AVC encoder in callback mode
 * and a decoder whose callbacks run on a dedicated HandlerThread. Decoded frames are drawn from an
 * output texture surface onto the encoder's EGL input surface with rescaled timestamps. The audio
 * task runs a polling decode, optional tempo transcoding and AAC encode loop. Both feed one
 * MediaMuxer that startMux starts once both tracks exist, and the last pipeline to finish releases
 * everything and posts onFinish to the main thread.
 */
package com.cyranor.video.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.cyranor.media.recorder.AudioTranscoder;
import com.cyranor.media.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用异步方式，回调方式改变音视频的倍速
 */
public class VideoModifyTempoAsync {

    private final static String TAG = "VideoModifyTempoAsync";

    /**
     * Capacity of the static byte-array queue, so at most 8 arrays can be held in it at once.
     */
    private final static int CACHE_BUFFER_SIZE = 8;
    /**
     * 支持并发为6 的线程池
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(6);

    /**
     * The two extractors are separate so each pipeline can select its own track and seek
     * independently on its own thread.
     */
    private MediaExtractor mVideoExtractor;//视频分离器
    private MediaExtractor mAudioExtractor;//音频分离器

    private long mPresentationTimeUs;//当前音频帧的时间戳

    final int TIMEOUT_USEC = 0;

    private Context context;
    private String mInputVideoPath;//入参：原视频输入路径

    private String mOutputVideoPath;//出参：裁剪后视频输出路径

    private OnVideoCutFinishListener listener;//裁剪视频监听器
    /**
     * Bound to the main looper, so progress and finish callbacks run on the UI thread whichever
     * codec thread produced them.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private int muxVideoTrack = -1;//混合器视频轨的Index
    /**
     * Both track fields start at sentinels meaning "not added yet", and startMux compares against
     * them. When the source has no audio track, clipVideo sets this to Integer.MAX_VALUE so the
     * start check can pass with only a video track.
     */
    private int muxAudioTrack = Integer.MIN_VALUE;//混合器音频轨的Index

    private int videoTrackIndex  = -1;//视频轨的Index,用在分离器中初始设为-1
    /**
     * Stays Integer.MIN_VALUE when no audio/ track is found, which is how clipVideo decides to
     * skip the audio pipeline.
     */
    private int audioTrackIndex = Integer.MIN_VALUE;//音频轨的Index，用在分离器中初始设为Integer.MIN_VALUE

    private MediaFormat videoFormat;//视频轨的格式信息
    private MediaFormat audioFormat;//音频轨的格式信息
    /**
     * Built by initVideoFormat and consumed when the video encoder is configured, so
     * initVideoFormat must run first.
     */
    private MediaFormat compressMediaFormat;//编码器的格式信息

    //编解码器
    private MediaCodec videoDecoder;
    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    private MediaCodec audioDecoder;

    private OutputSurface_v1 outputSurface = null;//用于视频解码输出的Surface
    /**
     * Frames pass from outputSurface, where the decoder renders, to inputSurface, which feeds the
     * encoder. The EGL context is made current on the decoder callback thread for each frame and
     * released afterwards.
     */
    private InputSurface_v1 inputSurface = null;//用于视频编码输入的Surface


    /**
     * Stays null when speed is exactly 1.0, in which case decoded PCM is passed straight to the
     * encoder.
     */
    private AudioTranscoder mAudioTranscoder;//音频变速器

    private MediaMuxer mMediaMuxer;//混合器

    /**
     * These flags are set from different threads (the video encoder callback and the audio pool
     * task). The synchronized release method checks all three, so teardown happens once, after
     * both pipelines are done.
     */
    private boolean videoFinish = false;//视频处理是否结束
    private boolean audioFinish = false;//音频处理是否结束
    private boolean released = false;//资源是否已经释放

    private long videoStartPositionUs;//开始裁剪时间点
    /**
     * Both values are in microseconds. clipDur is the length of the output, and the source span
     * read is clipDur * speed. For example, clipDur 10,000,000 at speed 2 reads 20 s of source,
     * which becomes 10 s after timestamps are divided by 2.
     */
    private long clipDur;//裁剪时长

    /**
     * Wall-clock milliseconds at the start of clipVideo, used only to log how long the video
     * pipeline took.
     */
    private long before;

    /**
     * Set by interrupt(). It ends the audio loop, makes the decoder input callback queue end of
     * stream, and stops rendering.
     */
    private boolean interrupt;//中断裁剪

    private static final ArrayBlockingQueue<byte[]> mInputDatasQueue = new ArrayBlockingQueue<>(CACHE_BUFFER_SIZE);//音频数据解码出来的数据
    /**
     * Running total of transcoded PCM bytes handed toward the encoder. It feeds the
     * mPresentationTimeUs calculation.
     */
    private long mTotalBytesRead;//音频总字节数

    private int outputWidth;
    private int outputHeight;
    /**
     * These four fields are filled from container metadata in the constructor and later shape the
     * encoder format.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoBitRate;
    private int videoRotation;

    /**
     * Monitor used by sample writers to wait until startMux has started the muxer. startMux sets
     * muxStarted and notifies while holding it.
     */
    private Object lock = new Object();//等待混合器开始混合的条件锁

    /**
     * Written under lock in startMux. Writers read it once without the lock and again inside it
     * before waiting.
     */
    private boolean muxStarted = false;//混合器是否开始混合

    /**
     * Playback rate factor. Output timestamps are source offsets divided by this value, so 2.0
     * halves durations and 0.5 doubles them.
     */
    private float speed = 1.0f;

    private int sampleRate = 441000;
    /**
     * Counts non-EOS decoded frames, but only while speed >= 2. It drives frame dropping in the
     * decoder output callback.
     */
    private int frameCount;//视频帧数
    /**
     * Once set, later decoder input callbacks return at once, so end of stream is queued exactly
     * once.
     */
    private boolean mVideoExtractorDone = false;//视频分离是否已经结束

    private HandlerThread mVideoDecoderHandlerThread;
    /**
     * Owns the looper on which the video decoder is created, so the decoder's callbacks run on
     * this thread. It is quit in releaseCoder.
     */
    private CallbackHandler mVideoDecoderHandler;

    /**
     * Both methods are invoked through the main-thread handler. onProgress gets a percentage
     * derived from encoded timestamps, and onFinish gets the output MP4 path.
     */
    public interface OnVideoCutFinishListener {

        void onFinish(String path);

        void onProgress(int progress);
    }


    /**
     * Reads width, height, rotation and bitrate immediately, so the input path must be readable at
     * construction.
     */
    public VideoModifyTempoAsync(Context context, String mInputVideoPath) {
        this.context = context;
        this.mInputVideoPath = mInputVideoPath;
        Log.e(TAG, "VideoModifyTempoAsync:  视频路径：" + this.mInputVideoPath);
        initVideoInfo();
    }

    /**
     * The listener is read when callbacks are posted or run, so it can be set any time before
     * processing.
     */
    public void setOnVideoCutFinishListener(OnVideoCutFinishListener listener) {
        this.listener = listener;
    }

    /**
     * 执行裁剪，暴露给调用者的接口
     *
     * @param videoStartPositionUs 开始位置
     * @param clipDur              裁剪时长
     * @param speed                倍速
     */
    public void clipVideo(long videoStartPositionUs, long clipDur, float speed) throws IOException {
        // Each call creates fresh extractors and a fresh output file. Speed and range are stored
        // in fields because the pool tasks and codec callbacks read them.
        before = System.currentTimeMillis();

        this.videoStartPositionUs = videoStartPositionUs;
        this.clipDur = clipDur;
        this.speed = speed;
        mVideoExtractor = new MediaExtractor();
        mAudioExtractor = new MediaExtractor();

        //set Video data Source
        mVideoExtractor.setDataSource(mInputVideoPath);

        // The muxer must exist before the video task starts, because the encoder callbacks add a
        // track and write to it.
        initMuxer();//初始化音视频混合器

        // The video task runs on the pool while audio setup continues on the calling thread.
        executorService.execute(videoCliper);//执行视频裁剪

        //set Audio data Source
        mAudioExtractor.setDataSource(mInputVideoPath);

        //find audio format
        for (int i = 0; i < mAudioExtractor.getTrackCount(); i++) {
            // Only the first track whose MIME type starts with audio/ is used.
            MediaFormat format = mAudioExtractor.getTrackFormat(i);
            String mine = format.getString(MediaFormat.KEY_MIME);
            if (mine.startsWith("audio/")) {
                audioTrackIndex = i;
                audioFormat = format;
                break;
            }
        }

        // With no audio track, startMux(null, 2) adds nothing and only re-checks the start
        // condition. The muxer starts later, when the video encoder reports its format.
        // audioFinish is set so release waits only for video.
        if (audioTrackIndex == Integer.MIN_VALUE) {//音轨未获取到，不进行音频裁剪
            Log.e(TAG, "clipVideo: 没有获取到音轨");
            muxAudioTrack = Integer.MAX_VALUE;
            startMux(null, 2);
            audioFinish = true;
        } else {//开启音频裁剪
            // Audio decoding and encoding run as a blocking loop on a pool thread.
            executorService.execute(audioCliper);
        }
    }

    /**
     * 初始化混合器
     */
    private void initMuxer() throws IOException {
        // Clears earlier clip files before naming a new one with the current millisecond time,
        // e.g. clip_<millis>.mp4 under the base path.
        PathUtils.clearClipMP4Files();//清空缓存目录
        mOutputVideoPath = PathUtils.getBasePath() + File.separator + "clip_" + System.currentTimeMillis() + ".mp4";
        // The muxer starts with no tracks; tracks are added later by startMux as each encoder
        // reports its output format.
        mMediaMuxer = new MediaMuxer(mOutputVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * 初始化音频变速器，使用音频变速器进行音频的倍速处理
     *
     * @param sampleRate 采样率
     * @param channelCount 声道数
     * @param sampleSize   采样大小
     */
    private void initAudioTranscoder(int sampleRate, int channelCount, int sampleSize) {
        // Configured for the source rate and channel count with 16-bit PCM. A configure failure is
        // only printed, and setup continues. The output rate is set equal to the input rate, and
        // flush resets internal state before the first input.
        mAudioTranscoder = new AudioTranscoder();
        mAudioTranscoder.setSpeed(speed);
        try {
            mAudioTranscoder.configure(sampleRate, channelCount, sampleSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAudioTranscoder.setOutputSampleRateHz(sampleRate);
        mAudioTranscoder.flush();
    }

    /**
     * 填充编码器的格式信息
     */
    private void initVideoFormat() {
        // For 90 or 270 degree rotation, width and height are swapped. For example, a 1920x1080
        // source tagged 90 gives a 1080x1920 encoder frame.
        if (videoRotation == 0 || videoRotation == 180) {
            compressMediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
        } else {
            compressMediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoHeight, videoWidth);
        }
        // For example, a 8,000,000 bps source is encoded at 3,500,000, while 2,000,000 is kept.
        compressMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, Math.min(videoBitRate, 3500000));//码率最高为3500kbps
        // Actual frame timing comes from the presentation times set on the input surface, not from
        // this nominal value.
        compressMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);//帧率设置为30，实际帧率可能会大于30或小于30
        // COLOR_FormatSurface is needed because frames reach the encoder through
        // createInputSurface rather than byte buffers.
        compressMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Requests a key frame every 10 seconds.
        compressMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        compressMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8 * 1024);
    }

    /**
     * 获取视频的信息
     *
     */
    private void initVideoInfo() {
        // The retriever is released before parsing, so it is freed even if a value cannot be
        // parsed.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(mInputVideoPath);

        String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        String bitrate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        try {
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // extractMetadata returns null for a missing key, and Integer.parseInt(null) throws
        // NumberFormatException, which would make the constructor fail.
        videoWidth = Integer.parseInt(width);//获取视频的宽
        videoHeight = Integer.parseInt(height);//获取视频的高
        videoBitRate = Integer.parseInt(bitrate);//获取视频码率
        videoRotation = Integer.parseInt(rotation);//获取视频旋转角度
        Log.e(TAG, "initVideoInfo: videoWidth:" + videoWidth + "videoHeight:" + videoHeight + "videoRotation:" + videoRotation);
    }

    /**
     * 构建音频编码器
     */
    private void initAudioEncoder() {
        try {
            audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);//创建音频编码器
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Output is AAC-LC at 96 kbps, with the source sample rate and channel count.
        MediaFormat mediaFormatAudio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE), audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));//采样率与源一致
        mediaFormatAudio.setInteger(MediaFormat.KEY_BIT_RATE, 96000);//96kbps
        mediaFormatAudio.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // Each transcoded chunk is copied whole into one encoder input buffer with put, which
        // throws BufferOverflowException if the chunk exceeds that buffer.
        mediaFormatAudio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 500 * 1024);
        audioEncoder.configure(mediaFormatAudio, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audioEncoder.start();
    }

    /**
     * 构建音频解码器
     */
    private void initAudioDecoder() {
        try {
            // The decoder matches the source MIME type and is configured with the source format,
            // including any codec-specific data it carries.
            audioDecoder = MediaCodec.createDecoderByType(audioFormat.getString(MediaFormat.KEY_MIME));//创建音频解码器
        } catch (IOException e) {
            e.printStackTrace();
        }

        audioDecoder.configure(audioFormat, null, null, 0);
        audioDecoder.start();
    }

    /**
     * 开启音频的编解码
     *
     * @param decoder     解码器
     * @param encoder     编码器
     * @param extractor   分离器
     * @param firstFrameTime  第一帧的时间，消除帧间隔
     * @param startPosition   起始点
     * @param endPosition 裁剪时长
     */
    private void startAudioCodec(MediaCodec decoder, MediaCodec encoder, MediaExtractor extractor, long firstFrameTime, long startPosition, long endPosition) {
        // These counters exist only for the debug log lines.
        long decoderInputDataPosition = 0L;
        long encoderInputDataPosition = 0L;
        long encoderOutputDataPosition = 0L;
        MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();

        // Seeking to the previous sync sample can land before the start point. Those early samples
        // are decoded but dropped before transcoding.
        extractor.seekTo(firstFrameTime + startPosition, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);//先定位到startPosition 上一个关键帧
        boolean decoderInputEndFlag = false;
        boolean decoderOutputEndFlag = false;
        boolean encoderOutputEndFlag = false;

        decoderInfo.presentationTimeUs = 0L;
        // Holds the last timestamp written to the muxer. Only strictly later samples are written,
        // which keeps audio timestamps increasing.
        long endPostTimeMs = -1;
        boolean encoderInputEndFlag = false;
        // Each pass is non-blocking (timeout 0). It feeds one decoder input, handles one decoder
        // output, forwards end of stream when possible, and drains every ready encoder output. The
        // loop ends on encoder end of stream or interrupt.
        while (!encoderOutputEndFlag && !interrupt) {
            if (!decoderInputEndFlag) {
                int inputBufferIndex = decoder.dequeueInputBuffer(0L);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = decoder.getInputBuffer(inputBufferIndex);
                    ((Buffer) inputBuffer).clear();
                    int sampleData = extractor.readSampleData(inputBuffer, 0);
                    // Input stops once the sample lies more than endPosition * speed past the
                    // start, or once no data is read. For example, with start 5 s, clipDur 10 s
                    // and speed 2, input ends after source offset 25 s from the first sample.
                    if (extractor.getSampleTime() - firstFrameTime - startPosition > endPosition * speed || sampleData <= 0) {
                        decoderInputEndFlag = true;
                        decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        Log.i(TAG, "startAudioCodec: audio decodeInput end");
                    } else {
                        // Source timestamps are passed through unchanged; the speed mapping is
                        // applied after decoding.
                        decoder.queueInputBuffer(inputBufferIndex, 0, sampleData, extractor.getSampleTime(), 0);
                        decoderInputDataPosition ++;
                        Log.d(TAG, "startAudioCodec:  audio decodeinput" + decoderInputDataPosition + " dataSize" + sampleData+" sampeTime"+extractor.getSampleTime());
                        extractor.advance();
                    }
                }
            }


            if (!decoderOutputEndFlag) {
                int decoderOutputBufferIndex = decoder.dequeueOutputBuffer(decoderInfo, 0L);
                if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    decoder.getOutputFormat();
                } else if (decoderOutputBufferIndex >= 0) {
                    // Decoded buffers at or before the start point are skipped here but still
                    // released below, so the decoder keeps cycling buffers.
                    boolean isInputEndFlag = (decoderInfo.size != 0) && decoderInfo.presentationTimeUs - firstFrameTime > startPosition;//当前帧在起始点之后才需要处理
                    boolean isOutputEndFlag = (decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (isInputEndFlag && !isOutputEndFlag) {//将解码的输出放入变速器中进行音调调节和速率调节
                        ByteBuffer outputDecoderBuffer = decoder.getOutputBuffer(decoderOutputBufferIndex);
                        if (outputDecoderBuffer != null) {
                            ByteBuffer buffer;
                            if (mAudioTranscoder != null) {
                                mAudioTranscoder.queueInput(outputDecoderBuffer);//将解码器的输出放入音频变速器的输入中
                                // The transcoder may return null or an empty buffer while it
                                // accumulates input. In that case nothing is queued to the encoder
                                // on this pass.
                                buffer = mAudioTranscoder.getOutput();//获取变速后的音频数据
                            } else {
                                buffer = outputDecoderBuffer;//原速时不经过变速器
                            }
                            if (buffer != null && buffer.hasRemaining()) {
                                // Maps a source time to output time. For example, pts 7,000,000
                                // with start 5,000,000 at speed 2 gives 1,000,000 µs.
                                decoderInfo.presentationTimeUs = (long) (1.0f * (decoderInfo.presentationTimeUs - startPosition) / speed);//需要对位置做一个转换
                                int size = buffer.remaining();
                                mTotalBytesRead += size;
                                int encLength = encoder.dequeueInputBuffer(0L);
                                if (encLength >= 0) {
                                    ByteBuffer inputBuffer;
                                    inputBuffer = encoder.getInputBuffer(encLength);
                                    ((Buffer) inputBuffer).clear();
                                    inputBuffer.put(buffer);
                                    encoder.queueInputBuffer(encLength, decoderInfo.offset, size, decoderInfo.presentationTimeUs, 0);
                                    encoderInputDataPosition ++;
                                    Log.d(TAG, "startAudioCodec: audio encodeInput" + encoderInputDataPosition + " dataSize" + size+" sampeTime"+decoderInfo.presentationTimeUs);
                                    // Divides the byte count by 2 twice before scaling. For
                                    // example, 1,764,000 bytes gives 441,000 frames, then times
                                    // 1,000,000 over sampleRate.
                                    mPresentationTimeUs = ((mTotalBytesRead / 2) / 2) * 1000000 / sampleRate;//计算时间戳
                                }

                            }
                        }
                    }
                    if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // Decoder end of stream is forwarded as an empty end-of-stream input once
                        // an encoder input buffer is free. The encoder echoes it, and that ends
                        // the outer loop.
                        decoderOutputEndFlag = true;
                    }
                    // Every dequeued decoder output is released, rendered or not, so the decoder
                    // does not run out of buffers.
                    decoder.releaseOutputBuffer(decoderOutputBufferIndex, false);
                }
            }

            // Retried on each pass until the encoder frees an input buffer for the empty
            // end-of-stream buffer.
            if (decoderOutputEndFlag && !encoderInputEndFlag) {
                int eosIndex = encoder.dequeueInputBuffer(0);
                if (eosIndex >= 0) {
                    encoder.queueInputBuffer(eosIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    Log.i(TAG, "startAudioCodec:  audio encodeInput end");
                    encoderInputEndFlag = true;
                }
            }

            // Drains the encoder until it reports no output or end of stream, so output does not
            // back up behind the next decoder pass.
            boolean encoderOutputAvailable = true;
            while (encoderOutputAvailable) {
                int outputBufferIndex = encoder.dequeueOutputBuffer(encoderInfo, 0L);
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {//暂无可用的输出
                    encoderOutputAvailable = false;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = encoder.getOutputFormat();
                    // Type 1 adds the audio track, and may start the muxer if the video track
                    // already exists.
                    startMux(newFormat, 1);
                } else if (outputBufferIndex < 0) {
                    //ignore
                } else {
                    ByteBuffer outputBuffer = encoder.getOutputBuffer(outputBufferIndex);
                    encoderOutputEndFlag = (encoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (encoderOutputEndFlag) encoderOutputAvailable = false;
                    // Samples with timestamp 0 are never written, and neither are empty ones.
                    // End-of-stream handling still runs for them.
                    if ((encoderInfo.presentationTimeUs != 0 || encoderOutputEndFlag)) {
                        if (encoderInfo.size != 0 && encoderInfo.presentationTimeUs > 0) {
                            // Blocks this audio thread until startMux starts the muxer. The flag
                            // is re-checked under the lock so a start that happens between the two
                            // checks is not waited on.
                            if (!this.muxStarted) {
                                synchronized (this.lock) {
                                    if (!this.muxStarted) {
                                        try {
                                            this.lock.wait();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            if (encoderInfo.presentationTimeUs > endPostTimeMs) {
                                encoderOutputDataPosition ++;
                                Log.d(TAG, "startAudioCodec:  audio encodeOutput" + encoderOutputDataPosition + " dataSize" + encoderInfo.size+" sampeTime"+encoderInfo.presentationTimeUs);
                                mMediaMuxer.writeSampleData(muxAudioTrack, outputBuffer, encoderInfo);
                                endPostTimeMs = encoderInfo.presentationTimeUs;
                            }
                        }
                    }
                    // The buffer is returned to the encoder whether or not it was written.
                    encoder.releaseOutputBuffer(outputBufferIndex, false);
                }
            }
        }
    }

    /**
     * 初始化视频编解码器
     */
    private void initVideoCodec() {

        //find video format
        for (int i = 0; i < mVideoExtractor.getTrackCount(); i++) {
            // Picks the first track whose MIME type starts with video/.
            MediaFormat format = mVideoExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                videoTrackIndex = i;
                videoFormat = format;
                break;
            }
        }
        // The track is selected before getSampleTime, so the seek target is the start offset added
        // to the first video sample's time.
        mVideoExtractor.selectTrack(videoTrackIndex);//选择视频分离轨

        long sampeTimeUs = mVideoExtractor.getSampleTime();
        mVideoExtractor.seekTo(sampeTimeUs + videoStartPositionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);//设置视频的开始时间戳

        if (videoFormat == null) {
            Log.e(TAG, "initVideoCodec: 没有获取到视频格式");
            return;
        }

        try {
            videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);//创建视频编码器
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The callback must be set before configure for MediaCodec to run in asynchronous mode.
        videoEncoder.setCallback(new VideoEncoderCallBack());//编码器设置异步回调模式

        videoEncoder.configure(compressMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);//配置为编码器

        // createInputSurface has to be called after configure and before start.
        Surface surface = videoEncoder.createInputSurface();//编码器输入的Surface

        inputSurface = new InputSurface_v1(surface);

        // The EGL context is current on this pool thread while the decoder's output surface is
        // created. It is released at the end, so the decoder callback thread can make it current
        // for each frame; an EGL context is current on only one thread at a time.
        inputSurface.makeCurrent();//设置EGL环境上下文，在对当前线程的OpenGL环境操作的时候需要使用该方法

        videoEncoder.start();

        outputSurface = new OutputSurface_v1();//创建一个纹理，用于解码输出

        // Creating the decoder and setting its callback inside this thread's handleMessage ties
        // the decoder callbacks to this looper rather than to the pool thread.
        mVideoDecoderHandlerThread = new HandlerThread("DecoderThread");
        mVideoDecoderHandlerThread.start();
        mVideoDecoderHandler = new CallbackHandler(mVideoDecoderHandlerThread.getLooper());

        // Blocks until the handler thread has created the decoder or failed.
        mVideoDecoderHandler.create(false, videoFormat.getString(MediaFormat.KEY_MIME), new VideoDecoderCallBack());

        videoDecoder = mVideoDecoderHandler.getCodec();
        // On failure the handler thread is quit and setup stops, with the encoder already started.
        if (videoDecoder == null) {
            Log.e(TAG, "initVideoCodec: 创建视频解码器失败");
            mVideoDecoderHandlerThread.quitSafely();
            return;
        }
        // Decoded frames render to the output texture surface instead of being returned as bytes.
        videoDecoder.configure(videoFormat, outputSurface.getSurface(), null, 0);//将解码器和输出Surface绑定，这样才能对该Surface进行操作
        // Once started, the decoder calls back on the handler thread. From then on the video
        // pipeline is driven entirely by the two callbacks, and this task returns.
        videoDecoder.start();

        inputSurface.releaseEGLContext();
    }

    /**
     * 开始编解码
     *
     * @param decoder        解码器
     * @param encoder        编码器
     * @param extractor      分离器
     * @param inputSurface   输入的Surface
     * @param outputSurface  输出的Surface
     * @param firstFrameTime 第一帧的时间
     * @param startPositions 开始时间
     * @param endPositions   裁剪时长
     * @param speed          变速的速度
     */
    private void startVideoCodec(MediaCodec decoder, MediaCodec encoder, MediaExtractor extractor, InputSurface_v1 inputSurface, OutputSurface_v1 outputSurface, long firstFrameTime, long startPositions, long endPositions, float speed) {
        // Runs the video pipeline by polling rather than callbacks. Each pass feeds the decoder,
        // renders one decoded frame through the surfaces, and drains the encoder into the muxer
        // until the encoder reports end of stream or interrupt is set.
        MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();
        boolean decoderInputEndFlag = false;
        boolean decoderOutputEndFlag = false;
        boolean encoderOutputEndFlag = false;

        while (!encoderOutputEndFlag && !interrupt) {
            if (!decoderInputEndFlag) {
                int inputBufferIndex = decoder.dequeueInputBuffer(0);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = decoder.getInputBuffer(inputBufferIndex);
                    ((Buffer) inputBuffer).clear();
                    int sampleData = extractor.readSampleData(inputBuffer, 0);
                    // Uses a strict less-than on the same span as the audio cutoff, so a sample
                    // exactly at endPositions * speed past the start ends input.
                    if (extractor.getSampleTime()-firstFrameTime - startPositions < endPositions * speed && sampleData > 0) {
                        decoder.queueInputBuffer(inputBufferIndex, 0, sampleData, extractor.getSampleTime(), 0);//write sampleData to Decoder blocking if frame queue is full
                        extractor.advance();
                    } else {
                        decoderInputEndFlag = true;
                        decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                }
            }

            if (!decoderOutputEndFlag) {
                int decoderOutputBufferIndex = decoder.dequeueOutputBuffer(decoderInfo, 0L);//视频的解码输出到Surface上，不需要关注
                if (decoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {//暂无可用的输出
                    //ignore
                } else if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    //ignore
                } else if (decoderOutputBufferIndex < 0) {
                    //ignore
                } else {
                    boolean doRender = (decoderInfo.size != 0) &&
                            (decoderInfo.presentationTimeUs - firstFrameTime > startPositions);//帧在起始点之后才渲染
                    // Releasing with render true sends the frame to outputSurface. awaitNewImage
                    // then waits for it before it is drawn into the encoder surface.
                    decoder.releaseOutputBuffer(decoderOutputBufferIndex, doRender);
                    if (doRender) {
                        outputSurface.awaitNewImage();
                        outputSurface.drawImage();

                        // Microseconds are mapped to output time, then converted to nanoseconds.
                        // For example, pts 6,000,000 with start 5,000,000 at speed 0.5 gives
                        // 2,000,000 µs, which is 2,000,000,000 ns.
                        inputSurface.setPresentationTime((long) ((decoderInfo.presentationTimeUs - startPositions) / speed * 1000.0f));//需要对位置做一个转换,单位是ns所以需要乘以1000
                        inputSurface.swapBuffers();
                    }

                    if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // A surface-input encoder takes end of stream through
                        // signalEndOfInputStream, not through an input buffer.
                        encoder.signalEndOfInputStream();
                        decoderOutputEndFlag = true;//输出结束
                    }
                }
            }

            boolean encoderOutputAvailable = true;
            while (encoderOutputAvailable) {
                int outputBufferIndex = encoder.dequeueOutputBuffer(encoderInfo, 0L);
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {//暂无可用的输出
                    encoderOutputAvailable = false;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = encoder.getOutputFormat();
                    startMux(newFormat, 0);
                    // Leaves the drain loop after adding the video track; draining continues on
                    // the next pass.
                    encoderOutputAvailable = false;
                } else if (outputBufferIndex < 0) {
                    //ignore
                } else {
                    ByteBuffer outputBuffer = encoder.getOutputBuffer(outputBufferIndex);
                    encoderOutputEndFlag = (encoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (encoderOutputEndFlag) encoderOutputAvailable = false;
                    if ((encoderInfo.presentationTimeUs != 0) || encoderOutputEndFlag) {

                        // adjust the ByteBuffer values to match BufferInfo
                        if (encoderInfo.size != 0) {
                            ((Buffer) outputBuffer).position(encoderInfo.offset);
                            ((Buffer) outputBuffer).limit(encoderInfo.offset + encoderInfo.size);
                            if (!muxStarted) {
                                synchronized (lock) {
                                    if (!muxStarted) {
                                        try {
                                            lock.wait();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // Written with the buffer's position and limit set from encoderInfo,
                            // so only the valid bytes are muxed.
                            mMediaMuxer.writeSampleData(muxVideoTrack, outputBuffer, encoderInfo);
                            //进度更新UI
                            if (listener != null)
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Percentage is the output timestamp over the clip length.
                                        // For example, 4,000,000 over 10,000,000 gives 40.
                                        listener.onProgress((int) ((encoderInfo.presentationTimeUs / (float) endPositions) * 100));
                                    }
                                });
                        }
                        encoder.releaseOutputBuffer(outputBufferIndex, false);
                    }
                }
            }

        }
    }

    /**
     * Drives the video decoder on the HandlerThread. Input callbacks pull samples from the video
     * extractor, and output callbacks draw kept frames into the encoder's input surface.
     */
    private class VideoDecoderCallBack extends MediaCodec.Callback {

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec decoder, int inputBufferIndex) {
            // After end of stream, further input buffers are left unqueued.
            if (mVideoExtractorDone) {
                return;
            }
            ByteBuffer inputBuffer = decoder.getInputBuffer(inputBufferIndex);
            ((Buffer) inputBuffer).clear();
            int sampleData = mVideoExtractor.readSampleData(inputBuffer, 0);
            // The cutoff is measured from videoStartPositionUs alone. An interrupt also ends input
            // by queuing end of stream.
            if (mVideoExtractor.getSampleTime() - videoStartPositionUs < clipDur * speed && sampleData > 0 && !interrupt) {
                decoder.queueInputBuffer(inputBufferIndex, 0, sampleData, mVideoExtractor.getSampleTime(), 0);//write sampleData to Decoder blocking if frame queue is full
                mVideoExtractor.advance();
            } else {
                decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                Log.i(TAG, "onInputBufferAvailable:视频数据提取完成");
                mVideoExtractorDone = true;
            }
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec decoder, int outputBufferIndex, @NonNull MediaCodec.BufferInfo decoderInfo) {
            // Codec config buffers carry no frame, so they are released without rendering.
            if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Log.d(TAG, "video decoder: codec config buffer");
                decoder.releaseOutputBuffer(outputBufferIndex, false);
                return;
            }

            boolean encoderOutputEndFlag = (decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            // At speed 2 or more, only frames whose count is a multiple of speed are kept. Speed 2
            // keeps frames 2, 4, 6, and so on; speed 3 keeps every third; speed 2.5 keeps counts
            // 5, 10, 15.
            if (speed >= 2.0f && !encoderOutputEndFlag) {
                frameCount++;
                if (frameCount % speed != 0) {
                    decoder.releaseOutputBuffer(outputBufferIndex, false);
                    return;//跳过该帧
                }
            }

            // Frames at or before the start point, reached through the sync-sample seek, are
            // decoded but not drawn. Nothing is drawn after an interrupt.
            boolean doRender = (decoderInfo.size != 0) &&
                    (decoderInfo.presentationTimeUs > videoStartPositionUs) && !interrupt;//帧在起始点之后才渲染
            decoder.releaseOutputBuffer(outputBufferIndex, doRender);
            if (doRender) {
                // The context is made current only for this frame's draw and released afterwards,
                // so it never stays bound to this thread between frames.
                inputSurface.makeCurrent();
                outputSurface.awaitNewImage();
                outputSurface.drawImage();

                // Output time in nanoseconds: (pts − start) / speed × 1000, the same mapping as
                // the polling loop.
                inputSurface.setPresentationTime((long) ((decoderInfo.presentationTimeUs - videoStartPositionUs) / speed * 1000.0f));//需要对位置做一个转换,单位是ns所以需要乘以1000
                inputSurface.swapBuffers();
                inputSurface.releaseEGLContext();
            }

            // Decoder end of stream becomes encoder end of stream, which finally triggers
            // videoFinish in the encoder callback.
            if (encoderOutputEndFlag) {
                videoEncoder.signalEndOfInputStream();
            }
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {

        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {

        }
    }

    /**
     * Creates a MediaCodec on this handler's looper thread and hands it back to the caller, which
     * blocks in create until the handler thread signals completion.
     */
    static class CallbackHandler extends Handler {
        private MediaCodec mCodec;
        private boolean mEncoder;
        private boolean mSetDone;
        private String mMime;
        private MediaCodec.Callback mCallback;

        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // An IOException leaves mCodec null; getCodec then reports the failure to the caller.
            try {
                if (mEncoder) {
                    mCodec = MediaCodec.createEncoderByType(mMime);
                } else {
                    mCodec = MediaCodec.createDecoderByType(mMime);
                }
            } catch (IOException ignored) {
            }
            if (mCodec != null) {
                mCodec.setCallback(mCallback);
            }
            // mSetDone is set and all waiters are woken under the same monitor that create waits
            // on, so the wake-up cannot be missed.
            synchronized (this) {
                mSetDone = true;
                notifyAll();
            }
        }

        /**
         * The fields are set before the message is sent, so the handler thread sees them. This
         * must not be called on the handler's own thread, because the wait would then block the
         * message that ends it.
         */
        void create(boolean encoder, String mime, MediaCodec.Callback callback) {
            mEncoder = encoder;
            mMime = mime;
            mCallback = callback;
            mSetDone = false;
            sendEmptyMessage(0);
            synchronized (this) {
                // Loops on mSetDone to cover spurious wake-ups; interrupts are ignored and the
                // wait resumes.
                while (!mSetDone) {
                    try {
                        wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }

        /**
         * Valid once create has returned; null if creation failed.
         */
        MediaCodec getCodec() {
            return mCodec;
        }
    }

    /**
     * Writes each encoded video sample to the muxer and, on end of stream, marks video as finished
     * and attempts the shared release. Input comes from the surface, so the input callback has
     * nothing to do.
     */
    private class VideoEncoderCallBack extends MediaCodec.Callback {

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {

        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            // Empty buffers, such as a bare end-of-stream marker, are not written but are still
            // released below.
            if (info.size != 0) {
                ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                if (outputBuffer != null) {
                    // Waits under lock until startMux has started the muxer, re-checking the flag
                    // inside the lock.
                    if (!muxStarted) {
                        synchronized (lock) {
                            if (!muxStarted) {
                                try {
                                    lock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    mMediaMuxer.writeSampleData(muxVideoTrack, outputBuffer, info);
                    //进度更新UI
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onProgress((int) ((info.presentationTimeUs / (float) clipDur) * 100));
                        }
                    });
                }
            }

            // Released before the end-of-stream check, so release() never stops the codec while
            // this buffer is held.
            codec.releaseOutputBuffer(index, false);

            // If audio is still running, release() does nothing here, and the audio task performs
            // teardown when it finishes.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                videoFinish = true;
                Log.i(TAG, "run: 视频编解码结束" + "+mOutputVideoPath:" + mOutputVideoPath + "\n 视频编解码所需时间是：" + (System.currentTimeMillis() - before));
                release();
            }
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {

        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            // Type 0 adds the video track. This is the point where the muxer usually starts when
            // there is no audio.
            startMux(format, 0);
        }
    }

    /**
     * 执行裁剪并获得输出文件路径的裁剪任务
     */
    private Runnable videoCliper = new Runnable() {
        // initVideoFormat must run before initVideoCodec, because configuring the encoder reads
        // compressMediaFormat.
        @Override
        public void run() {
            initVideoFormat();
            initVideoCodec();
        }
    };

    /**
     * 当前音频裁剪的任务
     */
    private Runnable audioCliper = new Runnable() {
        // Selects the audio track, creates the transcoder only when speed is not 1.0, builds the
        // decoder and encoder, then runs the blocking codec loop. Whether the loop ended normally
        // or by interrupt, it marks audio finished and attempts the shared release.
        @Override
        public void run() {
            mAudioExtractor.selectTrack(audioTrackIndex);//选择音频分离轨
            if (speed != 1.0f) {
                initAudioTranscoder(audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE), audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT),//创建音频变速器
                        AudioFormat.ENCODING_PCM_16BIT);
            }
            initAudioDecoder();//根据格式创建音频解码器

            initAudioEncoder();//构建音频编码器

            //进行音频的编解码
            startAudioCodec(audioDecoder, audioEncoder, mAudioExtractor, mAudioExtractor.getSampleTime(), videoStartPositionUs, clipDur);
            //音频裁剪完成
            Log.i(TAG, "run: 音频编解码结束");
            audioFinish = true;
            release();
        }
    };

    /**
     * 混合操作
     *
     * @param newFormat
     * @param type
     */
    private void startMux(MediaFormat newFormat, int type) {
        // Type 0 adds the video track and type 1 the audio track. Any other type adds nothing and
        // only re-checks whether the muxer can start.
        if (type == 0) {
            muxVideoTrack = mMediaMuxer.addTrack(newFormat);
        } else if (type == 1) {
            muxAudioTrack = mMediaMuxer.addTrack(newFormat);
        }

        //只有视频和音频的混合器器均index有值，且没有启动才可以开启混合器
        synchronized (lock) {
            // The muxer is started only once both indexes have left their sentinels, and
            // muxStarted prevents a second start.
            if (muxAudioTrack != Integer.MIN_VALUE && muxVideoTrack != -1 && !muxStarted) {
                mMediaMuxer.start();
                Log.i(TAG, "startMux: 复用器开启，，，");
                muxStarted = true;
                lock.notify();
            }
        }
    }

    /**
     * 音视频都处理完成后释放资源
     */
    private synchronized void release() {
        // The method is synchronized and checks the released flag, so concurrent calls from the
        // two pipelines tear down exactly once, and only after both have finished.
        if (videoFinish && audioFinish && !released) {
            releaseCoder();
            releaseSurface();
            released = true;
            //完成裁剪，回调界面成功
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onFinish(mOutputVideoPath);
                }
            });
        }
    }


    /**
     * 回收内存空间
     */
    private void releaseCoder() {
        // The muxer is stopped before the codecs are released; stopping it completes the MP4 file.
        mVideoExtractor.release();
        mAudioExtractor.release();
        mMediaMuxer.stop();
        mMediaMuxer.release();
        Log.i(TAG, "release: mMediaMuxer已经停止，，，，");
        //执行比较耗时间
        videoDecoder.stop();
        videoDecoder.release();
        // The decoder's looper thread is quit only after the decoder itself is released.
        mVideoDecoderHandlerThread.quitSafely();
        videoEncoder.stop();
        videoEncoder.release();

        // The audio codecs stay null when the source has no audio track.
        if (audioDecoder != null) {
            audioDecoder.stop();
            audioDecoder.release();
        }

        if (audioEncoder != null) {
            audioEncoder.stop();
            audioEncoder.release();
        }
    }

    /**
     * 回收Surface
     */
    private void releaseSurface() {
        if (outputSurface != null) {
            outputSurface.release();
        }

        if (inputSurface != null) {
            inputSurface.release();
        }
    }

    /**
     * 阻塞等待编码完成
     */
    private void awaitEncode() {
        synchronized (this) {
            while (!videoFinish) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        }
    }


    /**
     * 中断解码器的解码工作
     */
    public void interrupt() {
        // Clearing the listener suppresses later callbacks that check it for null. The flag ends
        // the audio loop and makes the video decoder queue end of stream, so both pipelines still
        // reach release.
        this.listener = null;
        interrupt = true;
    }

    /**
     * 改变音频的倍速
     *
     * @param input 输入数据
     * @return 输出数据
     */
    private static byte[] ChangePitch(byte[] input, float value) {

        // Resamples the bytes by index. The output length is floor(length × value), and each
        // output byte i copies input[(int)(i / value)]. For example, 4 bytes at value 0.5 give
        // in[0], in[2]; at value 2 each byte appears twice.
        byte[] outputArray = new byte[(int) Math.floor(input.length * value)];

        for (int i = 0; i < outputArray.length; i++) {
            outputArray[i] = input[(int) (i / value)];
        }

        return outputArray;
    }
}
