/*
 * Hosts a camera preview with segmented recording, a slide-up filter panel, a speed selector and a
 * gallery picker. On activity creation it checks the storage and camera permissions; if any is
 * missing it shows a settings dialog and stops, leaving only the back button bound and cameraView
 * null, which is why the lifecycle and back handlers check for null or for haveCameraPermission.
 * Controller callbacks (start, pause, delete, stop) are forwarded to the camera view, and
 * onVideoRecordComplete opens the edit screen with the resulting path. Two flags,
 * mFragmentAnimating and filterFragmentShowing, coordinate the filter panel's slide animations
 * with taps and the back button.
 */
package com.ralneria.coolplay.media.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyranor.media.CameraView;
import com.cyranor.media.adapter.PreviewFilterAdapter;
import com.cyranor.media.camera2.ICamera;
import com.cyranor.media.filter.gpufilter.SlideGpuFilterGroup;
import com.cyranor.media.filter.gpufilter.helper.MagicFilterType;
import com.cyranor.media.glFilter.resource.FilterHelper;
import com.cyranor.media.glFilter.resource.bean.ResourceData;
import com.cyranor.media.recorder.SpeedMode;
import com.cyranor.media.utils.PathUtils;
import com.cyranor.media.widget.RecordSpeedLevelBar;
import com.cyranor.picker.MediaPicker;
import com.cyranor.picker.model.MediaData;
import com.cyranor.picker.selector.OnMediaSelector;
import com.cyranor.video.activity.MultiVideoActivity;
import com.cyranor.video.fragment.CameraFilterFragment;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.NotchUtils;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.widget.CameraControllerView;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频录制主界面
 */
