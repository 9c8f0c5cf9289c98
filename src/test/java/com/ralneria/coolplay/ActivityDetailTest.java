/*
 * Robolectric tests for the activity detail page, the joined, favourite and published lists, and
 * cancelling an activity. Each test seeds activities, joins and favourites straight into the State
 * of TestEnv's backend server, logs in by SMS code, builds screens with Robolectric, taps views,
 * then calls waitFor. waitFor moves the main looper on in 100 ms steps until its condition holds
 * or the limit passes. Assertions check both the views and the server State: join rows, balances
 * in cents, pay orders and collections. seed, joined and openFromHomeTab build the fixtures and
 * the path from the home list to an activity page.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.layout;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.PublishRecordActivity;
import com.ralneria.coolplay.activity.TopicActivity2;
import com.ralneria.coolplay.activity.TopicRecordActivity;
import com.ralneria.coolplay.activity.ui.topic.TopicJoinActivity;
import com.ralneria.easeui.widget.MyTitleBar;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubserver.State;

public class ActivityDetailTest extends AppTest {

    /** The user has let the app use the location. */
    @Before
    public void grantPermissions() {
        // Granted before every test, so code that checks for location finds the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void joinAFreeActivityThenQuitIt() {
        // Cost 0 and limit 5: a free activity, so the tap joins with no payment dialog and the
        // refund shown on quitting is 0.00.
        String id = seed("13200000101", "城市夜跑", 0, 5);
        loginWithSmsCode("13200000102");
        Activity page = openFromHomeTab("城市夜跑");
        TextView join = page.findViewById(R.id.btn_join);
        // The label comes from the server's answer, so the test waits for it instead of reading it
        // right after setup.
        waitFor(() -> "报名参加".equals(join.getText().toString()));
        assertEquals("0/5人", text(page, R.id.tv_join_number));

        join.performClick();
        waitFor(() -> "退出活动".equals(join.getText().toString()));
        assertEquals("1/5人", text(page, R.id.tv_join_number));

        // A tap on an activity the user has joined opens the refund dialog; the quit takes effect
        // only after its confirm.
        join.performClick();
        Dialog refund = waitForDialog();
        assertEquals("0.00", ((TextView) refund.findViewById(R.id.tv_refund)).getText().toString());
        refund.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> "报名参加".equals(join.getText().toString()));
        assertEquals("0/5人", text(page, R.id.tv_join_number));
        // Confirming removes the join row from the server State, not just the label on the page.
        assertTrue(joinsOf(id).isEmpty());
    }

    @Test
    public void aLinkOpensTheActivityPage() {
        String id = seed("13200000151", "龙舟观赛", 0, 20);
        // A deep link carrying the seeded id; the page is built straight from it, with no main
        // screen beneath it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("coolplay://activity/content?activityId=" + id));
        Activity page = Robolectric.buildActivity(TopicActivity2.class, link).setup().get();
        waitFor(() -> "龙舟观赛".equals(text(page, R.id.tv_title)));
        assertEquals("深圳湾公园", text(page, R.id.tv_address));

        // no main screen is open: Back and the back arrow each open it in place of the page
        assertTrue(page.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)));
        // getNextStartedActivity takes the intent off the started list, so each screen is checked
        // once.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        // A second page, because the first one is finishing; it checks the back arrow on its own.
        Activity again = Robolectric.buildActivity(TopicActivity2.class, link).setup().get();
        assertTrue(again.findViewById(R.id.iv_back).performClick());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void payingWithWeChatStaysUnpaidWhilePayingWithAlipayJoinsAndQuittingRefundsTheFee() {
        // Cost is in cents: 1250 shows as 12.50.
        seed("13200000201", "周末徒步", 1250, 5);
        loginWithSmsCode("13200000202");
        Activity page = openFromHomeTab("周末徒步");
        TextView join = page.findViewById(R.id.btn_join);
        waitFor(() -> "报名参加".equals(join.getText().toString()));
        assertEquals("12.50", text(page, R.id.tv_cost));

        join.performClick();
        waitForDialog().findViewById(R.id.btn_we_chat_pay).performClick();
        // Waits until the server holds exactly one order on channel "wepay".
        waitFor(() -> orders("wepay") == 1);
        // Two seconds pass with that order unpaid; the label must still offer joining, so an
        // unpaid order does not count as a join.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("报名参加", join.getText().toString());

        join.performClick();
        // btn_we_chat leads to an order on the other channel, counted below, which the test then
        // marks paid itself.
        waitForDialog().findViewById(R.id.btn_we_chat).performClick();
        waitFor(() -> orders("alipay") == 1);
        // The page switches to quitting only after the server sees the order paid; nothing in the
        // app is touched here.
        for (State.PayOrder o : server().state.payOrders.values()) {
            if ("alipay".equals(o.channel)) o.paid = true;   // the buyer pays in the Alipay cashier
        }
        waitFor(() -> "退出活动".equals(join.getText().toString()));
        assertEquals("1/5人", text(page, R.id.tv_join_number));

        join.performClick();
        Dialog refund = waitForDialog();
        // Total and refund are both the full fee: 1250 cents shows as 12.50 in each.
        assertEquals("12.50", ((TextView) refund.findViewById(R.id.tv_total)).getText().toString());
        assertEquals("12.50", ((TextView) refund.findViewById(R.id.tv_refund)).getText().toString());
        refund.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> "报名参加".equals(join.getText().toString()));
        // After the quit, the joiner's balance equals the fee paid, 1250 cents.
        assertEquals(1250, server().state.accountByPhone("13200000202").balance);
    }

    @Test
    public void quittingAfterTheExitDeadlineIsRefusedAndAStartedActivityCannotBeJoined() {
        String id = seed("13200000301", "晨跑打卡", 800, 5);
        // A deadline one minute (60,000 ms) in the past, in the same yyyy-MM-dd HH:mm form the
        // page shows, so the text assert below can compare them.
        String deadline = time(server().state.now() - 60_000);
        server().state.activities.get(id).put("forbid_exit_at", deadline);
        String past = seed("13200000301", "昨天的聚餐", 0, 5);
        // A start one day (86,400,000 ms) before the server's now, so this activity has already
        // begun.
        server().state.activities.get(past).put("start_time", time(server().state.now() - 86_400_000L));
        loginWithSmsCode("13200000302");
        // The user is seeded as a joiner who paid 800 cents, so the page opens with the quit
        // label.
        joined(id, "13200000302", 800);

        Activity page = openFromHomeTab("晨跑打卡");
        TextView join = page.findViewById(R.id.btn_join);
        waitFor(() -> "退出活动".equals(join.getText().toString()));
        assertEquals(deadline, text(page, R.id.tv_out_forbid_time));
        join.performClick();
        waitFor(() -> "已过退出截止时间，不能退出活动".equals(ShadowToast.getTextOfLatestToast()));
        // The join row is still there after the refused quit.
        assertEquals(1, joinsOf(id).size());

        TextView join2 = openFromHomeTab("昨天的聚餐").findViewById(R.id.btn_join);
        waitFor(() -> "活动已过期".equals(join2.getText().toString()));
        // A started activity gets a disabled button, not just a different label.
        assertFalse(join2.isEnabled());
    }

    @Test
    public void favouriteShareAndNavigate() {
        String id = seed("13200000401", "海边烧烤", 0, 8);
        loginWithSmsCode("13200000402");
        Activity page = openFromHomeTab("海边烧烤");
        // Collections hold entries as "uid>activityId" strings, which the checks below match.
        String me = server().state.accountByPhone("13200000402").uid;
        waitFor(() -> "报名参加".equals(text(page, R.id.btn_join)));

        page.findViewById(R.id.ll_add_collection).performClick();
        waitFor(() -> server().state.collections.contains(me + ">" + id));
        waitFor(() -> "添加收藏完成".equals(ShadowToast.getTextOfLatestToast()));
        // A second tap on the same control removes the favourite again.
        page.findViewById(R.id.ll_add_collection).performClick();
        waitFor(() -> !server().state.collections.contains(me + ">" + id));

        page.findViewById(R.id.iv_share).performClick();
        waitForDialog().findViewById(R.id.btn_we_chat).performClick();
        // Without the package installed, tapping share shows a toast instead of sending a request.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        install(page, "com.tencent.mm");
        page.findViewById(R.id.iv_share).performClick();
        waitForDialog().findViewById(R.id.btn_we_chat_friend).performClick();
        // The share is the last request in WXAPIFactory's recorded list.
        SendMessageToWX.Req shared = (SendMessageToWX.Req) WXAPIFactory.requests.get(WXAPIFactory.requests.size() - 1);
        // btn_we_chat_friend sends to the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shared.scene);
        assertEquals("【海边烧烤】一起来参与这个活动吧!", shared.message.title);
        assertTrue(((WXWebpageObject) shared.message.mediaObject).webpageUrl.contains("activity_id=" + id));

        page.findViewById(R.id.iv_navi).performClick();
        assertEquals("在您手机上暂未找到导航软件...", ShadowToast.getTextOfLatestToast());
        // With the package installed, the next tap offers a chooser dialog instead of the toast.
        install(page, "com.autonavi.minimap");
        page.findViewById(R.id.iv_navi).performClick();
        RecyclerView apps = waitForDialog().findViewById(R.id.rv_dialog);
        // The dialog's list gets a size here so its rows exist as children.
        layout(apps);
        assertEquals("高德地图", ((TextView) apps.getChildAt(0).findViewById(R.id.tv_dialog_item)).getText().toString());
        apps.getChildAt(0).performClick();
        Intent navi = TestEnv.nextStarted(page);
        assertEquals("com.autonavi.minimap", navi.getPackage());
        // The destination comes from the seeded activity: latitude 22.54, longitude 113.93, and
        // dname is its locate value.
        assertTrue(navi.getDataString().contains("dlat=22.54&dlon=113.93&dname="));
        assertEquals("深圳湾公园", navi.getData().getQueryParameter("dname"));
    }

    @Test
    public void thePublisherSeesWhoJoinedOthersCannot() {
        String id = seed("13200000501", "读书会", 0, 10);
        // Two joiners seeded before the publisher logs in; joined creates their accounts.
        joined(id, "13200000502", 0);
        joined(id, "13200000503", 0);
        server().state.accountByPhone("13200000502").nickname = "小林";
        loginWithSmsCode("13200000501");
        Activity page = openFromHomeTab("读书会");
        // The publisher sees this label instead of a join or quit button.
        waitFor(() -> "本人发布的活动".equals(text(page, R.id.btn_join)));
        assertEquals("2/10人", text(page, R.id.tv_join_number));
        page.findViewById(R.id.tv_join_number).performClick();
        // The tap on the joiner count starts the joiner list; it is built from that intent.
        Activity joiners = Robolectric.buildActivity(TopicJoinActivity.class, TestEnv.nextStarted(page)).setup().get();
        RecyclerView list = joiners.findViewById(R.id.rv_join_users);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        // The first row shows the nickname set above and the joiner's phone.
        assertEquals("小林", ((TextView) list.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("13200000502", ((TextView) list.getChildAt(0).findViewById(R.id.tv_phone)).getText().toString());

        loginWithSmsCode("13200000503");
        Activity other = openFromHomeTab("读书会");
        waitFor(() -> "退出活动".equals(text(other, R.id.btn_join)));
        other.findViewById(R.id.tv_join_number).performClick();
        // Runs what the tap posted; a joiner who is not the publisher gets no joiner list.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void myJoinedAndFavouriteActivitiesAndConfirmingAttendance() {
        String run = seed("13200000601", "环湖跑", 0, 5);
        String hike = seed("13200000601", "爬山", 0, 5);
        // The account exists before login so its uid can be used in the favourite entry.
        State.Account me = server().state.newAccount("13200000602");
        joined(run, "13200000602", 0);
        server().state.collections.add(me.uid + ">" + hike);
        loginWithSmsCode("13200000602");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.click(main, R.id.ll_profile);

        TestEnv.click(main, R.id.rl_join);
        Activity joinedList = Robolectric.buildActivity(TopicRecordActivity.class, TestEnv.nextStarted(main)).setup().get();
        RecyclerView list = joinedList.findViewById(R.id.rl_topic_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        TextView confirm = list.getChildAt(0).findViewById(R.id.btn_confirm);
        assertEquals("认可此活动", confirm.getText().toString());
        confirm.performClick();
        // Confirming before the start time is refused.
        waitFor(() -> "活动还未开始，不能认可".equals(ShadowToast.getTextOfLatestToast()));
        // The start moves one minute into the past; the same button then confirms.
        server().state.activities.get(run).put("start_time", time(server().state.now() - 60_000));
        confirm.performClick();
        // Confirmed attendance sets the join row's status to 4.
        waitFor(() -> joinsOf(run).get(0).status == 4);
        waitFor(() -> "已完成".equals(rowText(list, 0, R.id.btn_confirm)));

        TestEnv.click(main, R.id.rl_collection);
        Activity favourites = Robolectric.buildActivity(TopicRecordActivity.class, TestEnv.nextStarted(main)).setup().get();
        RecyclerView favList = favourites.findViewById(R.id.rl_topic_list);
        waitFor(() -> favList.getAdapter().getItemCount() == 1);
        layout(favList);
        assertEquals("爬山", ((TextView) favList.getChildAt(0).findViewById(R.id.tv_topic_title)).getText().toString());
    }

    @Test
    public void aJoinedActivityWithoutPicturesShowsNoneInAReusedRow() throws Exception {
        // The hike that profileOfAFan favourites is not joined, so the joined list holds only the
        // eight seeded below.
        MainActivity main = profileOfAFan("13200000631", "13200000632");
        // The PNG bytes are stored under the object key the picture URLs point at, so baseUrl plus
        // that key serves them.
        byte[] png = java.nio.file.Files.readAllBytes(PhoneGallery.writePng(
                new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "run0631.png")).toPath());
        server().state.objects.put("coolplay/run0631.png", png);
        for (int i = 0; i < 8; i++) {
            String id = seed("13200000631", "活动" + i, 0, 5);
            if (i >= 6) { // the two joined last, listed first, have a picture
                server().state.activities.get(id).put("picture", List.of(server().baseUrl() + "coolplay/run0631.png"));
            }
            joined(id, "13200000632", 0);
        }
        TestEnv.click(main, R.id.rl_join);
        RecyclerView list = Robolectric.buildActivity(TopicRecordActivity.class, TestEnv.nextStarted(main)).setup().get()
                .findViewById(R.id.rl_topic_list);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        for (int step = 0; step < 12; step++) { // scrolled through a short window, so rows are reused
            layout(list, 60);
            TestEnv.waitUntil(() -> false, 200); // the pictures load
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Positions 0 and 1 have pictures; any row from 2 on must show none, even when it
                // reuses a row that showed one.
                if (list.getChildAdapterPosition(row) >= 2) {
                    assertNull(((ImageView) row.findViewById(R.id.iv_preview_01)).getDrawable());
                }
            }
            list.scrollBy(0, 150);
        }
    }

    @Test
    public void aSecondRowTappedBeforeTheListOpensShowsItsOwnList() {
        // This user has one favourite and no joins, so each list reveals which intent the screen
        // used.
        MainActivity main = profileOfAFan("13200000611", "13200000612");
        TestEnv.click(main, R.id.rl_join);
        ActivityController<TopicRecordActivity> records = Robolectric.buildActivity(TopicRecordActivity.class, TestEnv.nextStarted(main)).setup();
        TestEnv.click(main, R.id.rl_collection);   // the list screen is single top: the new row's intent reaches it
        // newIntent hands the second intent to the same screen instead of building a new one.
        records.newIntent(TestEnv.nextStarted(main));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = records.get().findViewById(R.id.rl_topic_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Both the title and the rows follow the later intent.
        assertEquals("我收藏的", ((MyTitleBar) records.get().findViewById(R.id.title_bar)).titleView.getText().toString());
        assertEquals("爬山", rowText(list, 0, R.id.tv_topic_title));
    }

    @Test
    public void pullingTheFavouritesAfterTheLastOneWasRemovedEmptiesTheList() {
        MainActivity main = profileOfAFan("13200000621", "13200000622");
        TestEnv.click(main, R.id.rl_collection);
        Activity favourites = Robolectric.buildActivity(TopicRecordActivity.class, TestEnv.nextStarted(main)).setup().get();
        RecyclerView list = favourites.findViewById(R.id.rl_topic_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Emptied only in the server State; the screen still shows its old row until it reloads.
        server().state.collections.clear();
        pullDown(favourites.findViewById(R.id.refresh_layout));
        // The reload that leaves nothing must clear the old row, not keep it.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void thePublisherCancelsAnActivityAndItsJoinersGetTheirFeesBack() {
        // Fee 3000 cents and one joiner who paid it.
        String id = seed("13200000701", "亲子手工", 3000, 5);
        joined(id, "13200000702", 3000);
        loginWithSmsCode("13200000701");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.click(main, R.id.ll_profile);
        TestEnv.click(main, R.id.rl_topic_record);
        Activity record = Robolectric.buildActivity(PublishRecordActivity.class, TestEnv.nextStarted(main)).setup().get();
        RecyclerView published = record.findViewById(R.id.rl_topic_list);
        waitFor(() -> published.getAdapter().getItemCount() == 1);
        assertEquals("亲子手工", rowText(published, 0, R.id.tv_topic_title));

        TopicRecordActivity.startActivity(main);   // the list with the cancel button (its launcher has no caller)
        Activity mine = Robolectric.buildActivity(TopicRecordActivity.class, TestEnv.nextStarted(main)).setup().get();
        RecyclerView list = mine.findViewById(R.id.rl_topic_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        // The row counts the single seeded joiner.
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_join_count)).getText().toString());
        list.getChildAt(0).findViewById(R.id.tv_cancel).performClick();
        waitForDialog().findViewById(R.id.rl_confirm).performClick();
        waitFor(() -> joinsOf(id).isEmpty());
        // Cancelling sets the activity's status to 4 and removes every join row.
        assertEquals(4, server().state.activities.get(id).getIntValue("status"));
        // The joiner's balance equals the 3000 cents paid.
        assertEquals(3000, server().state.accountByPhone("13200000702").balance);
    }

    // ---- helpers ----

    /** Someone who joined (and paid the fee, in cents) before. */
    private static void joined(String activityId, String phone, long paid) {
        // Reuses the phone's account if one exists, otherwise creates it, so this works before or
        // after that user logs in.
        State st = server().state;
        State.Account a = st.accountByPhone(phone);
        if (a == null) a = st.newAccount(phone);
        State.Join j = new State.Join();
        j.activityId = activityId;
        j.uid = a.uid;
        // 1 is the status a join gets here; confirmed attendance later reads 4.
        j.status = 1;
        j.paid = paid;
        j.joinedAt = st.now();
        st.joins.add(j);
    }

    private static List<State.Join> joinsOf(String activityId) {
        // Reads the live State at each call, so waitFor conditions see changes as they happen.
        return server().state.joins.stream().filter(j -> j.activityId.equals(activityId)).collect(Collectors.toList());
    }

    /** The text of a view in the row at this position, after the list has laid its rows out again. */
    private static String rowText(RecyclerView list, int row, int id) {
        // Laying out first makes the children match the adapter's current data before a row is
        // read.
        layout(list);
        return text(list.getChildAt(row), id);
    }

    /** A finger drags the list down and lets go. */
    private static void pullDown(View layout) {
        layout(layout);
        // Down at y 800, moves to 950 and 1100, up at 1100: a 300 px drag over 30 ms.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 800, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 950, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 1100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, 1100, 0));
    }

    private static void install(Activity activity, String packageName) {
        // A PackageInfo with just a name is enough for the package manager to report the app as
        // installed.
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(app);
    }

    private static long orders(String channel) {
        // Counts the server's orders on one channel, paid or not.
        return server().state.payOrders.values().stream().filter(o -> channel.equals(o.channel)).count();
    }

    private static stubserver.BackendServer server() {
        return TestEnv.server();
    }

    /** An activity someone else published and the review passed: starts in two days; cost in cents. */
    /** A new user who keeps a hike seeded by the publisher among the favourites, logged in, on the main screen's profile tab. */
    private MainActivity profileOfAFan(String publisherPhone, String phone) {
        // The hike's publisher is a different account from the fan, so the fan can favourite it.
        String hike = seed(publisherPhone, "爬山", 0, 5);
        State.Account me = server().state.newAccount(phone);
        server().state.collections.add(me.uid + ">" + hike);
        loginWithSmsCode(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.click(main, R.id.ll_profile);
        return main;
    }

    /**
     * Builds an activity record in the State's activities map under a fresh id, creating the
     * publisher's account if it is missing.
     */
    private static String seed(String publisherPhone, String title, int cost, int limit) {
        State st = server().state;
        State.Account pub = st.accountByPhone(publisherPhone);
        if (pub == null) pub = st.newAccount(publisherPhone);
        // A LinkedHashMap keeps the fields in the order they are put.
        JSONObject a = new JSONObject(new java.util.LinkedHashMap<>());
        String id = st.newId();
        a.put("activity_id", id);
        a.put("uid", pub.uid);
        a.put("type", "1");
        a.put("title", title);
        a.put("description", title + "，欢迎参加");
        a.put("address", "广东省深圳市南山区滨海大道");
        a.put("locate", "深圳湾公园");
        a.put("address_info", JSONObject.parseObject("{\"province\":\"广东省\",\"city\":\"深圳市\",\"district\":\"南山区\"}"));
        a.put("latitude", 22.54);
        a.put("longitude", 113.93);
        // Starts two days after the server's now, so it is still open to join unless a test moves
        // start_time.
        a.put("start_time", time(st.now() + Duration.ofDays(2).toMillis()));
        a.put("cost", cost);
        a.put("limit_of_number", limit);
        a.put("status", 2);
        // created_at uses State.formatTime, while start_time uses this class's own time format.
        a.put("created_at", State.formatTime(st.now()));
        st.activities.put(id, a);
        return id;
    }

    private static String time(long millis) {
        // Minute precision in the default time zone, the same form the page shows for deadlines.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /** Home tab -> the card with this title -> the activity page. */
    private static Activity openFromHomeTab(String title) {
        // Each call builds a new main screen, so the home list is loaded afresh.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rl_live_room_list);
        // Waits for the home list to load at least one card.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // The first laid-out card with this title is the one opened.
            if (title.equals(((TextView) card.findViewById(R.id.tv_topic_title)).getText().toString())) {
                card.performClick();
                Intent next = TestEnv.nextStarted(main);
                return Robolectric.buildActivity(TopicActivity2.class, next).setup().get();
            }
        }
        // Cards not laid out are not searched, so a title further down the list fails here.
        throw new AssertionError("no card " + title);
    }

    private static Dialog waitForDialog() {
        // A one-slot array so the lambda can keep the dialog it found.
        Dialog[] d = new Dialog[1];
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing());
        // Clearing the latest dialog makes the next call wait for a new one instead of returning
        // this one.
        ShadowDialog.reset();
        return d[0];
    }

    /** Waits while the app's clock moves on (its refreshes run half a second after an answer). */
    private static void waitFor(BooleanSupplier condition) {
        // Each check first moves the main looper 100 ms on, so posted work and delayed refreshes
        // run; 15000 is the limit.
        assertTrue("condition not met in time", TestEnv.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 15000));
    }
}
