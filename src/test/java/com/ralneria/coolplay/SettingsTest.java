package com.ralneria.coolplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.huantansheng.easyphotos.ui.AlbumActivity;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.FeedbackActivity;
import com.ralneria.coolplay.activity.IntroduceActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.SettingActivity;
import com.ralneria.coolplay.activity.WebActivity;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import stubserver.BackendServer;
import stubserver.State;

public class SettingsTest extends AppTest {

    private final BackendServer server = TestEnv.server();

    @After
    public void logOut() {
        Helper.getInstance().logout();
    }

    @Test
    public void guestsAreSentToLoginFromAccountAndLogoutRows() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("立即登录", text(settings, R.id.btn_logout));
        opens(settings, R.id.rl_account, LoginActivity.class);
        opens(settings, R.id.rl_wx_auth, LoginActivity.class);
        opens(settings, R.id.btn_logout, LoginActivity.class);
    }

    @Test
    public void wechatAuthorisationGoesToTheWechatAppWhichNeverAnswersHere() {
        loginWithSms("13100000023");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int sent = WXAPIFactory.requests.size();
        TestEnv.click(settings, R.id.rl_wx_auth);
        assertEquals(sent, WXAPIFactory.requests.size());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(settings.getPackageManager()).installPackage(wechat);
        TestEnv.click(settings, R.id.rl_wx_auth);
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.requests.get(sent);
        assertEquals("snsapi_userinfo", req.scope);
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void privacyPageCustomerServiceAndImageCacheClearing() throws Exception {
        loginWithSms("13100000020");
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(),
                InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR);
        cache.mkdirs();
        Files.write(new File(cache, "picture.0").toPath(), new byte[4096]);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("4.00KB", text(settings, R.id.tv_cache_size));

        TestEnv.click(settings, R.id.rl_to_privacy);
        Intent web = TestEnv.nextStarted(settings);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView view = findView(page.getWindow().getDecorView(), WebView.class);
        assertEquals("https://app.example/privacyPolicy", shadowOf(view).getLastLoadedUrl());

        TestEnv.click(settings, R.id.rl_contact);
        Intent chat = TestEnv.nextStarted(settings);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        User service = chat.getParcelableExtra("chatTargetInfo");
        assertEquals(server.state.customerServiceUid, service.getuId());
        assertEquals("客服", Helper.getInstance().queryUserInfoById(server.state.customerServiceUid).getNickname());

        TestEnv.click(settings, R.id.rl_clear_cache);
        TestEnv.waitUntil(() -> cache.list() == null || cache.list().length == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("0.0B", text(settings, R.id.tv_cache_size));
        assertEquals("缓存清理完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAsksFirstThenEndsTheSessionOnThePhone() {
        State.Account a = loginWithSms("13100000021");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("退出登录", text(settings, R.id.btn_logout));

        TestEnv.click(settings, R.id.btn_logout);
        ConfirmDialog ask = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认退出登录吗？", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        ask.findViewById(R.id.rl_cancel).performClick();
        assertTrue(Helper.getInstance().isLoggedIn());

        TestEnv.click(settings, R.id.btn_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
        assertFalse(Helper.getInstance().isLoggedIn());
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class.getName(), TestEnv.nextStarted(settings).getComponent().getClassName());
        assertNull(UserProfileManager.getInstance().getUserToken());
        assertNull(UserProfileManager.getInstance().getLoginUserInfo().getuId());
        assertFalse(a.deactivated);
    }

    @Test
    public void updateCheckSaysCurrentOrDownloadsAndRefusesAnApkNotSignedLikeTheApp() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestEnv.click(settings, R.id.rl_update);
        TestEnv.waitUntil(() -> "当前版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.state.objects.put("coolplay/app-20.apk", new byte[64 * 1024]);
        server.state.appVersion.put("version_code", 20);
        server.state.appVersion.put("description", "修复了一些问题");
        server.state.appVersion.put("url", server.baseUrl() + "coolplay/app-20.apk");
        try {
            TestEnv.click(settings, R.id.rl_update);
            TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
            ConfirmDialog offer = (ConfirmDialog) ShadowDialog.getLatestDialog();
            assertEquals("修复了一些问题", ((TextView) offer.findViewById(R.id.tv_content)).getText().toString());
            offer.findViewById(R.id.rl_confirm).performClick();
            assertEquals("后台更新中,请稍后...", ShadowToast.getTextOfLatestToast());

            NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(1, shadowOf(notifications).size());
            TestEnv.waitUntil(() -> shadowOf(notifications).size() == 0, 10000);
            assertFalse(new File(settings.getExternalCacheDir(), "cool_play.apk").exists());
            assertNull(shadowOf(settings).getNextStartedActivity());
        } finally {
            server.state.appVersion.put("version_code", 19);
        }
    }

    @Test
    public void aboutPageOpensItsPagesAndFeedbackIsSentWithAPicture() throws Exception {
        IntroduceActivity about = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        TestEnv.click(about, R.id.ll_attention);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        opensPage(about, R.id.rl_use_protocol, about.getString(R.string.user_protocol));
        opensPage(about, R.id.rl_private_protocol, about.getString(R.string.privacy_policy));
        TestEnv.click(about, R.id.ll_feedback);
        Intent open = TestEnv.nextStarted(about);
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());

        FeedbackActivity guest = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        TestEnv.type(guest, R.id.et_content, "看看");
        TestEnv.click(guest, R.id.btn_publish);
        assertEquals(LoginActivity.class.getName(), TestEnv.nextStarted(guest).getComponent().getClassName());

        State.Account a = loginWithSms("13100000022");
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gallery/IMG_1.png");
        writePng(photo);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.picture = photo;
        // the app opens the picked picture as content://media/ + the picture's path
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media//external/images/media/1"), () -> open(photo));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                "android.permission.READ_MEDIA_IMAGES");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // past the double-tap guard
        TestEnv.click(feedback, R.id.btn_publish);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        TestEnv.click(feedback, R.id.ll_type);
        BottomDialog types = (BottomDialog) ShadowDialog.getLatestDialog();
        types.onClick(1);
        assertEquals("资金问题", text(feedback, R.id.tv_type));

        RecyclerView pictures = feedback.findViewById(R.id.rv_add_picture);
        pictures.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlbumActivity album = start(feedback, AlbumActivity.class);
        GridView grid = findView(album.getWindow().getDecorView(), GridView.class);
        TestEnv.waitUntil(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 1);
        findText(album.getWindow().getDecorView(), "完成(1/6)").performClick();
        assertTrue(album.isFinishing());
        TestEnv.waitUntil(() -> pictures.getAdapter().getItemCount() == 2);

        TestEnv.type(feedback, R.id.et_content, "提现一直没有到账");
        TestEnv.type(feedback, R.id.et_contact, "13100000022");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // past the double-tap guard
        TestEnv.click(feedback, R.id.btn_publish);
        TestEnv.waitUntil(() -> "反馈提交完成".equals(ShadowToast.getTextOfLatestToast()), 10000);
        JSONObject sent = server.state.feedback.get(server.state.feedback.size() - 1);
        assertEquals(a.uid, sent.getString("uid"));
        assertEquals("fund", sent.getString("type"));
        assertEquals("提现一直没有到账", sent.getString("desc"));
        assertEquals("13100000022", sent.getString("phone"));
        String url = sent.getJSONArray("pictures").getString(0);
        assertTrue(server.state.objects.keySet().stream().anyMatch(url::endsWith));
    }

    // ---- helpers ----

    /** The phone's media store with one picture (a test-side stand-in for the gallery). */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{1L, picture.getName(), picture.getPath(), "image/png", picture.length(),
                    picture.lastModified() / 1000});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private State.Account loginWithSms(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("toMainActivity", false)).setup().get();
        server.state.clockOffsetMillis += server.state.smsResendMillis;
        int sent = server.state.smsLog.size();
        TestEnv.type(login, R.id.et_phone, phone);
        TestEnv.click(login, R.id.tv_sent_code);
        TestEnv.waitUntil(() -> server.state.smsLog.size() > sent);
        TestEnv.type(login, R.id.password, server.state.latestSmsCode(phone));
        TestEnv.click(login, R.id.ll_protocol);
        TestEnv.click(login, R.id.btn_login);
        TestEnv.waitUntil(login::isFinishing);
        return server.state.accountByPhone(phone);
    }

    private static void opens(Activity from, int id, Class<? extends Activity> target) {
        TestEnv.click(from, id);
        assertEquals(target.getName(), TestEnv.nextStarted(from).getComponent().getClassName());
    }

    private static void opensPage(Activity from, int id, String url) {
        TestEnv.click(from, id);
        Intent next = TestEnv.nextStarted(from);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent next = TestEnv.nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <V extends View> V findView(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static java.io.InputStream open(File file) {
        try {
            return new java.io.FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void writePng(File file) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xFF8800);
        assertTrue(ImageIO.write(image, "png", file));
    }
}
