/*
 * Runs a video editing screen. It previews a video with a GPU filter, lets the user pick, trim and
 * mix a background song played by a separate MediaPlayer, and hands the result to a transcoding
 * task before opening the cover picker. The source comes from fragment arguments set by one of the
 * factories and read in onActivityCreated, which binds the views and listeners. A filter choice
 * arrives from the filter panel or from swiping on the preview, and both paths write filterType.
 * Music path, segment bounds and volumes are shared by the panel callbacks, a 100 ms Timer that
 * loops the chosen segment, and saveAllChange, while the lifecycle methods pause, resume and
 * release both players.
 */
package com.ralneria.coolplay.media.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cyranor.media.adapter.PreviewFilterAdapter;
import com.cyranor.media.filter.gpufilter.SlideGpuFilterGroup;
import com.cyranor.media.filter.gpufilter.helper.MagicFilterType;
import com.cyranor.media.glFilter.resource.FilterHelper;
import com.cyranor.media.glFilter.resource.bean.ResourceData;
import com.cyranor.media.utils.PathUtils;
import com.cyranor.picker.model.MediaData;
import com.cyranor.uitls.bean.MusicData;
import com.cyranor.video.bean.VideoTranscodeInfo;
import com.cyranor.video.fragment.CameraFilterFragment;
import com.cyranor.video.media.MediaPlayerWrapper;
import com.cyranor.video.media.VideoInfo;
import com.cyranor.video.widget.MusicControlView;
import com.cyranor.video.widget.RangeSeekBar;
import com.cyranor.video.widget.SelectMusic;
import com.cyranor.video.widget.VideoPreviewView;
import com.cyranor.video.widget.VolumeControl;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.media.FileProcessHelper;
import com.ralneria.coolplay.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoEditFragment extends Fragment implements View.OnClickListener,
        PreviewFilterAdapter.OnFilterChangeListener,
        VideoPreviewView.VideoPreviewCallBack,
        SlideGpuFilterGroup.OnFilterChangeListener {

    private static final String TAG = "VideoEditFragment";
    private Activity mActivity;
    private View mContentView;
    private VideoPreviewView videoPreviewView;
    private ImageView mIvVideoPlay;
    private Button btn_save;
    private Button btn_selectMusic;
    /*背景音乐*/
    private MediaPlayer mAudioPlayer;
    /**
     * Non-null only while a song is selected and loaded; resume paths check it before restarting
     * mAudioPlayer, so deleting a song keeps the player paused.
     */
    private String mMusicPath;
    private AudioManager mAudioManager;
    /**
     * Volume of the video's own sound, from 0 to 1, passed to the transcode task along with the
     * music volume.
     */
    private float mSourceVolumePercent=1.0f;
    /*默认音量 音乐音量*/
    private float mBackgroundVolumePercent=1.0f;
    private MediaData mediaData;
    /**
     * Segment bounds in milliseconds; musicStartTime and musicEndTime are also read from the
     * progress timer's thread.
     */
    private int videoStartTime, videoEndTime, musicStartTime, musicEndTime;
    /**
     * Length of the selected song, used to turn the range slider's left thumb into a start offset.
     */
    private long musicDuration;
    private int videoDurationMs, videoCurrentProgressMs, musicCurrentProgressMs;

    private MagicFilterType filterType=MagicFilterType.NONE;
    private FrameLayout bottomLayoutContainer;
    private MusicControlView musicControlView;
    private CameraFilterFragment cameraFilterFragment;

    private String mVideoPath;

    private OnSelectMusicListener mOnSelectMusicListener;
    private  Timer  musicProgressTimer;
    /** 是否已经恢复过一次*/
    private boolean resumed;
    /**
     * Stores a plain file path under "videoPath"; onActivityCreated prefers it over a media item
     * when both exist.
     */
    public static VideoEditFragment newInstance(String mVideoPath) {
        VideoEditFragment fragment = new VideoEditFragment();
        Bundle args = new Bundle();
        args.putString("videoPath", mVideoPath);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Stores a picked media item under "trace_list"; playback then uses its Uri, and saving uses
     * its path.
     */
    public static VideoEditFragment newInstance(MediaData mMediaData) {
        VideoEditFragment fragment = new VideoEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("trace_list", mMediaData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
                                           Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_video_edit, container, false);
        return mContentView;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With neither key present, nothing below runs: no views are found, no listeners are set
        // and the preview has no source.
        if (!getArguments().containsKey("videoPath")&&!getArguments().containsKey("trace_list")){
            Log.e(TAG, "onActivityCreated: video source path not found");
            return;
        }
        mVideoPath=getArguments().getString("videoPath");
        mediaData=getArguments().getParcelable("trace_list");
        FilterHelper.initAssetsFilter(getActivity());
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        videoPreviewView =  mContentView.findViewById(R.id.video_player_view);
        mIvVideoPlay =  mContentView.findViewById(R.id.iv_video_play);
        mIvVideoPlay.setOnClickListener(this);
         // An empty or null path means the fragment was built from MediaData, so the preview plays
         // its Uri instead.
         if (!TextUtils.isEmpty(mVideoPath)) {
             videoPreviewView.setVideoPath(mVideoPath);
         }else {
             videoPreviewView.setVideoUri(mediaData.getUri());
         }
        videoPreviewView.setCameraCallBack(this);
        videoPreviewView.setOnFilterChangeListener(this);

        videoPreviewView.setIMediaCallback(new MediaPlayerWrapper.IMediaCallback() {
            @Override
            public void onVideoPrepare() {
            }

            @Override
            public void onCompletion() {
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoChanged(VideoInfo info) {

            }
        });
        // Read right after the source is set; it becomes the default end of the video segment and
        // the length of each music segment.
        videoDurationMs = videoPreviewView.getVideoDuration();
        videoEndTime=videoDurationMs;

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mContentView.findViewById(R.id.btn_edit_back).setOnClickListener(this);
        btn_selectMusic=mContentView.findViewById(R.id.btn_select_music);
        btn_selectMusic.setOnClickListener(this);
        mContentView.findViewById(R.id.btn_edit_filter).setOnClickListener(this);
        btn_save=mContentView.findViewById(R.id.btn_edit_next);
        btn_save.setOnClickListener(this);
        bottomLayoutContainer=mContentView.findViewById(R.id.fragment_bottom_container);

    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        /** 再次回到前台时手动触发播放*/
        if (resumed){
            // Skipped on the first resume, so only a return to the foreground restarts the preview
            // here.
            resumePlayer();
        }
        resumed=true;
        if (mAudioPlayer != null && mMusicPath != null) {
            mAudioPlayer.start();
            // A new Timer is needed because onPause cancels the old one, and a cancelled
            // java.util.Timer cannot schedule further tasks.
            getMusicProgress();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (videoPreviewView != null) {
            videoPreviewView.pause();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
            // Stopping the loop timer while paused keeps it from seeking a player that is not
            // playing.
            if (musicProgressTimer!=null)
                musicProgressTimer.cancel();
        }
    }


    public void onBackPressed(){
        mActivity.finish();
    }

    @Override
    public void onDestroyView() {
        mContentView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Gives back the audio focus requested in onActivityCreated before the players are torn
        // down.
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
            mAudioManager = null;
        }
        if (videoPreviewView != null) {
            videoPreviewView.onDestroy();
            videoPreviewView = null;
        }

        // The timer is cancelled before the player is released so its task stops querying
        // mAudioPlayer.
        if (musicProgressTimer!=null)
            musicProgressTimer.cancel();
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.video_player_view:

                break;
            case R.id.iv_video_play:

                resumePlayer();

                break;

            case R.id.btn_edit_back:
                onBackPressed();

                break;

            case R.id.btn_select_music:
                selectMusic();

                break;
            case R.id.btn_edit_filter:
               showSelectFilterLayout(true);

                break;

            case R.id.btn_edit_next:
                saveAllChange();
                break;
             default:

                 break;



        }
    }
    /**  选择音乐*/
    private void selectMusic() {
        // The bottom container holds one panel at a time, so the filter panel is removed before
        // the music panel is added.
        bottomLayoutContainer.removeAllViews();
        // The control view and its three listeners are built once and reused on every later open.
        if (musicControlView==null){
            musicControlView=new MusicControlView(getContext());
            musicControlView.setVolumeChangeListener(new VolumeControl.VolumeChangeListener() {
                @Override
                public void onVideoVolumeChange(float percent) {
                    // The preview applies the new level at once, and the stored percent is used
                    // when the transcode task is built.
                    videoPreviewView.setVolume(percent);
                    mSourceVolumePercent = percent;
                }

                @Override
                public void onMusicVolumeChange(float percent) {
                    mBackgroundVolumePercent = percent;
                    // A volume change before any song is chosen is only stored; setSelectedMusic
                    // later resets it to 1.
                    if (mAudioPlayer != null) {
                        mAudioPlayer.setVolume(percent, percent);
                    }
                }
            });
            musicControlView.setMusicPickListener(new SelectMusic.MusicPickListener() {
                @Override
                public void onSelectMusic() {
                    if (mOnSelectMusicListener!=null){
                        mOnSelectMusicListener.onOpenMusicSelectPage();
                    }
                }

                @Override
                public void onDeleteMusic() {
                    mMusicPath=null;
                    if (mAudioPlayer!=null)
                        mAudioPlayer.pause();
                    musicStartTime=0;
                    // Assumes a timer has been created, which happens once a song has been set.
                    musicProgressTimer.cancel();
                }
            });
            musicControlView.setRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {
                @Override
                public void onKeyDown(int thumbIndex) {

                    Log.d(TAG, "onKeyDown:背景 音乐长度控制滑块点下了");
                }
                @Override
                public void onKeyUp(int thumbIndex, int lThumbIndex, int rThumbIndex) {
                    Log.d(TAG, "onKeyDown:背景 音乐长度控制滑块抬起了");
                }
                @Override
                public void onRangeChange(RangeSeekBar rangeSeekBar, int action, int lThumbIndex, int rThumbIndex) {
                    Log.d(TAG, "onRangeChange: lThumbIndex:" +lThumbIndex+"\nrThumbIndex:" +rThumbIndex+"\nvideoDuration"+videoDurationMs);
                   // The left thumb is treated as a percentage of the song; for example, a 200000
                   // ms song with lThumbIndex 25 starts at 50000 ms.
                   musicStartTime  = (int) (musicDuration*lThumbIndex/100);
                    // The segment is as long as the video; with a 15000 ms video the example above
                    // ends at 65000 ms, where the timer loops back.
                    musicEndTime=musicStartTime+videoDurationMs;
                    if (mAudioPlayer != null) {
                        mAudioPlayer.seekTo(musicStartTime);
                    }
                    // Restarting the video keeps it aligned with the music, which has just jumped
                    // to the new start.
                    videoPreviewView.seekTo(0);
                }

            });
        }
        bottomLayoutContainer.addView(musicControlView);
        showBottomLayoutAnimating();

    }
    /**  变身滤镜*/
    private void showSelectFilterLayout(boolean fromLeft) {
        bottomLayoutContainer.removeAllViews();
        // The filter panel is created lazily; the asset filter list is initialised again before it
        // is read.
        if (cameraFilterFragment==null) {
            FilterHelper.initAssetsFilter(getActivity());
            cameraFilterFragment=new CameraFilterFragment(getActivity(),FilterHelper.getFilterList(),this);
        }
        bottomLayoutContainer.addView(cameraFilterFragment);
        showBottomLayoutAnimating();
    }

    private boolean mFragmentAnimating;
    private boolean filterFragmentShowing;
    /**
     * Slides the current panel up and hides the save and music buttons while it is open.
     */
    private void  showBottomLayoutAnimating(){
        // A running slide ignores further calls, so overlapping show and hide animations cannot
        // start.
        if (mFragmentAnimating) {
            return;
        }
        mFragmentAnimating = true;
        btn_save.setVisibility(View.INVISIBLE);
        btn_selectMusic.setVisibility(View.INVISIBLE);
        bottomLayoutContainer.setVisibility(View.VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.preview_slide_up);
        bottomLayoutContainer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFragmentAnimating = false;
                // This flag is set for both the music and the filter panel; onSingleTapUp uses it
                // to close whichever is open.
                filterFragmentShowing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Slides the panel down and, once it ends, hides the container and shows the two buttons
     * again.
     */
    private void  hideFragmentAnimating(){
        if (mFragmentAnimating) {
            return;
        }
        mFragmentAnimating = true;
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.preivew_slide_down);
        // Fill-after keeps the container at the off-screen end position until it is hidden when
        // the slide-down ends.
        animation.setFillAfter(true);
        bottomLayoutContainer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFragmentAnimating = false;
                filterFragmentShowing = false;
                // Clearing the fill-after animation before GONE lets the next slide-up start from
                // a reset position.
                bottomLayoutContainer.clearAnimation();
                bottomLayoutContainer.setVisibility(View.GONE);
                btn_save.setVisibility(View.VISIBLE);
                btn_selectMusic.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /** 开始编辑视频与音频*/
    private void saveAllChange() {


        FileProcessHelper fileProcessHelper = FileProcessHelper.getInstance();
        // The file path is preferred; without it the media item's path is used, and every time
        // value is multiplied by 1000, so a 15000 ms end becomes 15000000.
        VideoTranscodeInfo videoTranscodeInfo = new VideoTranscodeInfo(TextUtils.isEmpty(mVideoPath) ? mediaData.getPath() : mVideoPath,
                mMusicPath, mSourceVolumePercent, mBackgroundVolumePercent,
                videoStartTime * 1000, videoEndTime * 1000, musicStartTime * 1000, filterType);
        FileProcessHelper.TopicPublishTask publishTask = fileProcessHelper.addVideoDisposeTask(
                videoTranscodeInfo);
        publishTask.startDispose();
        // The task id is set on the info after the task has started, before it is passed to the
        // cover picker.
        videoTranscodeInfo.setTaskId(publishTask.getId());
            // The cover picker gets the media item too when the fragment was built from one.
            if (mediaData==null){
                VideoCoverPickActivity.startActivity(mActivity, videoTranscodeInfo);
            }else {
                VideoCoverPickActivity.startActivity(mActivity, videoTranscodeInfo,mediaData);
            }

    }

    private void resumePlayer() {
        // Calling start only when stopped avoids restarting a preview that is already running.
        if (!videoPreviewView.isPlaying()) {
            videoPreviewView.start();
        }
            if (mAudioPlayer != null && mMusicPath != null) {
                mAudioPlayer.start();
            }

        mIvVideoPlay.setVisibility(View.GONE);
    }

    /**
     * Called when the preview reports a pause, so only the music needs pausing here; the play icon
     * is shown so a tap can resume both.
     */
    private void pausePlayer() {

            if (mAudioPlayer != null) {
                mAudioPlayer.pause();
            }

        mIvVideoPlay.setVisibility(View.VISIBLE);
    }

    /** 获取到选中的音乐*/
    public void setSelectedMusic(MusicData selectMusicData) {
        // On Android 10 and above the song is copied into a temp file named with the current time,
        // and that copy's path becomes mMusicPath; below that, the song's own path is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            long p=System.currentTimeMillis();
            Log.i(TAG, "setSelectedMusic: 开始复制背景音"+p);
            String outPath=PathUtils.getBasePath() + File.separator + "temp_bgm_" + p + ".mp3";
            FileUtils.copyFile(mActivity, selectMusicData.getUri(), new File(outPath));
            Log.i(TAG, "setSelectedMusic: 背景音复制完成："+(System.currentTimeMillis()-p));
            selectMusicData.setmPath(outPath);
            mMusicPath = selectMusicData.getPath();
        } else {
            mMusicPath = selectMusicData.getPath();
        }
        musicDuration = selectMusicData.getDuration();
        Log.i(TAG, "setSelectedMusic: 背景音的时长："+musicDuration);
        // One player is reused for every song; reset returns it to idle so a new data source can
        // be set.
        if (mAudioPlayer==null){
            mAudioPlayer=new MediaPlayer();
        }else {
            mAudioPlayer.reset();
        }
        try {
            // Playback reads the Uri, while mMusicPath, which the transcode task uses, may point
            // to the copied file.
            mAudioPlayer.setDataSource(mActivity,selectMusicData.getUri());
            /**  背景音结束时*/
            mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the song ends, it restarts at the chosen start rather than at zero.
                    mp.seekTo(musicStartTime);
                    mp.start();
                }
            });
            mAudioPlayer.prepare();
            mAudioPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // On a load failure the player is reset and the path cleared, so resume paths skip the
            // music and the method returns before starting the timer.
            mAudioPlayer.reset();
            mMusicPath = null;
            return;
        }
        // Every newly selected song starts at full volume from its beginning, and its end is set
        // from the video length.
        mBackgroundVolumePercent = 1.0f;
        musicStartTime = 0;
        musicEndTime = videoDurationMs;
        mAudioPlayer.setVolume(mBackgroundVolumePercent, mBackgroundVolumePercent);
        // Starts the loop timer that keeps playback inside the new segment.
        getMusicProgress();
        // The panel is updated only if it has been opened at least once.
        if (musicControlView!=null)
        musicControlView.onSelectMusicComplete(selectMusicData);
    }
    /** 监听背景音乐的进度*/
    public void getMusicProgress(){
        // Each call makes a new Timer whose task runs on that timer's own thread, not the UI
        // thread.
        musicProgressTimer = new Timer();
        TimerTask progressTask = new TimerTask() {
            @Override
            public void run() {
                if (mAudioPlayer!=null){
                    musicCurrentProgressMs = mAudioPlayer.getCurrentPosition();
                    // Checked every 100 ms; with start 50000 and end 65000, a reading of 65100
                    // seeks back to 50000, so the segment repeats for as long as the video runs.
                    if (musicCurrentProgressMs>musicEndTime){
                        mAudioPlayer.seekTo(musicStartTime);
                    }

                }

            }
        };
        musicProgressTimer.schedule(progressTask,0,100);
    }


    @Override
    public void onFilterChanged(ResourceData selectedData) {

        // Maps the panel's resource names to preview filter types; "lomo" and any unmatched name
        // both fall to NASHVILLE.
        MagicFilterType type=MagicFilterType.NONE;

        switch ( selectedData.name){
            case "anitque":
                type=MagicFilterType.ANTIQUE;
                break;
            case "blackwhite":
                type=MagicFilterType.INKWELL;
                break;
            case "cool":
                type=MagicFilterType.COOL;
                break;
            case "freud":
                type=MagicFilterType.FREUD;
                break;
            case "hefe":
                type=MagicFilterType.HEFE;
                break;
            case "hudson":
                type=MagicFilterType.HUDSON;
                break;
            case "sunset":
                type=MagicFilterType.WARM;
                break;
            case "kevin":
                type=MagicFilterType.N1977;
                break;
            case "latte":
                type=MagicFilterType.BRANNAN;
                break;
            case "lomo":
            default:
                type=MagicFilterType.NASHVILLE;
                break;

        }

        // Stored for saveAllChange and applied to the preview at once.
        filterType=type;
        videoPreviewView.changeDynamicFilter(type);
    }
    //当前是否处于滤镜选择视图中
    @Override
    public boolean onSingleTapUp() {
        // Returns true when the tap was used to close an open panel, and false to leave the tap to
        // the preview.
        if (filterFragmentShowing){
            hideFragmentAnimating();
            return true;
        }
        return false;

    }

    /** 播放的视频被暂停了*/
    @Override
    public void onVideoPause() {
        pausePlayer();
    }
    /** 滤镜面板 切滤镜的时候选中的主名字回调*/
    @Override
    public void onFilterChange(MagicFilterType magicFilterType, int currentIndex) {
        // Called when the filter changes on the preview itself; the value is kept so saving uses
        // the filter shown.
        filterType=magicFilterType;
        // The panel is updated only while it exists and a panel is open; the change is posted to
        // the UI thread before the panel view is touched.
        if (cameraFilterFragment!=null&&filterFragmentShowing) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cameraFilterFragment.onItemSelectChange(currentIndex);
                }
            });
        }
    }


    /**
     * Fired from the music panel's pick action; the fragment itself opens no page and leaves that
     * to the listener.
     */
    public interface OnSelectMusicListener{
        void onOpenMusicSelectPage();
    }
    public void setOnSelectMusicListener(OnSelectMusicListener listener){
        this.mOnSelectMusicListener=listener;
    }
}
