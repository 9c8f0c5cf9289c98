/*
 * Robolectric tests for auction bidding, paying an order and the order list, run against the stub
 * server's State. Helpers seed an auction topic and offers straight into State. They also open the
 * bid sheet from the topic page and read its current price. Each bidding test types an amount,
 * clicks, and waits until the sheet shows the server's answer. Offers put into State while the
 * sheet is open stand for a rival the app has not loaded yet. The order tests either hand an
 * Orders object to the detail screen or swap rows in a list adapter to check which taps act.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.activity.OrderDetailActivity;
import com.ralneria.coolplay.activity.OrderRecordActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.adapter.OrderRecordAdapter;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.parse.UserProfileManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

public class OrderTest extends AppTest {

    /** An auction topic (type 6): starts at 100.00, steps of 10.00, a 50.00 deposit to bid, open a day. */
    static JSONObject auction(State st, State.Account seller, String title, long endsIn) {
        // Type 6 marks the topic as an auction. A start an hour back means it is already open. A
        // negative endsIn gives an auction that has ended; -60_000L, for example, ended one minute
        // ago.
        JSONObject t = LegacyTopicTest.seedTopic(st, seller.uid, 6, title);
        t.put("price", 100.0);
        t.put("auctionPrice", 100.0);
        t.put("bidIncrement", 10.0);
        t.put("deposit", 50.0);
        t.put("startTime", st.now() - 3600_000L);
        t.put("stopTime", st.now() + endsIn);
        return t;
    }

    /**
     * Writes an offer straight into st.offers under its own new id, bypassing the app. A bid can
     * thus exist on the server that an open sheet has not loaded.
     */
    static JSONObject offer(State st, State.Account bidder, JSONObject t, double amount) {
        JSONObject o = new JSONObject();
        o.put("id", st.newId());
        o.put("uId", bidder.uid);
        o.put("tId", t.getString("id"));
        o.put("amount", amount);
        o.put("offerCount", 1);
        o.put("status", 0);
        o.put("created", st.now());
        st.offers.put(o.getString("id"), o);
        return o;
    }

    /** Opens the bid sheet from the topic page and waits for the offers to load. */
    static Dialog openBids(TopicDetailsActivity page) {
        TestEnv.click(page, R.id.auction_view);
        // The sheet is whatever dialog the click opened last. The progress view is looked up once
        // and polled until GONE, which marks the offers as loaded.
        Dialog sheet = ShadowDialog.getLatestDialog();
        View progress = sheet.findViewById(R.id.progress_bar);
        TestEnv.waitUntil(() -> progress.getVisibility() == View.GONE);
        return sheet;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The current price the sheet shows (below 10000, as a plain number). */
    static double price(Dialog d) {
        return Double.parseDouble(text(d, R.id.tv_current_price));
    }

    @Test
    public void aBidderPaysTheDepositOnceAndOutbidsTheCurrentPrice() {
        State st = TestEnv.server().state;
        State.Account seller = st.newAccount("13600000301");
        JSONObject t = auction(st, seller, "老式相机", 24 * 3600_000L);
        // A rival's 120.00 bid makes the shown price 120.00 rather than the 100.00 start, and
        // gives the list its one row.
        offer(st, st.newAccount("13600000302"), t, 120.0);
        State.Account me = DonationTest.payer("13600000303", 100000, 100);
        loginWithSmsCode("13600000303");

        TopicDetailsActivity page = LegacyTopicTest.openTopic(t);
        Dialog bids = openBids(page);
        assertEquals(120.0, price(bids), 0.001);
        RecyclerView list = bids.findViewById(R.id.rv_offer_list);
        assertEquals(1, list.getAdapter().getItemCount());

        ((EditText) bids.findViewById(R.id.et_offer_amount)).setText("150");
        // 150 clears 120 plus the 10.00 step, and the list grows to two rows. The 50.00 deposit
        // shows as 5000 locked, so locked counts hundredths.
        assertTrue(bids.findViewById(R.id.btn_offer).performClick());
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(150.0, price(bids), 0.001);
        assertEquals(5000, me.locked);

        // a second, higher bid of the same bidder takes no second deposit
        ((EditText) bids.findViewById(R.id.et_offer_amount)).setText("170");
        assertTrue(bids.findViewById(R.id.btn_offer).performClick());
        // Waits on the price because the row count does not change. 170 exceeds 150 + 10, yet the
        // list keeps two rows and locked stays 5000.
        TestEnv.waitUntil(() -> price(bids) == 170.0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(5000, me.locked);
    }

    @Test
    public void aBidBelowTheCurrentPriceIsRefusedAndTheSellerCannotBid() {
        State st = TestEnv.server().state;
        State.Account seller = st.newAccount("13600000311");
        JSONObject t = auction(st, seller, "手工木椅", 24 * 3600_000L);
        State.Account rival = st.newAccount("13600000312");
        State.Account me = DonationTest.payer("13600000313", 100000, 100);
        loginWithSmsCode("13600000313");

        TopicDetailsActivity page = LegacyTopicTest.openTopic(t);
        Dialog bids = openBids(page);
        // a rival outbids while the sheet is open: the server refuses the now too low bid
        offer(st, rival, t, 300.0);
        ((EditText) bids.findViewById(R.id.et_offer_amount)).setText("150");
        assertTrue(bids.findViewById(R.id.btn_offer).performClick());
        TestEnv.waitUntil(() -> price(bids) == 300.0);
        assertEquals(0, me.locked);
        // the input now asks for more than the new price
        ((EditText) bids.findViewById(R.id.et_offer_amount)).setText("305");
        // 305 is below 300 + 10, the lowest allowed bid, so the button is disabled and nothing is
        // sent.
        assertFalse(bids.findViewById(R.id.btn_offer).isEnabled());

        loginWithSmsCode("13600000311");
        // Logged in as the seller, the sheet of the same topic disables the amount input.
        Dialog own = openBids(LegacyTopicTest.openTopic(t));
        assertFalse(own.findViewById(R.id.et_offer_amount).isEnabled());
    }

    @Test
    public void anEndedAuctionTakesNoBids() {
        State st = TestEnv.server().state;
        State.Account seller = st.newAccount("13600000321");
        JSONObject t = auction(st, seller, "已结束的拍卖", -60_000L);
        loginWithSmsCode("13600000322");

        Dialog bids = openBids(LegacyTopicTest.openTopic(t));
        // Waits for the bid button to hide; by then the amount input is hidden as well.
        TestEnv.waitUntil(() -> bids.findViewById(R.id.btn_offer).getVisibility() == View.GONE);
        assertEquals(View.GONE, bids.findViewById(R.id.et_offer_amount).getVisibility());
    }

    @Test
    public void aBuyerWithNoSavedAddressPaysOnlyWithTheReceiveInfoFilledIn() {
        State st = TestEnv.server().state;
        State.Account seller = st.newAccount("13600000331");
        loginWithSmsCode("13600000332");
        Orders order = new Orders();
        order.setId(st.newId());
        order.setName("老式相机");
        order.setType(1);
        order.setStatus(0);
        order.setAmount(120.0);
        order.setDeposit(50.0);
        order.setSellerId(seller.uid);
        // The order goes in as the EXTRA_INFO_ORDER extra. This account was not set up through
        // DonationTest.payer, so the later payment ends in the insufficient-balance dialog.
        OrderDetailActivity page = TestEnv.open(OrderDetailActivity.class, new Intent().putExtra("EXTRA_INFO_ORDER", order));
        // An empty address stops the payment with a toast, before any dialog.
        TestEnv.type(page, R.id.et_address, "");
        TestEnv.click(page, R.id.btn_pay_order);
        TestEnv.waitToast("收获地址不能为空");

        TestEnv.type(page, R.id.et_address, "幸福路1号");
        // clickLater followed by dialogText reads the dialog the deferred click leads to. The
        // typed address remains as the profile's one receive-info entry, even though the payment
        // is refused.
        TestEnv.clickLater(page, R.id.btn_pay_order);
        assertTrue(TestEnv.dialogText().contains("余额不足"));
        assertEquals(1, UserProfileManager.getInstance().getLoginUserInfo().getOrderReceiveInfoList().size());
    }

    /**
     * An order of 100.00 with the given type, status and topic. The topic may be null, as in the
     * type-2 row below.
     */
    static Orders order(int type, int status, Topic_1 topic) {
        Orders o = new Orders();
        o.setId(TestEnv.server().state.newId());
        o.setType(type);
        o.setStatus(status);
        o.setAmount(100.0);
        o.setTopic(topic);
        return o;
    }

    /** The list's only row, showing the given order. */
    static View show(RecyclerView list, List<Orders> orders, Orders o) {
        // Replaces the first entry of the backing list in place. The change shows only because the
        // adapter was built on this same list.
        orders.set(0, o);
        list.getAdapter().notifyDataSetChanged();
        TestEnv.layout(list);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void orderRowsOpenTheirOwnDetailOnlyWhenTapped() {
        loginWithSmsCode("13600000341");
        OrderRecordActivity host = TestEnv.open(OrderRecordActivity.class, new Intent());
        Topic_1 topic = new Topic_1();
        topic.setId("t-1");
        topic.setTitle("老式相机");
        topic.setPrice(120.0);
        List<Orders> orders = new ArrayList<>(List.of(order(2, 0, null)));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new OrderRecordAdapter(host, orders));
        TestEnv.layout(list);
        // Nothing is started before the tap, so laying out the row opens no screen.
        assertNull(shadowOf(host).getNextStartedActivity());
        TestEnv.tap(list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(OrderDetailActivity.class.getName(), TestEnv.nextStarted(host).getComponent().getClassName());

        // one row shows a bid in progress, then a lost bid, which has no tap action, then a won one
        View row = show(list, orders, order(1, 0, topic));
        // The same view comes back, so the holder is reused and row still refers to the shown row.
        // performClick returns false, so no click listener is set for a lost bid.
        assertEquals(row, show(list, orders, order(1, Constant.ORDER_STATUS_OFFER_FAIL, topic)));
        assertFalse(row.performClick());
        show(list, orders, order(1, Constant.ORDER_STATUS_OFFER_SUCCESS, topic));
        // The tips text of a won bid has no click action either.
        assertFalse(row.findViewById(R.id.tv_tips).performClick());
    }

    @Test
    public void anOrderListLeftBeforeItLoadsStillTellsTheError() {
        loginWithSmsCode("13600000351");
        ActivityController<OrderRecordActivity> page = Robolectric.buildActivity(OrderRecordActivity.class).create().start().resume();
        // Waiting for the toast after destroy checks that the error still reaches the user once
        // the screen is gone.
        page.pause().stop().destroy();   // the user leaves before the buy orders' answer (an error) comes
        TestEnv.waitToast("系统繁忙，请稍后重试");
    }
}
