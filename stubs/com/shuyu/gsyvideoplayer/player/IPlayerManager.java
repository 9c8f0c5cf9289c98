// Stand-in for GSYVideoPlayer's player engine interface (not served by the registry).
// One media engine behind a player view; events come on the thread that called prepare().
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.view.Surface;

public interface IPlayerManager {

    interface Listener {
        void onPrepared();

        void onCompletion();

        void onError(int what, int extra);

        void onVideoSizeChanged(int width, int height);

        void onBufferingUpdate(int percent);
    }

    /**
     * Opens url and prepares it in the background; Listener.onPrepared follows.
     */
    void prepare(Context context, String url, boolean looping, Listener listener) throws Exception;

    void setSurface(Surface surface);

    void start();

    void pause();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    void setLooping(boolean looping);

    /**
     * Playback speed, 1 = normal; kept for the rest of this engine's playback.
     */
    void setSpeed(float speed);

    void release();
}
