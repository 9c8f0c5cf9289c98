/*
 * Checks the app's instant-messaging path against a stub backend and a stub IM server that share
 * one State, by driving real activities under Robolectric. A test adds a notice to the shared
 * State, waits for the client to ack it, and then reads the result in three places: the badge on
 * the main screen, the unread total that SocketClient keeps, and the rows that greenDAO wrote to
 * the device database. The helpers poll with TestEnv.waitUntil because delivery, acks and
 * reconnects finish on other threads. nextStartedByApp reads the application's queue of started
 * activities, because the IM client starts screens from outside any activity.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.activity.ConversationActivity.SystemNotifyActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.greendao.MessageDao;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.easeui.widget.MyTitleBar;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.Collections;

import stubserver.BackendServer;
import stubserver.ImServer;
import stubserver.State;

/**
 * The IM clients are process-wide singletons that keep the context of the test that first logged
 * in, so the test that reads the screens they start runs first (name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImTest extends AppTest {

    /**
     * One backend for the whole class; its State is where notices are created and where their
     * acked flags are read back.
     */
    private static final BackendServer server = TestEnv.server();
    /**
     * Built over the backend's State, so a notice added through server.state is the one the IM
     * side sends, and its acked flag changes when the client answers.
     */
    private static final ImServer im = ImServer.shared(server.state);

    /** The next activity the app started from outside an activity (the IM clients do). */
    private static Intent nextStartedByApp(String extra) {
        // A one-slot array lets the polling lambda hand back the intent it found.
        Intent[] found = new Intent[1];
        TestEnv.waitUntil(() -> {
            // Each call takes the intent off the queue. Intents without the wanted extra are
            // dropped, and polling goes on until a matching one arrives.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.hasExtra(extra)) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** The message as the device's database holds it (not greenDAO's cached copy). */
    static Message stored(String id) {
        // detachAll empties greenDAO's identity scope, so load goes to the database and does not
        // return an object already in memory.
        MessageDao dao = DBManager.getInstance().getDaoSession().getMessageDao();
        dao.detachAll();
        return dao.load(id);
    }

    private static int unread() {
        // The condition never holds, so the wait runs for its whole period (300). This gives
        // pending socket and database work time to finish before the count is read.
        TestEnv.waitUntil(() -> false, 300);
        return SocketClient.getInstance().getTotalUnReadCount();
    }

    @Test
    public void noticeFromBackendShowsInInboxWithUnreadCount() {
        String uid = loginWithSmsCode("13400000001").uid;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = main.findViewById(R.id.badge);

        // The notice is created on the shared State; the IM server then pushes it to the logged-in
        // uid, and the last argument is its JSON payload.
        State.Notice notice = server.state.notice(uid, null, 2, 33, "提现通知", "提现已到账，金额：1.00",
                "{\"id\":\"w1\",\"amount\":1.0}");
        // Delivery is asynchronous, so the badge is polled rather than read at once.
        TestEnv.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // The stored row is read only after the client's ack has reached the server.
        TestEnv.waitUntil(() -> notice.acked);
        Message stored = stored(notice.id);
        assertEquals("提现已到账，金额：1.00", stored.getContent());

        TestEnv.click(main, R.id.iv_notify);
        Intent next = TestEnv.nextStarted(main);
        assertEquals(SystemNotifyActivity.class.getName(), next.getComponent().getClassName());
        SystemNotifyActivity inbox = Robolectric.buildActivity(SystemNotifyActivity.class, next).setup().get();
        RecyclerView list = inbox.findViewById(R.id.rv_notify);
        TestEnv.waitUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("提现已到账，金额：1.00", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // Opening the inbox marks the notice read, which hides the badge and brings the unread
        // total to zero.
        TestEnv.waitUntil(() -> badge.getVisibility() == View.GONE);
        assertEquals(0, unread());
        // a withdrawal notice opens the withdrawal
        row.performClick();
        assertEquals("com.ralneria.coolplay.activity.WithdrawDetailActivity",
                TestEnv.nextStarted(inbox).getComponent().getClassName());

        // 删除全部: the inbox and its stored notices are emptied
        ((MyTitleBar) inbox.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // The confirm button of the dialog that the title bar's right action opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
        TestEnv.waitUntil(() -> list.getChildCount() == 0);
        // Counts the rows stored with CId "4"; none may remain after the inbox is cleared.
        assertEquals(0, DBManager.getInstance().getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.CId.eq("4")).count());
    }

    @Test
    public void noticeResentAfterLostAckAndReconnectIsShownOnce() {
        String uid = loginWithSmsCode("13400000003").uid;
        State.Notice notice = server.state.notice(uid, null, 2, 33, "提现通知", "提现未成功，金额已退回余额", "{\"id\":\"w2\"}");
        // Waits for both the ack and an unread total of 1 before any screen is built, so the
        // starting state is known.
        TestEnv.waitUntil(() -> notice.acked && unread() == 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.click(main, R.id.iv_notify);
        // Opening the inbox from the main screen must have cleared the unread total.
        assertEquals(0, unread());

        // the ack got lost and the connection drops: the server sends the notice again
        notice.acked = false;
        im.drop(uid);
        // Waits for the server to see the client go offline, so the redelivery can only come after
        // a reconnect.
        TestEnv.waitUntil(() -> !im.isOnline(uid, false));
        // Gives the client up to 15000 to reconnect, receive the resent notice and ack it again.
        TestEnv.waitUntil(() -> notice.acked, 15000);
        // The resent copy must not count as unread again.
        assertEquals(0, unread());
        // The duplicate must not add a second stored row: the count stays at 1.
        assertEquals(1, DBManager.getInstance().getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.CId.eq("4")).count());
    }

    @Test
    public void kickedOutByLoginElsewhereOrLockedAccountShowsDialog() throws Exception {
        String uid = loginWithSmsCode("13400000002").uid;
        // A second socket that presents the same uid in its X-Uid header acts as a login on
        // another phone. Its callbacks are empty because only its connection matters here.
        WebSocketClient otherPhone = new WebSocketClient(new URI(im.url()), Collections.singletonMap("X-Uid", uid)) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception ex) {
            }
        };
        // Blocks until the handshake is done, so the server has seen the second login before the
        // test waits for the conflict screen.
        otherPhone.connectBlocking();
        Intent conflict = nextStartedByApp(Constant.ACCOUNT_CONFLICT);
        // The main screen built from the conflict intent is what shows the dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, conflict).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录，请重新登录",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog logs the account out and leads to the login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitUntil(() -> !Helper.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), TestEnv.nextStarted(main).getComponent().getClassName());
        // Closes the other phone's socket before the second account logs in.
        otherPhone.closeBlocking();

        String locked = loginWithSmsCode("13400000004").uid;
        // The stub server tells this account's client that the account is locked, and the client
        // answers by starting an activity with the lock extra.
        im.lock(locked);
        Intent lock = nextStartedByApp(Constant.ACCOUNT_LOCK);
        Robolectric.buildActivity(MainActivity.class, lock).setup();
        Dialog lockDialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已被锁定，请联系客服",
                ((TextView) lockDialog.findViewById(android.R.id.message)).getText().toString());
    }
}
