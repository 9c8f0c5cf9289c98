package com.cyranor.media.recorder;

import android.media.AudioFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * 音频变速器：对 16 位交错 PCM 做线性插值重采样，按倍速压缩或拉伸时长（音调随之改变），
 * 同时把采样率换成输出采样率
 */
public class AudioTranscoder {

    private static final ByteBuffer EMPTY = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

    private int inputSampleRate;
    private int outputSampleRate;
    private int channelCount;
    private float speed = 1.0f;

    // 上次未用完的输入帧（交错样本），用于跨缓冲区插值
    private short[] pending = new short[0];
    private int pendingFrames;
    // 下一个输出帧在 pending 中的位置（以帧为单位，可为小数）
    private double position;

    private ByteBuffer outputBuffer = EMPTY;

    public void setSpeed(float speed) {
        if (speed <= 0) {
            throw new IllegalArgumentException("speed must be positive: " + speed);
        }
        this.speed = speed;
    }

    /**
     * @param sampleRate   输入采样率
     * @param channelCount 声道数
     * @param encoding     只支持 AudioFormat.ENCODING_PCM_16BIT
     */
    public void configure(int sampleRate, int channelCount, int encoding) {
        if (encoding != AudioFormat.ENCODING_PCM_16BIT) {
            throw new IllegalArgumentException("unsupported encoding: " + encoding);
        }
        if (sampleRate <= 0 || channelCount <= 0) {
            throw new IllegalArgumentException("bad format: " + sampleRate + "Hz " + channelCount + "ch");
        }
        this.inputSampleRate = sampleRate;
        this.channelCount = channelCount;
        if (outputSampleRate <= 0) {
            outputSampleRate = sampleRate;
        }
    }

    public void setOutputSampleRateHz(int sampleRateHz) {
        this.outputSampleRate = sampleRateHz;
    }

    /**
     * Drops buffered input and output; the next queueInput starts a new stream.
     */
    public void flush() {
        pending = new short[0];
        pendingFrames = 0;
        position = 0;
        outputBuffer = EMPTY;
    }

    /**
     * Consumes all remaining bytes of the input. The converted samples are added to the output
     * returned by getOutput().
     */
    public void queueInput(ByteBuffer input) {
        if (channelCount == 0) {
            throw new IllegalStateException("configure() has not been called");
        }
        ShortBuffer samples = input.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
        int newFrames = samples.remaining() / channelCount;
        input.position(input.limit());

        short[] all = new short[(pendingFrames + newFrames) * channelCount];
        System.arraycopy(pending, 0, all, 0, pendingFrames * channelCount);
        samples.get(all, pendingFrames * channelCount, newFrames * channelCount);
        int frames = pendingFrames + newFrames;

        // Input frames consumed for each output frame.
        double step = speed * (double) inputSampleRate / outputSampleRate;
        int maxOut = (int) Math.ceil((frames - position) / step) + 1;
        short[] out = new short[Math.max(0, maxOut) * channelCount];
        int outFrames = 0;
        while (position + 1 < frames) {
            int i = (int) position;
            double frac = position - i;
            for (int c = 0; c < channelCount; c++) {
                int a = all[i * channelCount + c];
                int b = all[(i + 1) * channelCount + c];
                out[outFrames * channelCount + c] = (short) Math.round(a + (b - a) * frac);
            }
            outFrames++;
            position += step;
        }

        // Keep the frames still needed for interpolation.
        int consumed = Math.min((int) position, frames);
        pendingFrames = frames - consumed;
        pending = new short[pendingFrames * channelCount];
        System.arraycopy(all, consumed * channelCount, pending, 0, pendingFrames * channelCount);
        position -= consumed;

        ByteBuffer converted = ByteBuffer.allocateDirect((outputBuffer.remaining() + outFrames * channelCount * 2))
                .order(ByteOrder.nativeOrder());
        converted.put(outputBuffer);
        converted.asShortBuffer().put(out, 0, outFrames * channelCount);
        converted.position(converted.position() + outFrames * channelCount * 2);
        converted.flip();
        outputBuffer = converted;
    }

    /**
     * Returns the converted PCM collected so far, empty when there is none; the caller reads it
     * before the next queueInput.
     */
    public ByteBuffer getOutput() {
        ByteBuffer output = outputBuffer;
        outputBuffer = EMPTY;
        return output;
    }
}
