/*
 * Robolectric tests that drive the settings, about and feedback screens against a stub backend
 * running in the same process. Each test builds its activities with Robolectric and logs in
 * through the SMS-code helper when it needs a signed-in user. It then clicks views through TestEnv
 * and checks the started intents, dialogs, toasts and the backend's recorded state. All tests
 * share one BackendServer whose state they read and change, so the update test sets version_code
 * back to 19 in a finally block. Background work is awaited with TestEnv.waitUntil or by idling
 * the main looper.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.find;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.opens;
import static com.ralneria.coolplay.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.FeedbackActivity;
import com.ralneria.coolplay.activity.IntroduceActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.SettingActivity;
import com.ralneria.coolplay.activity.WebActivity;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.BackendServer;
import stubserver.State;

public class SettingsTest extends AppTest {

    /**
     * Shared stub backend. Tests put data into its state, such as objects, appVersion and
     * feedback, and read back what the app sent.
     */
    private final BackendServer server = TestEnv.server();

    @Test
    public void guestsAreSentToLoginFromAccountAndLogoutRows() {
        // No login call comes first, so the page is built for a guest.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // For a guest the logout button carries the login label, and the account, WeChat and
        // logout rows all lead to LoginActivity.
        assertEquals("立即登录", text(settings, R.id.btn_logout));
        opens(settings, R.id.rl_account, LoginActivity.class);
        opens(settings, R.id.rl_wx_auth, LoginActivity.class);
        opens(settings, R.id.btn_logout, LoginActivity.class);

        // the page's view is rebuilt while the page lives on (as back from the back stack)
        FragmentManager fm = settings.getSupportFragmentManager();
        // Detaching and reattaching the fragment destroys and recreates its view while the
        // fragment instance survives. The event posted afterwards must update the new view's
        // button, not a stale one.
        Fragment page = fm.findFragmentById(R.id.fragment_container);
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        EventBus.getDefault().post(new UserInfoChangeEvent());
        assertEquals("退出登录", text(settings, R.id.btn_logout));
    }

    @Test
    public void wechatAuthorisationGoesToTheWechatAppWhichNeverAnswersHere() {
        loginWithSmsCode("13100000023");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // WXAPIFactory.requests records every request handed to the WeChat API, so the current
        // size marks where this test's requests begin.
        int sent = WXAPIFactory.requests.size();
        TestEnv.click(settings, R.id.rl_wx_auth);
        // With no WeChat package installed, the click sends no request at all.
        assertEquals(sent, WXAPIFactory.requests.size());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering the com.tencent.mm package makes the app see WeChat as installed.
        shadowOf(settings.getPackageManager()).installPackage(wechat);
        TestEnv.click(settings, R.id.rl_wx_auth);
        // The request at index sent is the first one sent after the install, and it must ask for
        // the user-info scope.
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.requests.get(sent);
        assertEquals("snsapi_userinfo", req.scope);
        // The answer would come back from the WeChat app, which never runs here, so no activity is
        // started.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void privacyPageCustomerServiceAndImageCacheClearing() throws Exception {
        loginWithSmsCode("13100000020");
        // The file goes into Glide's default internal disk-cache directory, which the cache-size
        // row measures.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(),
                InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR);
        cache.mkdirs();
        Files.write(new File(cache, "picture.0").toPath(), new byte[4096]);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // 4096 bytes / 1024 = 4, shown with two decimals as 4.00KB.
        assertEquals("4.00KB", text(settings, R.id.tv_cache_size));

        TestEnv.click(settings, R.id.rl_to_privacy);
        Intent web = TestEnv.nextStarted(settings);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView view = find(page.getWindow().getDecorView(), WebView.class);
        assertEquals("https://app.example/privacyPolicy", shadowOf(view).getLastLoadedUrl());

        TestEnv.click(settings, R.id.rl_contact);
        Intent chat = TestEnv.nextStarted(settings);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        User service = chat.getParcelableExtra("chatTargetInfo");
        // The chat intent carries the customer-service user under the chatTargetInfo extra. Its
        // uid must match the backend, and its nickname must be cached in Helper.
        assertEquals(server.state.customerServiceUid, service.getuId());
        assertEquals("客服", Helper.getInstance().queryUserInfoById(server.state.customerServiceUid).getNickname());

        TestEnv.click(settings, R.id.rl_clear_cache);
        // Deletion runs in the background. list() returns null once the directory itself is gone,
        // so both outcomes count as cleared.
        TestEnv.waitUntil(() -> cache.list() == null || cache.list().length == 0);
        // Idling 1.5 s of main-looper time lets the size label and the toast, which are posted
        // with a delay, appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("0.0B", text(settings, R.id.tv_cache_size));
        assertEquals("缓存清理完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceAndUpdateAnsweredAfterTheUserLeftCloseCleanly() {
        loginWithSmsCode("13100000024");
        ActivityController<SettingActivity> page = Robolectric.buildActivity(SettingActivity.class).setup();
        // Holding the lock on server.state keeps the backend from answering, going by the test's
        // own comment. Both requests are therefore still pending when the activity is destroyed.
        synchronized (server.state) { // the backend answers once the page is gone
            TestEnv.click(page.get(), R.id.rl_update);
            TestEnv.click(page.get(), R.id.rl_contact);
            page.pause().stop().destroy();
        }
        // Waits for the customer-service lookup to finish after the page has gone.
        TestEnv.waitUntil(() -> Helper.getInstance().queryUserInfoById(server.state.customerServiceUid) != null);
        // The condition is never true, so this simply gives the update answer one second to
        // arrive.
        TestEnv.waitUntil(() -> false, 1000);
        // Late answers must not start any activity from the destroyed page.
        assertNull(shadowOf(page.get()).getNextStartedActivity());
    }

    @Test
    public void logoutAsksFirstThenEndsTheSessionOnThePhone() {
        State.Account a = loginWithSmsCode("13100000021");
        // MainActivity is built so the test can check that logout finishes it too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("退出登录", text(settings, R.id.btn_logout));

        TestEnv.click(settings, R.id.btn_logout);
        ConfirmDialog ask = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认退出登录吗？", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        // Cancel closes the dialog and keeps the session.
        ask.findViewById(R.id.rl_cancel).performClick();
        assertTrue(Helper.getInstance().isLoggedIn());

        TestEnv.click(settings, R.id.btn_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
        assertFalse(Helper.getInstance().isLoggedIn());
        // Confirming finishes both activities, opens LoginActivity, and clears the stored token
        // and user id.
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class.getName(), TestEnv.nextStarted(settings).getComponent().getClassName());
        assertNull(UserProfileManager.getInstance().getUserToken());
        assertNull(UserProfileManager.getInstance().getLoginUserInfo().getuId());
        // Logging out ends only the phone's session. The backend account is not deactivated.
        assertFalse(a.deactivated);
    }

    @Test
    public void updateCheckSaysCurrentOrDownloadsAndRefusesAnApkNotSignedLikeTheApp() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestEnv.click(settings, R.id.rl_update);
        // The first check uses the backend's current version, so the app reports that it is
        // already up to date.
        TestEnv.waitUntil(() -> "当前版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // The download needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 64 KiB of zero bytes is not a signed APK, so the app must refuse it after downloading.
        server.state.objects.put("coolplay/app-20.apk", new byte[64 * 1024]);
        // A version code of 20, above the current one, makes the check offer an update with this
        // description and URL.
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
            // Exactly one progress notification exists while the download runs. It is removed
            // within 10 s.
            assertEquals(1, shadowOf(notifications).size());
            TestEnv.waitUntil(() -> shadowOf(notifications).size() == 0, 10000);
            // The rejected file cannot be found under cool_play.apk, and no installer is started.
            assertFalse(new File(settings.getExternalCacheDir(), "cool_play.apk").exists());
            assertNull(shadowOf(settings).getNextStartedActivity());
        } finally {
            // Puts the backend back to version 19 so that later update checks see no newer
            // version.
            server.state.appVersion.put("version_code", 19);
        }
    }

    @Test
    public void aboutPageOpensItsPagesAndFeedbackIsSentWithAPicture() throws Exception {
        IntroduceActivity about = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        // The attention row shows a dialog, and the two protocol rows open WebActivity with the
        // protocol URLs from string resources.
        TestEnv.click(about, R.id.ll_attention);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        opensPage(about, R.id.rl_use_protocol, about.getString(R.string.user_protocol));
        opensPage(about, R.id.rl_private_protocol, about.getString(R.string.privacy_policy));
        TestEnv.click(about, R.id.ll_feedback);
        Intent open = TestEnv.nextStarted(about);
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());

        // A guest who publishes feedback is sent to LoginActivity.
        FeedbackActivity guest = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        TestEnv.type(guest, R.id.et_content, "看看");
        TestEnv.click(guest, R.id.btn_publish);
        assertEquals(LoginActivity.class.getName(), TestEnv.nextStarted(guest).getComponent().getClassName());

        State.Account a = loginWithSmsCode("13100000022");
        PhoneGallery.holdsPicture(PhoneGallery.writePng(
                new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gallery/IMG_1.png")));
        TestEnv.grantMediaPermissions();
        // The feedback page is rebuilt with the same intent after login, the gallery picture and
        // media permissions.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        // Publishing with empty content only shows the empty-content toast.
        TestEnv.clickLater(feedback, R.id.btn_publish);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        TestEnv.click(feedback, R.id.ll_type);
        BottomDialog types = (BottomDialog) ShadowDialog.getLatestDialog();
        // Index 1 picks the second type. Its label is shown here, and the backend receives it as
        // fund.
        types.onClick(1);
        assertEquals("资金问题", text(feedback, R.id.tv_type));

        RecyclerView pictures = feedback.findViewById(R.id.rv_add_picture);
        // Item 0 is the add-picture tile, and clicking it opens the album picker.
        pictures.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picker's finish button reads one picture chosen of at most six, and pressing it
        // finishes the picker.
        assertTrue(PhoneGallery.pickFromAlbum(feedback, "完成(1/6)").isFinishing());
        // The list grows from one item to two once the picked picture is added.
        TestEnv.waitUntil(() -> pictures.getAdapter().getItemCount() == 2);

        TestEnv.type(feedback, R.id.et_content, "提现一直没有到账");
        TestEnv.type(feedback, R.id.et_contact, "13100000022");
        TestEnv.clickLater(feedback, R.id.btn_publish);
        // The upload and submission can take up to 10 s.
        TestEnv.waitUntil(() -> "反馈提交完成".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The newest feedback entry the backend recorded must hold this user's id, type, text and
        // phone.
        JSONObject sent = server.state.feedback.get(server.state.feedback.size() - 1);
        assertEquals(a.uid, sent.getString("uid"));
        assertEquals("fund", sent.getString("type"));
        assertEquals("提现一直没有到账", sent.getString("desc"));
        assertEquals("13100000022", sent.getString("phone"));
        String url = sent.getJSONArray("pictures").getString(0);
        // The picture URL must end with the key of an object the backend stored, which shows it
        // was uploaded.
        assertTrue(server.state.objects.keySet().stream().anyMatch(url::endsWith));
    }

    // ---- helpers ----

    private static void opensPage(Activity from, int id, String url) {
        // Clicks the row, then checks that the next started intent targets WebActivity and carries
        // the expected url extra.
        TestEnv.click(from, id);
        Intent next = TestEnv.nextStarted(from);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
    }
}
