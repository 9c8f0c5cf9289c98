/*
 * Starts a local camera preview once the expected number of players have been created. It attaches
 * the optional preview player at index 1 of the "preview" business index, then creates a
 * video-only pusher from the application context, registers it with the core, gives it a camera
 * recorder and starts it. Unlike the loopback callbacks, it applies no global setting and does not
 * touch the socket. A player error stops the preview.
 */
package com.selrobex.starrtcsdk.core;

import android.content.Context;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.pusher.XHCameraRecorder;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class PreviewPlayerCallback implements IStarVideoCallback
{
    final SelroBexCore core;
    /**
     * The preview starts only on the callback that makes createdCount equal to this value, and
     * never if fewer players report creation.
     */
    final int playerCount;
    final StarPlayer previewPlayer;
    final Context context;
    final StarAudioConfig audioConfig;
    int createdCount;

    PreviewPlayerCallback(SelroBexCore core, int playerCount, StarPlayer previewPlayer, Context context, StarAudioConfig audioConfig)
    {
        this.core = core;
        this.playerCount = playerCount;
        this.previewPlayer = previewPlayer;
        this.context = context;
        this.audioConfig = audioConfig;
        this.createdCount = 0;
    }

    @Override
    public void onCreated()
    {
        StarLog.d("", "StarPlayer " + this.createdCount + " created!!!!!!!!!!!!!!!!!!!");
        this.createdCount = (1 + this.createdCount);
        // Start the preview pusher once every player has been created
        if (this.createdCount == this.playerCount)
        {
            if (this.previewPlayer != null)
                this.core.setPreviewVideoView(BusinessIndexUtils.getIndex("preview"), 1, this.previewPlayer);
            // Built from the application context rather than the given context itself. The pusher
            // is stored on the core before it is registered and started.
            this.core.previewPusher = new StarVideoPusher(this.context.getApplicationContext(), this.audioConfig, SelroBexCore.cropTypeEnum, "PUSHER_TYPE_PREVIEW", XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY, BusinessIndexUtils.getIndex("preview"));
            this.core.addPusher(this.core.previewPusher);
            this.core.previewPusher.setRecorder(new XHCameraRecorder());
            this.core.previewPusher.start();
        }
    }

    @Override
    public void onError(int errorCode)
    {
        StarLog.e("", "StarPlayer " + this.createdCount + " Error!!!!!!!!!!!!!!!!!!!");
        this.core.stopPreview();
    }
}
