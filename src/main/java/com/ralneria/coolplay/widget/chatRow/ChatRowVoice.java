/*
 * Renders a voice chat message row: it sizes the bubble by duration, shows unread and playing
 * state, and keeps received audio files downloaded. Playback goes through the shared
 * ChatRowAudioPlayer, which calls back into a listener built by generatePlayerListener. That
 * listener toggles the animation, marks the message read and reports completion. When a recycled
 * row binds the message that is already playing, onSetUpView reattaches the listener. Download
 * state moves through INIT, LOADING, SUCCESS and FAIL. Each download callback saves the state and
 * rebinds the row, and a received message that is unread and downloaded can auto-play.
 */
package com.ralneria.coolplay.widget.chatRow;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.fragment.BaseChatFragment;
import com.ralneria.coolplay.oss.AliOssService;

import java.io.File;
import java.io.IOException;

public class ChatRowVoice extends ChatRowFile {
    private static String TAG = "ChatRowVoice";
    private TextView voiceLengthView;
    private ImageView readStatusView;
    private ImageView voiceImageView; //语音播放中显示
    /**
     * Screen density, used to convert the bubble width from dp to pixels.
     */
    private float scale;
    private AnimationDrawable voiceAnimation = null;
    /**
     * Set on each bind of a received message and read by the player listener to decide whether
     * starting playback should mark it read.
     */
    private boolean isNewMessage;//语音消息的已读状态


