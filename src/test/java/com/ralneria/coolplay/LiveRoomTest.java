package com.ralneria.coolplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.activity.ChatRoomActivity;
import com.ralneria.coolplay.activity.CreateLiveRoomActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MyFileSelectActivity;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.widget.LiveCountDownView;
import com.ralneria.easeui.widget.MyTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubserver.BackendServer;
import stubserver.ImServer;
import stubserver.State;

public class LiveRoomTest extends AppTest {

    /** A live room as the backend holds it: idle (status 0), managed by managerId. */
    private static JSONObject seedRoom(String id, String managerId) {
        JSONObject room = new JSONObject();
        room.put("id", id);
        room.put("title", "焦点" + id);
        room.put("cover", "cover" + id + ".jpg");
        room.put("liveId", "live" + id);
        room.put("chatId", id);
        room.put("status", 0);
        room.put("managerId", managerId);
        TestEnv.server().state.liveRooms.put(id, room);
        return room;
    }

    private final List<ActivityController<ChatRoomActivity>> rooms = new ArrayList<>();

    /** Opens the room screen as the list adapters do: a LiveRoom with the list's fields. */
    private ChatRoomActivity openRoom(JSONObject room) {
        ActivityController<ChatRoomActivity> c = Robolectric.buildActivity(ChatRoomActivity.class,
                new Intent().putExtra("liveRoom", room.toJavaObject(LiveRoom.class)));
        rooms.add(c);
        return c.setup().get();
    }

