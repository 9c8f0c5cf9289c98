/*
 * STAND-IN for the SDK's video player. It owns a video view (GL or texture, as the SDK's
 * openGLESEnable setting asks) and reports it ready at once, since no native renderer has to
 * start; video sizes reported by the engine are kept.
 */
package com.selrobex.starrtcsdk.core.player;

import android.content.Context;

import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;

public class StarPlayer {

    /**
     * A MediaGLSurfaceView when SelroBexCore.openGLESEnable, else a TextureVideoView.
     */
    public TextureVideoView videoView;

    private int keepWatchId = -1;
    private int videoWidth;
    private int videoHeight;

    public StarPlayer(Context context) {
        videoView = SelroBexCore.openGLESEnable ? new MediaGLSurfaceView(context) : new TextureVideoView(context);
    }

    public void addCallback(IStarVideoCallback callback) {
        callback.onCreated();
        callback.onReady();
    }

    /**
     * The stream this player keeps showing.
     */
    public void setKeepWatchId(int id) {
        keepWatchId = id;
    }

    public int getKeepWatchId() {
        return keepWatchId;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        videoView.requestLayout();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
