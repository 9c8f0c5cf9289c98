/*
 * Drives the live-room screens end to end under Robolectric against the backend from
 * TestEnv.server(), whose State maps (liveRooms, liveRecords, topics, reports, liveAudience) the
 * tests both seed and inspect. Static helpers put rooms into that state directly or through the
 * publish endpoint. Each test then logs in with an SMS code, opens ChatRoomActivity or
 * CreateLiveRoomActivity, and taps views the way a user would. Network answers arrive
 * asynchronously, so checks on server or view state after an action go through TestEnv.waitUntil.
 * The room JSONObject a test holds is the object stored in the server's map, so status changes
 * made by the server show on it directly.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.chooseInDialog;
import static com.ralneria.coolplay.TestEnv.confirmDialog;
import static com.ralneria.coolplay.TestEnv.find;
import static com.ralneria.coolplay.TestEnv.findText;
import static com.ralneria.coolplay.TestEnv.hasText;
import static com.ralneria.coolplay.TestEnv.layout;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.openRoom;
import static com.ralneria.coolplay.TestEnv.payer;
import static com.ralneria.coolplay.TestEnv.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.activity.ChatRoomActivity;
import com.ralneria.coolplay.activity.CreateLiveRoomActivity;
import com.ralneria.coolplay.activity.MyFileSelectActivity;
import com.ralneria.coolplay.widget.LiveCountDownView;
import com.ralneria.easeui.widget.MyTitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

import stubserver.BackendServer;
import stubserver.State;

/**
 * Each test uses its own phone numbers and room ids, such as 9002 and 9006, so rooms and accounts
 * are looked up unambiguously.
 */
public class LiveRoomTest extends AppTest {

    /** A live room as the backend holds it: idle (status 0), managed by managerId. */
    private static JSONObject seedRoom(String id, String managerId) {
        // Title, cover and chatId are all derived from id: id 9002 gives title suffix 9002, cover
        // "cover9002.jpg" and chatId "9002".
        JSONObject room = new JSONObject();
        room.put("id", id);
        room.put("title", "焦点" + id);
        room.put("cover", "cover" + id + ".jpg");
        room.put("chatId", id);
        room.put("status", 0);
        room.put("managerId", managerId);
        // Registering this same object in liveRooms lets later server-side changes show through
        // the returned reference.
        TestEnv.server().state.liveRooms.put(id, room);
        return room;
    }

    /** A room as the backend makes it when its maker publishes one (/es/publish_v1). */
    private static JSONObject newRoom(State.Account maker) {
        // Publishing goes through the endpoint as the maker, so the server chooses the id; the
        // response's data field holds that id, which is then looked up in liveRooms to return the
        // stored object.
        String id = post(maker, "/es/publish_v1", "{\"title\":\"河边\",\"myFileList\":[{\"type\":0,\"url\":\"a.png\"}]}").getString("data");
        return TestEnv.server().state.liveRooms.get(id);
    }

    /** A room that is live: the anchor's record as startLive makes it. */
    private static JSONObject seedLiveRoom(String id, State.Account anchor) {
        // The record id is the room id prefixed with r: room 9002 gets record r9002, which the
        // audience test reads back by that key.
        JSONObject room = seedRoom(id, null);
        JSONObject record = new JSONObject();
        record.put("id", "r" + id);
        record.put("rId", id);
        record.put("anchorId", anchor.uid);
        // Zeroed progress, profit and fine give the gift and fine checks a known start: one 1-yuan
        // gift should leave userProfit at 1.0 and progress at 1.
        record.put("duration", 600);
        record.put("progress", 0);
        record.put("userProfit", 0.0);
        record.put("mulct", 0.0);
        record.put("created", System.currentTimeMillis());
        TestEnv.server().state.liveRecords.put("r" + id, record);
        // Status 1 marks the room live, and rId links it to its record.
        room.put("status", 1);
        room.put("anchorId", anchor.uid);
        room.put("rId", "r" + id);
        return room;
    }

