/*
 * Counts player creations. When the last of playerCount players reports onCreated, it wires up to
 * two remote and two local views to the "loopback" business index and starts a loopback test. It
 * applies video-and-audio global settings, creates and registers the loopback pusher with a camera
 * recorder, prepares the socket loopback, starts the pusher, then starts the socket loopback. A
 * player error stops the loop test through the core.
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

class FourViewLoopTestPlayerCallback implements IStarVideoCallback
{
    final SelroBexCore core;
    /**
     * Must equal the number of players that will call onCreated. The equality check fires once, on
     * exactly that callback; for example, with 4, callbacks 1 to 3 only log. If fewer players
     * report, the test never starts.
     */
    final int playerCount;
    final StarPlayer firstRemotePlayer;
    final int firstRemoteIndex;
    final StarPlayer secondRemotePlayer;
    final int secondRemoteIndex;
    final StarPlayer firstLocalPlayer;
    final StarPlayer secondLocalPlayer;
    final Activity activity;
    final StarAudioConfig audioConfig;
    int createdCount;

    FourViewLoopTestPlayerCallback(SelroBexCore core, int playerCount, StarPlayer firstRemotePlayer, int firstRemoteIndex, StarPlayer secondRemotePlayer, int secondRemoteIndex, StarPlayer firstLocalPlayer, StarPlayer secondLocalPlayer, Activity activity, StarAudioConfig audioConfig)
    {
        this.core = core;
        this.playerCount = playerCount;
        this.firstRemotePlayer = firstRemotePlayer;
        this.firstRemoteIndex = firstRemoteIndex;
        this.secondRemotePlayer = secondRemotePlayer;
        this.secondRemoteIndex = secondRemoteIndex;
        this.firstLocalPlayer = firstLocalPlayer;
        this.secondLocalPlayer = secondLocalPlayer;
        this.activity = activity;
        this.audioConfig = audioConfig;
        this.createdCount = 0;
    }

    @Override
    public void onCreated()
    {
        // The count is logged before it is incremented, so the first player logs 0.
        StarLog.d("", "StarPlayer " + this.createdCount + " created!!!!!!!!!!!!!!!!!!!");
        this.createdCount = (1 + this.createdCount);
        // Start the loopback pusher once every player has been created
        if (this.createdCount == this.playerCount)
        {
            // Each view is optional, and a null player is skipped. Remote players go to indices
            // chosen by the caller, while the two local previews use the fixed indices 1 and 0.
            if (this.firstRemotePlayer != null)
                this.core.setVideoView(BusinessIndexUtils.getIndex("loopback"), this.firstRemoteIndex, this.firstRemotePlayer);
            if (this.secondRemotePlayer != null)
                this.core.setVideoView(BusinessIndexUtils.getIndex("loopback"), this.secondRemoteIndex, this.secondRemotePlayer);
            if (this.firstLocalPlayer != null)
                this.core.setPreviewVideoView(BusinessIndexUtils.getIndex("loopback"), 1, this.firstLocalPlayer);
            if (this.secondLocalPlayer != null)
                this.core.setPreviewVideoView(BusinessIndexUtils.getIndex("loopback"), 0, this.secondLocalPlayer);
            this.core.applyGlobalSetting(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
            // Assigned to core before the calls below, which reach it through core.loopbackPusher.
            this.core.loopbackPusher = new StarVideoPusher(this.activity, this.audioConfig, SelroBexCore.cropTypeEnum, "PUSHER_TYPE_LOOP", XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO, BusinessIndexUtils.getIndex("loopback"));
            this.core.addPusher(this.core.loopbackPusher);
            this.core.loopbackPusher.setRecorder(new XHCameraRecorder());
            // The socket loopback is prepared before the pusher starts and started only after it,
            // the same order LoopTestPlayerCallback uses.
            this.core.socket.prepareLoopback();
            this.core.loopbackPusher.start();
            this.core.socket.startLoopback();
        }
    }

    @Override
    public void onError(int errorCode)
    {
        StarLog.e("", "StarPlayer " + this.createdCount + " Error!!!!!!!!!!!!!!!!!!!");
        // Logs how many players had been created when the error came, then tears down the whole
        // test through stopLoopTest.
        this.core.stopLoopTest();
    }
}