    /** Each test starts as a fresh app would: no earlier tap (the tests share one process). */
    @Before
    public void noEarlierTap() throws Exception {
        Field last = ClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** The user leaves the rooms opened (each leaves the room and stops listening to the IM client). */
    @After
    public void leaveRooms() {
        for (ActivityController<ChatRoomActivity> c : rooms) {
            c.pause().stop().destroy();
        }
    }

    /** Logs in through the login screen with the code from the SMS log (ticks the agreement box). */
    static void login(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("toMainActivity", false)).setup().get();
        TestEnv.type(login, R.id.et_phone, phone);
        TestEnv.click(login, R.id.tv_sent_code);
        TestEnv.waitUntil(() -> TestEnv.server().state.latestSmsCode(phone) != null);
        TestEnv.type(login, R.id.password, TestEnv.server().state.latestSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        TestEnv.click(login, R.id.btn_login);
        TestEnv.waitUntil(() -> Helper.getInstance().isLoggedIn());
        // the chat socket's login answer comes back before the user opens a room
        String uid = UserProfileManager.getInstance().getUserID();
        TestEnv.waitUntil(() -> ImServer.shared(TestEnv.server().state).isOnline(uid, true));
        TestEnv.waitUntil(() -> false, 300);
    }

    /** A room that is live: the anchor's record as startLive makes it. */
    private static JSONObject seedLiveRoom(String id, State.Account anchor) {
        JSONObject room = seedRoom(id, null);
        JSONObject record = new JSONObject();
        record.put("id", "r" + id);
        record.put("rId", id);
        record.put("anchorId", anchor.uid);
        record.put("duration", 600);
        record.put("progress", 0);
        record.put("userProfit", 0.0);
        record.put("mulct", 0.0);
        record.put("created", System.currentTimeMillis());
        TestEnv.server().state.liveRecords.put("r" + id, record);
        room.put("status", 1);
        room.put("anchorId", anchor.uid);
        room.put("rId", "r" + id);
        return room;
    }

    /** An account that pays from its wallet (cents) without a password below payLimit yuan. */
    private static State.Account payer(String phone, long cents, int payLimit) {
        State.Account a = TestEnv.server().state.newAccount(phone);
        a.balance = cents;
        a.payPasswordHash = State.hash("135790");
        a.payLimit = payLimit;
        return a;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps the item at position on the first page of the latest gift / fine sheet. */
    private static void tapSheetItem(int position) {
        ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.vp);
        layout(pager);
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        layout(page);
        assertTrue(page.getChildAt(position).performClick());
    }

    /** Taps the item with this text in the latest list dialog (BottomDialog). */
    private static void tapDialogItem(String text) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = list.getChildAt(i).findViewById(R.id.tv_dialog_item);
            if (text.equals(item.getText().toString())) {
                assertTrue(list.getChildAt(i).performClick());
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Opens the room's right menu and picks an item. */
    private static void pickMenuItem(ChatRoomActivity activity, String text) {
        TestEnv.click(activity, R.id.rl_right_menu);
        pickPopupItem(text);
    }

    /** Picks an item of the drop-down list shown last. */
    private static void pickPopupItem(String text) {
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Another device of the given user calls the backend (e.g. the anchor's phone starts its live). */
    private static void otherDevice(State.Account user, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(TestEnv.server().baseUrl() + path.substring(1)).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("X-Token", "Bearer " + TestEnv.server().state.newToken(user));
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":0"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a text (e.g. a Snackbar's) is shown in the view. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the start button the way a user does: not within half a second of an earlier tap. */
    private static void tapStart(ChatRoomActivity activity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(activity.findViewById(R.id.iv_live_room_idle).performClick());
    }

    /** Agrees to the agreement notice shown last. */
    private static void agree() {
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(findTextView(notice.getWindow().getDecorView(), "同意").performClick());
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    private static View findTextView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTextView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.rl_confirm).performClick());
    }

    @Test
    public void anchorStartsAndStopsLiveAndSettlesProfit() {
        BackendServer server = TestEnv.server();
        State.Account me = server.state.newAccount("13700000001");
        login("13700000001");
        JSONObject room = seedRoom("9001", null);
        ChatRoomActivity activity = openRoom(room);
        View idle = activity.findViewById(R.id.iv_live_room_idle);
        TestEnv.waitUntil(() -> idle.getVisibility() == View.VISIBLE);

        tapStart(activity);
        TestEnv.waitUntil(() -> room.getIntValue("status") == 1);
        TestEnv.waitUntil(() -> activity.findViewById(R.id.ll_cover).getVisibility() == View.GONE);
        assertEquals(me.uid, room.getString("anchorId"));
        JSONObject record = server.state.liveRecords.get(room.getString("rId"));
        record.put("userProfit", 8.0);

        TestEnv.click(activity, R.id.img_bt_close);
        confirmLatestDialog();
        TestEnv.waitUntil(() -> room.getIntValue("status") == 0);
        TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit) != null);
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("8.00", ((TextView) summary.findViewById(R.id.tv_reward_amount)).getText().toString());
        assertTrue(summary.findViewById(R.id.btn_commit).performClick());
        TestEnv.waitUntil(() -> record.getBooleanValue("settled"));
        assertEquals(800, me.balance);
        assertEquals(View.VISIBLE, idle.getVisibility());
    }

    @Test
    public void audienceChatsGivesGiftFinesAndReports() {
        BackendServer server = TestEnv.server();
        State.Account anchor = server.state.newAccount("13700000002");
        State.Account me = payer("13700000003", 10000, 50);
        JSONObject room = seedLiveRoom("9002", anchor);
        JSONObject record = server.state.liveRecords.get("r9002");
        login("13700000003");
        ChatRoomActivity activity = openRoom(room);
        View idle = activity.findViewById(R.id.iv_live_room_idle);
        TestEnv.waitUntil(() -> idle.getVisibility() == View.INVISIBLE);

        TestEnv.click(activity, R.id.rl_comment);
        View messageView = activity.findViewById(R.id.message_view);
        ((TextView) messageView.findViewById(R.id.edit_text)).setText("大家好");
        assertTrue(messageView.findViewById(R.id.btn_send).performClick());
        RecyclerView messages = messageView.findViewById(R.id.listview);
        TestEnv.waitUntil(() -> {
            layout(messages);
            return shows(messages, "大家好");
        });

        TestEnv.click(activity, R.id.present_image);
        tapSheetItem(6); // 1 yuan
        TestEnv.waitUntil(() -> me.balance == 9900);
        assertEquals(1.0, record.getDoubleValue("userProfit"), 0);
        assertEquals(1, record.getIntValue("progress"));

        TestEnv.click(activity, R.id.iv_pass);
        tapSheetItem(0); // 0.01 yuan
        TestEnv.waitUntil(() -> me.balance == 9899);
        assertEquals(0.01, record.getDoubleValue("mulct"), 0);
        TestEnv.waitUntil(() -> ((LiveCountDownView) activity.findViewById(R.id.count_down_view)).isStarted());

        pickMenuItem(activity, "内容举报");
        confirmLatestDialog();
        TestEnv.waitUntil(() -> "举报完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9002", server.state.reports.get(server.state.reports.size() - 1).getString("id"));
    }

    @Test
    public void audienceSeesAnchorGoLiveAndStop() {
        BackendServer server = TestEnv.server();
        State.Account anchor = server.state.newAccount("13700000004");
        server.state.newAccount("13700000005");
        JSONObject room = seedRoom("9004", null);
        login("13700000005");
        ChatRoomActivity activity = openRoom(room);
        View idle = activity.findViewById(R.id.iv_live_room_idle);
        TestEnv.waitUntil(() -> idle.getVisibility() == View.VISIBLE);
        TestEnv.waitUntil(() -> server.state.liveAudience.getOrDefault("9004", Set.of()).size() == 1);

        otherDevice(anchor, "/live/startLive", "{\"id\":\"9004\"}");
        TestEnv.waitUntil(() -> idle.getVisibility() == View.INVISIBLE);
        otherDevice(anchor, "/live/stopLive", "{\"id\":\"9004\"}");
        TestEnv.waitUntil(() -> idle.getVisibility() == View.VISIBLE);

        // someone else goes live just as this user taps to start
        otherDevice(anchor, "/live/startLive", "{\"id\":\"9004\"}");
        tapStart(activity);
        TestEnv.waitUntil(() -> shows(activity.getWindow().getDecorView(), "手慢了一点，别人已经开始直播了"));
        assertEquals(anchor.uid, room.getString("anchorId"));
    }

    @Test
    public void managerStopsForbidsAndOpensLive() {
        BackendServer server = TestEnv.server();
        State.Account anchor = server.state.newAccount("13700000006");
        State.Account manager = server.state.newAccount("13700000007");
        manager.liveRoomSuperManager = true;
        JSONObject room = seedLiveRoom("9006", anchor);
        room.put("managerId", manager.uid);
        login("13700000007");
        ChatRoomActivity activity = openRoom(room);
        View idle = activity.findViewById(R.id.iv_live_room_idle);
        TestEnv.waitUntil(() -> idle.getVisibility() == View.INVISIBLE);

        pickMenuItem(activity, "管理焦点");
        tapDialogItem(ChatRoomActivity.CLOSE_CURRENT_LIVE);
        TestEnv.waitUntil(() -> room.getIntValue("status") == 0);
        TestEnv.waitUntil(() -> idle.getVisibility() == View.VISIBLE);

        pickMenuItem(activity, "管理焦点");
        tapDialogItem(ChatRoomActivity.FORBID_LIVE);
        TestEnv.waitUntil(() -> room.getIntValue("status") == -1);
        TestEnv.waitUntil(() -> idle.getVisibility() == View.INVISIBLE);

        pickMenuItem(activity, "管理焦点");
        tapDialogItem(ChatRoomActivity.OPEN_LIVE);
        TestEnv.waitUntil(() -> room.getIntValue("status") == 0);
        TestEnv.waitUntil(() -> idle.getVisibility() == View.VISIBLE);
    }

    @Test
    public void createRoomWithAnUploadedPictureOncePerManager() {
        BackendServer server = TestEnv.server();
        State.Account me = server.state.newAccount("13700000008");
        JSONObject earlier = new JSONObject();
        earlier.put("id", "t9008");
        earlier.put("uId", me.uid);
        earlier.put("status", 1);
        earlier.put("title", "旧帖");
        earlier.put("pictures", JSONArray.parseArray("[\"coolplay/topic/old9008.png\"]"));
        server.state.topics.put("t9008", earlier);
        login("13700000008");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        CreateLiveRoomActivity create = Robolectric.buildActivity(CreateLiveRoomActivity.class).setup().get();
        agree();

        ((MyTitleBar) create.findViewById(R.id.title_bar)).getRightLayout().performClick();
        pickPopupItem("地区");
        TestEnv.type(create, R.id.et_title, "河边烧烤群");
        RecyclerView pictures = create.findViewById(R.id.rv_add_picture);
        layout(pictures);
        assertTrue(pictures.getChildAt(0).performClick()); // my uploaded files
        Intent pick = TestEnv.nextStarted(create);
        MyFileSelectActivity select = Robolectric.buildActivity(MyFileSelectActivity.class, pick).setup().get();
        RecyclerView files = select.findViewById(R.id.rv_my_file);
        TestEnv.waitUntil(() -> files.getAdapter().getItemCount() == 1 && files.getAdapter().getItemViewType(0) != -1);
        layout(files);
        assertTrue(files.getChildAt(0).findViewById(R.id.rl_check).performClick());
        assertTrue(select.findViewById(R.id.tv_confirm).performClick());
        shadowOf(create).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        TestEnv.click(create, R.id.btn_publish);
        TestEnv.waitUntil(() -> server.state.liveRooms.values().stream().anyMatch(r -> "河边烧烤群".equals(r.getString("title"))));
        JSONObject room = server.state.liveRooms.values().stream().filter(r -> "河边烧烤群".equals(r.getString("title"))).findFirst().get();
        assertEquals(me.uid, room.getString("managerId"));
        assertEquals("coolplay/topic/old9008.png", room.getString("cover"));
        assertEquals(6, server.state.topics.get(room.getString("id")).getIntValue("status"));
        TestEnv.waitUntil(() -> dialogShows("创建完成，进入审核状态，审核通过之前不能开放使用，仅发布者个人可以查看"));

        CreateLiveRoomActivity again = Robolectric.buildActivity(CreateLiveRoomActivity.class).setup().get();
        agree();
        TestEnv.waitUntil(() -> dialogShows("您已经是焦点[河边烧烤群]的管理员，不能再创建焦点"));
        confirmLatestDialog();
        assertTrue(again.isFinishing());
    }
}
