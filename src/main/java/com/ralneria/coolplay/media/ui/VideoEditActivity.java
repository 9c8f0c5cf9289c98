/*
 * Full-screen host for VideoEditFragment. The fragment is built from a "videoPath" extra or,
 * failing that, from a "trace_list" MediaData; with neither, the screen closes at once. The
 * activity registers itself as the fragment's music picker each time a fragment attaches. When
 * asked, it queries the device media store for music with a known length, shows it in a dialog,
 * and passes the chosen song back to the fragment found by tag. Back presses are left to the
 * fragment whenever it exists.
 */
package com.ralneria.coolplay.media.ui;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cyranor.picker.model.MediaData;
import com.cyranor.uitls.bean.MusicData;
import com.cyranor.video.util.TimeUtil;
import com.ralneria.coolplay.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑视频（滤镜、配乐）的Activity。启动参数 "videoPath"：视频路径；
 * 或 "trace_list"：相册中的 MediaData。配乐从设备媒体库中的音乐里挑选
 */
public class VideoEditActivity extends BaseActivity implements VideoEditFragment.OnSelectMusicListener {

    private static final String TAG = "VideoEditActivity";
    private static final String FRAGMENT_VIDEO_EDIT = "fragment_video_edit";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String videoPath = getIntent().getStringExtra("videoPath");
            MediaData mediaData = getIntent().getParcelableExtra("trace_list");
            VideoEditFragment fragment;
            // When both extras are present, the plain path wins.
            if (!TextUtils.isEmpty(videoPath)) {
                fragment = VideoEditFragment.newInstance(videoPath);
            } else if (mediaData != null) {
                fragment = VideoEditFragment.newInstance(mediaData);
            } else {
                Log.e(TAG, "onCreate: 没有视频");
                finish();
                return;
            }
            // On a recreation this whole block is skipped and the fragment manager restores the
            // fragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, FRAGMENT_VIDEO_EDIT)
                    .commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Setting the listener here rather than in onCreate also covers fragments the system
        // recreates.
        super.onAttachFragment(fragment);
        // Also runs for the fragment restored after a recreation.
        if (fragment instanceof VideoEditFragment) {
            ((VideoEditFragment) fragment).setOnSelectMusicListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_VIDEO_EDIT);
        // When the fragment exists, it handles back entirely and the activity's default is not
        // called.
        if (fragment instanceof VideoEditFragment) {
            ((VideoEditFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 列出媒体库中的音乐，选中后交给编辑页
     */
    @Override
    public void onOpenMusicSelectPage() {
        // The media store is queried in full, right here, before any dialog is shown.
        final List<MusicData> musicList = queryMusic();
        // An empty list, whether there is no music or the query failed, gives a toast instead of
        // the dialog.
        if (musicList.isEmpty()) {
            Toast.makeText(this, "没有找到本地音乐", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] items = new String[musicList.size()];
        for (int i = 0; i < items.length; i++) {
            // Each entry is the title plus its formatted length; items and musicList share
            // indexes, so the dialog's which picks the matching song.
            items[i] = musicList.get(i).getName() + "  " + TimeUtil.format(musicList.get(i).getDuration());
        }
        new AlertDialog.Builder(this)
                .setTitle("选择音乐")
                .setItems(items, (dialog, which) -> {
                    // The fragment is looked up again when the song is chosen, so the choice goes
                    // to whichever instance is attached at that moment.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_VIDEO_EDIT);
                    if (fragment instanceof VideoEditFragment) {
                        ((VideoEditFragment) fragment).setSelectedMusic(musicList.get(which));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private List<MusicData> queryMusic() {
        List<MusicData> list = new ArrayList<>();
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Cursor reads below use positions 0 to 3, so this order must match them.
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        // IS_MUSIC non-zero limits results to audio marked as music, sorted by title;
        // try-with-resources closes the cursor and tolerates a null one.
        try (Cursor cursor = getContentResolver().query(contentUri, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                // Column 0 is the row id; it is appended to the collection URI to give each song's
                // content URI.
                long id = cursor.getLong(0);
                long duration = cursor.getLong(3);
                // A song with no known length cannot be placed against the video.
                if (duration <= 0) {
                    continue;
                }
                // Name, file path, content URI and length, in the order the MusicData constructor
                // takes them here.
                list.add(new MusicData(cursor.getString(1), cursor.getString(2),
                        ContentUris.withAppendedId(contentUri, id), duration));
            }
        } catch (RuntimeException e) {
            // A failure such as a SecurityException, when storage access is refused, keeps
            // whatever rows were read so far.
            Log.e(TAG, "queryMusic: 读取媒体库失败 " + e.getMessage());
        }
        return list;
    }
}