public class VideoRecordFragment extends Fragment implements CameraView.CameraCallBack,
        CameraControllerView.Listener, View.OnClickListener,
        SlideGpuFilterGroup.OnFilterChangeListener,
        PreviewFilterAdapter.OnFilterChangeListener,
        RecordSpeedLevelBar.OnSpeedChangedListener {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "VideoRecordFragment";

    private static final String FRAGMENT_TAG = "filters";


    private ImageView iv_back;

    private ImageView iv_light;

    private ImageView iv_cameraChoose;

    private ImageView iv_cameraFilter;

    private ImageView iv_recordSpeed;

    private ImageView iv_pickVideo;

    private CameraControllerView cameraController;

    private CameraView cameraView;

    private RecordSpeedLevelBar recordSpeedBar;

    private ProgressBar progressBar;

    private int MAX_RECORD_TIME_MS = 20000;

    /**
     * Recording limit in seconds: given as-is to the camera view and multiplied by 1000 for the
     * controller, so 60 becomes 60000 ms.
     */
    private int DEFAULT_RECORD_TIME = 60;

    /**
     * Set only after all three permissions pass in onActivityCreated; while false the camera and
     * controller views are never looked up.
     */
    private boolean haveCameraPermission;

    private FrameLayout mFragmentContainer;

    /**
     * Created lazily on the first filter button tap and added to the bottom container as a child
     * view, so later taps reuse the same instance.
     */
    private CameraFilterFragment cameraFilterFragment;

    /**
     * True while a show or hide slide is running; both animation methods return early while it is
     * set, so rapid taps cannot start overlapping animations.
     */
    private boolean mFragmentAnimating;

    /**
     * Becomes true only when the slide-in finishes and false when the slide-out finishes, so
     * during an animation it still holds the previous state.
     */
    private boolean filterFragmentShowing;


    public static VideoRecordFragment newInstance() {
        return new VideoRecordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_record_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Returns the view inflated in onCreateView, which exists by the time this callback runs.
        View view = getView();
        iv_back = view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        // Stops at the first permission not granted; everything below, including cameraView, stays
        // unbound in that case.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "onActivityCreated: 没有摄像头使用权限");
                showNoPermissionDialog();
                return;
            }
        }
        haveCameraPermission = true;
        cameraView = view.findViewById(R.id.camera_view);
        cameraView.setup();
        // Uses seconds here, while the controller below takes milliseconds.
        cameraView.setRecordSeconds(DEFAULT_RECORD_TIME);
        cameraView.setSpeedMode(SpeedMode.MODE_NORMAL);
        cameraView.setRenderMode(0);
        cameraView.setCameraCallBack(this);
        cameraView.setOnFilterChangeListener(this);
        cameraController = view.findViewById(R.id.camera_controller);
        cameraController.setListener(this);
        // 60 seconds times 1000 gives the controller its 60000 ms limit.
        cameraController.setMaxRecordTimeMs(DEFAULT_RECORD_TIME * 1000);
        iv_light = view.findViewById(R.id.iv_light);
        iv_light.setOnClickListener(this);
        iv_cameraChoose = view.findViewById(R.id.iv_camera_choose);
        iv_cameraChoose.setOnClickListener(this);
        iv_cameraFilter = view.findViewById(R.id.iv_camera_filter);
        iv_cameraFilter.setOnClickListener(this);
        iv_recordSpeed = view.findViewById(R.id.iv_record_speed);
        iv_recordSpeed.setOnClickListener(this);
        recordSpeedBar = view.findViewById(R.id.record_speed_bar);
        recordSpeedBar.setOnSpeedChangedListener(this);
        progressBar = view.findViewById(R.id.progress_bar);
        mFragmentContainer = view.findViewById(R.id.fragment_bottom_container);
        iv_pickVideo = view.findViewById(R.id.iv_pick_video);
        iv_pickVideo.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraView != null) {
            cameraView.onResume();
            // Audio permission is checked on every resume rather than once, so a grant made in
            // system settings takes effect when the user comes back.
            cameraView.setAudioEnable(PermissionsUtils.permissionChecking(getContext(), Manifest.permission.RECORD_AUDIO));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cameraView is null when permissions were missing at creation, so release is skipped
        // then.
        if (null != cameraView) {
            cameraView.release();
        }
    }

    /**
     * 全面屏支持
     */
    private void handleFullScreen() {
        Window window = getActivity().getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // On devices with a notch the decor view is laid out fullscreen with the status bar
        // hidden; other devices keep only the force-not-fullscreen flag set above.
        if (NotchUtils.hasNotchScreen(getActivity())) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setAttributes(lp);
        }
    }


    @Override
    public void setProgress(float currentTime) {
        // Recording progress is only logged; no view is updated from this callback.
        Log.d(TAG, "setProgress: 当前录制时间" + currentTime);
    }

    @Override
    public void showProgressDialog() {
        // runOnUiThread runs the change directly on the main thread or posts it there from any
        // other thread, so this callback can be invoked from a background thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideProgressDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the bar's layout space, so hiding it does not shift neighbouring
                // views.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void onSingleTapUp() {
        // A tap on the preview dismisses both overlays: the speed bar immediately, and the filter
        // panel through its slide-out animation.
        recordSpeedBar.setVisibility(View.INVISIBLE);
        if (filterFragmentShowing) {
            hideFragmentAnimating();
        }
    }

    @Override
    public void onVideoRecordComplete(String recordVideoPath) {
        // The recorded file's path is passed under the "videoPath" extra.
        Intent intent = new Intent(getActivity(), VideoEditActivity.class);
        intent.putExtra("videoPath", recordVideoPath);
        getActivity().startActivity(intent);
    }

    @Override
    public void onStartRecord() {
        // The speed bar is hidden so the speed cannot be changed from it while a segment records.
        recordSpeedBar.setVisibility(View.INVISIBLE);
        cameraView.startRecord();
    }

    @Override
    public void onPauseRecord() {
        // A pause ends the current piece through stopRecord; the pieces are combined later when
        // onStopRecord calls mergeAndEdit.
        cameraView.stopRecord();
    }

    @Override
    public void onDeleteLastVideo() {
        cameraView.deleteLastVideo();
    }

    @Override
    public void onStopRecord() {
        cameraView.mergeAndEdit();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed fall through the switch without
        // action.
        switch (v.getId()) {
            //返回
            case R.id.iv_back:
                onBackPress();
                break;
            //切换摄像头
            case R.id.iv_camera_choose:
                cameraView.switchCamera();
                break;
            //滤镜
            case R.id.iv_camera_filter:
                showFilterList();
                break;
            //闪光灯
            case R.id.iv_light:
                changeLight();
                break;
            //选择相册视频
            case R.id.iv_pick_video:
                pickVideo();
                break;
            case R.id.iv_record_speed:
                // The bar is hidden again by a tap on the preview or by starting a recording.
                recordSpeedBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 选择相册里的视频
     */
    private void pickVideo() {
        // Temporary files are cleared before the picker opens.
        PathUtils.clearTempFiles();
        MediaPicker.from(this)
                .showImage(false)
                .showVideo(true)
                .setMediaSelector(new OnMediaSelector() {
                    @Override
                    public void onMediaSelect(Context context, List<MediaData> selectList) {
                        // Collects one path per selected item, in selection order.
                        ArrayList<String> paths = new ArrayList<>();
                        for (MediaData mediaData : selectList) {
                            paths.add(mediaData.getPath());
                        }
                        //多视频的话进行选择片段
                        if (paths.size() > 1) {
                            Intent intent = new Intent(context, MultiVideoActivity.class);
                            intent.putExtra("path", paths);
                            context.startActivity(intent);
                        } else {
                            //单个视频可以进行裁切
                            Intent intent = new Intent(context, VideoCutActivity.class);
                            intent.putExtra("path", selectList.get(0));
                            context.startActivity(intent);
                        }
                    }
                }).show();
    }

    private void showFilterList() {
        // The record controls are hidden while the panel is up and restored only in the
        // slide-out's stop callback.
        cameraController.setVisibility(View.INVISIBLE);
        // Asset filters are initialized and the panel added to the container only on the first
        // call.
        if (cameraFilterFragment == null) {
            FilterHelper.initAssetsFilter(getActivity());
            cameraFilterFragment = new CameraFilterFragment(getActivity(), FilterHelper.getFilterList(), this);
            mFragmentContainer.addView(cameraFilterFragment);
        }
        showFragmentAnimating();
    }

    private void showFragmentAnimating() {
        if (mFragmentAnimating) {
            return;
        }
        mFragmentAnimating = true;
        // The container must be visible before it slides, since it may have started hidden.
        mFragmentContainer.setVisibility(View.VISIBLE);
        // Slides from one container height below its resting place up to 0 over 330 ms at constant
        // speed.
        AnimationBuilder builder = ViewAnimator.animate(mFragmentContainer).translationY(mFragmentContainer.getHeight(), 0)
                .interpolator(new LinearInterpolator())
                .duration(330);
        builder.onStop(() -> {
            mFragmentAnimating = false;
            filterFragmentShowing = true;
        });
        builder.start();
    }

    private void hideFragmentAnimating() {
        if (mFragmentAnimating) {
            return;
        }
        mFragmentAnimating = true;
        // Reverses the slide-in, moving the container down by its own height; it stays VISIBLE but
        // sits off its resting position.
        AnimationBuilder builder = ViewAnimator.animate(mFragmentContainer).translationY(0, mFragmentContainer.getHeight())
                .interpolator(new LinearInterpolator())
                .duration(330);
        builder.onStop(() -> {
            mFragmentAnimating = false;
            filterFragmentShowing = false;
            cameraController.setVisibility(View.VISIBLE);
        });
        builder.start();
    }

    /**
     * 调节闪光灯
     */
    private void changeLight() {
        // 闪光灯状态保存在控件的 tag 中：1 为开，0 或未设置为关
        Object tag = iv_light.getTag();
        // An unset tag, as on the first tap, counts as off, so the first tap turns the flash on.
        if (tag == null || (int) tag == 0) {
            iv_light.setImageResource(R.drawable.aliwx_sv_wx_shiny_pre);
            iv_light.setTag(1);
            cameraView.setFlashLight(ICamera.FlashState.OPEN);
        } else {
            iv_light.setImageResource(R.drawable.aliwx_sv_wx_shiny_nor);
            iv_light.setTag(0);
            cameraView.setFlashLight(ICamera.FlashState.CLOSE);
        }
    }

    public void changeDynamicFilter(int currentIndex) {

    }

    /**
     * 返回按钮 相当于点击返回键
     */
    public void onBackPress() {
        // Without permissions the camera views were never bound, so the screen simply closes.
        if (!haveCameraPermission) {
            getActivity().finish();
            return;
        }
        // Back first closes the filter panel instead of leaving the screen.
        if (filterFragmentShowing) {
            hideFragmentAnimating();
            return;
        }
        // Back is ignored while the camera view reports an operation in progress.
        if (cameraView.ismOperateStarted()) {
            return;
        }
        // When the controller holds recorded pieces, leaving needs confirmation; confirming
        // deletes all pieces before finishing, and dismissing keeps them.
        if (cameraController.isUnEmpty()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "提醒", "确定放弃已经录制的视频?", true);
            confirmDialog.show();
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    cameraView.deleteAllVideo();
                    getActivity().finish();
                }
            });
        } else {
            getActivity().finish();
        }
    }

    /**
     * 滤镜切换回调
     */
    @Override
    public void onFilterChange(final MagicFilterType type, int currentIndex) {

        // Keeps the panel's highlighted item in step with filter changes made on the camera view;
        // skipped if the panel has never been opened.
        if (cameraFilterFragment != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cameraFilterFragment.onItemSelectChange(currentIndex);
                }
            });
        }
    }

    @Override
    public void onFilterChanged(ResourceData resourceData) {
        // Maps a resource name to a filter type: for example "latte" gives BRANNAN and "kevin"
        // gives N1977, while "lomo" and any name not listed fall to the default NASHVILLE; the
        // default's position before "latte" does not change which case matches.
        MagicFilterType filterType = MagicFilterType.NONE;
        switch (resourceData.name) {
            case "freud":
                filterType = MagicFilterType.FREUD;
                break;
            case "hefe":
                filterType = MagicFilterType.HEFE;
                break;
            case "hudson":
                filterType = MagicFilterType.HUDSON;
                break;
            case "kevin":
                filterType = MagicFilterType.N1977;
                break;
            case "cool":
                filterType = MagicFilterType.COOL;
                break;
            case "anitque":
                filterType = MagicFilterType.ANTIQUE;
                break;
            case "blackwhite":
                filterType = MagicFilterType.INKWELL;
                break;
            case "sunset":
                filterType = MagicFilterType.WARM;
                break;
            case "lomo":
            default:
                filterType = MagicFilterType.NASHVILLE;
                break;
            case "latte":
                filterType = MagicFilterType.BRANNAN;
                break;
        }
        // The chosen type is applied to the preview whichever case matched.
        cameraView.changeDynamicFilter(filterType);
    }

    @Override
    public void onSpeedChanged(SpeedMode speedMode) {
        // Both views receive the same mode so the controller and the recorder stay in step.
        cameraController.setSpeedMode(speedMode);
        cameraView.setSpeedMode(speedMode);
    }

    private void showNoPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Not cancelable, so the dialog can only be left through one of its two buttons.
        builder.setCancelable(false);
        builder.setTitle("提醒");
        builder.setMessage("录像权限不足，请手动授予");

        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system details page for this app's own package, where permissions can
                // be granted.
                Uri uri = Uri.parse("package:" + getContext().getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                getContext().startActivity(intent);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the activity, since the screen cannot record without the
                // permissions.
                getActivity().finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


}
