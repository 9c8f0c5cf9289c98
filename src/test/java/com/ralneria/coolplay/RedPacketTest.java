package com.ralneria.coolplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.widget.MyChatExtendMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.ImServer;
import stubserver.State;

public class RedPacketTest extends AppTest {

    private static final int[] KEYS = {R.id.rl_0, R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4,
            R.id.rl_5, R.id.rl_6, R.id.rl_7, R.id.rl_8, R.id.rl_9};

    private static State state() {
        return TestEnv.server().state;
    }

    /** The double-tap guard (ClickUtil) keeps its last tap in a static field; each test is a new start. */
    @Before
    public void forgetTheLastTap() throws ReflectiveOperationException {
        Field last = ClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    @After
    public void logout() {
        if (Helper.getInstance().isLoggedIn()) Helper.getInstance().logout();
    }

    /** An account with a balance (cents), a pay password 123456 and a password-free limit of 100 yuan. */
    private static State.Account payer(String phone, long cents) {
        State.Account a = state().newAccount(phone);
        a.balance = cents;
        a.payPasswordHash = State.hash("123456");
        a.payLimit = 100;
        return a;
    }

    /** Logs in with an SMS code and waits until both IM sockets are up. */
    private static void login(State.Account a) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("toMainActivity", false)).setup().get();
        TestEnv.type(login, R.id.et_phone, a.phone);
        TestEnv.click(login, R.id.tv_sent_code);
        TestEnv.waitUntil(() -> state().latestSmsCode(a.phone) != null);
        TestEnv.type(login, R.id.password, state().latestSmsCode(a.phone));
        TestEnv.click(login, R.id.ll_protocol);
        TestEnv.click(login, R.id.btn_login);
        TestEnv.waitUntil(() -> Helper.getInstance().isLoggedIn());
        ImServer im = ImServer.shared(state());
        TestEnv.waitUntil(() -> im.isOnline(a.uid, false) && im.isOnline(a.uid, true));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the login started; each test opens its own
        }
    }

    /**
     * The partner reads the chat on a phone of their own: this one's received-message ids (the
     * sender's client saw the message's own id in its delivery report) are not there.
     */
    private static void otherPhone() {
        try {
            Field ids = MessageReceivedQueue.class.getDeclaredField("recievedMessages");
            ids.setAccessible(true);
            ((Map<?, ?>) ids.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static User user(State.Account a) {
        User u = new User();
        u.setuId(a.uid);
        u.setUsername(a.nickname);
        return u;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ChatActivity chatWith(State.Account partner) {
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("chatTargetInfo", user(partner)));
        TestEnv.waitUntil(() -> find(chat.getWindow().getDecorView(), v -> v instanceof MyChatExtendMenu) != null);
        return chat;
    }

    static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The next screen the activity started (skipping the permission requests the chat makes). */
    private static Intent nextScreen(Activity activity) {
        Intent next = TestEnv.nextStarted(activity);
        while (next.getComponent() == null) next = TestEnv.nextStarted(activity);
        return next;
    }

    /** Taps an item of the chat's "more" panel by its name; answers the screen it starts. */
    private static Intent chatMenu(ChatActivity chat, String name) {
        AdapterView<?> menu = (AdapterView<?>) find(chat.getWindow().getDecorView(), v -> v instanceof MyChatExtendMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View cell = menu.getAdapter().getView(i, null, (ViewGroup) menu);
            if (withText(cell, name) != null) {
                menu.performItemClick(cell, i, menu.getAdapter().getItemId(i));
                return nextScreen(chat);
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    /** A tap after the double-tap guard (ClickUtil, 500 ms) has passed. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void keyIn(String digits) {
        Dialog keypad = ShadowDialog.getLatestDialog();
        for (char c : digits.toCharArray()) {
            keypad.findViewById(KEYS[c - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitToast(String text) {
        if (!TestEnv.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 6000)) {
            throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static State.Notice sentTo(State.Account to, int subType) {
        State.Notice[] found = new State.Notice[1];
        TestEnv.waitUntil(() -> (found[0] = state().chatMessages.stream()
                .filter(m -> m.toId.equals(to.uid) && m.subType == subType).findFirst().orElse(null)) != null);
        return found[0];
    }

    /** The red-packet page: types the amount and greeting and taps the send button. */
    private static void putMoney(SendSingleCouponActivity page, String yuan, String greeting) {
        View root = page.getSupportFragmentManager().findFragmentById(R.id.money_fragment_container).getView();
        EditText amount = (EditText) find(root, v -> v instanceof EditText);
        amount.setText(yuan);
        ((EditText) find(root, v -> v instanceof EditText && v != amount)).setText(greeting);
        tap(withText(root, "塞钱进红包"));
    }

    /** In the chat with the partner: 红包 → amount and greeting → the red packet goes out as a message. */
    private static Coupon sendInChat(State.Account partner, String yuan, String greeting) {
        ChatActivity chat = chatWith(partner);
        Intent request = chatMenu(chat, "红包");
        assertEquals(SendSingleCouponActivity.class.getName(), request.getComponent().getClassName());
        SendSingleCouponActivity page = open(SendSingleCouponActivity.class, request);
        putMoney(page, yuan, greeting);
        TestEnv.waitUntil(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        sentTo(partner, 6);
        return shadowOf(page).getResultIntent().getParcelableExtra("coupon");
    }

    @Test
    public void redPacketSentInChatIsOpenedByThePartner() {
        State.Account sender = payer("13500000101", 5000);
        State.Account receiver = state().newAccount("13500000102");
        login(sender);
        sendInChat(receiver, "8.88", "恭喜发财");
        State.Notice message = sentTo(receiver, 6);
        String couponId = JSONObject.parseObject(message.content).getString("id");
        assertEquals(4112, sender.balance);
        assertEquals(0, state().coupons.get(couponId).getIntValue("status"));

        logout();
        otherPhone();
        login(receiver);
        ChatActivity partnerChat = chatWith(sender);
        View list = partnerChat.findViewById(R.id.message_list);
        TestEnv.waitUntil(() -> withText(list, "恭喜发财") != null);
        tap(find(list, v -> v.getId() == R.id.bubble));
        Dialog open = ShadowDialog.getLatestDialog();
        assertNotNull(open);
        tap(open.findViewById(R.id.btn_open_money));
        Intent detail = nextScreen(partnerChat);
        assertEquals(SingleCouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(888, receiver.balance);
        assertEquals(1, state().coupons.get(couponId).getIntValue("status"));
        SingleCouponDetailActivity shown = open(SingleCouponDetailActivity.class, detail);
        assertTrue(((TextView) shown.findViewById(R.id.tv_money_amount)).getText().toString().contains("8.88"));
        TestEnv.click(shown, R.id.tv_check_records);
        CouponRecordActivity records = open(CouponRecordActivity.class, nextScreen(shown));
        TextView total = records.findViewById(R.id.tv_received_money_amount);
        TestEnv.waitUntil(() -> "￥8.88".contentEquals(total.getText()));
    }

    /** The red-packet page as the chat's menu opens it for the partner. */
    private static SendSingleCouponActivity redPacketPage(State.Account partner) {
        return open(SendSingleCouponActivity.class, new Intent().putExtra("targetUser", user(partner))
                .putExtra("redPacketType", 1));
    }

    @Test
    public void redPacketAboveThePasswordFreeLimitNeedsTheRightPayPassword() {
        State.Account sender = payer("13500000121", 5000);
        sender.payLimit = 5;
        State.Account receiver = state().newAccount("13500000122");
        login(sender);
        SendSingleCouponActivity page = redPacketPage(receiver);
        putMoney(page, "8.88", "恭喜发财");
        keyIn("000000");
        waitToast(page.getString(R.string.pass_word_wrong));
        assertEquals(5000, sender.balance);
        assertTrue(!page.isFinishing());

        View root = page.getSupportFragmentManager().findFragmentById(R.id.money_fragment_container).getView();
        tap(withText(root, "塞钱进红包"));
        keyIn("123456");
        TestEnv.waitUntil(page::isFinishing);
        assertEquals(4112, sender.balance);
    }

    /** Shows the open dialog of a red packet in a screen, as its chat row does; answers the dialog's view. */
    private static View openDialog(FragmentActivity host, Coupon coupon) {
        RedPacketDialogFragment.newInstance(coupon).show(host.getSupportFragmentManager(), "RedPacketDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentByTag("RedPacketDialogFragment").getView();
    }

    @Test
    public void redPacketOpensOnlyForItsReceiverAndWithinADay() {
        State.Account sender = payer("13500000131", 5000);
        State.Account receiver = state().newAccount("13500000132");
        State.Account stranger = state().newAccount("13500000133");
        login(sender);
        Coupon coupon = sendInChat(receiver, "8.88", "明天再拆");
        coupon.setTargetUser(user(sender));
        assertEquals(4112, sender.balance);

        logout();
        login(stranger);   // the red packet reached someone else, e.g. in a forwarded message
        View dialog = openDialog(chatWith(sender), coupon);
        tap(dialog.findViewById(R.id.btn_open_money));
        waitToast("这个红包不是发给你的");
        assertEquals(0, stranger.balance);

        state().clockOffsetMillis += 25 * 3600_000L;
        logout();
        otherPhone();
        login(receiver);
        ChatActivity chat = chatWith(sender);
        View list = chat.findViewById(R.id.message_list);
        TestEnv.waitUntil(() -> withText(list, "明天再拆") != null);
        tap(find(list, v -> v.getId() == R.id.bubble));
        View expired = chat.getSupportFragmentManager().findFragmentByTag("RedPacketDialogFragment").getView();
        tap(expired.findViewById(R.id.btn_open_money));
        TextView greeting = expired.findViewById(R.id.tv_greeting);
        TestEnv.waitUntil(() -> "该红包已超过24小时，已过期".contentEquals(greeting.getText()));
        assertEquals(0, receiver.balance);
        assertEquals(5000, sender.balance);
    }

    private static JSONObject topicOf(State.Account manager) {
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
        TestEnv.waitUntil(() -> t.getString("title").contentEquals(title.getText()));
        return page;
    }

    /** On a topic page: taps the red packet and opens it; answers the dialog's view. */
    private static View grab(TopicDetailsActivity page) {
        tap(page.findViewById(R.id.iv_red_packet));
        View dialog = page.getSupportFragmentManager().findFragmentByTag("RedPacketDialogFragment").getView();
        tap(dialog.findViewById(R.id.btn_open_money));
        return dialog;
    }

    @Test
    public void groupRedPacketInATopicIsSharedOutUntilItIsEmpty() {
        State.Account manager = payer("13500000141", 5000);
        State.Account first = state().newAccount("13500000142");
        State.Account second = state().newAccount("13500000143");
        JSONObject topic = topicOf(manager);
        login(manager);
        TopicDetailsActivity page = topicPage(topic);
        tap(page.findViewById(R.id.iv_red_packet));
        SendMultiplePacketDialog send = (SendMultiplePacketDialog) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SendMultiplePacketDialog).findFirst().get();
        ((EditText) send.getView().findViewById(R.id.et_money_count)).setText("2");
        ((EditText) send.getView().findViewById(R.id.et_money_amount)).setText("1.00");
        tap(send.getView().findViewById(R.id.btn_group_put_money));
        TestEnv.waitUntil(() -> manager.balance == 4900);
        JSONObject parent = state().coupons.values().stream()
                .filter(c -> topic.getString("id").equals(c.getString("topicId"))).findFirst().get();
        assertEquals(3, parent.getIntValue("type"));

        logout();
        login(first);
        TopicDetailsActivity firstPage = topicPage(topic);
        grab(firstPage);
        Intent detail = nextScreen(firstPage);
        assertEquals(MultipleCouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        MultipleCouponDetailActivity shown = open(MultipleCouponDetailActivity.class, detail);
        TextView got = shown.findViewById(R.id.tv_money_use);
        TestEnv.waitUntil(() -> got.getText().toString().startsWith("你抢到 ￥"));
        assertTrue(first.balance > 0 && first.balance < 100);
        View again = grab(topicPage(topic));
        TextView said = again.findViewById(R.id.tv_greeting);
        TestEnv.waitUntil(() -> "你已经领取了该红包".contentEquals(said.getText()));

        logout();
        login(second);
        grab(topicPage(topic));
        TestEnv.waitUntil(() -> parent.getIntValue("status") == 2);
        assertEquals(100, first.balance + second.balance);
        assertEquals(2, parent.getIntValue("receivedCount"));
    }

    @Test
    public void transferInChatShowsItsDetailAndRecords() {
        State.Account sender = payer("13500000111", 5000);
        State.Account receiver = state().newAccount("13500000112");
        login(sender);
        ChatActivity chat = chatWith(receiver);
        Intent request = chatMenu(chat, "转账");
        assertEquals(RPTransferActivity.class.getName(), request.getComponent().getClassName());
        RPTransferActivity page = open(RPTransferActivity.class, request);
        assertEquals(receiver.nickname, ((TextView) page.findViewById(R.id.tv_transfer_name)).getText().toString());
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
        assertEquals("12.50", ((TextView) detail.findViewById(R.id.tv_transfer_amount)).getText().toString());
        assertEquals("对方已经收到该笔转账", ((TextView) detail.findViewById(R.id.tv_save_in_alipay)).getText().toString());
        TestEnv.click(detail, R.id.tv_transfer_record);
        TransferRecordActivity records = open(TransferRecordActivity.class, nextScreen(detail));
        RecyclerView rows = records.findViewById(R.id.rv_transfer_list);
        TestEnv.waitUntil(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
            return withText(rows, "- 12.50") != null;
        });
        assertNotNull(withText(rows, receiver.nickname));
    }
}
