/*
 * Robolectric tests for bidding on a live room's hour slots, setting the ad's picture and link,
 * changing and revoking a bid, orders made from a won slot, donations from the wallet, and the
 * server clock offset taken at login. Each test seeds accounts with payer, rooms with seedRoom and
 * bids with seedAd straight into the server State, logs in, drives the screens, then waits with
 * TestEnv.waitUntil for the State or the views to change. The State keeps money in cents while
 * screens show two decimals, so 4.00 on screen matches locked == 400. Tests that move
 * clockOffsetMillis undo it in finally, so later tests see the normal clock.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.confirmDialog;
import static com.ralneria.coolplay.TestEnv.dialogText;
import static com.ralneria.coolplay.TestEnv.findText;
import static com.ralneria.coolplay.TestEnv.keyIn;
import static com.ralneria.coolplay.TestEnv.layout;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.openRoom;
import static com.ralneria.coolplay.TestEnv.payer;
import static com.ralneria.coolplay.TestEnv.start;
import static com.ralneria.coolplay.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.activity.AdvertisementDetailActivity;
import com.ralneria.coolplay.activity.AdvertisementOrderDetailActivity;
import com.ralneria.coolplay.activity.AdvertisementRecordActivity;
import com.ralneria.coolplay.activity.ChatRoomActivity;
import com.ralneria.coolplay.activity.PutAdvertisementActivity;
import com.ralneria.coolplay.activity.SetAdvertisementContentActivity;
import com.ralneria.coolplay.activity.SupportUsActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.activity.WebActivity;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.widget.NumberInputDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

import stubserver.BackendServer;
import stubserver.State;

public class AdvertisementTest extends AppTest {

    @Test
    public void bidForHourSlotsThenSetPictureAndLink() throws Exception {
        BackendServer server = TestEnv.server();
        // Balance 10000 cents and pay password 135790; the last value is 50 here, while the
        // password test passes 1 to force the password dialog.
        State.Account me = payer("13700000011", 10000, "135790", 50);
        JSONObject room = seedRoom("9011");
        loginWithSmsCode("13700000011");
        ChatRoomActivity chat = openRoom(room);
        TestEnv.click(chat, R.id.iv_advertisement);
        PutAdvertisementActivity put = start(chat, PutAdvertisementActivity.class);
        RecyclerView records = put.findViewById(R.id.rv_offer);
        // The room has no bids yet, so the offer list starts empty.
        TestEnv.waitUntil(() -> records.getAdapter().getItemCount() == 0);

        // Cells 0 and 1 are the next hour and the one after it.
        tapHour(put, 0);
        tapHour(put, 1);
        TestEnv.type(put, R.id.et_offer_amount, "2");
        // Deposit is filled in as bid times hours: 2 × 2 = 4.00.
        assertEquals("4.00", text(put, R.id.et_deposit));
        TestEnv.click(put, R.id.btn_offer); // below the stored pay limit (none yet): no dialog before the bid
        // 4.00 is locked from the balance as 400 cents.
        TestEnv.waitUntil(() -> me.locked == 400);
        JSONObject ad = server.state.ads.values().stream().filter(a -> "9011".equals(a.getString("rId"))).findFirst().get();
        assertEquals(2.0, ad.getDoubleValue("amount"), 0);
        // The slots are stored as hours of the day, nextHour(1) and nextHour(2).
        assertEquals(JSONArray.parseArray("[" + nextHour(1) + "," + nextHour(2) + "]"), ad.getJSONArray("time"));
        TestEnv.waitUntil(() -> "出价完成，去设置广告展示内容?".equals(dialogText()));
        // Granted before the confirm, since the next screen picks a picture from the album.
        TestEnv.grantMediaPermissions();
        confirmDialog();

        SetAdvertisementContentActivity content = start(put, SetAdvertisementContentActivity.class);
        RecyclerView pictures = content.findViewById(R.id.rv_add_picture);
        layout(pictures);
        // Taps the tile carrying the add-picture text.
        for (int i = 0; i < pictures.getChildCount(); i++) {
            if (findText(pictures.getChildAt(i), "添加图片") != null) {
                assertTrue(pictures.getChildAt(i).performClick());
            }
        }
        PhoneGallery.holdsPicture(PhoneGallery.writePng(
                new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gallery/AD_1.png")));
        PhoneGallery.pickFromAlbum(content, "完成(1/1)");
        // After one pick the list holds just the picture, with no add tile left.
        TestEnv.waitUntil(() -> pictures.getAdapter().getItemCount() == 1); // the picture, no more tiles
        TestEnv.type(content, R.id.et_forward_url, "https://shop.example/item/1");
        TestEnv.click(content, R.id.btn_confirm);
        TestEnv.waitUntil(() -> ad.getString("picture") != null);
        assertEquals("https://shop.example/item/1", ad.getString("forwardUrl"));
        // The stored picture URL ends with the key of an uploaded object.
        assertTrue(server.state.objects.keySet().stream().anyMatch(ad.getString("picture")::endsWith));
    }

    @Test
    public void bidAboveThePasswordFreeLimitNeedsTheRightPayPassword() {
        BackendServer server = TestEnv.server();
        // A limit of 1 with a bid of 5: the bid needs the pay password.
        State.Account me = payer("13700000012", 10000, "135790", 1);
        JSONObject room = seedRoom("9012");
        loginWithSmsCode("13700000012");
        PutAdvertisementActivity put = Robolectric.buildActivity(PutAdvertisementActivity.class,
                new Intent().putExtra("liveRoom", room.toJavaObject(LiveRoom.class))).setup().get();
        tapHour(put, 0);
        TestEnv.type(put, R.id.et_offer_amount, "5");
        TestEnv.click(put, R.id.btn_offer);
        // A wrong password first.
        keyIn("111111");
        TestEnv.waitUntil(() -> findText(put.getWindow().getDecorView(), put.getString(R.string.pay_password_error)) != null);
        // Nothing is locked and no bid is stored for the room after the wrong password.
        assertEquals(0, me.locked);
        assertTrue(server.state.ads.values().stream().noneMatch(a -> "9012".equals(a.getString("rId"))));

        TestEnv.click(put, R.id.btn_offer);
        // The right password locks 5.00 for the single hour, 500 cents.
        keyIn("135790");
        TestEnv.waitUntil(() -> me.locked == 500);
    }

    @Test
    public void aDepositTypedAboveBidTimesHoursIsTheOneLocked() {
        State.Account me = payer("13700000018", 10000, "135790", 50);
        JSONObject room = seedRoom("9018");
        loginWithSmsCode("13700000018");
        PutAdvertisementActivity put = Robolectric.buildActivity(PutAdvertisementActivity.class,
                new Intent().putExtra("liveRoom", room.toJavaObject(LiveRoom.class))).setup().get();
        tapHour(put, 0);
        TestEnv.type(put, R.id.et_offer_amount, "2");
        // A typed deposit of 10 replaces the computed 2 × 1, and 1000 cents are locked.
        TestEnv.type(put, R.id.et_deposit, "10");
        TestEnv.click(put, R.id.btn_offer);
        TestEnv.waitUntil(() -> me.locked == 1000);
    }

    @Test
    public void adDetailChangesOfferAndRevokesDeposit() {
        BackendServer server = TestEnv.server();
        State.Account me = payer("13700000013", 10000, "135790", 50);
        seedRoom("9013");
        // Bid 3.00, deposit 6.00, so 600 cents start locked.
        JSONObject ad = seedAd("a9013", me, "9013", 3.0, 6.0);
        loginWithSmsCode("13700000013");
        AdvertisementDetailActivity detail = Robolectric.buildActivity(AdvertisementDetailActivity.class,
                new Intent().putExtra("advertisementId", "a9013")).setup().get();
        TestEnv.waitUntil(() -> "保证金充足".equals(text(detail, R.id.tv_deposit_tips)));

        TestEnv.click(detail, R.id.tv_modify_offer);
        // 7 exceeds the 6.00 deposit, so a dialog refuses it and the amount stays 3.00.
        offerInput(detail, "7");
        assertEquals("出价不能高于剩余的保证金，建议先增加保证金，再修改出价", dialogText());
        TestEnv.click(detail, R.id.tv_modify_offer);
        offerInput(detail, "4");
        TestEnv.waitUntil(() -> "4.00".equals(text(detail, R.id.tv_amount)));
        assertEquals(4.0, ad.getDoubleValue("amount"), 0);

        TestEnv.click(detail, R.id.tv_revoke_deposit);
        // After revoking, nothing is locked, the bid's status is 1 and changing the offer is
        // hidden.
        confirmDialog();
        TestEnv.waitUntil(() -> "保证金已退回".equals(text(detail, R.id.tv_deposit_tips)));
        assertEquals(0, me.locked);
        assertEquals(1, ad.getIntValue("status"));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_modify_offer).getVisibility());
    }

    @Test
    public void wonSlotBecomesAnOrderShownInTheRoomAndTheAdDetail() {
        BackendServer server = TestEnv.server();
        State.Account me = payer("13700000014", 10000, "135790", 50);
        // The room's manager, whose balance receives the winning amount.
        State.Account manager = server.state.newAccount("13700000015");
        JSONObject room = seedRoom("9014");
        room.put("managerId", manager.uid);
        JSONObject ad = seedAd("a9014", me, "9014", 3.0, 5.0);
        ad.put("picture", "ad9014.png");
        ad.put("forwardUrl", "https://shop.example/9014");
        ad.put("time", JSONArray.parseArray("[" + nextHour(1) + "]"));
        loginWithSmsCode("13700000014");
        // Moves the server clock one hour on, into the slot nextHour(1) seeded below.
        server.state.clockOffsetMillis += 3600_000L; // the hour slot begins
        try {
            ChatRoomActivity chat = openRoom(room);
            View cover = chat.findViewById(R.id.cover_image);
            TestEnv.waitUntil(() -> order(server, "a9014") != null);
            // The order moves the 3.00 bid from the deposit to the manager: locked falls from 500
            // to 200 and the manager gets 300.
            assertEquals(300, manager.balance);
            assertEquals(200, me.locked);
            // The cover shows the ad once the slot is current.
            TestEnv.waitUntil(() -> cover.getVisibility() == View.VISIBLE);
            assertTrue(cover.performClick()); // the ad's link
            assertEquals(WebActivity.class.getName(), TestEnv.nextStarted(chat).getComponent().getClassName());

            AdvertisementDetailActivity detail = Robolectric.buildActivity(AdvertisementDetailActivity.class,
                    new Intent().putExtra("advertisementId", "a9014")).setup().get();
            RecyclerView orders = detail.findViewById(R.id.rv_orders);
            // one row, the order's (not the "no data" row the empty list shows)
            TestEnv.waitUntil(() -> orders.getAdapter().getItemCount() == 1 && orders.getAdapter().getItemViewType(0) != -1
                    && "保证金不足".equals(text(detail, R.id.tv_deposit_tips)));
            // Laying out the list makes the order's row a child that can be tapped.
            layout(orders);
            assertTrue(orders.getChildAt(0).performClick());
            AdvertisementOrderDetailActivity order = start(detail, AdvertisementOrderDetailActivity.class);
            // The order detail shows the bid amount as paid.
            assertEquals("3.00", text(order, R.id.tv_amount));
            assertEquals("交易成功", text(order, R.id.tv_amount_tips));

            assertTrue(orders.getChildAt(0).performLongClick());
            confirmDialog();
            // A long press and confirm marks the order deleted; the record stays in the State.
            TestEnv.waitUntil(() -> order(server, "a9014").getBooleanValue("deleted"));
        } finally {
            // Puts the server clock back even when an assert above fails.
            server.state.clockOffsetMillis -= 3600_000L;
        }
    }

    @Test
    public void myAdsTakeNoPullToRefreshWhileTheirFirstPageLoads() {
        // nothing runs on the main thread in between, so the first page is still on its way
        Activity ads = Robolectric.buildActivity(AdvertisementRecordActivity.class).create().start().resume().get();
        // setup is not used, so the first page's answer has not come back yet when the drag
        // starts.
        View refresh = ads.findViewById(R.id.refresh_layout);
        layout(refresh);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then moves to 160 and 310: a 300 px pull.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 540, 160, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 540, 310, 0));
        // The content under the refresh layout did not move, so the pull was not taken.
        assertEquals(0f, ads.findViewById(R.id.rl_offer).getTranslationY(), 0f);
    }

    @Test
    public void adCoverOpensTheTopicTheAdForwardsTo() {
        BackendServer server = TestEnv.server();
        State.Account me = payer("13700000018", 10000, "135790", 50);
        JSONObject topic = LegacyTopicTest.seedTopic(server.state, me.uid, 9, "广告主题");
        JSONObject room = seedRoom("9018");
        JSONObject ad = seedAd("a9018", me, "9018", 3.0, 5.0);
        ad.put("picture", "ad9018.png");
        // The ad forwards to a topic instead of a web link.
        ad.put("forwardTopicId", topic.getString("id"));
        ad.put("time", JSONArray.parseArray("[" + nextHour(1) + "]"));
        loginWithSmsCode("13700000018");
        server.state.clockOffsetMillis += 3600_000L; // the hour slot begins
        try {
            ChatRoomActivity chat = openRoom(room);
            View cover = chat.findViewById(R.id.cover_image);
            TestEnv.waitUntil(() -> cover.getVisibility() == View.VISIBLE);
            assertTrue(cover.performClick());
            Intent next = TestEnv.nextStarted(chat);
            assertEquals(TopicDetailsActivity.class.getName(), next.getComponent().getClassName());
            // The started topic screen gets the seeded topic as a parcelable extra.
            assertEquals("广告主题", ((Topic_1) next.getParcelableExtra("topic")).getTitle());
        } finally {
            server.state.clockOffsetMillis -= 3600_000L;
        }
    }

    @Test
    public void supportUsDonationsFromTheWalletAddUpPerDonor() {
        BackendServer server = TestEnv.server();
        State.Account me = payer("13700000016", 10000, "135790", 50);
        loginWithSmsCode("13700000016");
        SupportUsActivity support = Robolectric.buildActivity(SupportUsActivity.class).setup().get();
        // A new donor starts with a count of zero.
        TestEnv.waitUntil(() -> "累计笔数：0".equals(text(support, R.id.tv_total_count)));
        assertFalse(support.findViewById(R.id.btn_support).isEnabled()); // no amount yet: no tap
        TestEnv.type(support, R.id.et_support_amount, "5");
        assertTrue(support.findViewById(R.id.btn_support).isEnabled());
        TestEnv.type(support, R.id.et_extra_message, "加油");
        TestEnv.click(support, R.id.btn_support);
        TestEnv.waitUntil(() -> "累计笔数：1".equals(text(support, R.id.tv_total_count)));
        assertEquals("累计金额：5.00", text(support, R.id.tv_total_amount));
        // 5.00 leaves the wallet: 10000 − 500 = 9500 cents.
        assertEquals(9500, me.balance);

        // A new screen loads the donor's totals from the server.
        SupportUsActivity again = Robolectric.buildActivity(SupportUsActivity.class).setup().get();
        TestEnv.waitUntil(() -> "累计金额：5.00".equals(text(again, R.id.tv_total_amount)));
        TestEnv.type(again, R.id.et_support_amount, "3");
        TestEnv.click(again, R.id.btn_support);
        TestEnv.waitUntil(() -> "累计金额：8.00".equals(text(again, R.id.tv_total_amount)));
        // The second donation adds to the amount, 5.00 + 3.00 = 8.00, but the count stays 1 for
        // this donor; balance 9500 − 300 = 9200.
        assertEquals("累计笔数：1", text(again, R.id.tv_total_count));
        assertEquals(9200, me.balance);
    }

    @Test
    public void loginTakesTheServerClockOffset() {
        BackendServer server = TestEnv.server();
        server.state.newAccount("13700000017");
        server.state.clockOffsetMillis += 3 * 3600_000L; // the server's clock is 3 hours ahead
        try {
            loginWithSmsCode("13700000017");
            long serverNow = server.state.now();
            // The app's offset plus the device clock must land within 10 s of the server's shifted
            // now.
            assertEquals(serverNow, System.currentTimeMillis() + MyApplication.timeOffset, 10_000);
        } finally {
            server.state.clockOffsetMillis -= 3 * 3600_000L;
        }
    }

    // ---- helpers ----

    private static JSONObject seedRoom(String id) {
        // A room record stored under its id in the State, with status 0; the returned object is
        // the stored one, so later puts change the room itself.
        JSONObject room = new JSONObject();
        room.put("id", id);
        room.put("title", "焦点" + id);
        room.put("cover", "cover" + id + ".jpg");
        room.put("status", 0);
        TestEnv.server().state.liveRooms.put(id, room);
        return room;
    }

    /** A bid as putAdvertisement stores it, with its deposit locked. */
    private static JSONObject seedAd(String id, State.Account owner, String roomId, double amount, double deposit) {
        // Seeded bids take the next two hours, like a bid made by tapping cells 0 and 1.
        State state = TestEnv.server().state;
        JSONObject ad = new JSONObject();
        ad.put("id", id);
        ad.put("uId", owner.uid);
        ad.put("rId", roomId);
        ad.put("title", "焦点" + roomId);
        ad.put("amount", amount);
        ad.put("deposit", deposit);
        ad.put("status", 0);
        ad.put("time", JSONArray.parseArray("[" + nextHour(1) + "," + nextHour(2) + "]"));
        ad.put("created", state.now());
        state.ads.put(id, ad);
        // The deposit is locked in cents, rounded: 6.0 gives 600.
        owner.locked += Math.round(deposit * 100);
        return ad;
    }

    private static JSONObject order(BackendServer server, String adId) {
        // Returns null until an order exists, so waitUntil can poll for it.
        return server.state.adOrders.values().stream().filter(o -> adId.equals(o.getString("aId"))).findFirst().orElse(null);
    }

    private static int nextHour(int n) {
        // Uses the device clock's hour and wraps past midnight: at hour 23, nextHour(1) is 0.
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + n) % 24;
    }

    /** Taps the cell of the hour selector (6 x 4 cells, the next hour first). */
    private static void tapHour(Activity activity, int cell) {
        View hours = activity.findViewById(R.id.time_selector);
        // A fixed 600 × 400 size makes each of the 6 × 4 cells 100 × 100 px.
        hours.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        hours.layout(0, 0, 600, 400);
        // Touches the cell's centre: cell 7 gives x = 50 + 100 × 1 = 150 and y = 50 + 100 × 1 =
        // 150.
        float x = 50 + 100 * (cell % 6);
        float y = 50 + 100 * (cell / 6);
        long t = SystemClock.uptimeMillis();
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point and time act as one tap.
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Types an amount into the number dialog the detail screen shows, and confirms it. */
    private static void offerInput(AdvertisementDetailActivity detail, String amount) {
        // The dialog just shown is taken as the last fragment in the manager's list.
        NumberInputDialog dialog = (NumberInputDialog) detail.getSupportFragmentManager().getFragments()
                .get(detail.getSupportFragmentManager().getFragments().size() - 1);
        ((TextView) dialog.getView().findViewById(R.id.et_donation_amount)).setText(amount);
        assertTrue(dialog.getView().findViewById(R.id.rl_confirm).performClick());
        TestEnv.waitUntil(() -> true);
    }
}
