/*
 * Robolectric tests cover the wallet against the stub server's State. They exercise balance and
 * withdrawal to Alipay, setting, changing and resetting the pay password and its no-password
 * limit, the withdrawal, balance, deposit and recharge records, and transfers that top up by an
 * Alipay recharge. State keeps money in cents while screens show yuan with two decimals, so 12345
 * cents shows as 123.45. Tests stand in for backend events by changing account, withdrawal and
 * pay-order fields directly, then wait for the UI to react. loggedIn, wallet, row, transfer and
 * rechargeWithAlipay chain these steps, and each waits until its screen has loaded.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.confirmDialog;
import static com.ralneria.coolplay.TestEnv.dialogText;
import static com.ralneria.coolplay.TestEnv.keyIn;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.open;
import static com.ralneria.coolplay.TestEnv.payer;
import static com.ralneria.coolplay.TestEnv.tap;
import static com.ralneria.coolplay.TestEnv.text;
import static com.ralneria.coolplay.TestEnv.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.activity.AccountSettingActivity;
import com.ralneria.coolplay.activity.AdvertisementDetailActivity;
import com.ralneria.coolplay.activity.BalanceStatementActivity;
import com.ralneria.coolplay.activity.ChangeActivity;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.DepositStatementActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.RPTransferActivity;
import com.ralneria.coolplay.activity.RechargeDetailActivity;
import com.ralneria.coolplay.activity.RechargeRecordActivity;
import com.ralneria.coolplay.activity.RetrievePayPasswordActivity;
import com.ralneria.coolplay.activity.WithDrawRecordActivity;
import com.ralneria.coolplay.activity.WithdrawActivity;
import com.ralneria.coolplay.activity.WithdrawDetailActivity;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.parse.UserProfileManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

public class WalletTest extends AppTest {

    private static State state() {
        return TestEnv.server().state;
    }

    /** A new account with the given balance (cents) and a bound Alipay account, logged in. */
    private static State.Account loggedIn(String phone, long cents) {
        // Fields are set before login so the app's first fetch sees them. The nickname uses
        // phone.substring(7): for the 11-digit phone 13500000001 that yields 0001, the last four
        // digits.
        State.Account a = state().newAccount(phone);
        a.balance = cents;
        a.alipayUserId = "2088" + phone;
        a.alipayNickname = "支付宝" + phone.substring(7);
        loginWithSmsCode(phone);
        return a;
    }

    private static ChangeActivity wallet() {
        // The balance label starts with its placeholder text. Waiting for it to change ensures the
        // balance has arrived before a test taps anything.
        ChangeActivity wallet = open(ChangeActivity.class, new Intent());
        TextView enable = wallet.findViewById(R.id.tv_enable);
        TestEnv.waitUntil(() -> !"可用".contentEquals(enable.getText()));
        return wallet;
    }

    private static boolean keypadShowing() {
        // The pay keypad is recognised as any showing dialog that contains the rl_1 key.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.rl_1) != null);
    }

    /**
     * On every poll this measures and lays out the list at 1080×1920, so RecyclerView creates view
     * holders without a real window. It waits until the position has a holder with view type 0,
     * then returns that row's itemView.
     */
    private static View row(RecyclerView list, int position) {
        TestEnv.waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null
                    && list.getAdapter().getItemViewType(position) == 0;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void walletShowsBalanceAndWithdrawsToAlipay() {
        // The test uses 12345 cents, so the wallet must show 123.45.
        State.Account a = loggedIn("13500000001", 12345);
        MainActivity main = open(MainActivity.class, new Intent());
        TestEnv.click(main, R.id.ll_profile);
        TestEnv.click(main, R.id.rl_wallet);
        Intent next = TestEnv.nextStarted(main);
        assertEquals(ChangeActivity.class.getName(), next.getComponent().getClassName());
        ChangeActivity wallet = open(ChangeActivity.class, next);
        TextView enable = wallet.findViewById(R.id.tv_enable);
        TestEnv.waitUntil(() -> enable.getText().toString().contains("123.45"));

        // A withdrawal takes the whole balance: afterwards the account holds 0 and the withdrawal
        // records 12345.
        TestEnv.click(wallet, R.id.tv_withdraw);
        waitToast("提现申请已提交");
        assertEquals(0, a.balance);
        State.Withdrawal w = state().withdrawals.values().stream().filter(x -> x.uid.equals(a.uid)).findFirst().get();
        assertEquals(12345, w.amount);
        TestEnv.waitUntil(() -> enable.getText().toString().contains("0.00"));

        TestEnv.click(wallet, R.id.tv_customer_service);
        Intent chat = TestEnv.nextStarted(wallet);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(state().customerServiceUid, chat.<User>getParcelableExtra("chatTargetInfo").getuId());
    }

    @Test
    public void withdrawingWithoutAlipayLeadsToAccountSettings() {
        // No Alipay fields are set, so the withdrawal is refused, and the 500-cent balance and the
        // withdrawal list stay untouched.
        State.Account a = state().newAccount("13500000002");
        a.balance = 500;
        loginWithSmsCode("13500000002");
        ChangeActivity wallet = wallet();
        TestEnv.click(wallet, R.id.tv_withdraw);
        waitToast("提现请先绑定支付宝或者微信");
        assertEquals(AccountSettingActivity.class.getName(),
                TestEnv.nextStarted(wallet).getComponent().getClassName());
        assertEquals(500, a.balance);
        assertTrue(state().withdrawals.values().stream().noneMatch(w -> w.uid.equals(a.uid)));
    }

    @Test
    public void payPasswordIsSetThenTheLimitChangesOnlyWithIt() {
        State.Account a = loggedIn("13500000003", 0);
        ChangeActivity wallet = wallet();
        TestEnv.click(wallet, R.id.tv_manage_pay_pwd);
        // keyIn types the six digits on the keypad. Setting a pay password without touching the
        // seekbar leaves the limit at 1, as asserted below.
        keyIn("135790");
        waitToast("支付密码设置完成");
        assertEquals(State.hash("135790"), a.payPasswordHash);
        assertEquals(1, a.payLimit);

        TestEnv.click(wallet, R.id.tv_manage_pay_limit);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sb_pay_limit)).setProgress(50);
        keyIn("000000");
        waitToast("修改失败,支付密码错误!");
        assertEquals(1, a.payLimit);

        TestEnv.click(wallet, R.id.tv_manage_pay_limit);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sb_pay_limit)).setProgress(50);
        keyIn("135790");
        waitToast("修改免密码支付额度成功");
        assertEquals(50, a.payLimit);

        // Here the seekbar is left alone, so the app reports that the limit is unchanged and keeps
        // the password hash.
        TestEnv.click(wallet, R.id.tv_manage_pay_limit);
        keyIn("135790");
        waitToast("免密额度未修改！");
        assertEquals(State.hash("135790"), a.payPasswordHash);
    }

    @Test
    public void payPasswordIsResetAfterTheLoginPasswordIsCheckedAndKeepsTheLimit() {
        State.Account a = loggedIn("13500000004", 0);
        a.passwordHash = State.hash("secret88");
        ChangeActivity wallet = wallet();
        TestEnv.click(wallet, R.id.tv_manage_pay_pwd);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sb_pay_limit)).setProgress(25);
        keyIn("111111");
        waitToast("支付密码设置完成");
        // Once a pay password exists, the set button disappears and the limit button shows.
        assertEquals(View.GONE, wallet.findViewById(R.id.tv_manage_pay_pwd).getVisibility());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.tv_manage_pay_limit).getVisibility());
        TestEnv.click(wallet, R.id.tv_retrieve_pay_password);
        Intent next = TestEnv.nextStarted(wallet);
        assertEquals(RetrievePayPasswordActivity.class.getName(), next.getComponent().getClassName());
        RetrievePayPasswordActivity retrieve = open(RetrievePayPasswordActivity.class, next);

        TestEnv.type(retrieve, R.id.et_password, "secret88");
        TestEnv.click(retrieve, R.id.btn_commit);
        // A correct login password leads to the keypad for the new pay password. Because that
        // keypad opens asynchronously, the test polls for it.
        TestEnv.waitUntil(WalletTest::keypadShowing);
        keyIn("246810");
        TestEnv.waitUntil(() -> State.hash("246810").equals(a.payPasswordHash));
        TestEnv.waitUntil(() -> dialogText().contains("支付密码重置完成"));
        assertEquals(25, a.payLimit);
        // The keypad must be closed by the time the completion dialog shows.
        assertTrue(!keypadShowing());
        confirmDialog("支付密码重置完成");
        assertTrue(retrieve.isFinishing());
    }

    @Test
    public void payPasswordResetRefusesAWrongRecentOrLockedLoginPassword() {
        State.Account a = loggedIn("13500000005", 0);
        a.passwordHash = State.hash("secret88");
        a.payPasswordHash = State.hash("111111");
        RetrievePayPasswordActivity retrieve = open(RetrievePayPasswordActivity.class, new Intent());

        TestEnv.type(retrieve, R.id.et_password, "wrong888");
        TestEnv.click(retrieve, R.id.btn_commit);
        // A wrong login password reports the attempts left, here four.
        TestEnv.waitUntil(() -> dialogText().contains("登录密码错误，还可以尝试4次"));

        // Marking the login password as changed just now triggers the 24-hour refusal, even with
        // the correct password.
        a.passwordChangedAt = state().now();
        TestEnv.type(retrieve, R.id.et_password, "secret88");
        TestEnv.click(retrieve, R.id.btn_commit);
        TestEnv.waitUntil(() -> dialogText().contains("该账户在24小时内修改过登录密码"));

        a.passwordChangedAt = 0;
        // The lock lasts 135 × 60,000 = 8,100,000 ms minus one second. The remainder thus stays
        // under 135 minutes, and the expected text still reads 2 hours 15 minutes.
        a.lockedUntil = state().now() + 135 * 60_000L - 1000;
        // The password field still holds the correct value from before, so only the lock can cause
        // this refusal.
        TestEnv.click(retrieve, R.id.btn_commit);
        TestEnv.waitUntil(() -> dialogText().contains("还有2 小时15分钟后才能重试"));
        // None of the three refusals may touch the existing pay password.
        assertEquals(State.hash("111111"), a.payPasswordHash);
    }

    @Test
    public void withdrawalRecordsOpenTheWithdrawalAndItsOutcome() {
        State.Account a = loggedIn("13500000006", 8800);
        ChangeActivity wallet = wallet();
        TestEnv.click(wallet, R.id.tv_withdraw);
        waitToast("提现申请已提交");
        TestEnv.click(wallet, R.id.right_layout);
        Intent next = TestEnv.nextStarted(wallet);
        assertEquals(WithDrawRecordActivity.class.getName(), next.getComponent().getClassName());
        WithDrawRecordActivity records = open(WithDrawRecordActivity.class, next);
        // The withdrawal of 8800 cents shows as -88.00.
        View first = row(records.findViewById(R.id.rl_recharge_record), 0);
        assertEquals("-88.00", text(first, R.id.tv_amount));
        tap(first);
        Intent detail = TestEnv.nextStarted(records);
        assertEquals(WithdrawActivity.class.getName(), detail.getComponent().getClassName());
        WithdrawActivity pending = open(WithdrawActivity.class, detail);
        assertEquals("处理中", text(pending.getWindow().getDecorView(), R.id.tv_transfer_status));
        assertEquals("88.00", text(pending.getWindow().getDecorView(), R.id.tv_amount));

        State.Withdrawal w = state().withdrawals.values().stream().filter(x -> x.uid.equals(a.uid)).findFirst().get();
        // Review status 2 with a result text marks the withdrawal failed. A fresh record list then
        // shows a +88.00 line at row 0 above the original at row 1, and the balance is back to
        // 8800.
        w.reviewStatus = 2;
        w.result = "支付宝账户异常";
        WithDrawRecordActivity again = open(WithDrawRecordActivity.class, new Intent());
        View refund = row(again.findViewById(R.id.rl_recharge_record), 0);
        assertEquals("+88.00", text(refund, R.id.tv_amount));
        tap(row(again.findViewById(R.id.rl_recharge_record), 1));
        WithdrawActivity failed = open(WithdrawActivity.class, TestEnv.nextStarted(again));
        assertEquals("提现失败", text(failed.getWindow().getDecorView(), R.id.tv_transfer_status));
        assertEquals("失败原因：支付宝账户异常", text(failed.getWindow().getDecorView(), R.id.tv_result));
        // A failed withdrawal shows no pay time.
        assertEquals(View.GONE, failed.findViewById(R.id.tv_pay_time).getVisibility());
        assertEquals(8800, a.balance);
    }

    @Test
    public void balanceStatementOpensTheSourceOfEachLineAndDeletesLines() {
        State.Account a = loggedIn("13500000007", 5000);
        ChangeActivity wallet = wallet();
        TestEnv.click(wallet, R.id.tv_withdraw);
        waitToast("提现申请已提交");
        // A 300-cent transfer line is booked after the 5000-cent withdrawal, so the newest-first
        // list shows it at row 0 as +3.00, with 2 lines in all.
        state().book(a, 300, State.ST_COIN_TRANSFER, null, state().newId(), "收到转账", "transfer");
        TestEnv.click(wallet, R.id.tv_balance_statement);
        BalanceStatementActivity statements = open(BalanceStatementActivity.class, TestEnv.nextStarted(wallet));
        RecyclerView list = statements.findViewById(R.id.rv_statement);
        assertEquals("[转账]", text(row(list, 0), R.id.tv_type));
        assertEquals("+3.00", text(row(list, 0), R.id.tv_item_money_amount));
        assertEquals(2, list.getAdapter().getItemCount());

        TestEnv.click(statements, R.id.ll_consumption_type);
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.vp);
        tap(row(types, 2));   // 提现
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        View line = row(list, 0);
        assertEquals("[提现]", text(line, R.id.tv_type));
        // Filtering by type leaves only the withdrawal, 5000 cents shown as -50.00.
        assertEquals("-50.00", text(line, R.id.tv_item_money_amount));
        tap(line);
        Intent next = TestEnv.nextStarted(statements);
        assertEquals(WithdrawDetailActivity.class.getName(), next.getComponent().getClassName());
        WithdrawDetailActivity detail = open(WithdrawDetailActivity.class, next);
        TextView status = detail.findViewById(R.id.tv_transfer_status);
        TestEnv.waitUntil(() -> "申请提现".contentEquals(status.getText()));
        assertEquals("50.00", text(detail.getWindow().getDecorView(), R.id.tv_amount));

        // A long click deletes the line after confirming. The ledger entries are then flagged
        // deleted and stay in the list.
        assertTrue(line.performLongClick());
        confirmDialog("确定删除本条记录吗？");
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(state().ledger.stream().filter(e -> e.uid.equals(a.uid) && e.type == State.ST_WITHDRAW).allMatch(e -> e.deleted));
    }

    @Test
    public void aLiveLineShownInTheRowOfAnotherLineOpensNothing() {
        State.Account a = loggedIn("13500000015", 0);
        state().book(a, 300, State.ST_COIN_TRANSFER, null, state().newId(), "收到转账", "transfer");
        ChangeActivity wallet = wallet();
        TestEnv.click(wallet, R.id.tv_balance_statement);
        BalanceStatementActivity statements = open(BalanceStatementActivity.class, TestEnv.nextStarted(wallet));
        RecyclerView list = statements.findViewById(R.id.rv_statement);
        assertEquals("[转账]", text(row(list, 0), R.id.tv_type));
        // The live line is booked after the list has loaded, so choosing that filter reloads the
        // list with it. Tapping its row must return false, meaning no click listener opens
        // anything.
        state().book(a, 200, State.ST_LIVE, 2, state().newId(), "直播收益", "live");
        TestEnv.click(statements, R.id.ll_consumption_type);
        tap(row(ShadowDialog.getLatestDialog().findViewById(R.id.vp), 8));   // 直播
        TestEnv.waitUntil(() -> "[直播收益]".equals(text(row(list, 0), R.id.tv_type)));
        assertFalse(row(list, 0).performClick());
    }

    @Test
    public void depositStatementListsLockedAndReleasedDeposits() {
        State.Account a = loggedIn("13500000014", 10000);
        // A lock and its release of the same 2000 cents for one ad id list newest first. The
        // release shows at row 0 as +20.00 and the lock at row 1 as -20.00, and tapping the lock
        // opens the ad detail.
        state().lock(a, 2000, State.ST_AD_DEPOSIT, 0, "ad-1", "广告位保证金");
        state().lock(a, -2000, State.ST_AD_DEPOSIT, 3, "ad-1", "广告位保证金返还");
        ChangeActivity wallet = wallet();
        TestEnv.click(wallet, R.id.tv_deposit_statement);
        DepositStatementActivity statements = open(DepositStatementActivity.class, TestEnv.nextStarted(wallet));
        RecyclerView list = statements.findViewById(R.id.rv_statement);
        View released = row(list, 0);
        assertEquals("[广告位竞价成功，保证金自动返还]", text(released, R.id.tv_type));
        assertEquals("+20.00", text(released, R.id.tv_item_money_amount));
        View locked = row(list, 1);
        assertEquals("[广告位投放]", text(locked, R.id.tv_type));
        assertEquals("-20.00", text(locked, R.id.tv_item_money_amount));
        tap(locked);
        Intent next = TestEnv.nextStarted(statements);
        assertEquals(AdvertisementDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Opens a transfer of yuan to a new partner and taps the transfer button. */
    private static RPTransferActivity transfer(String partnerPhone, String yuan) {
        // The partner is a new account, and the screen receives it as a User carrying only uid and
        // username.
        State.Account partner = state().newAccount(partnerPhone);
        User target = new User();
        target.setuId(partner.uid);
        target.setUsername(partner.nickname);
        RPTransferActivity screen = open(RPTransferActivity.class, new Intent().putExtra("targetUser", target));
        TestEnv.type(screen, R.id.et_transfer_money, yuan);
        tap(screen.findViewById(R.id.btn_transfer));
        return screen;
    }

    /** In the recharge dialog PayUtils opened: types the amount and starts the Alipay payment. */
    private static State.PayOrder rechargeWithAlipay(FragmentActivity screen, String yuan, State.Account me) {
        confirmDialog("余额不足，去充值？");
        // PayUtils adds the recharge dialog as a fragment tagged recharge, which is where the
        // amount and button are found.
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("recharge").getView();
        ((EditText) dialog.findViewById(R.id.et_transfer_money)).setText(yuan);
        tap(dialog.findViewById(R.id.btn_transfer));
        // A one-element array lets the lambda keep the order it finds. The wait ends once the
        // server holds a pay order for this user.
        State.PayOrder[] order = new State.PayOrder[1];
        TestEnv.waitUntil(() -> (order[0] = state().payOrders.values().stream()
                .filter(o -> o.uid.equals(me.uid)).findFirst().orElse(null)) != null);
        return order[0];
    }

    @Test
    public void shortBalanceIsToppedUpWithAlipayThenThePaymentGoesOn() {
        // The payer has zero balance, pay password 123456 and limit 100, as
        // unpaidRechargeChangesNothing sets up by hand, so the transfer first needs a recharge.
        State.Account me = payer("13500000008", 0, "123456", 100);
        loginWithSmsCode("13500000008");
        RPTransferActivity screen = transfer("13500000009", "20");
        State.PayOrder order = rechargeWithAlipay(screen, "50", me);
        // The 50-yuan recharge becomes an order of 5000 cents.
        assertEquals(5000, order.amount);
        order.paid = true;   // the user pays in Alipay
        TestEnv.waitUntil(screen::isFinishing, 8000);
        // The sums are 5000 recharged minus 2000 transferred, leaving 3000, while the partner
        // receives 2000.
        assertEquals(3000, me.balance);
        assertEquals(2000, state().accountByPhone("13500000009").balance);

        ChangeActivity wallet = wallet();
        TestEnv.click(wallet, R.id.tv_change_details);
        RechargeRecordActivity records = open(RechargeRecordActivity.class, TestEnv.nextStarted(wallet));
        View first = row(records.findViewById(R.id.rl_recharge_record), 0);
        assertEquals("充值成功", text(first, R.id.tv_status));
        tap(first);
        RechargeDetailActivity detail = open(RechargeDetailActivity.class, TestEnv.nextStarted(records));
        TextView tradeNo = detail.findViewById(R.id.tv_channel_order_id);
        // The detail's channel order id is T followed by the pay order's id.
        TestEnv.waitUntil(() -> ("T" + order.id).contentEquals(tradeNo.getText()));
        assertEquals("充值成功", text(detail.getWindow().getDecorView(), R.id.tv_amount_tips));
    }

    @Test
    public void unpaidRechargeChangesNothing() {
        State.Account me = loggedIn("13500000010", 0);
        me.payPasswordHash = State.hash("123456");
        me.payLimit = 100;
        RPTransferActivity screen = transfer("13500000011", "20");
        State.PayOrder order = rechargeWithAlipay(screen, "50", me);
        // This polls a condition that never holds, so 4000 ms pass with the order unpaid before
        // the checks.
        TestEnv.waitUntil(() -> false, 4000);   // the user leaves the Alipay cashier without paying
        assertTrue(!screen.isFinishing());
        assertEquals(0, me.balance);
        assertTrue(!order.settled);

        RechargeRecordActivity records = open(RechargeRecordActivity.class, new Intent());
        // The recharge record shows the order as unpaid.
        assertEquals("未支付", text(row(records.findViewById(R.id.rl_recharge_record), 0), R.id.tv_status));
    }

    @Test
    public void payingWithoutAPayPasswordSetsOneFirstThenAsksForItAboveTheLimit() {
        State.Account me = loggedIn("13500000012", 10000);
        RPTransferActivity screen = transfer("13500000013", "30");
        // With no pay password, the payment first offers to set one, and its seekbar sets a limit
        // of 20.
        confirmDialog("还没设置支付密码，现在设置？");
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sb_pay_limit)).setProgress(20);
        keyIn("808080");
        TestEnv.waitUntil(() -> me.payPasswordHash != null);
        // The set flow is followed by a separate prompt titled for entering the pay password,
        // because 30 is above the limit of 20 just chosen. The balance then falls from 10000 to
        // 7000.
        TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null
                && "输入支付密码".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText()));
        keyIn("808080");
        TestEnv.waitUntil(screen::isFinishing);
        assertEquals(7000, me.balance);
    }

    @Test
    public void aTransferAnsweredAfterTheUserLeftStillBooksTheBalance() {
        payer("13500000016", 10000, "123456", 100);
        loginWithSmsCode("13500000016");
        User target = new User();
        target.setuId(state().newAccount("13500000017").uid);
        ActivityController<RPTransferActivity> page = Robolectric.buildActivity(RPTransferActivity.class,
                new Intent().putExtra("targetUser", target)).setup();
        TestEnv.type(page.get(), R.id.et_transfer_money, "20");
        // The tap and the pause, stop and destroy happen while the State monitor is held, so the
        // transfer's answer can only come after the activity is gone.
        synchronized (state()) {   // the backend answers only after the user has left the screen
            tap(page.get().findViewById(R.id.btn_transfer));
            page.pause().stop().destroy();
        }
        // UserProfileManager holds the balance in yuan: 10000 − 2000 = 8000 cents, so the test
        // expects 80.0.
        TestEnv.waitUntil(() -> UserProfileManager.getInstance().getUserBalance() == 80.0);
    }
}
