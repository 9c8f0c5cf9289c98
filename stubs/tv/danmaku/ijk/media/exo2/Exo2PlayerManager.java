// Stand-in for GSYVideoPlayer's ExoPlayer engine (GSYVideoPlayer-exo2, not served by the
// registry). Hands the playback on to ExoPlayer 2 (exoplayer-core, served).
package tv.danmaku.ijk.media.exo2;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;

/**
 * Wraps one SimpleExoPlayer that prepare creates. Before prepare and after release, the other
 * calls do nothing or return 0, except setSpeed, whose value is kept and applied in prepare.
 * Preparing does not start playback, so start must follow, and onPrepared fires only on the first
 * READY state.
 */
public class Exo2PlayerManager implements IPlayerManager {

    private SimpleExoPlayer player;
    private boolean prepared;
    private float speed = 1f;

    @Override
    public void prepare(Context context, String url, boolean looping, final Listener listener) {
        player = new SimpleExoPlayer.Builder(context).build();
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && !prepared) {
                    prepared = true;
                    listener.onPrepared();
                } else if (state == Player.STATE_ENDED) {
                    listener.onCompletion();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                listener.onError(error.type, 0);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                listener.onVideoSizeChanged(videoSize.width, videoSize.height);
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                if (player != null) {
                    listener.onBufferingUpdate(player.getBufferedPercentage());
                }
            }
        });
        player.setMediaItem(MediaItem.fromUri(url));
        player.setPlaybackParameters(new PlaybackParameters(speed));
        player.setPlayWhenReady(false);
        player.prepare();
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    @Override
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (player == null) {
            return 0;
        }
        long d = player.getDuration();
        return d == C.TIME_UNSET ? 0 : d;
    }

    @Override
    public void setLooping(boolean looping) {
        if (player != null) {
            player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