    public ChatRowVoice(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInflateView() {

    }

    @Override
    protected void onFindViewById(View view) {
        voiceImageView = view.findViewById(R.id.iv_voice);
        voiceLengthView = view.findViewById(R.id.tv_length);
        readStatusView = view.findViewById(R.id.iv_unread_voice);
    }

    @Override
    protected void onSetUpView() {


        Integer playTime = message.getPlayTime();
        if (playTime != null && playTime > 0) {
            voiceLengthView.setText(playTime + "\"");
            voiceLengthView.setVisibility(View.VISIBLE);
            scale = context.getResources().getDisplayMetrics().density;
            // The duration is capped at 60, so longer messages all get the widest bubble.
            Integer integer = playTime <= 60 ? playTime : 60;
            // The width grows linearly from 54 dp. A 10 second message gives 10 * 1.6949 + 54 ≈
            // 70.95 dp, and 60 seconds gives about 155.69 dp.
            double recLen = integer * 1.694915254237288 + 54.0;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
            // Adding 0.5 before the int cast rounds to the nearest pixel: 70.95 dp at density 3.0
            // gives 212.85 + 0.5, so 213 px.
            lp.width = (int) (scale * recLen + 0.5);
            bubbleLayout.setLayoutParams(lp);
        } else {
            //防止item复用设置默认值
            voiceLengthView.setVisibility(View.INVISIBLE);
        }
        // The player is shared across rows. If it is playing this message, this row takes over its
        // callbacks so the animation and stop events reach the views now showing the message.
        if (ChatRowAudioPlayer.getInstance(context).isPlaying() &&
                ChatRowAudioPlayer.getInstance(context).isCurrentMsgPlaying(message)) {
            ChatRowAudioPlayer.getInstance(context).setInteractionListener(generatePlayerListener());
            showAnimation();
        } else {
            // Restores the idle icon, since a recycled row may still show another message's
            // playing animation.
            if (isSendMessage){
                voiceImageView.setImageResource(R.drawable.ease_chatto_voice_playing);
            }else {
                voiceImageView.setImageResource(R.drawable.ease_chatfrom_voice_playing);
            }
        }


        if (!isSendMessage) { //对方发来的语音

            Integer readState = message.getReadState();
            if (readState == Constant.MESSAGE_READ_STATE_READ) { //已读
                readStatusView.setVisibility(View.INVISIBLE);
                isNewMessage = false;
            } else {
                isNewMessage = true;
                readStatusView.setVisibility(View.VISIBLE);
            }
            String content = message.getContent();
            Integer downloadState = message.getDownloadState();
            // Messages with no stored state count as never downloaded.
            if (downloadState == null) downloadState = Constant.MESSAGE_DOWNLOAD_STATE_INIT;
            switch (downloadState) {
                case Constant.MESSAGE_DOWNLOAD_STATE_INIT: //初次加载
                    Log.d(TAG, "初次加载语音文件:" + message.getId());
                    progressBar.setVisibility(View.VISIBLE);
                    // Without the permission the state stays INIT, and the next bind tries again.
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        message.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_LOADING);
                        downLoadAudioFile(content);
                    }
                    break;
                case Constant.MESSAGE_DOWNLOAD_STATE_LOADING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Constant.MESSAGE_DOWNLOAD_STATE_SUCCESS:
                    progressBar.setVisibility(View.INVISIBLE);
                    String filePath = Helper.getInstance().getFilePath();

                    File file = new File(filePath, content);
                    // A SUCCESS state is checked against the file on disk. A missing file triggers
                    // a new download, and auto-play waits until it finishes.
                    if (!file.exists()) {
                        Log.d(TAG, "语音文件不存在，再次加载语音文件:" + message.getId());
                        progressBar.setVisibility(View.VISIBLE);
                        message.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_LOADING);
                        downLoadAudioFile(content);
                    } else {
                        //语音文件存在，满足条件时自动播放
                        if (BaseChatFragment.isVoiceAutoPlay && !ChatRowAudioPlayer.getInstance(context).isPlaying() && isNewMessage) {
                            Log.d(TAG, "onSetUpView: 开始自动播放语音消息"+message.getId());
                            // Auto-play needs the global flag, an idle player and an unread
                            // message. A message that is already read is not replayed on rebind.
                            playAudioMessage();
                        }
                    }
                    break;
                case Constant.MESSAGE_DOWNLOAD_STATE_FAIL://语音文件下载失败
                    progressBar.setVisibility(View.INVISIBLE);
                    //检测文件加载失败重试次数，超过2次不再重试
                    Integer reDownLoadCount = message.getReDownLoadCount();
                    if (reDownLoadCount == null) reDownLoadCount = 0;
                    // Counts 0 and 1 each allow one more try, so at most two retries. At count 2
                    // the row stays hidden-progress with no download.
                    if (reDownLoadCount >= 2) return;
                    message.setReDownLoadCount(reDownLoadCount + 1);
                    Log.d(TAG, "加载图片失败后重新加载:" + message.getId() + "当前重试次数：" + (reDownLoadCount + 1));
                    progressBar.setVisibility(View.VISIBLE);
                    message.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_LOADING);
                    downLoadAudioFile(content);
                    break;
            }
        }

    }

    /**
     * Rejects names whose canonical path lies outside the file directory, equals it, or only
     * shares its prefix, so the download cannot write elsewhere.
     */
    private static boolean isInsideFileDir(String name) {
        if (name == null || name.isEmpty()) return false;
        try {
            File base = new File(Helper.getInstance().getFilePath()).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Invalid names are saved as FAIL at once. For this row the FAIL branch then counts them
     * against the retry limit on later binds.
     */
    private void downLoadAudioFile(final String fileKey) {
        if (!isInsideFileDir(fileKey)) {
            Log.e(TAG, "downLoadAudioFile: 无效的文件名:" + message.getId());
            message.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_FAIL);
            messageDao.update(message);
            return;
        }
        // The row may be rebound to another message before the download ends: the result goes to
        // the message it was started for.
        final Message downloading = message;
        // Progress goes to the row's current progress bar, while the final state is saved on the
        // captured message.
        AliOssService.getInstance().downloadAudio(fileKey, new AliOssService.OssListener() {
            @Override
            public void onProgressChange(final int progress) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }

            @Override
            public void onSuccess(String result) {
                //下载成功，刷新条目
                downloading.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_SUCCESS);
                // Saving before the rebind lets the next onSetUpView see SUCCESS and check the
                // file or auto-play.
                messageDao.update(downloading);
                ((Activity) context).runOnUiThread(() -> adapter.notifyItemChanged(getAdapterPosition()));
            }

            @Override
            public void onFailure(String code, String message) {
                downloading.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_FAIL);
                messageDao.update(downloading);
                ((Activity) context).runOnUiThread(() -> adapter.notifyItemChanged(getAdapterPosition()));
            }
        });
    }


    @Override
    protected void onBubbleClick() {
        //判断语音文件是否已经下载好
        if (!isSendMessage && !Integer.valueOf(Constant.MESSAGE_DOWNLOAD_STATE_SUCCESS).equals(message.getDownloadState())) {
            Log.i(TAG, "onBubbleClick: 语音消息没有下载成功，，，");
            return;
        }
        // Sent messages play straight away; received ones only after the download has succeeded.
        playAudioMessage();
    }

    private void playAudioMessage() {
        // Each play passes a fresh listener tied to this row, so the player reports start, stop
        // and errors to these views.
        ChatRowAudioPlayer.getInstance(context).play(message, generatePlayerListener());

    }

    /**
     * The listener uses the row's current message and views when it fires, not those at creation
     * time.
     */
    private ChatRowAudioPlayer.AudioPlayerInteractionListener generatePlayerListener() {
        return new ChatRowAudioPlayer.AudioPlayerInteractionListener() {


            @Override
            public void onStartPlay() {
                Log.d(TAG, "onStartPlay: 开始播放");
                showAnimation();
                // Only an unread received message is marked read here, and only once, because
                // isNewMessage is cleared on the next bind after the state is saved.
                if (isNewMessage && !isSendMessage) { //是否需要更新提示状态
                    readStatusView.setVisibility(View.INVISIBLE);
                    message.setReadState(Constant.MESSAGE_READ_STATE_READ);
                    if (chatRowCallBack!=null){
                        chatRowCallBack.onMessageRead(message);
                    }
                }
            }

            @Override
            public void onBreakPlay() {
                Log.d(TAG, "onBreakPlay: 播放中断");
                hideAnimation();
            }

            @Override
            public void onCompletePlay() {

                Log.d(TAG, "onCompletePlay: 播放完成");
                hideAnimation();
                //自动播放下一条未读语音消息
                if (chatRowCallBack != null && !isSendMessage) {
                    // Passes this row's position so the callback can find the next message to
                    // auto-play.
                    chatRowCallBack.onAudioPlayCompletion(position);
                }
            }

            @Override
            public void onError(int code, String info) {
                Log.d(TAG, "onError: 播放错误");
                hideAnimation();
                //播放出错 code -1 进行文件重新下载
                if (code == -1) {
                    //自己发送的消息按消息id重新下载，对方发来的消息按文件名重新下载
                    if (isSendMessage) {
                        // Only code -1 triggers a download. Sent messages are fetched by id and
                        // received ones by file name, and both go through the directory check.
                        downLoadAudioFile(message.getId());
                    } else {
                        downLoadAudioFile(message.getContent());
                    }
                }
            }
        };
    }


    /**
     * 开始播放时切换语音图标并开始动画
     */
    private void showAnimation() {
        // Prevents restarting, and so resetting, an animation already running on this row.
        if (voiceAnimation != null && voiceAnimation.isRunning()) {
            return;
        }

        if (isSendMessage) {
            voiceImageView.setImageResource(R.drawable.voice_to_icon);
        } else {
            voiceImageView.setImageResource(R.drawable.voice_from_icon);
        }
        // The icons set above must be frame animations; any other drawable type makes this cast
        // throw ClassCastException.
        voiceAnimation = (AnimationDrawable) voiceImageView.getDrawable();
        voiceAnimation.start();
        Log.d(TAG, "showAnimation: 开始播放动画");
    }

    /**
     * 播放结束时停止动画并恢复语音图标
     */
    private void hideAnimation() {
        // The idle icon is restored even when no animation was stored, as after a rebind that
        // never started one.
        if (voiceAnimation != null) {
            voiceAnimation.stop();
            Log.d(TAG, "hideAnimation: 停止播放动画");
            voiceAnimation = null;
        } else {
            Log.e(TAG, "hideAnimation:voiceAnimation为空 ，无法停止动画");
        }
        if (isSendMessage) {
            voiceImageView.setImageResource(R.drawable.ease_chatto_voice_playing);
        } else {
            voiceImageView.setImageResource(R.drawable.ease_chatfrom_voice_playing);
        }
    }


    /**
     * 自动模拟点击
     */
    public void autoPlay() {
        // Goes through the same download check as a tap, so a received message that is not yet
        // downloaded is not played.
        onBubbleClick();
    }

}
