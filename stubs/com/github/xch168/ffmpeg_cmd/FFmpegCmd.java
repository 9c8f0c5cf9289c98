// Stand-in for the FFmpegCmd library's FFmpegCmd (native FFmpeg command runner, not served by the registry).
// Only the listener type the app implements.
package com.github.xch168.ffmpeg_cmd;

public class FFmpegCmd {

    /**
     * Result of one command. Called on the worker thread that ran the command.
     */
    public interface OnCmdExecListener {
        void onSuccess();

        void onFailure();

        void onProgress(float progress);
    }
}