    /** Taps the item at position on the first page of the latest gift / fine sheet. */
    private static void tapSheetItem(int position) {
        // The sheet is the latest dialog; the pager and then its first page are laid out so that
        // the page's item views exist before getChildAt picks one by child index.
        ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.vp);
        layout(pager);
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        layout(page);
        assertTrue(page.getChildAt(position).performClick());
    }

    /** Opens the room's right menu and picks an item. */
    private static void pickMenuItem(ChatRoomActivity activity, String text) {
        // The menu is a popup window rather than a dialog, so pickPopupItem finds it through the
        // application's latest popup.
        TestEnv.click(activity, R.id.rl_right_menu);
        pickPopupItem(text);
    }

    /** Picks an item of the drop-down list shown last. */
    private static void pickPopupItem(String text) {
        // Items are compared with equals against text, so the adapter's items must be the label
        // strings; the first match wins.
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                // A null view still delivers position and id i to the list's item-click listener.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Failing here makes a renamed label stop the test instead of silently skipping the pick.
        throw new AssertionError("no menu item " + text);
    }

    /** Taps the start button the way a user does: not within half a second of an earlier tap. */
    private static void tapStart(ChatRoomActivity activity) {
        // Camera permission is granted before every tap, so each start attempt runs with camera
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // One second on the shadow clock is more than the half-second gap, so back-to-back calls
        // in one test each count as a fresh tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(activity.findViewById(R.id.iv_live_room_idle).performClick());
    }

    /** Agrees to the agreement notice shown last. */
    private static void agree() {
        Dialog notice = ShadowDialog.getLatestDialog();
        // The button is found by its label on the dialog's decor view rather than by id.
        assertTrue(findText(notice.getWindow().getDecorView(), "同意").performClick());
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or dismissed latest dialog counts as not showing, so callers can poll this in
        // waitUntil before any dialog has appeared.
        return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text);
    }

    @Test
    public void anchorStartsAndStopsLiveAndSettlesProfit() {
        BackendServer server = TestEnv.server();
        State.Account me = server.state.newAccount("13700000001");
        loginWithSmsCode("13700000001");
        JSONObject room = newRoom(me);
        ChatRoomActivity activity = openRoom(room);
        // A visible idle button means the room is not live and this user may start it.
        View idle = activity.findViewById(R.id.iv_live_room_idle);
        TestEnv.waitUntil(() -> idle.getVisibility() == View.VISIBLE);

        tapStart(activity);
        // Both the server status and the hidden cover are awaited, because the view changes only
        // after the server has answered.
        TestEnv.waitUntil(() -> room.getIntValue("status") == 1);
        TestEnv.waitUntil(() -> activity.findViewById(R.id.ll_cover).getVisibility() == View.GONE);
        assertEquals(me.uid, room.getString("anchorId"));
        JSONObject record = server.state.liveRecords.get(room.getString("rId"));
        // Writing profit straight into the record gives the summary a known amount: 8.0 shows as
        // "8.00" and settles into a balance of 800, so balance counts hundredths of a yuan.
        record.put("userProfit", 8.0);

        TestEnv.click(activity, R.id.img_bt_close);
        // After confirming, the server marks the room idle again and a summary dialog with
        // btn_commit replaces the confirm dialog.
        confirmDialog();
        TestEnv.waitUntil(() -> room.getIntValue("status") == 0);
        // Polls for btn_commit because the confirm dialog stays the latest one until the summary
        // opens.
        TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit) != null);
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("8.00", ((TextView) summary.findViewById(R.id.tv_reward_amount)).getText().toString());
        assertTrue(summary.findViewById(R.id.btn_commit).performClick());
        // The backend flags the record settled after the commit tap; only then is the balance
        // checked.
        TestEnv.waitUntil(() -> record.getBooleanValue("settled"));
        assertEquals(800, me.balance);
        assertEquals(View.VISIBLE, idle.getVisibility());
    }

    @Test
    public void audienceChatsGivesGiftFinesAndReports() {
        BackendServer server = TestEnv.server();
        State.Account anchor = server.state.newAccount("13700000002");
        // With balance in hundredths, the starting 10000 is 100.00 yuan.
        State.Account me = payer("13700000003", 10000, "135790", 50);
        JSONObject room = seedLiveRoom("9002", anchor);
        JSONObject record = server.state.liveRecords.get("r9002");
        loginWithSmsCode("13700000003");
        ChatRoomActivity activity = openRoom(room);
        View idle = activity.findViewById(R.id.iv_live_room_idle);
        // INVISIBLE, not GONE, is the state the idle button takes while a show is running.
        TestEnv.waitUntil(() -> idle.getVisibility() == View.INVISIBLE);

        TestEnv.click(activity, R.id.rl_comment);
        // The message view is used only after rl_comment has been tapped to bring it up.
        View messageView = activity.findViewById(R.id.message_view);
        ((TextView) messageView.findViewById(R.id.edit_text)).setText("大家好");
        assertTrue(messageView.findViewById(R.id.btn_send).performClick());
        RecyclerView messages = messageView.findViewById(R.id.listview);
        // Layout is rerun on each poll so a newly added message row exists as a view when hasText
        // searches the list.
        TestEnv.waitUntil(() -> {
            layout(messages);
            return hasText(messages, "大家好");
        });

        TestEnv.click(activity, R.id.present_image);
        tapSheetItem(6); // 1 yuan
        // One yuan is 100 units: 10000 becomes 9900, and the anchor's record gains 1.0 profit and
        // one step of progress.
        TestEnv.waitUntil(() -> me.balance == 9900);
        assertEquals(1.0, record.getDoubleValue("userProfit"), 0);
        assertEquals(1, record.getIntValue("progress"));

        TestEnv.click(activity, R.id.iv_pass);
        tapSheetItem(0); // 0.01 yuan
        // The 0.01-yuan fine costs 1 unit, 9900 to 9899, and goes into the record's mulct, not
        // userProfit.
        TestEnv.waitUntil(() -> me.balance == 9899);
        assertEquals(0.01, record.getDoubleValue("mulct"), 0);
        // A fine also starts the countdown view; it is polled because it starts asynchronously.
        TestEnv.waitUntil(() -> ((LiveCountDownView) activity.findViewById(R.id.count_down_view)).isStarted());

        pickMenuItem(activity, "内容举报");
        confirmDialog();
        TestEnv.waitUntil(() -> "举报完成".equals(ShadowToast.getTextOfLatestToast()));
        // The newest entry in the reports list must carry this room's id.
        assertEquals("9002", server.state.reports.get(server.state.reports.size() - 1).getString("id"));
    }

    @Test
    public void audienceSeesAnchorGoLiveAndStop() {
        BackendServer server = TestEnv.server();
        State.Account anchor = server.state.newAccount("13700000004");
        server.state.newAccount("13700000005");
        JSONObject room = newRoom(anchor);
        // Start and stop both send the same body, holding only the room id.
        String body = "{\"id\":\"" + room.getString("id") + "\"}";
        loginWithSmsCode("13700000005");
        ChatRoomActivity activity = openRoom(room);
        View idle = activity.findViewById(R.id.iv_live_room_idle);
        TestEnv.waitUntil(() -> idle.getVisibility() == View.VISIBLE);
        // Waits until the server counts exactly one audience member, this client, so later live
        // changes reach it; an absent entry reads as an empty set.
        TestEnv.waitUntil(() -> server.state.liveAudience.getOrDefault(room.getString("id"), Set.of()).size() == 1);

        // These calls go straight to the backend as the anchor, so the client learns of them only
        // through the room, and each idle-button change is awaited.
        assertEquals(0, post(anchor, "/live/startLive", body).getIntValue("code"));
        TestEnv.waitUntil(() -> idle.getVisibility() == View.INVISIBLE);
        assertEquals(0, post(anchor, "/live/stopLive", body).getIntValue("code"));
        TestEnv.waitUntil(() -> idle.getVisibility() == View.VISIBLE);

        // someone else goes live just as this user taps to start
        assertEquals(0, post(anchor, "/live/startLive", body).getIntValue("code"));
        tapStart(activity);
        TestEnv.waitUntil(() -> hasText(activity.getWindow().getDecorView(), "手慢了一点，别人已经开始直播了"));
        // The losing tap must leave the other account recorded as anchor.
        assertEquals(anchor.uid, room.getString("anchorId"));
    }

    @Test
    public void managerStopsForbidsAndOpensLive() {
        BackendServer server = TestEnv.server();
        State.Account anchor = server.state.newAccount("13700000006");
        State.Account manager = server.state.newAccount("13700000007");
        // The super-manager flag and managerId are set before the room is opened, so this user
        // enters with management rights.
        manager.liveRoomSuperManager = true;
        JSONObject room = seedLiveRoom("9006", anchor);
        room.put("managerId", manager.uid);
        loginWithSmsCode("13700000007");
        ChatRoomActivity activity = openRoom(room);
        View idle = activity.findViewById(R.id.iv_live_room_idle);
        TestEnv.waitUntil(() -> idle.getVisibility() == View.INVISIBLE);

        pickMenuItem(activity, "管理焦点");
        // Each action is chosen by the constant's value in the list dialog.
        chooseInDialog(ChatRoomActivity.CLOSE_CURRENT_LIVE);
        TestEnv.waitUntil(() -> room.getIntValue("status") == 0);
        TestEnv.waitUntil(() -> idle.getVisibility() == View.VISIBLE);

        pickMenuItem(activity, "管理焦点");
        chooseInDialog(ChatRoomActivity.FORBID_LIVE);
        // Forbidding sets status -1 yet hides the idle button just as a live show does, so the
        // server status is what tells the two apart.
        TestEnv.waitUntil(() -> room.getIntValue("status") == -1);
        TestEnv.waitUntil(() -> idle.getVisibility() == View.INVISIBLE);

        pickMenuItem(activity, "管理焦点");
        chooseInDialog(ChatRoomActivity.OPEN_LIVE);
        TestEnv.waitUntil(() -> room.getIntValue("status") == 0);
        TestEnv.waitUntil(() -> idle.getVisibility() == View.VISIBLE);
    }

    @Test
    public void createRoomWithAnUploadedPictureOncePerManager() {
        BackendServer server = TestEnv.server();
        State.Account me = server.state.newAccount("13700000008");
        // An earlier topic by this user holding one uploaded picture; it is the only file the
        // picker should list, and its path must become the new room's cover.
        JSONObject earlier = new JSONObject();
        earlier.put("id", "t9008");
        earlier.put("uId", me.uid);
        earlier.put("status", 1);
        earlier.put("title", "旧帖");
        earlier.put("pictures", JSONArray.parseArray("[\"coolplay/topic/old9008.png\"]"));
        server.state.topics.put("t9008", earlier);
        loginWithSmsCode("13700000008");
        TestEnv.grantMediaPermissions();
        // The screen shows an agreement notice at once, which must be accepted before any field is
        // used.
        CreateLiveRoomActivity create = Robolectric.buildActivity(CreateLiveRoomActivity.class).setup().get();
        agree();

        ((MyTitleBar) create.findViewById(R.id.title_bar)).getRightLayout().performClick();
        pickPopupItem("地区");
        TestEnv.type(create, R.id.et_title, "河边烧烤群");
        RecyclerView pictures = create.findViewById(R.id.rv_add_picture);
        layout(pictures);
        assertTrue(pictures.getChildAt(0).performClick()); // my uploaded files
        // The picker is started for a result: the captured intent is replayed into a real
        // MyFileSelectActivity, and that activity's result is handed back with receiveResult,
        // because Robolectric does not run the round trip itself.
        Intent pick = TestEnv.nextStarted(create);
        MyFileSelectActivity select = Robolectric.buildActivity(MyFileSelectActivity.class, pick).setup().get();
        RecyclerView files = select.findViewById(R.id.rv_my_file);
        // Waits for exactly one item whose view type is not -1 before laying the list out and
        // ticking it.
        TestEnv.waitUntil(() -> files.getAdapter().getItemCount() == 1 && files.getAdapter().getItemViewType(0) != -1);
        layout(files);
        assertTrue(files.getChildAt(0).findViewById(R.id.rl_check).performClick());
        assertTrue(select.findViewById(R.id.tv_confirm).performClick());
        shadowOf(create).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        // The clock moves a second ahead before publishing, as tapStart does before the start
        // button.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        TestEnv.click(create, R.id.btn_publish);
        // The new room is found by title because the server chooses its id.
        TestEnv.waitUntil(() -> server.state.liveRooms.values().stream().anyMatch(r -> "河边烧烤群".equals(r.getString("title"))));
        JSONObject room = server.state.liveRooms.values().stream().filter(r -> "河边烧烤群".equals(r.getString("title"))).findFirst().get();
        assertEquals(me.uid, room.getString("managerId"));
        assertEquals("coolplay/topic/old9008.png", room.getString("cover"));
        // The backend also keeps the room as a topic under the same id, and status 6 there is what
        // creation must leave, alongside the review notice.
        assertEquals(6, server.state.topics.get(room.getString("id")).getIntValue("status"));
        TestEnv.waitUntil(() -> dialogShows("创建完成，进入审核状态，审核通过之前不能开放使用，仅发布者个人可以查看"));

        // A second create by the same user must be refused once the notice is agreed to: the
        // dialog names the room already managed, and confirming it finishes the screen.
        CreateLiveRoomActivity again = Robolectric.buildActivity(CreateLiveRoomActivity.class).setup().get();
        agree();
        TestEnv.waitUntil(() -> dialogShows("您已经是焦点[河边烧烤群]的管理员，不能再创建焦点"));
        confirmDialog();
        assertTrue(again.isFinishing());
    }
}
