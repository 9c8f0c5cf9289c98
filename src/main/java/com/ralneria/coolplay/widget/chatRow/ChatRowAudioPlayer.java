/*
 * Process-wide voice player that shares one MediaPlayer across all chat rows. play stops any
 * current playback and tells the previous listener it was interrupted. A second tap on the same
 * message only stops it; otherwise the new message and listener are stored, and startPlayAudio
 * resolves a file before playVoice prepares and starts it synchronously. The listener is told of
 * start, completion and errors, and the static currentPlayingMsgId records the message last
 * started. breakPlay stops playback and drops the listener so later events reach no row.
 */
package com.ralneria.coolplay.widget.chatRow;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.domain.Message;

import java.io.File;

public class ChatRowAudioPlayer {

    private static final String TAG = "ChatRowAudioPlayer";

    /**
     * Static, set when playback starts and cleared only by a repeat tap on the same message;
     * normal completion leaves it set.
     */
    private static String currentPlayingMsgId = null;

    private Message message;
    private AudioPlayerInteractionListener mPlayerListener;

    private MediaPlayer mediaPlayer = null;
    /**
     * Taken from the application context so the singleton keeps no reference to an activity.
     */
    private final AudioManager audioManager;

    private static ChatRowAudioPlayer ourInstance;

    /**
     * The context is used only when the instance is first created; later calls ignore it.
     */
    public static ChatRowAudioPlayer getInstance(Context context) {
        if(ourInstance == null) {
            synchronized (ChatRowAudioPlayer.class) {
                ourInstance = new ChatRowAudioPlayer(context);
            }
        }

        return ourInstance;
    }

    private ChatRowAudioPlayer(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
    }

    /**
     * 播放
     * 注：不同message之间会中断上一个播放，相同message重复点击会停止播放
     *
     * @param message
     */
    public void play(Message message, AudioPlayerInteractionListener listener) {

        // 播放时先判断是否当前正在播放
        if (mediaPlayer.isPlaying()) {
            // 停止播放
            stopPlayVoice();
            // The old listener is notified before being replaced below, so the previously playing
            // row can reset its UI.
            if (mPlayerListener != null) {
                mPlayerListener.onBreakPlay();
            }
            // 判断当前点击的Message是否相同，相同则停止播放，不相同继续播放
            if (currentPlayingMsgId != null && currentPlayingMsgId.equals(message.getId())) {
                currentPlayingMsgId = null;
                return;
            }
        }

        this.message = message;
        this.mPlayerListener = listener;

        startPlayAudio();
    }

    /**
     * 监听各个生命周期的回调
     *
     * @param listener
     */
    public void setInteractionListener(AudioPlayerInteractionListener listener) {
        this.mPlayerListener = listener;
    }

    /**
     * 是否正在播放
     *
     * @return
     */
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * 播放的message是否为当前msgId
     *
     * @param message
     * @return
     */
    public boolean isCurrentMsgPlaying(Message message) {
        // Uses the message stored by the last play call, so play must have run at least once.
        return TextUtils.equals(this.message.getId(), message.getId());
    }

    private void playVoice(String filePath) {
        // Recorded before setDataSource, so the id is set even if preparing fails.
        currentPlayingMsgId = message.getId();

        // Routes voice to the loudspeaker on the music stream.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // 设置数据
            mediaPlayer.setDataSource(filePath);
            // 准备播放
            mediaPlayer.prepare();
            // 设置监听回调
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Stop and reset return the player to its idle state so the next setDataSource
                    // is accepted.
                    stopPlayVoice();
                    if (mPlayerListener != null) {
                        mPlayerListener.onCompletePlay();
                    } else {
                        Log.e("ChatRowAudioPlayer", "onCompletion: 播放完成，监听为空，没法通知");
                    }
                }
            });
            // 开始播放
            mediaPlayer.start();
            // onstart接口
            if (mPlayerListener != null) {
                mPlayerListener.onStartPlay();
            }
        } catch (Exception e) {
            Log.e("ChatRowAudioPlayer", "播放语音出错：" + e.getMessage());
            // reset makes the shared player reusable after a failed prepare; code 1 marks a
            // playback failure, while -1 marks a missing file.
            mediaPlayer.reset();
            if (mPlayerListener != null) {
                mPlayerListener.onError(1, e.getMessage());
            }
        }
    }

    /**
     * 播放音频文件
     */
    public void startPlayAudio() {
        // The local path, set on the sending side, wins; otherwise the file name in the content is
        // joined to the app file directory, e.g. "v.amr" under the base file path.
        String fileName = message.getLocalFilePath();
        if(TextUtils.isEmpty(fileName)) {
            //发送端本地不存在文件，从收到消息的内容中获取文件名
            String filePath = Helper.getInstance().getFilePath() + File.separator + message.getContent();
            File file = new File(filePath);
            if (!file.exists() || !file.isFile()) {
                Log.e("ChatRowAudioPlayer", "startPlayAudio: 语音文件不存在 messageId:"+message.getId());
                if (mPlayerListener != null) {
                    mPlayerListener.onError(-1, "消息对应的本地语音文件不存在");
                }
                // Returns without playing, so no start callback follows the error.
                return;
            }
            playVoice(filePath);
        } else {
            File file = new File(fileName);
            if (!file.exists() || !file.isFile()) {
                Log.e("ChatRowAudioPlayer", "startPlayAudio: 语音文件不存在 messageId:"+message.getId());
                if (mPlayerListener != null) {
                    mPlayerListener.onError(-1, "消息对应的本地语音文件不存在");
                }
            } else {
                playVoice(fileName);
            }
        }
    }

    /**
     * 停止播放
     */
    private void stopPlayVoice() {
        // reset is what allows a new data source; stopping alone would not.
        mediaPlayer.stop();
        mediaPlayer.reset();
    }

    /**
     * 主动中断播放：通知监听中断播放后移除监听
     */
    public void breakPlay() {
        stopPlayVoice();
        if (mPlayerListener != null) {
            mPlayerListener.onBreakPlay();
            // Cleared so a later completion or break does not call back into a row that has gone
            // away.
            mPlayerListener = null;
        }
    }

    public interface AudioPlayerInteractionListener{

        /**
         * 开始播放
         */
        void onStartPlay();

        /**
         * 完成播放
         */
        void onCompletePlay();

        /**
         * 中断播放
         */
        void onBreakPlay();

        /**
         * 播放失败
         * @param errorCode 错误码
         * @param errorMsg 错误信息
         */
        void onError(int errorCode, String errorMsg);
    }
}
