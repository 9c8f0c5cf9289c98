/*
 * Single-view loopback test setup. It counts onCreated callbacks, and when the count reaches
 * playerCount it attaches the optional remote player at remoteIndex and the optional local player
 * at preview index 1 on the "loopback" business index. It then applies video-and-audio settings
 * and creates, registers and starts the loopback pusher between the socket's prepare and start
 * steps. A player error stops the loop test.
 */
package com.selrobex.starrtcsdk.core;

import android.app.Activity;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.pusher.XHCameraRecorder;
import com.selrobex.starrtcsdk.core.utils.StarLog;

class LoopTestPlayerCallback implements IStarVideoCallback
{
    final SelroBexCore core;
    /**
     * The number of onCreated callbacks to expect. Setup fires only on the callback that makes
     * createdCount equal to it (for example, the second one when it is 2) and never if fewer
     * arrive.
     */
    final int playerCount;
    final StarPlayer remotePlayer;
    final int remoteIndex;
    final StarPlayer localPlayer;
    final Activity activity;
    final StarAudioConfig audioConfig;
    int createdCount;

    LoopTestPlayerCallback(SelroBexCore core, int playerCount, StarPlayer remotePlayer, int remoteIndex, StarPlayer localPlayer, Activity activity, StarAudioConfig audioConfig)
    {
        this.core = core;
        this.playerCount = playerCount;
        this.remotePlayer = remotePlayer;
        this.remoteIndex = remoteIndex;
        this.localPlayer = localPlayer;
        this.activity = activity;
        this.audioConfig = audioConfig;
        this.createdCount = 0;
    }

    @Override
    public void onCreated()
    {
        // Logs the count from zero, before incrementing it.
        StarLog.d("", "StarPlayer " + this.createdCount + " created!!!!!!!!!!!!!!!!!!!");
        this.createdCount = (1 + this.createdCount);
        // Start the loopback pusher once every player has been created
        if (this.createdCount == this.playerCount)
        {
            if (this.remotePlayer != null)
                this.core.setVideoView(BusinessIndexUtils.getIndex("loopback"), this.remoteIndex, this.remotePlayer);
            if (this.localPlayer != null)
                this.core.setPreviewVideoView(BusinessIndexUtils.getIndex("loopback"), 1, this.localPlayer);
            this.core.applyGlobalSetting(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
            // Assigned to core before the calls below, which reach it through core.loopbackPusher.
            this.core.loopbackPusher = new StarVideoPusher(this.activity, this.audioConfig, SelroBexCore.cropTypeEnum, "PUSHER_TYPE_LOOP", XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO, BusinessIndexUtils.getIndex("loopback"));
            this.core.addPusher(this.core.loopbackPusher);
            this.core.loopbackPusher.setRecorder(new XHCameraRecorder());
            // By this point the pusher is registered with the core and has its recorder. The
            // socket loopback is prepared before the pusher starts and started after it.
            this.core.socket.prepareLoopback();
            this.core.loopbackPusher.start();
            this.core.socket.startLoopback();
        }
    }

    @Override
    public void onError(int errorCode)
    {
        StarLog.e("", "StarPlayer " + this.createdCount + " Error!!!!!!!!!!!!!!!!!!!");
        // Stops the whole loop test, whichever player failed.
        this.core.stopLoopTest();
    }
}
