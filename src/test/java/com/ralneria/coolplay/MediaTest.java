/*
 * Robolectric tests for capturing, picking and showing media. A recorded video goes through
 * editing and cover picking to the publish form, and a cover preview is sized from stubbed video
 * metadata. A video from an outside camera app is copied into an ad form and uploaded to the stub
 * backend, and album videos and gallery images are picked; the remaining tests lay out and draw
 * custom media widgets built in code. Screens are chained by building each next activity from the
 * intent the previous one started, with results sent back through receiveResult.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.clickLater;
import static com.ralneria.coolplay.TestEnv.find;
import static com.ralneria.coolplay.TestEnv.layout;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyranor.video.bean.VideoTranscodeInfo;
import com.ralneria.coolplay.activity.ImageGridActivity;
import com.ralneria.coolplay.activity.SetAdvertisementContentActivity;
import com.ralneria.coolplay.activity.TopicPublishActivity;
import com.ralneria.coolplay.activity.VideoRecordActivityV3;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.media.ui.VideoCoverPickActivity;
import com.ralneria.coolplay.media.ui.VideoCutActivity;
import com.ralneria.coolplay.media.ui.VideoEditActivity;
import com.ralneria.coolplay.media.ui.VideoRecordActivityV4;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.MyImageView;
import com.ralneria.coolplay.widget.MyTextView;
import com.ralneria.coolplay.widget.MyVideoPlayer;
import com.ralneria.coolplay.widget.ShowBigImage;
import com.ralneria.coolplay.widget.refreshLayout.MySmoothRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;
import stubserver.State;

public class MediaTest extends AppTest {

    @Test
    public void recordEditAndPickACoverForThePublishForm() {
        TestEnv.grantMediaPermissions();
        VideoRecordActivityV4 record = Robolectric.buildActivity(VideoRecordActivityV4.class).setup().get();
        // Idling the main looper first lets work posted during setup run before the record button
        // is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        View commit = record.findViewById(R.id.iv_commit);
        clickLater(record, R.id.iv_recorder);
        // The paused main looper's clock moves on 3500 ms, so the recording lasts long enough for
        // the commit button to be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.VISIBLE, commit.getVisibility());
        clickLater(record, R.id.iv_commit);

        // TestEnv.start takes the screen that launched the next one and the class expected, and
        // returns that next screen for the following step.
        VideoEditActivity edit = start(record, VideoEditActivity.class);
        clickLater(edit, R.id.btn_edit_next);
        VideoCoverPickActivity cover = start(edit, VideoCoverPickActivity.class);
        clickLater(cover, R.id.video_crop_ok);
        // The publish form is not built; only the intent the cover screen started is read, for its
        // target class and the cover image path.
        Intent publish = TestEnv.nextStarted(cover);
        assertEquals(TopicPublishActivity.class.getName(), publish.getComponent().getClassName());
        assertTrue(new File(publish.getStringExtra("videoCoverPath")).length() > 0);
    }

    @Test
    public void landscapeVideoCoverPreviewFitsTheScreen() {
        // No file is written: the shadow retriever answers for this path string with the width and
        // height registered below.
        String clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/VID_8.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        VideoTranscodeInfo info = new VideoTranscodeInfo();
        info.setVideoSourcePath(clip);
        VideoCoverPickActivity cover = Robolectric.buildActivity(VideoCoverPickActivity.class,
                new Intent().putExtra("video_transcode_info", info)).setup().get();
        ViewGroup.LayoutParams size = cover.findViewById(R.id.video_preview_view).getLayoutParams();
        // A 1280 × 720 clip scaled to a 720 px wide preview gets a height of 720 × 720 / 1280 =
        // 405, keeping 16:9; delta 1 allows for rounding.
        assertEquals(720, size.width, 1);
        assertEquals(405, size.height, 1);
    }

    @Test
    public void videoFromTheCameraAppIsUploadedAsTheAdContent() {
        BackendServer server = TestEnv.server();
        // A fresh account on the stub server owns the ad through uId, and the same number logs in
        // below, so the ad belongs to the signed-in user.
        State.Account me = server.state.newAccount("13700000021");
        JSONObject ad = new JSONObject();
        ad.put("id", "a9021");
        ad.put("uId", me.uid);
        ad.put("rId", "9021");
        ad.put("title", "焦点9021");
        ad.put("amount", 1.0);
        ad.put("deposit", 0.0);
        ad.put("status", 1); // its bid is over: only its content is set
        ad.put("time", JSONArray.parseArray("[8,9]"));
        ad.put("created", server.state.now());
        // The test keeps this JSONObject and later waits on its video key, so the server must
        // update the stored object in place.
        server.state.ads.put("a9021", ad);
        loginWithSmsCode("13700000021");
        TestEnv.grantMediaPermissions();
        // External storage reports 50,000 of 100,000 blocks free and available, so any free-space
        // check before the copy finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // An outside camera activity is registered with an ACTION_VIDEO_CAPTURE filter;
        // CATEGORY_DEFAULT is needed because implicit activity intents only match filters that
        // carry it.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.VideoCapture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter records = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        records.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, records);
        Uri recorded = Uri.parse("content://media/external/video/media/7");
        byte[] video = new byte[20 * 1024];
        // Reading the recorded Uri yields 20 × 1024 = 20480 zero bytes, and the supplier makes a
        // fresh stream on each open, so the bytes can be read more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(recorded,
                () -> new ByteArrayInputStream(video));

        Advertisement bid = new Advertisement();
        bid.setId("a9021");
        bid.setTitle("焦点9021");
        bid.setTime(Arrays.asList(8, 9));
        SetAdvertisementContentActivity form = Robolectric.buildActivity(SetAdvertisementContentActivity.class,
                new Intent().putExtra("advertisement", bid)).setup().get();
        RecyclerView files = form.findViewById(R.id.rv_add_picture);
        tapItem(files, "添加视频");
        // The form's outgoing intent is reused to build the record screen, so that screen receives
        // the form's extras.
        Intent open = TestEnv.nextStarted(form);
        VideoRecordActivityV3 record = Robolectric.buildActivity(VideoRecordActivityV3.class, open).setup().get();
        Intent capture = TestEnv.nextStarted(record);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The record screen asked for ACTION_VIDEO_CAPTURE; the test answers as the camera would,
        // with RESULT_OK and the content Uri as data.
        shadowOf(record).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(recorded));
        TestEnv.waitUntil(record::isFinishing);
        Intent result = shadowOf(record).getResultIntent();
        // Equal lengths of 20480 bytes show that the whole stream was copied into the file named
        // by videoPath.
        assertEquals(video.length, new File(result.getStringExtra("videoPath")).length());
        // Passing the original open intent lets Robolectric match the request code the form used,
        // and the record screen's own result code and intent go through unchanged.
        shadowOf(form).receiveResult(open, shadowOf(record).getResultCode(), result);
        TestEnv.waitUntil(() -> files.getAdapter().getItemCount() == 1); // the video, no more tiles

        TestEnv.click(form, R.id.btn_confirm);
        // Confirming uploads the video and updates the ad; waiting on the ad's video key shows
        // that the server recorded it.
        TestEnv.waitUntil(() -> ad.getString("video") != null);
        // The stored object whose key ends with the ad's video value must hold all 20480 bytes;
        // get() throws if no key matches.
        assertEquals(video.length, server.state.objects.entrySet().stream()
                .filter(e -> e.getKey().endsWith(ad.getString("video"))).findFirst().get().getValue().length);
        TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().onBackPressed(); // closed before its countdown ends: the form stays
        // Five seconds on the main looper's clock lets any delayed close run, and the form must
        // still be open afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(form.isFinishing());
    }

    @Test
    public void albumVideoGoesThroughTheCutScreenToEditing() {
        TestEnv.grantMediaPermissions();
        File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/VID_9.mp4");
        // The gallery row is given as alternating column names and values: id 9, the clip's path,
        // a 4096-byte size and a 5000 ms duration.
        PhoneGallery.holds(MediaStore.MediaColumns._ID, 9L, MediaStore.MediaColumns.DATA, clip.getPath(),
                MediaStore.MediaColumns.DISPLAY_NAME, "VID_9.mp4", MediaStore.MediaColumns.MIME_TYPE, "video/mp4",
                MediaStore.MediaColumns.SIZE, 4096L, MediaStore.Video.VideoColumns.DURATION, 5000L);
        VideoRecordActivityV4 record = Robolectric.buildActivity(VideoRecordActivityV4.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clickLater(record, R.id.iv_pick_video);
        // Tapping pick-video opens an album list as an AlertDialog; its first row is chosen and
        // the positive button confirms the choice.
        AlertDialog albums = (AlertDialog) ShadowDialog.getLatestDialog();
        albums.getListView().performItemClick(null, 0, 0);
        assertTrue(albums.getButton(AlertDialog.BUTTON_POSITIVE).performClick());

        VideoCutActivity cut = start(record, VideoCutActivity.class);
        clickLater(cut, R.id.video_crop_ok); // the whole video
        Intent edit = TestEnv.nextStarted(cut);
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(clip.getPath(), edit.getStringExtra("videoPath"));
    }

    @Test
    public void imageGridReturnsTheTappedPicture() {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/IMG_9.jpg");
        PhoneGallery.holds(MediaStore.MediaColumns._ID, 9L, MediaStore.MediaColumns.DATA, photo.getPath(),
                MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        RecyclerView images = find(grid.getWindow().getDecorView(), RecyclerView.class);
        // The grid fills its adapter asynchronously, so the test waits for the single gallery row
        // before laying out.
        TestEnv.waitUntil(() -> images.getAdapter().getItemCount() == 1);
        // A RecyclerView has no child views until it is laid out, so getChildAt(0) needs this
        // step.
        layout(images);
        assertTrue(images.getChildAt(0).performClick());
        assertTrue(grid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        assertEquals(photo.getPath(), shadowOf(grid).getResultIntent().getStringExtra("path"));
        // The result carries both the file path and a content Uri built from the row's _ID, 9,
        // under the external images table.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 9),
                shadowOf(grid).getResultIntent().getData());
    }

    @Test
    public void gradientImageViewBuiltInCodeLaysOutAndDraws() {
        // Built without an attribute set, the view must lay out and draw with no mask image from
        // XML.
        MyImageView image = new MyImageView(RuntimeEnvironment.getApplication());
        layout(image, 96);
        image.draw(new Canvas(Bitmap.createBitmap(1080, 96, Bitmap.Config.ARGB_8888)));
        assertEquals(96, image.getHeight());
    }

    @Test
    public void gradientImageViewShowsItsMaskInAScrollingParentAndRedrawsANewColour() {
        MyImageView image = new MyImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.maskImage, "@drawable/tx_arrow_down").build());
        int wrap = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST);
        image.measure(wrap, wrap);
        int width = image.getMeasuredWidth();
        int height = image.getMeasuredHeight();
        int free = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); // a scrolling parent
        image.measure(free, free);
        assertTrue(height > 0);
        // Unbounded measuring must give the same size as the at-most 1080 px pass, so a scrolling
        // parent neither stretches nor collapses the view; a height above 0 shows that the mask
        // gives it a size.
        assertEquals(width, image.getMeasuredWidth());
        assertEquals(height, image.getMeasuredHeight());
        image.layout(0, 0, width, height);
        image.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        image.showEndColor(); // as the title bar does when the page scrolls
        assertTrue(image.isDirty()); // drawn again in the new colour on the next frame
        MyTextView title = new MyTextView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        title.setText("title");
        title.measure(wrap, wrap);
        title.layout(0, 0, title.getMeasuredWidth(), title.getMeasuredHeight());
        title.draw(new Canvas(Bitmap.createBitmap(title.getMeasuredWidth(), title.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        title.showEndColor(); // the title bar's text beside it
        assertTrue(title.isDirty());
    }

    @Test
    public void bigImageOverlayShowsAndStartsToHide() {
        ShowBigImage overlay = new ShowBigImage(RuntimeEnvironment.getApplication());
        overlay.initDate(new ArrayList<>(), "me", null);
        overlay.showBigImage();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(overlay.onBackPressed()); // it starts to hide
        // The flag is false straight after the back press, without idling the looper, so it clears
        // as soon as hiding starts.
        assertFalse(overlay.isStatusOfShowBigImage());
    }

    @Test
    public void videoPlayerShowsItsSurfaceAgainAfterItIsDestroyed() {
        // The player is built on a set-up Activity, not on the application context.
        MyVideoPlayer player = new MyVideoPlayer(Robolectric.buildActivity(Activity.class).setup().get());
        player.init("/sdcard/DCIM/VID_1.mp4", "/sdcard/DCIM/VID_1.jpg");
        TextureView surface = player.findViewById(R.id.surface_view);
        // The TextureView's own listener is called directly with a throwaway SurfaceTexture, as
        // the platform would call it when the surface goes away.
        surface.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0)); // screen left
        assertEquals(View.VISIBLE, surface.getVisibility()); // so a new surface and player come on return
    }

    @Test
    public void refreshLayoutBuiltInCodeReportsBothEndsOfItsList() {
        Context app = RuntimeEnvironment.getApplication();
        MySmoothRefreshLayout refresh = new MySmoothRefreshLayout(app);
        RecyclerView list = new RecyclerView(app);
        refresh.addView(list);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(app);
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
                return new RecyclerView.ViewHolder(row) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return 30; }
        });
        List<String> ends = new ArrayList<>();
        refresh.setListener(new MySmoothRefreshLayout.InteractionListener() {
            public void onPullDownLoadMore() { ends.add("top"); }
            public void onPullUpLoadMore() { ends.add("bottom"); }
        });
        layout(refresh);
        // Thirty rows of 200 px make 6000 px of content, so scrolling by 100,000 px stops at the
        // last row.
        list.scrollBy(0, 100_000);
        // The expected list, top then bottom, each once, means the top is reported while the list
        // sits at its start and the bottom only after the scroll.
        assertEquals(Arrays.asList("top", "bottom"), ends);
    }

    // ---- helpers ----

    /** Taps the tile of the file list whose label reads text. */
    private static void tapItem(RecyclerView list, String text) {
        // Only tiles laid out as children are searched, and each one must hold a tv_item_type
        // label.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_item_type);
            if (text.equals(label.getText().toString())) {
                assertTrue(list.getChildAt(i).performClick());
                return;
            }
        }
        // Reached only when no laid-out tile reads text; the test fails with the label it looked
        // for.
        throw new AssertionError("no tile " + text);
    }
}
