/*
 * Robolectric tests of giving to topics and forwards, revoking, forwarding and the donation record
 * lists, run against the test server from TestEnv.server(), whose State each test seeds directly
 * and reads back. A test typically builds accounts, topics, donations and forwards with payer,
 * donation, forward and LegacyTopicTest.seedTopic. It then logs in by SMS code, builds the
 * screens, and polls view text or State fields with TestEnv.waitUntil. Account balances count
 * hundredths of the amounts typed, so giving 5 from 10000 leaves 9500, while topic balances are
 * doubles in whole units. eachReusedRowFromTheThird scrolls a five-row list through a short window
 * so that views bound for one donation get rebound to another, then checks each rebound row.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.chooseInDialog;
import static com.ralneria.coolplay.TestEnv.clickLater;
import static com.ralneria.coolplay.TestEnv.confirmDialog;
import static com.ralneria.coolplay.TestEnv.keyIn;
import static com.ralneria.coolplay.TestEnv.layout;
import static com.ralneria.coolplay.TestEnv.locateAt;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.activity.DonationDetailActivity;
import com.ralneria.coolplay.activity.DonationRecordActivity;
import com.ralneria.coolplay.activity.ForwardDetailsActivity;
import com.ralneria.coolplay.activity.ForwardDonationActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.fragment.DonationRecordFragment_v1;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.Forward;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.easeui.widget.MyTitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Consumer;

import stubserver.State;

public class DonationTest extends AppTest {

    /** An account with money in the wallet, a pay password 123456 and a password-free limit. */
    static State.Account payer(String phone, long cents, int payLimit) {
        State st = TestEnv.server().state;
        State.Account a = st.newAccount(phone);
        // The recharge booking puts the cents into the wallet, so the account starts with exactly
        // that balance before any donation.
        st.book(a, cents, State.ST_RECHARGE, 0, null, "充值", "test");
        // keyIn("123456") later matches this hash; other digits, such as 654321 in the limit test,
        // end in the pay password error.
        a.payPasswordHash = State.hash("123456");
        // Donations above this amount ask for the pay password: with a limit of 1 a gift of 2
        // needs keyIn, while with 100 a gift of 5 goes through without one.
        a.payLimit = payLimit;
        return a;
    }

    /** Types an amount into the donation dialog shown last and confirms it. */
    static void enterAmount(String amount) {
        // Reads whichever dialog opened last, so callers use this right after tapping a donation
        // button and before anything else shows a dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_donation_amount)).setText(amount);
        // performClick returns true only when a click listener is attached, so the assertion also
        // proves the confirm button is wired.
        assertTrue(dialog.findViewById(R.id.rl_confirm).performClick());
        TestEnv.waitUntil(() -> true);
    }

    @Test
    public void aUserDonatesToATopicAndRevokesTheDonation() {
        State st = TestEnv.server().state;
        State.Account manager = st.newAccount("13600000101");
        JSONObject t = LegacyTopicTest.seedTopic(st, manager.uid, 9, "山区小学图书角");
        // Ten thousand cents and a limit of 100, so the gift of 5 below needs no pay password and
        // finishes in one step.
        State.Account me = payer("13600000102", 10000, 100);
        loginWithSmsCode("13600000102");

        TopicDetailsActivity page = LegacyTopicTest.openTopic(t);
        TestEnv.click(page, R.id.btn_donation);
        enterAmount("5");
        TextView received = page.findViewById(R.id.donation_view).findViewById(R.id.tv_donation_amount);
        // The topic page's donation panel shows the received total with two decimals once the
        // server has taken the gift.
        TestEnv.waitUntil(() -> "5.00".equals(received.getText().toString()));
        assertEquals(1, donationsBy(me));
        // 10000 minus 500: the typed 5 is charged as 500 hundredths, and the topic's balance rises
        // by 5.0.
        assertEquals(9500, me.balance);
        assertEquals(5.0, t.getDoubleValue("donationBalance"), 0.001);

        // the balance statement opens the donation's detail, where it can still be revoked
        JSONObject d = LegacyTopicTest.last(st.donations);
        DonationDetailActivity detail = Robolectric.buildActivity(DonationDetailActivity.class,
                new Intent().putExtra("donationId", d.getString("id"))).setup().get();
        TextView status = detail.findViewById(R.id.tv_amount_tips);
        // The detail loads over the network, so the revocable label is awaited rather than read at
        // once.
        TestEnv.waitUntil(() -> "[可拆回]".equals(status.getText().toString()));
        assertEquals("山区小学图书角", ((TextView) detail.findViewById(R.id.tv_topic_title)).getText().toString());
        // Tapping the status label starts the revoke, and confirmDialog accepts the question that
        // follows.
        status.performClick();
        confirmDialog();
        TestEnv.waitUntil(() -> "[已拆回]".equals(status.getText().toString()));
        // Status 2 marks a revoked donation; the wallet is back to its full 10000 and the topic's
        // balance to zero.
        assertEquals(2, d.getIntValue("status"));
        assertEquals(10000, me.balance);
        assertEquals(0.0, t.getDoubleValue("donationBalance"), 0.001);

        // a donation the manager has forwarded meanwhile can no longer be revoked
        JSONObject other = donation(st, me, t, 2.0);
        DonationDetailActivity second = Robolectric.buildActivity(DonationDetailActivity.class,
                new Intent().putExtra("donationId", other.getString("id"))).setup().get();
        TextView secondStatus = second.findViewById(R.id.tv_amount_tips);
        TestEnv.waitUntil(() -> "[可拆回]".equals(secondStatus.getText().toString()));
        State.Account receiver = st.newAccount("13600000103");
        // The manager forwards 2 through the server after the detail has loaded, so the screen
        // still shows the donation as revocable when the user taps it.
        String forwardId = TestEnv.post(manager, "/user/forwardDonation", "{\"oId\":\"" + t.getString("id")
                + "\",\"tId\":\"" + receiver.uid + "\",\"amount\":2}").getJSONObject("data").getString("forwardId");
        secondStatus.performClick();
        confirmDialog();
        // Instead of the revoked label, the tap ends in the forwarded one, since the donation's
        // state changed behind the open screen.
        TestEnv.waitUntil(() -> "[已转赠 点击进入转赠详情]".equals(secondStatus.getText().toString()));
        // opened again, its line leads to that forward
        DonationDetailActivity again = Robolectric.buildActivity(DonationDetailActivity.class,
                new Intent().putExtra("donationId", other.getString("id"))).setup().get();
        TextView againStatus = again.findViewById(R.id.tv_amount_tips);
        TestEnv.waitUntil(() -> "[已转赠 点击进入转赠详情]".equals(againStatus.getText().toString()));
        againStatus.performClick();
        // nextStarted yields the intent the detail launched from the tap; it must target the
        // forward's page and carry the id the server returned.
        Intent next = LegacyTopicTest.nextStarted(again);
        assertEquals(ForwardDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(forwardId, next.getStringExtra("forwardId"));
    }

    @Test
    public void aDoubleTapOnShowMoreLoadsTheNextPageOnce() {
        State st = TestEnv.server().state;
        State.Account manager = st.newAccount("13600000104");
        JSONObject t = LegacyTopicTest.seedTopic(st, manager.uid, 9, "社区花园");
        State.Account donor = st.newAccount("13600000105");
        // Fifteen donations from one donor: ten fill the first page and five remain for the
        // second.
        for (int i = 0; i < 15; i++) {
            donation(st, donor, t, 1.0);
        }
        // The viewer is a third account, neither the manager nor the donor.
        loginWithSmsCode("13600000106");

        TopicDetailsActivity page = LegacyTopicTest.openTopic(t);
        View donations = page.findViewById(R.id.donation_view);
        RecyclerView list = donations.findViewById(R.id.rv_donation);
        // The first page shows ten rows before show-more is tapped.
        TestEnv.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        View more = donations.findViewById(R.id.tv_show_more_donation_record);
        assertTrue(more.performClick());
        // A second tap before the first load has answered; it must not ask for the same page
        // again.
        assertTrue(more.performClick());
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() >= 15);
        // The condition never holds, so this only lets 500 ms pass, time for a duplicate page to
        // arrive; a second load of page two would push the count to 20.
        TestEnv.waitUntil(() -> false, 500);
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void theRecordsListSentDonationsAndReceivedForwards() {
        State st = TestEnv.server().state;
        State.Account manager = st.newAccount("13600000141");
        JSONObject t = LegacyTopicTest.seedTopic(st, manager.uid, 9, "乡村图书室");
        State.Account me = st.newAccount("13600000142");
        // Status 1, so the sent list offers it as revocable.
        JSONObject mine = donation(st, me, t, 6.0);
        // A forward with this user as receiver; it is what the second list must show.
        JSONObject f = forward(st, manager, me, t, "买书");
        loginWithSmsCode("13600000142");

        DonationRecordActivity records = Robolectric.buildActivity(DonationRecordActivity.class).setup().get();
        RecyclerView sent = records.findViewById(R.id.rv_donation);
        // The sent list holds only the one donation; the forward is a different kind of record.
        TestEnv.waitUntil(() -> sent.getAdapter().getItemCount() == 1);
        // Lays the list out so its rows exist as child views for rowWithText to find.
        layout(sent);
        View row = LegacyTopicTest.rowWithText(sent, "乡村图书室");
        assertEquals("[可拆回]", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        // Taps the status area, and confirmDialog accepts the revoke; status 2 in State then shows
        // the server took it.
        assertTrue(row.findViewById(R.id.ll_donation_status).performClick());
        confirmDialog();
        TestEnv.waitUntil(() -> mine.getIntValue("status") == 2);

        // Moves the main looper's clock on by a second so delayed work from the previous tap has
        // run before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((MyTitleBar) records.findViewById(R.id.title_bar)).getRightLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = records.findViewById(R.id.rv_forward_record);
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        LegacyTopicTest.rowWithText(list, "[转赠]").performClick();
        Intent next = LegacyTopicTest.nextStarted(records);
        assertEquals(ForwardDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The forward travels as a Forward parcel rather than an id, and its fId must match the
        // seeded one.
        assertEquals(f.getString("fId"), ((Forward) next.getParcelableExtra("forward")).getfId());
    }

    @Test
    public void aDonationNeedsEnoughBalanceAndTheRightPayPasswordAboveTheLimit() {
        State st = TestEnv.server().state;
        State.Account manager = st.newAccount("13600000111");
        JSONObject t = LegacyTopicTest.seedTopic(st, manager.uid, 10, "公益植树");
        // Three hundred cents and a limit of 1, so a gift of 5 exceeds the wallet and a gift of 2
        // fits but needs the pay password.
        State.Account me = payer("13600000112", 300, 1);
        loginWithSmsCode("13600000112");
        TopicDetailsActivity page = LegacyTopicTest.openTopic(t);

        TestEnv.click(page, R.id.btn_donation);
        enterAmount("5");
        // Asking for 5 against 3.00 available stops at this dialog, which shows the available
        // balance and offers a recharge.
        assertEquals("可用余额：3.00\n余额不足，去充值？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());

        TestEnv.click(page, R.id.btn_donation);
        enterAmount("2");
        // The wrong password brings the pay password error toast and leaves no donation behind.
        keyIn("654321");
        TestEnv.waitUntil(() -> page.getString(R.string.pay_password_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, donationsBy(me));

        TestEnv.click(page, R.id.btn_donation);
        enterAmount("2");
        // The right password for the same amount records exactly one donation.
        keyIn("123456");
        TestEnv.waitUntil(() -> donationsBy(me) == 1);
    }

    @Test
    public void theManagerForwardsDonationsToAUserFoundByPhone() {
        State st = TestEnv.server().state;
        State.Account donor = st.newAccount("13600000121");
        State.Account receiver = st.newAccount("13600000122");
        State.Account me = st.newAccount("13600000123");
        // This user manages the topic and holds 20 in it from one donor.
        JSONObject t = LegacyTopicTest.seedTopic(st, me.uid, 8, "贫困生助学");
        JSONObject gift = donation(st, donor, t, 20.0);
        // Location, storage and camera are granted before the forward form opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        loginWithSmsCode("13600000123");

        TopicDetailsActivity page = LegacyTopicTest.openTopic(t);
        // rl_right opens the topic's menu; picking the manage entry starts the forward form, built
        // here from the intent it started.
        TestEnv.click(page, R.id.rl_right);
        chooseInDialog("管理捐赠");
        Intent next = LegacyTopicTest.nextStarted(page);
        ForwardDonationActivity form = Robolectric.buildActivity(ForwardDonationActivity.class, next).setup().get();
        // The form shows the topic's donation balance, 20 from the one seeded gift.
        assertEquals("20.00", ((TextView) form.findViewById(R.id.tv_donation_balance)).getText().toString());
        locateAt(22.54, 113.93, "深圳湾公园", "广东省深圳市南山区深圳湾公园", null, "深圳市", null, null);
        // a picture from the manager's uploaded files goes with the forward
        RecyclerView files = form.findViewById(R.id.pick_picture_view);
        layout(files);
        // Opens the file store picker; the result below hands back one chosen file as if the user
        // had picked it.
        LegacyTopicTest.rowWithText(files, "文件仓库").performClick();
        Intent pick = LegacyTopicTest.nextStarted(form);
        ArrayList<MyFile> chosen = new ArrayList<>();
        chosen.add(new MyFile("topic/receipt.jpg", 0, 2));
        // receiveResult delivers the pick to the form, and the file's path ends up in the
        // forward's picture list.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("pictureFiles", chosen));

        // A number with no account first: the wait ends on either a toast or a shown user panel,
        // and the test goes on either way.
        TestEnv.type(form, R.id.et_phone, "13600000199");
        TestEnv.click(form, R.id.btn_search);
        TestEnv.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                || form.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE);
        TestEnv.type(form, R.id.et_phone, "13600000122");
        TestEnv.click(form, R.id.btn_search);
        TextView name = form.findViewById(R.id.tv_username);
        TestEnv.waitUntil(() -> receiver.nickname.equals(name.getText().toString()));
        assertFalse(form.findViewById(R.id.btn_confirm).isEnabled()); // no amount yet
        // The confirm button stays disabled until an amount is typed.
        TestEnv.type(form, R.id.et_forward_amount, "8");
        TestEnv.type(form, R.id.et_reason, "购买课本");
        TestEnv.click(form, R.id.btn_confirm);
        confirmDialog();
        // 20 minus 8 leaves 12.00 on the form once the server has booked the forward.
        TestEnv.waitUntil(() -> "12.00".equals(((TextView) form.findViewById(R.id.tv_donation_balance)).getText().toString()));
        JSONObject f = LegacyTopicTest.last(st.forwards);
        assertEquals(receiver.uid, f.getString("tId"));
        assertEquals("购买课本", f.getString("reason"));
        assertEquals("topic/receipt.jpg", f.getJSONArray("pictures").getString(0));
        // The receiver's wallet gains 8 as 800 cents, the topic drops to 12, and the seeded gift
        // moves to status 3.
        assertEquals(800, receiver.balance);
        assertEquals(12.0, t.getDoubleValue("donationBalance"), 0.001);
        assertEquals(3, gift.getIntValue("status"));

        // the manager goes on to the forward's page
        confirmDialog();
        ForwardDetailsActivity detail = Robolectric.buildActivity(ForwardDetailsActivity.class,
                LegacyTopicTest.nextStarted(form)).setup().get();
        assertEquals("购买课本", ((TextView) detail.findViewById(R.id.tv_reason)).getText().toString());
        assertEquals(receiver.nickname, ((TextView) detail.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void aVisitorOfAForwardDonatesToItsReceiverCommentsAndReportsIt() {
        State st = TestEnv.server().state;
        State.Account manager = st.newAccount("13600000131");
        State.Account receiver = st.newAccount("13600000132");
        JSONObject t = LegacyTopicTest.seedTopic(st, manager.uid, 8, "助学转赠");
        // Seeded directly, so the receiver's wallet starts empty and all it holds later comes from
        // the visitor.
        JSONObject f = forward(st, manager, receiver, t, "学费");
        // 5000 cents and a limit of 100, so a gift of 3 needs no password.
        State.Account me = payer("13600000133", 5000, 100);
        loginWithSmsCode("13600000133");

        ForwardDetailsActivity page = Robolectric.buildActivity(ForwardDetailsActivity.class,
                new Intent().putExtra("forwardId", f.getString("fId"))).setup().get();
        TextView reason = page.findViewById(R.id.tv_reason);
        TestEnv.waitUntil(() -> "学费".equals(reason.getText().toString()));

        TestEnv.click(page, R.id.btn_donation);
        enterAmount("3");
        TestEnv.waitUntil(() -> donationsBy(me) == 1);
        // On a forward page the gift goes to the forward's receiver: 300 cents to them, 5000 minus
        // 300 leaves 4700 for the visitor.
        assertEquals(300, receiver.balance);
        assertEquals(4700, me.balance);

        TestEnv.click(page, R.id.btn_comment);
        TestEnv.type(page, R.id.et_content, "感谢分享");
        TestEnv.click(page, R.id.btn_commit);
        // Comments on a forward are stored with the forward's fId as post_id.
        TestEnv.waitUntil(() -> LegacyTopicTest.last(st.comments) != null
                && f.getString("fId").equals(LegacyTopicTest.last(st.comments).getString("post_id")));
        // scrolling back up closes the comment box
        androidx.core.widget.NestedScrollView sv = page.findViewById(R.id.sv_container);
        // Lays the container out at 400 so the scroll calls below have room to take effect.
        layout(sv, 400);
        sv.scrollTo(0, 100);
        sv.scrollTo(0, 0);
        assertEquals(View.GONE, page.findViewById(R.id.rl_comment).getVisibility());

        // clickLater queues the tap; the wait passes once State holds the praise key built from
        // topic:, the forward's id and the user's uid.
        clickLater(page, R.id.btn_praise);
        TestEnv.waitUntil(() -> st.praises.contains("topic:" + f.getString("fId") + ">" + me.uid));

        TestEnv.click(page, R.id.rl_right);
        chooseInDialog("举报");
        // Reporting from the menu records an entry whose id is the forward's fId.
        TestEnv.waitUntil(() -> !st.reports.isEmpty());
        assertEquals(f.getString("fId"), st.reports.get(0).getString("id"));
    }

    @Test
    public void aForwardThatCannotBeLoadedSaysSo() {
        loginWithSmsCode("13600000151");
        ForwardDetailsActivity page = Robolectric.buildActivity(ForwardDetailsActivity.class,
                new Intent().putExtra("forwardId", "gone")).setup().get();
        TestEnv.waitUntil(() -> page.getString(R.string.system_busy).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is asserted after the tap; the test passes as long as the menu tap on an
        // unloaded forward throws nothing.
        TestEnv.click(page, R.id.rl_right); // the menu waits for the forward
    }

    @Test
    public void aForwardDonationFromAGoneAccountShowsNoOtherDonorsAddress() {
        State st = TestEnv.server().state;
        State.Account manager = st.newAccount("13600000161");
        JSONObject t = LegacyTopicTest.seedTopic(st, manager.uid, 8, "助学转赠");
        // The forward's receiver is an account no other line refers to.
        JSONObject f = forward(st, manager, st.newAccount("13600000162"), t, "学费");
        State.Account donor = st.newAccount("13600000163");
        // The donor's district is the text that must not show up on rows of other donors.
        donor.area = "福田区";
        for (int i = 0; i < 5; i++) {
            JSONObject d = donation(st, donor, t, 1.0);
            // Ties each donation to the forward, so all five are listed on its page.
            d.put("fId", f.getString("fId"));
            d.put("mId", i < 3 ? "gone" : donor.uid); // the three older ones from an account no longer there
        }
        loginWithSmsCode("13600000164");
        ForwardDetailsActivity page = Robolectric.buildActivity(ForwardDetailsActivity.class,
                new Intent().putExtra("forwardId", f.getString("fId"))).setup().get();
        // Newest first, the donor's two rows sit at positions 0 and 1; rows from 2 on are the ones
        // with no account, drawn into views that held the donor's address, so they must show no
        // district and their address must open nothing.
        eachReusedRowFromTheThird(page, row -> {
            assertFalse(TestEnv.hasText(row, "福田区"));
            row.findViewById(R.id.tv_address).performClick();
            assertEquals(null, shadowOf(page).getNextStartedActivity());
        });
    }

    @Test
    public void sentDonationsHandedInAsTheFirstPageLoadMoreFromTheSecond() {
        State st = TestEnv.server().state;
        JSONObject t = LegacyTopicTest.seedTopic(st, st.newAccount("13600000171").uid, 9, "河道清洁");
        State.Account me = st.newAccount("13600000172");
        for (int i = 0; i < 25; i++) {
            donation(st, me, t, 1.0);
        }
        loginWithSmsCode("13600000172");
        // The first page of 20 is fetched straight from the server and handed to the fragment,
        // which must treat it as already loaded.
        ArrayList<Donation> first = new ArrayList<>(TestEnv.post(me, "/user/querySentDonations", "{\"page\":1,\"size\":20}")
                .getJSONObject("data").getJSONArray("list").toJavaList(Donation.class));
        LegacyTopicTest.Host host = Robolectric.buildActivity(LegacyTopicTest.Host.class).setup().get();
        View records = host.show(DonationRecordFragment_v1.newInstance(first, me.uid)).getView();
        RecyclerView list = records.findViewById(R.id.rv_donation);
        layout(records);
        // Scrolls to the last of the 20 rows so the pull below counts as a pull up at the end.
        list.scrollToPosition(19);
        layout(records);
        PostTest.pull(records.findViewById(R.id.refresh_layout), -300);
        // Waits for more rows, then 300 ms; 25 means page 2 was asked for, since asking for page 1
        // again would add 20 copies and give 40.
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() > 20);
        TestEnv.waitUntil(() -> false, 300);
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void aReusedRowOpensNoForwardForADonationThatWasNotForwarded() {
        State st = TestEnv.server().state;
        State.Account manager = st.newAccount("13600000181");
        JSONObject t = LegacyTopicTest.seedTopic(st, manager.uid, 9, "旧书回收");
        JSONObject f = forward(st, manager, st.newAccount("13600000182"), t, "运费");
        State.Account donor = st.newAccount("13600000183");
        for (int i = 0; i < 5; i++) {
            JSONObject d = donation(st, donor, t, 1.0);
            if (i >= 3) { // the two newest, listed first, were forwarded
                // Status 3 with an fId marks a forwarded donation whose status area opens that
                // forward.
                d.put("status", 3);
                d.put("fId", f.getString("fId"));
            }
        }
        loginWithSmsCode("13600000184");
        TopicDetailsActivity page = LegacyTopicTest.openTopic(t);
        // Rows from position 2 on are unforwarded donations bound into views that showed the
        // forwarded ones; their status area must start no activity.
        eachReusedRowFromTheThird(page, row -> {
            // A second passes before each tap so delayed work from the previous one has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            row.findViewById(R.id.ll_donation_status).performClick();
            assertEquals(null, shadowOf(page).getNextStartedActivity());
        });
    }

    @Test
    public void leavingTheSentRecordsBeforeAFailedLoadAnswersClosesCleanly() {
        State st = TestEnv.server().state;
        State.Account me = loginWithSmsCode("13600000191");
        // Removes every token mapped to this uid, so later calls from the app are no longer signed
        // in.
        st.tokens.values().removeIf(me.uid::equals); // the login expires on the server
        synchronized (st) { // the stand-in answers once the screen is gone
            Robolectric.buildActivity(DonationRecordActivity.class).setup().pause().stop().destroy();
        }
        // The failed load still ends in the system busy toast after the activity is destroyed, and
        // the test needs that path to throw nothing.
        TestEnv.waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.system_busy)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sentDonationsShowAgainWhenTheirPageComesBackFromTheBackStack() {
        State st = TestEnv.server().state;
        JSONObject t = LegacyTopicTest.seedTopic(st, st.newAccount("13600000201").uid, 9, "街道绿化");
        State.Account me = st.newAccount("13600000202");
        // One donation, so the list's single row is the awaited sign of the first load.
        donation(st, me, t, 1.0);
        loginWithSmsCode("13600000202");
        LegacyTopicTest.Host host = Robolectric.buildActivity(LegacyTopicTest.Host.class).setup().get();
        DonationRecordFragment_v1 records = host.show(DonationRecordFragment_v1.newInstance(me.uid));
        TestEnv.waitUntil(() -> ((RecyclerView) records.getView().findViewById(R.id.rv_donation)).getAdapter().getItemCount() == 1);
        androidx.fragment.app.FragmentManager fm = host.getSupportFragmentManager();
        // A blank fragment replaces what that container holds and goes on the back stack, taking
        // the records fragment's view down with it.
        fm.beginTransaction().replace(android.R.id.content + 1, new androidx.fragment.app.Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        // Popping restores the records fragment with a new view, which must list the topic again
        // with no further wait.
        assertTrue(fm.popBackStackImmediate());
        layout(records.getView());
        assertTrue(TestEnv.hasText(records.getView(), "街道绿化"));
    }

    @Test
    public void aReusedSentDonationRowShowsTheTypeOfItsOwnDonation() {
        State st = TestEnv.server().state;
        JSONObject t = LegacyTopicTest.seedTopic(st, st.newAccount("13600000211").uid, 9, "社区书屋");
        State.Account giver = st.newAccount("13600000212");
        State.Account advertiser = st.newAccount("13600000213");
        JSONObject ad = donation(st, advertiser, t, 1.0); // the oldest, listed last, came of forwarding an ad
        // Type 31 and this extra text mark an ad forward; its row must show no type icon.
        ad.put("type", 31);
        ad.put("extra", "广告转发");
        // Four more each, so the giver and the advertiser each end with the five donations
        // eachReusedRowFromTheThird waits for.
        for (int i = 0; i < 4; i++) {
            donation(st, advertiser, t, 1.0);
            donation(st, giver, t, 1.0);
        }
        JSONObject toPerson = donation(st, giver, t, 1.0); // the newest, listed first, went to a person
        // Type 30 with a tId marks a donation to a person; only this row, at position 0, may show
        // the person tag.
        toPerson.put("type", 30);
        toPerson.put("tId", st.newAccount("13600000214").uid);

        Consumer<View> noPerson = row -> {
            assertFalse(TestEnv.hasText(row, "[个人]"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            row.findViewById(R.id.tv_nick).performClick(); // a topic's title leads to no one's profile
            Intent next = shadowOf((Activity) row.getContext()).getNextStartedActivity();
            // A tap may start nothing or another screen, but not a user profile.
            assertTrue(next == null || !UserProfileActivity.class.getName().equals(next.getComponent().getClassName()));
        };
        Consumer<View> noMarkerOnTheAd = row -> {
            TestEnv.waitUntil(() -> false, 200); // the type markers load
            // Only the ad row, the oldest at position 4, is checked for an empty icon.
            if (TestEnv.hasText(row, "广告转发")) {
                assertEquals(null, ((ImageView) row.findViewById(R.id.iv_type_icon)).getDrawable());
            }
        };

        loginWithSmsCode("13600000212");
        // The records lists are scrolled 300 pixels a step.
        eachReusedRowFromTheThird(sentRecords(), 300, noPerson);
        loginWithSmsCode("13600000213");
        eachReusedRowFromTheThird(sentRecords(), 300, noMarkerOnTheAd);
        // the same on the other version of the sent donations list
        LegacyTopicTest.Host host = Robolectric.buildActivity(LegacyTopicTest.Host.class).setup().get();
        // The same checks run on DonationRecordFragment_v1, hosted in LegacyTopicTest.Host and
        // given the uid whose list to show.
        eachReusedRowFromTheThird((RecyclerView) host.show(DonationRecordFragment_v1.newInstance(advertiser.uid))
                .getView().findViewById(R.id.rv_donation), 300, noMarkerOnTheAd);
        // Logs back in as the giver before that list is built.
        loginWithSmsCode("13600000212");
        eachReusedRowFromTheThird((RecyclerView) host.show(DonationRecordFragment_v1.newInstance(giver.uid))
                .getView().findViewById(R.id.rv_donation), 300, noPerson);
    }

    /** The logged-in user's sent donations, on a records screen opened anew. */
    static RecyclerView sentRecords() {
        // A new activity on each call, so the list belongs to whoever is logged in at that moment.
        return Robolectric.buildActivity(DonationRecordActivity.class).setup().get().findViewById(R.id.rv_donation);
    }

    /** Waits for the page's five donations, then scrolls them through a short window, so rows are reused, and hands each row from the third on to the check. */
    static void eachReusedRowFromTheThird(Activity page, Consumer<View> check) {
        // On a topic or forward page the donation panel's list is scrolled 130 pixels a step.
        eachReusedRowFromTheThird((RecyclerView) page.findViewById(R.id.donation_view).findViewById(R.id.rv_donation), 130, check);
    }

    /** The same for this list, scrolled this many pixels a step. */
    static void eachReusedRowFromTheThird(RecyclerView list, int pixels, Consumer<View> check) {
        // Exactly five items are awaited, so the seeded data must give the list five donations.
        TestEnv.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // Fifteen rounds of layout, check and scroll; rows scrolled off the top are rebound to the
        // ones coming in below.
        for (int step = 0; step < 15; step++) {
            // Lays the list out again at 60 before reading children, so they reflect the latest
            // scroll.
            layout(list, 60);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Positions 0 and 1 are skipped; the tests put their differing donations there so
                // later rows are checked after being rebound from them.
                if (list.getChildAdapterPosition(row) >= 2) check.accept(row);
            }
            list.scrollBy(0, pixels);
        }
    }

    static int donationsBy(State.Account a) {
        int n = 0;
        synchronized (TestEnv.server().state) { // the backend adds donations under this lock
            for (JSONObject d : TestEnv.server().state.donations.values()) {
                // Counts every donation whose mId is the account's uid, whatever its status, so a
                // revoked one still counts.
                n += a.uid.equals(d.getString("mId")) ? 1 : 0;
            }
        }
        return n;
    }

    /** A donation to a topic as the backend records it (status 1: can be revoked or forwarded). */
    static JSONObject donation(State st, State.Account donor, JSONObject t, double amount) {
        // Writes straight into State without touching the donor's wallet, so seeded gifts never
        // change an account balance.
        JSONObject d = new JSONObject();
        d.put("id", st.newId());
        d.put("mId", donor.uid);
        d.put("oId", t.getString("id"));
        d.put("amount", amount);
        // The donation takes the topic's type, read as 0 when the topic has none.
        d.put("type", t.getIntValue("type"));
        d.put("status", 1);
        d.put("created", st.now());
        st.donations.put(d.getString("id"), d);
        // Raises both the topic's balance and its received total; a missing value reads as 0, so a
        // first gift of 20.0 leaves both at 20.0.
        t.put("donationBalance", t.getDoubleValue("donationBalance") + amount);
        t.put("donationReceived", t.getDoubleValue("donationReceived") + amount);
        return d;
    }

    static JSONObject forward(State st, State.Account manager, State.Account receiver, JSONObject t, String reason) {
        // Fixed amount 10.0 and address; the topic balance and the receiver's wallet are left as
        // they are, unlike a forward made through the server.
        JSONObject f = new JSONObject();
        f.put("fId", st.newId());
        f.put("tId", receiver.uid);
        f.put("oId", t.getString("id"));
        f.put("mId", manager.uid);
        f.put("reason", reason);
        f.put("address", "深圳市南山区");
        f.put("amount", 10.0);
        f.put("created", st.now());
        st.forwards.put(f.getString("fId"), f);
        return f;
    }

    @Test
    public void aReusedTopicDonationRowShowsTheStatusTagOfItsOwnDonation() {
        State st = TestEnv.server().state;
        JSONObject t = LegacyTopicTest.seedTopic(st, st.newAccount("13600000221").uid, 9, "公园长椅");
        State.Account donor = st.newAccount("13600000222");
        Integer[] statuses = {1, null, 4, 5, 5}; // oldest first; the two newest, listed first, were forwarded automatically
        for (int i = 0; i < 5; i++) {
            JSONObject d = donation(st, donor, t, 1.0);
            // A null status is stored as such, so one donation has no status at all.
            d.put("status", statuses[i]);
            // The extra text ends in the index i, which the check reads back to learn which
            // donation a reused row shows.
            d.put("extra", "捐赠" + i);
        }
        // Indexed by i: status 1 shows the personal tag in black, the null status shows no tag,
        // status 4 the cancelled tag in grey; positions 2 to 4 hold i = 2, 1, 0.
        String[] tags = {"[个人捐赠]", "", "[已取消]"};
        int[] colours = {R.color.text_black, 0, R.color.text_gray};
        loginWithSmsCode("13600000223");
        eachReusedRowFromTheThird(LegacyTopicTest.openTopic(t), row -> {
            // charAt(2) is the digit after the two-character prefix; a row showing 捐赠2 gives i =
            // 2, the status 4 donation.
            int i = ((TextView) row.findViewById(R.id.tv_extra_message)).getText().charAt(2) - '0';
            TextView tag = row.findViewById(R.id.tv_status);
            // A hidden tag counts as empty text, so the null-status row passes if its tag is
            // hidden or blank.
            assertEquals(tags[i], tag.getVisibility() == View.VISIBLE ? tag.getText().toString() : "");
            // A colour of 0 skips the colour check for the row without a status.
            if (colours[i] != 0) assertEquals(row.getContext().getColor(colours[i]), tag.getCurrentTextColor());
        });
    }
}
