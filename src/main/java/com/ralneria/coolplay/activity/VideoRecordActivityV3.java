/*
 * There is no layout of its own: onCreate sends the system video capture intent, and
 * onActivityResult copies the returned video into a file named after the current time. The copy
 * and the optional cover run on a background thread; the result is then set on the UI thread and
 * the screen finishes. needCover, read once from the intent, is the only state shared between
 * these steps.
 */
package com.ralneria.coolplay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.ralneria.coolplay.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录制一段视频并把它交回调用方：录像交给系统相机，录好的视频复制到应用自己的目录。
 * The result intent carries "videoPath" (the local file), "videoSize" (bytes) and, when a cover
 * was asked for, "coverPath" (a JPEG of the first frame). Cancelling returns RESULT_CANCELED.
 */
public class VideoRecordActivityV3 extends BaseActivity {

    private static final String TAG = "VideoRecordActivityV3";
    /**
     * The only request this screen makes, so other results are ignored.
     */
    private static final int REQUEST_CODE_CAPTURE = 1;

    private boolean needCover;

    /**
     * @param needCover whether a cover picture is taken from the video and returned as "coverPath"
     */
    public static void startActivity(Activity activity, int requestCode, boolean needCover) {
        // The caller receives the result under its own request code.
        activity.startActivityForResult(new Intent(activity, VideoRecordActivityV3.class)
                .putExtra("needCover", needCover), requestCode);
    }

    /**
     * The result goes to the fragment; only the video itself is returned.
     */
    public static void startActivity(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), VideoRecordActivityV3.class)
                .putExtra("needCover", false), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to no cover when the extra is missing.
        needCover = getIntent().getBooleanExtra("needCover", false);
        // After a recreation the camera is already open (or its result is on the way).
        if (savedInstanceState == null) {
            // Starting the capture only on a first creation keeps a recreated screen from opening
            // the camera a second time.
            startCapture();
        }
    }

    private void startCapture() {
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A value of 1 asks the camera for high quality; 0 would ask for low quality.
        capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // With no app able to record, the screen cancels at once instead of crashing on
        // startActivityForResult.
        if (capture.resolveActivity(getPackageManager()) == null) {
            showToast("没有找到可以录像的相机");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(capture, REQUEST_CODE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_CAPTURE) {
            return;
        }
        Uri videoUri = data == null ? null : data.getData();
        // A cancelled recording, or one that returns no uri, ends as RESULT_CANCELED.
        if (resultCode != RESULT_OK || videoUri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        showProgressDialog("正在处理视频...");
        new Thread(() -> {
            // External app storage may be unavailable, so the fallback is a video folder in
            // internal storage.
            File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (dir == null) {
                dir = new File(getFilesDir(), "video");
            }
            // The video and its cover share this base name, for example record_123.mp4 and
            // record_123.jpg for a millisecond value of 123.
            String name = "record_" + System.currentTimeMillis();
            File videoFile = new File(dir, name + ".mp4");
            FileUtils.copyFile(this, videoUri, videoFile);
            String coverPath = null;
            // A cover is only attempted when the copy produced data.
            if (needCover && videoFile.length() > 0) {
                coverPath = saveCover(videoFile, new File(dir, name + ".jpg"));
            }
            // A final copy is needed because the lambda below can only capture effectively final
            // values.
            String finalCoverPath = coverPath;
            runOnUiThread(() -> {
                hideProgressDialog();
                // File.length() is 0 for a missing or empty file, so a copy that wrote nothing
                // ends as RESULT_CANCELED.
                if (videoFile.length() == 0) {
                    showToast("视频保存失败");
                    setResult(RESULT_CANCELED);
                } else {
                    Intent result = new Intent();
                    result.putExtra("videoPath", videoFile.getAbsolutePath());
                    // The size is sent as an int number of bytes.
                    result.putExtra("videoSize", (int) videoFile.length());
                    if (finalCoverPath != null) {
                        result.putExtra("coverPath", finalCoverPath);
                    }
                    setResult(RESULT_OK, result);
                }
                finish();
            });
        }).start();
    }

    /**
     * Writes the first frame as a JPEG; returns its path, or null when no frame could be read.
     */
    private String saveCover(File videoFile, File coverFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFile.getAbsolutePath());
            // Asks for the frame at time 0; a null result means no frame could be decoded.
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            try (FileOutputStream out = new FileOutputStream(coverFile)) {
                // Quality 80 of 100 for the JPEG.
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return coverFile.getAbsolutePath();
        } catch (RuntimeException | IOException e) {
            Log.e(TAG, "saveCover: " + e.getMessage());
            return null;
        } finally {
            try {
                // The retriever is released on every path, including the early return; the inner
                // catch is needed because release can throw IOException.
                retriever.release();
            } catch (IOException e) {
                Log.e(TAG, "saveCover: " + e.getMessage());
            }
        }
    }
}
