/*
 * Tests cover red packets and transfers in chat and on topic pages, against the stub server. Its
 * State holds balances in cents, coupons, chat messages and topics. One phone switches between
 * accounts by logging out and logging in with loginWithSmsCode, and otherPhone clears the static
 * received-message ids so the next account's chat treats messages as new. Helpers drive the chat's
 * "more" panel, the single red-packet page and the topic page's group red-packet dialog. Several
 * tests hold the State's lock while tapping, so the app's request cannot be answered until the
 * dialog is closed or the screen is recreated.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.find;
import static com.ralneria.coolplay.TestEnv.findText;
import static com.ralneria.coolplay.TestEnv.keyIn;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.open;
import static com.ralneria.coolplay.TestEnv.payer;
import static com.ralneria.coolplay.TestEnv.tap;
import static com.ralneria.coolplay.TestEnv.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.CoinTransferDetailActivity;
import com.ralneria.coolplay.activity.CouponRecordActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MultipleCouponDetailActivity;
import com.ralneria.coolplay.activity.RPTransferActivity;
import com.ralneria.coolplay.activity.SendSingleCouponActivity;
import com.ralneria.coolplay.activity.SingleCouponDetailActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.activity.TransferRecordActivity;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.RedPacketDialogFragment;
import com.ralneria.coolplay.fragment.SendMultiplePacketDialog;
import com.ralneria.coolplay.im.core.MessageReceivedQueue;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.widget.MyChatExtendMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import stubserver.State;

public class RedPacketTest extends AppTest {

    /**
     * Shorthand for the stub server's shared state.
     */
    private static State state() {
        return TestEnv.server().state;
    }

    /**
     * The partner reads the chat on a phone of their own: this one's received-message ids (the
     * sender's client saw the message's own id in its delivery report) are not there.
     */
    private static void otherPhone() {
        try {
            // The name is spelled as the field in MessageReceivedQueue; the reflective lookup must
            // match it exactly.
            Field ids = MessageReceivedQueue.class.getDeclaredField("recievedMessages");
            ids.setAccessible(true);
            ((Map<?, ?>) ids.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError, which fails the test.
            throw new AssertionError(e);
        }
    }

    private static User user(State.Account a) {
        // Only the uid and nickname are set.
        User u = new User();
        u.setuId(a.uid);
        u.setUsername(a.nickname);
        return u;
    }

    private static ChatActivity chatWith(State.Account partner) {
        // The partner is passed as chatTargetInfo. The test waits for MyChatExtendMenu because the
        // chat adds it only after starting.
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("chatTargetInfo", user(partner)));
        TestEnv.waitUntil(() -> find(chat.getWindow().getDecorView(), v -> v instanceof MyChatExtendMenu) != null);
        return chat;
    }

    /** The next screen the activity started (skipping the permission requests the chat makes). */
    private static Intent nextScreen(Activity activity) {
        // Intents without a component are dropped until one names a screen.
        Intent next = TestEnv.nextStarted(activity);
        while (next.getComponent() == null) next = TestEnv.nextStarted(activity);
        return next;
    }

    /** Taps an item of the chat's "more" panel by its name; answers the screen it starts. */
    static Intent chatMenu(ChatActivity chat, String name) {
        AdapterView<?> menu = (AdapterView<?>) find(chat.getWindow().getDecorView(), v -> v instanceof MyChatExtendMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh cell for each item only to read its
            // label. The click then uses that cell and the adapter's item id.
            View cell = menu.getAdapter().getView(i, null, (ViewGroup) menu);
            if (findText(cell, name) != null) {
                menu.performItemClick(cell, i, menu.getAdapter().getItemId(i));
                return nextScreen(chat);
            }
        }
        // Fails the test when no item carries the name.
        throw new AssertionError("no menu item " + name);
    }

    private static State.Notice sentTo(State.Account to, int subType) {
        // A lambda can capture only effectively final locals, so this one-element array carries
        // the match out of it.
        State.Notice[] found = new State.Notice[1];
        // Polls for the first message to this uid with this subtype. The tests use subtype 6 for
        // red packets and 7 for transfers.
        TestEnv.waitUntil(() -> (found[0] = state().chatMessages.stream()
                .filter(m -> m.toId.equals(to.uid) && m.subType == subType).findFirst().orElse(null)) != null);
        return found[0];
    }

    /** The red-packet page: types the amount and greeting and taps the send button. */
    private static void putMoney(SendSingleCouponActivity page, String yuan, String greeting) {
        // The first EditText found is taken as the amount and the next distinct one as the
        // greeting, so this depends on the fragment's view order.
        View root = page.getSupportFragmentManager().findFragmentById(R.id.money_fragment_container).getView();
        EditText amount = (EditText) find(root, v -> v instanceof EditText);
        amount.setText(yuan);
        ((EditText) find(root, v -> v instanceof EditText && v != amount)).setText(greeting);
        // Taps the button labelled "塞钱进红包".
        tap(findText(root, "塞钱进红包"));
    }

    /** In the chat with the partner: 红包 → amount and greeting → the red packet goes out as a message. */
    private static Coupon sendInChat(State.Account partner, String yuan, String greeting) {
        ChatActivity chat = chatWith(partner);
        Intent request = chatMenu(chat, "红包");
        // The "红包" item must open SendSingleCouponActivity.
        assertEquals(SendSingleCouponActivity.class.getName(), request.getComponent().getClassName());
        SendSingleCouponActivity page = open(SendSingleCouponActivity.class, request);
        putMoney(page, yuan, greeting);
        TestEnv.waitUntil(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The result is delivered to the chat by hand. Then the message to the partner, subtype 6,
        // is awaited.
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        sentTo(partner, 6);
        // The coupon comes back as the result intent's "coupon" parcelable extra.
        return shadowOf(page).getResultIntent().getParcelableExtra("coupon");
    }

    @Test
    public void redPacketSentInChatIsOpenedByThePartner() {
        // The tests treat 5000 as the payer's balance in cents and "123456" as the pay password.
        State.Account sender = payer("13500000101", 5000, "123456", 100);
        State.Account receiver = state().newAccount("13500000102");
        loginWithSmsCode(sender.phone);
        sendInChat(receiver, "8.88", "恭喜发财");
        State.Notice message = sentTo(receiver, 6);
        String couponId = JSONObject.parseObject(message.content).getString("id");
        // 5000 − 888 = 4112 cents.
        assertEquals(4112, sender.balance);
        // The coupon is stored with status 0 until it is opened; it becomes 1 below.
        assertEquals(0, state().coupons.get(couponId).getIntValue("status"));

        Helper.getInstance().logout();
        // The receiver's client must not skip the message as one it has already seen.
        otherPhone();
        loginWithSmsCode(receiver.phone);
        ChatActivity partnerChat = chatWith(sender);
        View list = partnerChat.findViewById(R.id.message_list);
        TestEnv.waitUntil(() -> findText(list, "恭喜发财") != null);
        // Tapping the message bubble shows the open dialog.
        tap(find(list, v -> v.getId() == R.id.bubble));
        Dialog open = ShadowDialog.getLatestDialog();
        assertNotNull(open);
        tap(open.findViewById(R.id.btn_open_money));
        Intent detail = nextScreen(partnerChat);
        assertEquals(SingleCouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Opening the packet credits 888 cents to the receiver.
        assertEquals(888, receiver.balance);
        assertEquals(1, state().coupons.get(couponId).getIntValue("status"));
        SingleCouponDetailActivity shown = open(SingleCouponDetailActivity.class, detail);
        assertTrue(((TextView) shown.findViewById(R.id.tv_money_amount)).getText().toString().contains("8.88"));
        TestEnv.click(shown, R.id.tv_check_records);
        CouponRecordActivity records = open(CouponRecordActivity.class, nextScreen(shown));
        TextView total = records.findViewById(R.id.tv_received_money_amount);
        // The record page's received total shows the same 8.88, with the currency sign.
        TestEnv.waitUntil(() -> "￥8.88".contentEquals(total.getText()));
    }

    /** The red-packet page as the chat's menu opens it for the partner. */
    private static SendSingleCouponActivity redPacketPage(State.Account partner) {
        return open(SendSingleCouponActivity.class, new Intent().putExtra("targetUser", user(partner))
                .putExtra("redPacketType", 1));
    }

    @Test
    public void redPacketAboveThePasswordFreeLimitNeedsTheRightPayPassword() {
        State.Account sender = payer("13500000121", 5000, "123456", 100);
        // With the limit set to 5, an 8.88 packet needs the pay password.
        sender.payLimit = 5;
        State.Account receiver = state().newAccount("13500000122");
        loginWithSmsCode(sender.phone);
        SendSingleCouponActivity page = redPacketPage(receiver);
        putMoney(page, "8.88", "恭喜发财");
        // A wrong password gives a toast and keeps both the balance and the page.
        keyIn("000000");
        waitToast(page.getString(R.string.pass_word_wrong));
        assertEquals(5000, sender.balance);
        assertTrue(!page.isFinishing());

        View root = page.getSupportFragmentManager().findFragmentById(R.id.money_fragment_container).getView();
        // Tapping send again brings up a new password prompt.
        tap(findText(root, "塞钱进红包"));
        keyIn("123456");
        TestEnv.waitUntil(page::isFinishing);
        assertEquals(4112, sender.balance);
    }

    /** Shows the open dialog of a red packet in a screen, as its chat row does; answers the dialog's view. */
    private static View openDialog(FragmentActivity host, Coupon coupon) {
        // The dialog is shown under the tag the test looks up later. The looper is run so the
        // transaction commits and getView is not null.
        RedPacketDialogFragment.newInstance(coupon).show(host.getSupportFragmentManager(), "RedPacketDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentByTag("RedPacketDialogFragment").getView();
    }

    @Test
    public void redPacketOpensOnlyForItsReceiverAndWithinADay() {
        State.Account sender = payer("13500000131", 5000, "123456", 100);
        State.Account receiver = state().newAccount("13500000132");
        State.Account stranger = state().newAccount("13500000133");
        loginWithSmsCode(sender.phone);
        Coupon coupon = sendInChat(receiver, "8.88", "明天再拆");
        coupon.setTargetUser(user(sender));
        assertEquals(4112, sender.balance);

        Helper.getInstance().logout();
        loginWithSmsCode(stranger.phone);   // the red packet reached someone else, e.g. in a forwarded message
        View dialog = openDialog(chatWith(sender), coupon);
        tap(dialog.findViewById(R.id.btn_open_money));
        // The stranger is refused and gets nothing.
        waitToast("这个红包不是发给你的");
        assertEquals(0, stranger.balance);

        // Moves the stub's clock 25 × 3 600 000 ms = 90 000 000 ms ahead, past the 24-hour limit.
        state().clockOffsetMillis += 25 * 3600_000L;
        Helper.getInstance().logout();
        otherPhone();
        loginWithSmsCode(receiver.phone);
        ChatActivity chat = chatWith(sender);
        View list = chat.findViewById(R.id.message_list);
        TestEnv.waitUntil(() -> findText(list, "明天再拆") != null);
        tap(find(list, v -> v.getId() == R.id.bubble));
        View expired = chat.getSupportFragmentManager().findFragmentByTag("RedPacketDialogFragment").getView();
        tap(expired.findViewById(R.id.btn_open_money));
        TextView greeting = expired.findViewById(R.id.tv_greeting);
        TestEnv.waitUntil(() -> "该红包已超过24小时，已过期".contentEquals(greeting.getText()));
        assertEquals(0, receiver.balance);
        // The sender is back at 5000 from 4112, so the expired packet's money went back to the
        // sender.
        assertEquals(5000, sender.balance);
    }

    @Test
    public void redPacketDialogClosedBeforeTheAnswerStillTellsOrBooksIt() {
        State.Account sender = payer("13500000135", 5000, "123456", 100);
        State.Account receiver = state().newAccount("13500000136");
        State.Account stranger = state().newAccount("13500000137");
        loginWithSmsCode(sender.phone);
        Coupon coupon = sendInChat(receiver, "8.88", "恭喜发财");
        coupon.setTargetUser(user(sender));

        Helper.getInstance().logout();
        loginWithSmsCode(stranger.phone);
        openAndClose(chatWith(sender), coupon);
        waitToast("这个红包不是发给你的");

        Helper.getInstance().logout();
        loginWithSmsCode(receiver.phone);
        openAndClose(chatWith(sender), coupon);
        // The cached balance is in yuan (8.88), while the backend holds 888 cents.
        TestEnv.waitUntil(() -> UserProfileManager.getInstance().getUserBalance() == 8.88);
        assertEquals(888, receiver.balance);
    }

    /** Taps open on the red packet's dialog and closes it before the backend answers. */
    private static void openAndClose(FragmentActivity host, Coupon coupon) {
        View dialog = openDialog(host, coupon);
        // The stub answers only after this lock is released, so the close lands before the backend
        // answers.
        synchronized (state()) {
            tap(dialog.findViewById(R.id.btn_open_money));
            tap(dialog.findViewById(R.id.layout_closed));
        }
        // The dialog fragment is removed after the close.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("RedPacketDialogFragment"));
    }

    @Test
    public void guestOpeningARedPacketGoesToLoginAndCanTapAgain() {
        UserProfileManager.getInstance().setType(Constant.USER_TYPE_TEMP); // no one has signed in on this phone
        TopicDetailsActivity page = topicPage(topicOf(state().newAccount("13500000134")));
        // A bare coupon with only its type and receivable status. Tapping open as a guest must go
        // to login.
        Coupon coupon = new Coupon();
        coupon.setType(Constant.COUPON_TYPE_SINGLE);
        coupon.setStatus(Constant.COUPON_STATUS_RECEIVABLE);
        View dialog = openDialog(page, coupon);
        View open = dialog.findViewById(R.id.btn_open_money);
        tap(open);
        assertEquals(LoginActivity.class.getName(), nextScreen(page).getComponent().getClassName());
        // After the redirect, the button stays clickable and no progress bar is left in the
        // dialog.
        assertTrue(open.isClickable());
        assertNull(find(dialog, v -> v instanceof ProgressBar));
    }

    private static JSONObject topicOf(State.Account manager) {
        // The topic is put straight into the stub's topics, with the manager as both uId and
        // managerId, so the topic page can load it.
        JSONObject t = new JSONObject();
        t.put("id", state().newId());
        t.put("uId", manager.uid);
        t.put("managerId", manager.uid);
        t.put("type", 8);
        t.put("status", 1);
        t.put("title", "周末骑行");
        t.put("content", "周末骑行的内容");
        t.put("pictures", new JSONArray());
        t.put("created", state().now());
        state().topics.put(t.getString("id"), t);
        return t;
    }

    private static TopicDetailsActivity topicPage(JSONObject t) {
        TopicDetailsActivity page = open(TopicDetailsActivity.class, new Intent().putExtra("topicId", t.getString("id")));
        TextView title = page.findViewById(R.id.tv_title);
        // The title appearing shows the topic page has loaded.
        TestEnv.waitUntil(() -> t.getString("title").contentEquals(title.getText()));
        return page;
    }

    /** On its manager's topic page: taps the red packet; answers the group red packet dialog. */
    private static SendMultiplePacketDialog sendDialog(TopicDetailsActivity page) {
        tap(page.findViewById(R.id.iv_red_packet));
        // The dialog is found among the fragments by type. get() throws if none is shown.
        return (SendMultiplePacketDialog) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SendMultiplePacketDialog).findFirst().get();
    }

    /** On a topic page: taps the red packet and opens it; answers the dialog's view. */
    private static View grab(TopicDetailsActivity page) {
        tap(page.findViewById(R.id.iv_red_packet));
        // The opened packet's dialog uses the same tag that openDialog shows it under.
        View dialog = page.getSupportFragmentManager().findFragmentByTag("RedPacketDialogFragment").getView();
        tap(dialog.findViewById(R.id.btn_open_money));
        return dialog;
    }

    @Test
    public void groupRedPacketInATopicIsSharedOutUntilItIsEmpty() {
        State.Account manager = payer("13500000141", 5000, "123456", 100);
        State.Account first = state().newAccount("13500000142");
        State.Account second = state().newAccount("13500000143");
        JSONObject topic = topicOf(manager);
        loginWithSmsCode(manager.phone);
        TopicDetailsActivity page = topicPage(topic);
        SendMultiplePacketDialog send = sendDialog(page);
        ((EditText) send.getView().findViewById(R.id.et_money_count)).setText("2");
        ((EditText) send.getView().findViewById(R.id.et_money_amount)).setText("1.00");
        // Sends 1.00 yuan in 2 packets, so the manager drops from 5000 to 4900 cents.
        tap(send.getView().findViewById(R.id.btn_group_put_money));
        TestEnv.waitUntil(() -> manager.balance == 4900);
        // The group's parent coupon is found by topicId. Type 3 is expected for it.
        JSONObject parent = state().coupons.values().stream()
                .filter(c -> topic.getString("id").equals(c.getString("topicId"))).findFirst().get();
        assertEquals(3, parent.getIntValue("type"));

        Helper.getInstance().logout();
        loginWithSmsCode(first.phone);
        TopicDetailsActivity firstPage = topicPage(topic);
        grab(firstPage);
        Intent detail = nextScreen(firstPage);
        assertEquals(MultipleCouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        MultipleCouponDetailActivity shown = open(MultipleCouponDetailActivity.class, detail);
        TextView got = shown.findViewById(R.id.tv_money_use);
        TestEnv.waitUntil(() -> got.getText().toString().startsWith("你抢到 ￥"));
        // The first share is between 1 and 99 cents, so part of the 100 is left for the second
        // grabber.
        assertTrue(first.balance > 0 && first.balance < 100);
        View again = grab(topicPage(topic));
        TextView said = again.findViewById(R.id.tv_greeting);
        // A second grab by the same user is answered "你已经领取了该红包".
        TestEnv.waitUntil(() -> "你已经领取了该红包".contentEquals(said.getText()));

        Helper.getInstance().logout();
        loginWithSmsCode(second.phone);
        grab(topicPage(topic));
        // Status 2 is awaited after both shares are taken. The two shares must add up to the 100
        // cents sent.
        TestEnv.waitUntil(() -> parent.getIntValue("status") == 2);
        assertEquals(100, first.balance + second.balance);
        assertEquals(2, parent.getIntValue("receivedCount"));
    }

    @Test
    public void groupRedPacketCountWithADecimalPointIsNotSent() {
        State.Account manager = payer("13500000144", 5000, "123456", 100);
        JSONObject topic = topicOf(manager);
        loginWithSmsCode(manager.phone);
        TopicDetailsActivity page = topicPage(topic);
        SendMultiplePacketDialog send = sendDialog(page);
        EditText count = send.getView().findViewById(R.id.et_money_count);
        count.setText("2");
        ((EditText) send.getView().findViewById(R.id.et_money_amount)).setText("1.00");
        // A count of "2." must disable the send button. The tap is made only if the button is
        // still enabled, so a wrong send would show in the balance check.
        count.setText("2.");
        View button = send.getView().findViewById(R.id.btn_group_put_money);
        if (button.isEnabled()) tap(button);
        assertFalse(button.isEnabled());
        assertEquals(5000, manager.balance);
    }

    @Test
    public void groupRedPacketCountTypedAfterALonePointStaysRight() {
        State.Account manager = payer("13500000145", 5000, "123456", 100);
        loginWithSmsCode(manager.phone);
        SendMultiplePacketDialog send = sendDialog(topicPage(topicOf(manager)));
        EditText amount = send.getView().findViewById(R.id.et_money_amount);
        // A lone "." is typed into the amount before the count is set; the valid amount typed
        // afterwards must still enable sending.
        amount.setText(".");
        ((EditText) send.getView().findViewById(R.id.et_money_count)).setText("2");
        amount.setText("1.00");
        assertTrue(send.getView().findViewById(R.id.btn_group_put_money).isEnabled());
    }

    @Test
    public void groupRedPacketTypeSwitchesWhileAnInputHasAStrayPoint() {
        State.Account manager = payer("13500000146", 5000, "123456", 100);
        loginWithSmsCode(manager.phone);
        SendMultiplePacketDialog send = sendDialog(topicPage(topicOf(manager)));
        EditText amount = send.getView().findViewById(R.id.et_money_amount);
        EditText count = send.getView().findViewById(R.id.et_money_count);
        amount.setText(".");
        count.setText("2");
        TextView type = send.getView().findViewById(R.id.tv_change_type);
        tap(type);
        // One second of looper time lets the type switch's animation end before the label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("改为拼手气红包", type.getText().toString());
        amount.setText("1.00");
        // Switching back must also work while the count holds a stray point.
        count.setText("2.");
        tap(type);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("改为普通红包", type.getText().toString());
    }

    @Test
    public void transferInChatShowsItsDetailAndRecords() {
        State.Account sender = payer("13500000111", 5000, "123456", 100);
        State.Account receiver = state().newAccount("13500000112");
        loginWithSmsCode(sender.phone);
        ChatActivity chat = chatWith(receiver);
        Intent request = chatMenu(chat, "转账");
        assertEquals(RPTransferActivity.class.getName(), request.getComponent().getClassName());
        RPTransferActivity page = open(RPTransferActivity.class, request);
        assertEquals(receiver.nickname, ((TextView) page.findViewById(R.id.tv_transfer_name)).getText().toString());
        // 12.5 yuan is 1250 cents, which leaves the sender with 3750.
        TestEnv.type(page, R.id.et_transfer_money, "12.5");
        tap(page.findViewById(R.id.btn_transfer));
        TestEnv.waitUntil(page::isFinishing);
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        sentTo(receiver, 7);
        assertEquals(3750, sender.balance);
        assertEquals(1250, receiver.balance);

        View list = chat.findViewById(R.id.message_list);
        TestEnv.waitUntil(() -> find(list, v -> v.getId() == R.id.bubble) != null);
        tap(find(list, v -> v.getId() == R.id.bubble));
        CoinTransferDetailActivity detail = open(CoinTransferDetailActivity.class, nextScreen(chat));
        // The amount is shown with two decimals.
        assertEquals("12.50", ((TextView) detail.findViewById(R.id.tv_transfer_amount)).getText().toString());
        assertEquals("对方已经收到该笔转账", ((TextView) detail.findViewById(R.id.tv_save_in_alipay)).getText().toString());
        TestEnv.click(detail, R.id.tv_transfer_record);
        TransferRecordActivity records = open(TransferRecordActivity.class, nextScreen(detail));
        RecyclerView rows = records.findViewById(R.id.rv_transfer_list);
        TestEnv.waitUntil(() -> {
            // Each poll measures and lays out the list at 1080×1920, so its rows exist as child
            // views for findText.
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
            return findText(rows, "- 12.50") != null;
        });
        assertNotNull(findText(rows, receiver.nickname));
    }

    @Test
    public void groupRedPacketDialogGoneBeforeTheAnswerStillToastsOrBooksIt() {
        State.Account manager = payer("13500000147", 5000, "123456", 0);
        loginWithSmsCode(manager.phone);
        TopicDetailsActivity page = topicPage(topicOf(manager));
        // Wrong password, then the dialog is closed: the toast must still appear.
        sendAndLeave(page, "000000", false);
        waitToast(page.getString(R.string.pass_word_wrong));
        // Right password, then the dialog is closed: the snackbar still appears and 100 cents are
        // booked.
        sendAndLeave(page, "123456", false);
        TestEnv.waitSnackbar(page, "发送红包完成");
        assertEquals(4900, manager.balance);
        // On a new topic page the screen is recreated instead. The cached balance must still
        // update to 48.0 yuan, with 4800 cents on the backend.
        sendAndLeave(topicPage(topicOf(manager)), "123456", true);
        TestEnv.waitUntil(() -> UserProfileManager.getInstance().getUserBalance() == 48.0);
        assertEquals(4800, manager.balance);
    }

    /**
     * Sends 1.00 in 2 packets with this pay password; before the backend answers, the dialog is
     * closed, or the phone is turned so that the screen is made anew.
     */
    private static void sendAndLeave(TopicDetailsActivity page, String payPassword, boolean turn) {
        SendMultiplePacketDialog send = sendDialog(page);
        ((EditText) send.getView().findViewById(R.id.et_money_count)).setText("2");
        ((EditText) send.getView().findViewById(R.id.et_money_amount)).setText("1.00");
        tap(send.getView().findViewById(R.id.btn_group_put_money));
        // The lock is held while the password is keyed and the dialog is closed or the screen
        // recreated, so the answer arrives afterwards.
        synchronized (state()) {
            keyIn(payPassword);
            if (turn) page.recreate(); else send.getDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // In both cases the send dialog must be gone.
        assertFalse(send.isAdded());
    }

    @Test
    public void groupRedPacketDialogClosedRightAfterATypeSwitchStaysClosed() {
        State.Account manager = payer("13500000148", 5000, "123456", 100);
        loginWithSmsCode(manager.phone);
        SendMultiplePacketDialog send = sendDialog(topicPage(topicOf(manager)));
        // The type is switched, and the dialog is closed before the animation ends. One second
        // later it must still be closed.
        assertTrue(send.getView().findViewById(R.id.tv_change_type).performClick());
        send.getDialog().onBackPressed(); // before the switch's animation ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(send.isAdded());
    }
}
