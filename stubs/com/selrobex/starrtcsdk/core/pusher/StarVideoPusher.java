/*
 * STAND-IN for the SDK's pusher (native capture, encode and upload of one stream). Nothing is
 * captured or sent: it keeps its stream id, its recorder and whether it runs, and starts and
 * stops the recorder with itself.
 */
package com.selrobex.starrtcsdk.core.pusher;

import android.content.Context;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;

public class StarVideoPusher {

    private final Context context;
    private final StarAudioConfig audioConfig;
    private final XHConstants.XHCropTypeEnum cropType;
    private final String pusherType;
    private final XHConstants.XHRtcMediaTypeEnum mediaType;
    private final int streamId;
    private IXHRecorder recorder;
    private boolean running;
    private int encodeLevelDrops;

    /**
     * The local preview pusher: audio and video, under the "preview" stream index.
     */
    public StarVideoPusher(Context context, StarAudioConfig audioConfig) {
        this(context, audioConfig, SelroBexCore.cropTypeEnum, "PUSHER_TYPE_PREVIEW",
                XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO, BusinessIndexUtils.getIndex("preview"));
    }

    public StarVideoPusher(Context context, StarAudioConfig audioConfig, XHConstants.XHCropTypeEnum cropType, String pusherType,
                           XHConstants.XHRtcMediaTypeEnum mediaType, int streamId) {
        this.context = context;
        this.audioConfig = audioConfig;
        this.cropType = cropType;
        this.pusherType = pusherType;
        this.mediaType = mediaType;
        this.streamId = streamId;
    }

    public void setRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        if (recorder != null) {
            recorder.start();
        }
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (recorder != null) {
            recorder.stop();
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public int getStreamId() {
        return streamId;
    }

    public XHConstants.XHRtcMediaTypeEnum getMediaType() {
        return mediaType;
    }

    /**
     * The engine would drop frames and bitrate here; the stand-in counts the requests.
     */
    public void encodeLevelDown(int disCount, int rate) {
        encodeLevelDrops++;
    }
}
