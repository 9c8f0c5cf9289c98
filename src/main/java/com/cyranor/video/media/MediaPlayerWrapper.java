/*
 * Only a holder for IMediaCallback, the playback events a player reports: prepared, started,
 * paused, switched to the next clip with its VideoInfo, and all clips finished.
 */
package com.cyranor.video.media;

/**
 * 视频播放器的回调约定，ExoMediaPlayerWrapper 与 VideoPreviewView 按它通知播放状态
 */
public class MediaPlayerWrapper {

    public interface IMediaCallback {
        /**
         * 视频准备完成
         */
        void onVideoPrepare();

        /**
         * 全部视频播放完成
         */
        void onCompletion();

        void onVideoStart();

        void onVideoPause();

        /**
         * 切换到下一段视频
         */
        void onVideoChanged(VideoInfo info);
    }
}
