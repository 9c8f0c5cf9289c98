/*
 * Previews a recorded video passed in through intent extras and lets the user either go back or
 * publish it. Playback follows the surface lifecycle: surfaceCreated builds and prepares a fresh
 * MediaPlayer through initVideo and starts it, and surfaceDestroyed releases it through stopVideo,
 * so mMediaPlayer is null whenever no surface exists. isErrorVideo is set by a failed prepare or a
 * player error, and it blocks play toggling and publishing. Publishing copies the video into the
 * external cache and hands the copy's path back to the caller on the activity's own intent, with
 * finish choosing the result code.
 */
package com.ralneria.coolplay.activity;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.tao.av.FileUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 视频预览页面
 */
public class MyVideoPlayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_playbutton;
    private ImageView iv_back;
    private TextView size_video;
    private SurfaceView sv_video;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private Animation anim_playbutton;
    private Button btn_commit;
    /**
     * Only ever set to true, so once a video has failed it stays failed for the life of this
     * activity.
     */
    private boolean isErrorVideo = false;
    private Handler mSafeHandler;

    private String mTempVideoPath; // 视频文件路径

    private String mTempFramePicPath; // 首帧图路径

    private int mVideoDuration;//时长

    private int mVideoSize;//视频大小

    private int mFramePicWidth;

    private int mFramePicHeight;

    private ImageView mImgCover;

    private String mUploadTarget; //上传到服务器的那个位置

    private Bitmap mCoverBitmap;

    /**
     * Read by finish to choose RESULT_OK over RESULT_CANCELED, and set only by publish.
     */
    private boolean mPubSuccess; // 发布成功

    private String mUploadID;

    private JSONObject mResultObj;

    public boolean mUploading = false; // 正在上传文件

    private boolean isSaving = false;//正在存储

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_video);
        sv_video = (SurfaceView) findViewById(R.id.sv_video);
        sv_video.setOnClickListener(this);
        mSurfaceHolder = sv_video.getHolder();
        // Playback starts from this callback rather than from onCreate, because the player draws
        // into the holder the callback delivers.
        mSurfaceHolder.addCallback(surfaceCallback);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSafeHandler = new Handler();

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        iv_playbutton = (ImageView) findViewById(R.id.iv_playbutton);
        iv_playbutton.setVisibility(View.GONE);
        size_video = (TextView) findViewById(R.id.size_video);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        // With no extras the bundle is null and the first getString throws; the catch swallows
        // that, mTempVideoPath stays null, and the empty check below finishes the activity.
        try {
            Bundle bundle = getIntent().getExtras();
            mTempVideoPath = bundle.getString("videoPath");
            mTempFramePicPath = bundle.getString("framePicPath");
            mVideoDuration = bundle.getInt("videoDuration");
            mVideoSize = bundle.getInt("videoSize");
            mFramePicWidth = bundle.getInt("framePicWidth");
            mFramePicHeight = bundle.getInt("framePicHeight");
            mUploadID = bundle.getString("uploadID");
            mUploadTarget = bundle.getString("uploadTarget");
        } catch (Exception e) {

        }
        if (TextUtils.isEmpty(mTempVideoPath)) {
            finish();
        } else {
            // A size of 0, which is also what a missing extra gives, hides the label.
            if (mVideoSize != 0) {
                int kb = 1024;
                int mb = 1024 * 1024;
                String txtVideoSize;
                // The comparisons are strict, so exactly 1048576 bytes shows as 1024KB and exactly
                // 1024 bytes shows as 1024B.
                if (mVideoSize > mb) {
                    // 两位小数
                    long fraction = (mVideoSize % mb) * 100L / mb;
                    // The fraction is hundredths of a megabyte, truncated and zero padded. For
                    // example, 1100000 bytes gives 1 whole MB and 51424 left over, and
                    // 51424*100/1048576 = 4, so the label reads 1.04M; 1572864 bytes reads 1.50M.
                    txtVideoSize = mVideoSize / mb + "." + (fraction < 10 ? "0" : "") + fraction + "M";
                } else if (mVideoSize > kb) {
                    // Whole kilobytes, truncated, so 2500 bytes shows as 2KB.
                    txtVideoSize = mVideoSize / kb + "KB";
                } else {
                    txtVideoSize = mVideoSize + "B";
                }
                size_video.setText(txtVideoSize);
            } else {
                size_video.setVisibility(View.INVISIBLE);
            }
            // Hands the video path and the cover view to GlideLoadUtils. The cover stays visible
            // until startVideo hides it.
            GlideLoadUtils.glideLoad(this, mTempVideoPath, mImgCover);
            // The commit button is only wired when a path exists, because an empty path has
            // already finished the activity above.
            btn_commit = (Button) findViewById(R.id.btn_commit);
            btn_commit.setOnClickListener(this);
        }
    }


    // -------------------------------------------------Video-------------------------------------------

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            initVideo();
            if (!isErrorVideo) {
                startVideo();
            }


        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player is released along with the surface, and a later surfaceCreated builds a
            // new one through initVideo.
            mSurfaceHolder = null;
            stopVideo();
        }
    };

    /**
     * Expects mSurfaceHolder to be set already. A failing setDataSource or prepare is logged and
     * marks the video as failed, so it is not started.
     */
    private void initVideo() {
        // A new player is created on each call; the previous one was released by stopVideo when
        // the surface went away.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On a playback error the cover and play button are shown again, the player is
                // released, and the video is marked failed, which afterwards blocks playing and
                // publishing.
                finishVideo();
                stopVideo();
                isErrorVideo = true;
                showToast(getString(R.string.taorecorder_videoerror));

                return false;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinding and restarting on completion makes the preview loop.
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
            }
        });
        // The player is attached to the holder before prepare, so the prepared video renders into
        // the surface held in mSurfaceHolder.
        mMediaPlayer.setDisplay(mSurfaceHolder);

        boolean prepared = false;
        try {
            mMediaPlayer.setDataSource(mTempVideoPath);
            mMediaPlayer.prepare();
            prepared = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any of the caught exceptions leaves prepared false, so surfaceCreated skips startVideo.
        if (!prepared) {
            isErrorVideo = true;
        }
        //淡出
        if (anim_playbutton == null) {
            // Loaded once and reused when the surface is recreated. startVideo plays it on the
            // play button, and its end hides the button again unless the video has failed.
            anim_playbutton = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.taorecorder_alpha_hide);
            anim_playbutton.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!isErrorVideo)
                        iv_playbutton.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 开始播放视频
     */
    public void startVideo() {
        // Requires initVideo to have run, since both mMediaPlayer and anim_playbutton come from
        // it.
        mMediaPlayer.start();
        iv_playbutton.setVisibility(View.GONE);
        mImgCover.setVisibility(View.GONE);
        iv_playbutton.startAnimation(anim_playbutton);
    }

    /**
     * 暂停播放
     */
    public void pauseVideo() {
        // Guarded because the player is null while no surface exists.
        if (mMediaPlayer != null && iv_playbutton != null) {
            mMediaPlayer.pause();
            iv_playbutton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 播放完成后UI
     */
    public void finishVideo() {
        mImgCover.setVisibility(View.VISIBLE);
        iv_playbutton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void stopVideo() {
        // stop throws IllegalStateException when the player never reached a stoppable state, for
        // example after a failed prepare; catching it lets release still run.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer.release();
            // Nulling the field makes a second call, such as from onDestroy after
            // surfaceDestroyed, skip the player entirely.
            mMediaPlayer = null;
        }
        if (iv_playbutton != null)
            iv_playbutton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the player if the surface callback has not already done so.
        stopVideo();
        if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
            mCoverBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_commit:
                // A failed video cannot be published.
                if (isErrorVideo) {
                    showToast(getString(R.string.taorecorder_videoerror));
                    return;
                }
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    pauseVideo();
                }
                publish();
                break;
            case R.id.sv_video:
                // Tapping the video toggles between playing and paused.
                if (!isErrorVideo && mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        pauseVideo();
                    } else {
                        startVideo();
                    }
                } else {
                    showToast(getString(R.string.taorecorder_videoerror));
                }
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // getIntent is returned in both cases, so after publish the caller finds the copied file's
        // path under videoPath.
        if (mPubSuccess) {
            setResult(RESULT_OK, getIntent());
        } else {
            setResult(RESULT_CANCELED, getIntent());
        }
        super.finish();

    }

    private void publish () {
        stopVideo();
        // Set before finish runs, so the result is RESULT_OK.
        mPubSuccess = true;
        String path = this.getExternalCacheDir().getAbsolutePath();
        // A dashless random UUID is 32 hex digits, giving each copy a distinct name ending in
        // _output.mp4 inside the external cache directory.
        String uuid = UUID.randomUUID().toString().replaceAll("-","");
        String destVideo = path + File.separator + uuid + "_output.mp4";
        FileUtils.copyFile(mTempVideoPath, destVideo);
        getIntent().putExtra("videoPath", destVideo);
        finish();
    }
}
