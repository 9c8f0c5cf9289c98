/*
 * Lets the user pick a cover frame for a video and hands back a cover image plus a copy of the
 * video. onCreate opens the video with a MediaMetadataRetriever, fills a strip with frames spaced
 * a tenth of the duration apart, and uses the first one as the default cover. Dragging the
 * ChoiceCoverView turns the border position into a time and shows that frame. The MediaPlayer
 * exists only while the surface does: surfaceCreated builds and starts it, and surfaceDestroyed
 * releases it. Commit writes selectCover to a .jpg path in the external cache, copies the video
 * there, puts both paths into the activity's intent and finishes, which returns that intent as the
 * result.
 */
package com.ralneria.coolplay.activity;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.tao.av.FileUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.IDUtils;
import com.ralneria.coolplay.utils.IMFileTools;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ChoiceCoverView;

import java.io.File;
import java.io.IOException;

/**
 * 视频封面选择
 */
public class VideoCoverSelectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "VideoCoverSelectActivit";

    /**
     * Set only by publish; finish() reads it to choose RESULT_OK over RESULT_CANCELED.
     */
    private boolean mPubSuccess;

    private Handler mSafeHandler;
    private SurfaceView sv_video;
    private SurfaceHolder mSurfaceHolder;
    private ImageView iv_playbutton;
    private ImageView mImgCover;
    private ImageView iv_back;
    private Button btn_commit;

    private Animation anim_playbutton;
    private MediaPlayer mMediaPlayer;
    private int mVideoSize;
    private Bitmap mCoverBitmap;

    private String videoPath;
    /**
     * Once true it is never cleared in this class, so commit and tapping the video then only show
     * the error toast.
     */
    private boolean isErrorVideo = false; // 视频是否播放错误
    public boolean mUploading = false;

    private ChoiceCoverView choiceCoverView;

    private LinearLayout llCoverContainer;
    /**
     * Opened on videoPath in onCreate and kept for the activity's whole life, because the scroll
     * listener reads frames from it on every drag; released in onDestroy.
     */
    private MediaMetadataRetriever retriever;
    /**
     * Cover time in milliseconds from the last drag; it is multiplied by 1000 because
     * getFrameAtTime takes microseconds.
     */
    private int selectTime;
    // 是否正在压缩保存图片
    private boolean isSaving = false;
    /**
     * Bitmap that publish writes out. It starts as the first strip frame and is replaced on each
     * drag; it may be null if the retriever returns no frame.
     */
    private Bitmap selectCover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra("videoPath");
        // Without a path there is nothing to show, so leave before any view is inflated.
        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }
        // 全屏设置
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_cover_select);
        sv_video = findViewById(R.id.sv_video);
        sv_video.setOnClickListener(this);
        mSurfaceHolder = sv_video.getHolder();
        mSurfaceHolder.addCallback(surfaceCallback);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSafeHandler = new Handler();
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_playbutton = (ImageView) findViewById(R.id.iv_playbutton);
        iv_playbutton.setVisibility(View.GONE);
        mImgCover = findViewById(R.id.img_cover);
        llCoverContainer = findViewById(R.id.ll_cover_container);
        choiceCoverView = findViewById(R.id.cover_view);
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        //视频时长
        String videoDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        Log.i(TAG, "onCreate: retriever获取视频时长：" + videoDuration);
        // A missing duration gives 0, which makes every drag pick time 0.
        long fileLength = TextUtils.isEmpty(videoDuration) ? 0 : Long.valueOf(videoDuration);


        // 滑动屏幕选择图片
        choiceCoverView.setOnScrollBorderListener(new ChoiceCoverView.OnScrollBorderListener() {
            @Override
            public void OnScrollBorder(float leftX, float rightX) {
                // middle is half the span, so leftX + middle is the centre of the selected border.
                // Example: leftX 100, rightX 300, screenWidth 1000 and a 10000 ms video give a
                // centre of 200 and a selectTime of 2000 ms.
                float middle = (rightX - leftX) / 2;
                selectTime = (int) (((leftX + middle) / screenWidth) * fileLength);
                Log.i(TAG, "OnScrollBorder:slelectTime: " + selectTime);
                // Pausing keeps the still frame shown in mImgCover from competing with running
                // video.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
                if (!mImgCover.isShown()) {
                    mImgCover.setVisibility(View.VISIBLE);
                }
                // OPTION_CLOSEST_SYNC returns the nearest sync frame, so the cover can differ
                // slightly from selectTime.
                Bitmap frameAtTime = retriever.getFrameAtTime(selectTime * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                mImgCover.setImageBitmap(frameAtTime);
                selectCover = frameAtTime;
                if (selectCover != null) {
                    // Logs the bitmap's byte size divided by 1000.
                    Log.d(TAG, "OnScrollBorder: 所选图片尺寸：" + (selectCover.getRowBytes() * selectCover.getHeight() / 1000));
                }
            }

            @Override
            public void onScrollStateChange() {
                Log.i(TAG, "onScrollStateChange: 滑动状态改变");
            }
        });

        //视频时长毫秒数
        long duration = TextUtils.isEmpty(videoDuration) ? 0 : Long.parseLong(videoDuration);
        // Frames are sampled at the middle of each tenth of the video. For 10000 ms, intervalTime
        // is 1000 and frames come at 500, 1500 … 9500 ms, giving ten items, each screenWidth / 10
        // wide and 70 dp high. A duration of 0 skips the loop and leaves the strip empty.
        long intervalTime = duration / 10;
        long initIndex = intervalTime / 2;
        int everyItemWidth = screenWidth / 10;
        int everyItemHeight = Utils.dpToPx(70, this);
        for (long i = initIndex; i < duration; i += intervalTime) {
            Log.i(TAG, "onCreate: index   " + i);
            // i is in milliseconds; times 1000 gives the microseconds getFrameAtTime expects.
            Bitmap bitmap = retriever.getFrameAtTime(i * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
            llCoverContainer.addView(imageView, everyItemWidth, everyItemHeight);
            // The first strip frame is the default cover until the user drags.
            if (i == initIndex) {
                selectCover = bitmap;
            }
            if (selectCover != null) {
                Log.d(TAG, "onCreate: 所选图片尺寸：" + (selectCover.getRowBytes() * selectCover.getHeight() / 1000));
            }
        }
        GlideLoadUtils.glideLoad(this, videoPath, mImgCover);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
    }

    /**
     * This runs on every surfaceCreated, so a new player is built each time the surface returns.
     * prepare() is synchronous, and its failures are reported as a video error.
     */
    private void initVideo() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // On a playback error, stopVideo releases the player, the cover and play button come back,
        // and isErrorVideo blocks later play and commit.
        mMediaPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finishVideo();
                stopVideo();
                isErrorVideo = true;
                showToast(getString(R.string.taorecorder_videoerror));
                return false;
            }
        });

        // Loops the preview: at the end it seeks to 0 and starts again.
        mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
            }
        });

        // The display is set before prepare so frames go to the SurfaceView; mSurfaceHolder here
        // is the holder just passed to surfaceCreated.
        mMediaPlayer.setDisplay(mSurfaceHolder);
        boolean prepared = false;
        try {
            mMediaPlayer.setDataSource(videoPath);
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
        // A failed setDataSource or prepare leaves the player unusable, so it is released and
        // nulled; surfaceCreated then skips startVideo because the field is null.
        if (!prepared) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            isErrorVideo = true;
            finishVideo();
            showToast(getString(R.string.taorecorder_videoerror));
        }
        // The fade animation is loaded once and reused on later surfaceCreated calls.
        if (anim_playbutton == null) {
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
                    // After an error the play button stays visible.
                    if (!isErrorVideo)
                        iv_playbutton.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Callers must make sure mMediaPlayer is non-null, and both callers check it first. Hiding
     * mImgCover lets the video frames show through.
     */
    public void startVideo() {
        mMediaPlayer.start();
        iv_playbutton.setVisibility(View.GONE);
        mImgCover.setVisibility(View.GONE);
        iv_playbutton.startAnimation(anim_playbutton);
    }

    /**
     * The null checks make this a no-op once stopVideo has released the player.
     */
    public void pauseVideo() {
        if (((mMediaPlayer != null) && (iv_playbutton != null))) {
            mMediaPlayer.pause();
            iv_playbutton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the cover image and play button back over the surface; used when the video cannot play.
     */
    public void finishVideo() {
        mImgCover.setVisibility(View.VISIBLE);
        iv_playbutton.setVisibility(View.VISIBLE);
    }

    /**
     * Ties the player's lifetime to the surface: it is built when the surface appears and released
     * when the surface goes away.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            initVideo();
            if (mMediaPlayer != null) {
                startVideo();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the holder and releasing the player here keeps the player from drawing to a
            // destroyed surface.
            mSurfaceHolder = null;
            stopVideo();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // 视频播放停止并重置
    private void stopVideo() {
        // stop() throws IllegalStateException in states where stopping is not allowed; catching it
        // lets release still run. Nulling the field makes repeated calls harmless.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (iv_playbutton != null) {
            iv_playbutton.setVisibility(View.VISIBLE);
        }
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
        // Releases the player in case the surface callback has not already done so, then the frame
        // retriever shared with the scroll listener.
        stopVideo();
        if (retriever != null) {
            try {
                // release() declares IOException, so it has to be caught here.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
            mCoverBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: // 返回
                finish();
                break;
            case R.id.btn_commit: //下一步发布播放页
                // A video that failed to play cannot be published.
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
                if ((!isErrorVideo) && (mMediaPlayer != null)) {
                    if (mMediaPlayer.isPlaying()) {
                        pauseVideo();
                    } else {
                        startVideo();
                    }
                } else {
                    showToast(getString(R.string.taorecorder_videoerror));
                }
                break;
        }
    }


    @Override
    public void finish() {
        // getIntent() carries the extras publish added, so the caller gets coverPath and the new
        // videoPath only with RESULT_OK; leaving through iv_back returns the intent with
        // RESULT_CANCELED.
        if (mPubSuccess) {
            setResult(RESULT_OK, getIntent());
        } else {
            setResult(RESULT_CANCELED, getIntent());
        }
        super.finish();
    }

    private void publish() {
        stopVideo();
        // mPubSuccess must be set before finish() runs so the result is RESULT_OK.
        mPubSuccess = true;
        String videoCacheDir = getExternalCacheDir().getAbsolutePath();
        String imageUuid = IDUtils.genUUID();
        // The cover goes to <cache>/short_video/<uuid>.jpg and the video copy to
        // <cache>/<uuid>_output.mp4, so each publish gets fresh file names.
        String coverPath = videoCacheDir + File.separator + "short_video" + File.separator + imageUuid + ".jpg";
        getIntent().putExtra("coverPath", coverPath);
        // Writes selectCover, which is the frame from the last drag or the default first strip
        // frame.
        IMFileTools.writeBitmap(coverPath, selectCover, 100);
        //视频输出路径
        String videoFileUuid = IDUtils.genUUID();
        String outputFile = videoCacheDir + File.separator + videoFileUuid + "_output.mp4";
        // The videoPath returned is this copy, not the file that was passed in.
        FileUtils.copyFile(videoPath, outputFile);
        getIntent().putExtra("videoPath", outputFile);
        finish();
    }

    private Bitmap getVideoThumb(String path, long time) {
        return retriever.getFrameAtTime(time);
    }


}
