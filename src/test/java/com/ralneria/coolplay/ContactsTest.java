/*
 * Drives the contact features of the app end to end under Robolectric against a stub backend whose
 * in-memory state the tests both seed and inspect. Each test creates its own accounts with
 * distinct phone numbers, logs in through the SMS-code flow, builds real activities or views, then
 * acts through clicks, typed text, dialogs and raw touch events. Results are checked in three
 * places: the server's contact and request maps (keyed "owner>target"), the local contact cache
 * behind Helper, and the rows the lists render. Because the UI and the backend answer
 * asynchronously, almost every check waits on a condition instead of asserting at once. The
 * private helpers at the end build relations, tree contacts and grouped lists, and find rows and
 * menu items by their shown text.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.clickText;
import static com.ralneria.coolplay.TestEnv.find;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.activity.AddContactActivity;
import com.ralneria.coolplay.activity.ConversationActivity.ContactNotifyActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.HomePageFragment;
import com.ralneria.coolplay.greendao.MessageDao;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.widget.ConnectInfiniteDialog;
import com.ralneria.coolplay.widget.ConnectInfiniteView;
import com.ralneria.coolplay.widget.ContactListView;
import com.ralneria.coolplay.widget.ContactListView_v1;
import com.ralneria.coolplay.widget.LingLineView;
import com.ralneria.coolplay.widget.SearchView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;
import stubserver.State;

public class ContactsTest extends AppTest {

    /**
     * One stub server shared by every test in the class, so accounts and relations from earlier
     * tests stay in its state; the unique phone numbers keep them apart.
     */
    private static final BackendServer server = TestEnv.server();

    /** Another user, on another phone. */
    private static State.Account otherUser(String phone, String nickname) {
        // The account exists only in the stub server's state; nothing on the device logs in as it,
        // and requests on its behalf go through post().
        State.Account a = server.state.newAccount(phone);
        a.nickname = nickname;
        return a;
    }

    /**
     * Sends a contact request from one server-side account to the user whose uid is toUid and
     * returns the backend's JSON answer, so callers can read its "code" and "data".
     */
    private static JSONObject invite(State.Account from, String toUid, String text) throws Exception {
        JSONObject ct = new JSONObject();
        ct.put("tId", toUid);
        ct.put("inviteMessage", text);
        return post(from, "/user/sendInviteMessage", ct);
    }

    /**
     * Counts local messages filed under the given uid as conversation id, which is how a contact's
     * chat is keyed in the device database.
     */
    private static long messagesWith(String uid) {
        return DBManager.getInstance().getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.CId.eq(uid)).count();
    }

    @Test
    public void findUserByPhoneInviteAndBecomeContactsWhenAccepted() throws Exception {
        // The friend only exists on the server; the logged-in device user is the one with phone
        // ending 201.
        State.Account friend = otherUser("13400000202", "小王");
        String uid = loginWithSmsCode("13400000201").uid;
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        SearchView search = add.findViewById(R.id.search_view);
        search.et_content.setText("13400000202");
        search.tv_search.performClick();
        // The search result panel shows only after the backend answers, so the nickname is read
        // after it becomes visible.
        TestEnv.waitUntil(() -> add.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE);
        assertEquals("小王", ((TextView) add.findViewById(R.id.tv_nick)).getText().toString());
        TestEnv.type(add, R.id.et_reason, "我是小李");
        TestEnv.click(add, R.id.btn_add);
        // Requests are keyed "requester>target" on the server, so this waits for the device user's
        // request to reach the friend.
        TestEnv.waitUntil(() -> server.state.contactRequests.containsKey(uid + ">" + friend.uid));
        assertEquals("我是小李", server.state.contactRequests.get(uid + ">" + friend.uid).message);

        // The friend accepts by calling the backend directly, as if from their own phone, with the
        // requester's uid as tId.
        JSONObject ct = new JSONObject();
        ct.put("tId", uid);
        assertEquals(0, post(friend, "/user/addContact", ct).getIntValue("code"));
        TestEnv.waitUntil(() -> Helper.getInstance().isNormalContact(friend.uid));
        // Exactly one local message is expected: the note that the contact was added, checked
        // against the app's own string resource.
        TestEnv.waitUntil(() -> messagesWith(friend.uid) == 1);
        Message done = DBManager.getInstance().getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.CId.eq(friend.uid)).unique();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_contact_complete), done.getContent());
    }

    @Test
    public void contactRequestsAreAcceptedOrRefusedInContactNotices() throws Exception {
        State.Account zhang = otherUser("13400000212", "老张");
        State.Account zhao = otherUser("13400000213", "老赵");
        String uid = loginWithSmsCode("13400000211").uid;
        // Two inviters give two unread notices in notify conversation 1, which is why the wait
        // targets an unread count of 2.
        invite(zhang, uid, "一起骑行");
        invite(zhao, uid, "交个朋友");
        TestEnv.waitUntil(() -> IMSClientBootstrap.getInstance().getConversationService()
                .getNotifyConversation(1).getUnReadCount() == 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the conversation starts another activity; nextStarted takes that intent so the
        // notice screen is built exactly as the app would launch it.
        IMSClientBootstrap.getInstance().getConversationService().getNotifyConversation(1).openConversation(main);
        Intent next = TestEnv.nextStarted(main);
        ContactNotifyActivity notices = Robolectric.buildActivity(ContactNotifyActivity.class, next).setup().get();
        RecyclerView list = notices.findViewById(R.id.rv_notify);
        // Each invite renders as one child row, so two children means both requests are laid out
        // and row() can find them by nickname.
        TestEnv.waitUntil(() -> list.getChildCount() == 2);

        row(list, "老张").findViewById(R.id.btn_agree).performClick();
        TestEnv.waitUntil(() -> Helper.getInstance().isNormalContact(zhang.uid));
        // The agree button's text becomes 已同意 once the request is accepted; the row is looked up
        // again because the list may have rebound it.
        TestEnv.waitUntil(() -> "已同意".contentEquals(((Button) row(list, "老张").findViewById(R.id.btn_agree)).getText()));
        // An accepted request creates a relation owned by the inviter toward the device user on
        // the server.
        assertTrue(server.state.contacts.containsKey(zhang.uid + ">" + uid));

        row(list, "老赵").findViewById(R.id.btn_refuse).performClick();
        // Refusing asks for confirmation first, so the refuse only goes through after the dialog's
        // confirm view is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.rl_confirm).performClick();
        TestEnv.waitUntil(() -> "已拒绝".contentEquals(((Button) row(list, "老赵").findViewById(R.id.btn_refuse)).getText()));
        // a refused user may ask again only after five days
        JSONObject again = invite(zhao, uid, "再试一次");
        assertEquals(State.ERR_CONTACT_REFUSED, again.getIntValue("code"));
        // Besides the refused code, the backend returns the number of days to wait in "data"; here
        // it is 5.
        assertEquals(5, again.getIntValue("data"));
    }

    /** The contact drawer of the legacy map home (GaoDeMapFragment), which no screen of this build shows. */
    @Test
    public void contactDrawerAsksForLocationOnlyWhenAllowedAndDeletesAContact() {
        State.Account me = server.state.newAccount("13400000221");
        State.Account friend = otherUser("13400000222", "阿华");
        // My relation to the friend allows location ("1") while theirs toward me does not ("0");
        // the first location request is expected to send nothing.
        server.state.contacts.put(me.uid + ">" + friend.uid, relation(me.uid, friend.uid, "1"));
        State.ContactRel theirs = relation(friend.uid, me.uid, "0");
        server.state.contacts.put(friend.uid + ">" + me.uid, theirs);
        loginWithSmsCode("13400000221");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer is not part of any layout here, so it is added to the main activity's content
        // to get laid out and receive clicks.
        ContactListView_v1 drawer = new ContactListView_v1(main);
        main.addContentView(drawer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        drawer.init(Helper.getInstance().getContactList());

        menu(drawer, "阿华", "查看定位");
        // The condition never holds, so this is a fixed 500 ms pause that gives a request time to
        // arrive before asserting that none did.
        TestEnv.waitUntil(() -> false, 500);
        assertFalse(server.state.notices.stream().anyMatch(n -> friend.uid.equals(n.toId) && n.subType == 13));
        // Only the friend's own relation changes, so the second request succeeding shows that
        // their setting, not mine, decides.
        theirs.location = "1";
        menu(drawer, "阿华", "查看定位");
        TestEnv.waitUntil(() -> server.state.notices.stream().anyMatch(n -> friend.uid.equals(n.toId) && n.subType == 13));

        // groups: the list first switches to showing groups, then the contact moves to a new one
        menu(drawer, "阿华", "设置分组");
        // The first 设置分组 pick confirms switching the list to groups; the default group then has to
        // be opened to show the contact again.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
        clickText(drawer, "默认分组");
        menu(drawer, "阿华", "设置分组");
        Dialog group = ShadowDialog.getLatestDialog();
        ((EditText) group.findViewById(R.id.et_create_group)).setText("骑友");
        group.findViewById(R.id.rl_confirm).performClick();
        TestEnv.waitUntil(() -> "骑友".equals(server.state.contacts.get(me.uid + ">" + friend.uid).groupName));
        // waitUntil returns whether the condition held within the timeout; if the moved contact is
        // not visible after a second, its new group is collapsed and its header is clicked.
        if (!TestEnv.waitUntil(() -> find(drawer, v -> v instanceof TextView
                && "阿华".contentEquals(((TextView) v).getText())) != null, 1000)) {
            clickText(drawer, "骑友");
        }

        menu(drawer, "阿华", "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
        // Deleting must remove both directions on the server and drop the contact from the local
        // cache.
        TestEnv.waitUntil(() -> !server.state.contacts.containsKey(me.uid + ">" + friend.uid));
        TestEnv.waitUntil(() -> Helper.getInstance().getContact(friend.uid) == null);
        assertFalse(server.state.contacts.containsKey(friend.uid + ">" + me.uid));
    }

    /** Moving a contact from the menu into an existing group whose header is closed opens that group. */
    @Test
    public void contactDrawerMovesAContactIntoAClosedGroup() {
        State.Account me = server.state.newAccount("13400000231");
        State.Account friend = otherUser("13400000232", "阿华");
        // Both relations deny location; this test only exercises groups.
        server.state.contacts.put(me.uid + ">" + friend.uid, relation(me.uid, friend.uid, "0"));
        server.state.contacts.put(friend.uid + ">" + me.uid, relation(friend.uid, me.uid, "0"));
        loginWithSmsCode("13400000231");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactListView_v1 drawer = new ContactListView_v1(main);
        main.addContentView(drawer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        drawer.init(Helper.getInstance().getContactList());

        menu(drawer, "阿华", "设置分组");
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
        clickText(drawer, "默认分组");
        // the service contact's group "客服" stays closed
        menu(drawer, "阿华", "设置分组");
        // The dialog's group list puts the service contact's group 客服 first, so item 0 moves the
        // contact into that closed group.
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.list_group);
        assertEquals("客服", groups.getAdapter().getItem(0));
        // A null view and id 0 are enough for performItemClick to reach the list's item click
        // listener for position 0.
        groups.performItemClick(null, 0, 0);
        TestEnv.waitUntil(() -> "客服".equals(server.state.contacts.get(me.uid + ">" + friend.uid).groupName));
        TestEnv.waitUntil(() -> "客服".equals(Helper.getInstance().getContact(friend.uid).getGroupName()));
        // The moved contact showing again proves the closed target group was opened.
        TestEnv.waitUntil(() -> find(drawer, v -> v instanceof TextView && "阿华".contentEquals(((TextView) v).getText())) != null);
    }

    /** The older contact list, shown flat: a group change keeps the row, and a contact can be deleted. */
    @Test
    public void flatContactListChangesAGroupAndDeletesAContact() {
        State.Account me = server.state.newAccount("13400000241");
        State.Account friend = otherUser("13400000242", "阿明");
        server.state.contacts.put(me.uid + ">" + friend.uid, relation(me.uid, friend.uid, "0"));
        server.state.contacts.put(friend.uid + ">" + me.uid, relation(friend.uid, me.uid, "0"));
        loginWithSmsCode("13400000241");
        // Turning grouping off makes the list render every contact as a flat row instead of under
        // group headers.
        Helper.getInstance().getModel().setSettingContactGroup(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactListView list = new ContactListView(main);
        main.addContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        list.init(Helper.getInstance().getContactList());

        menu(list, "阿明", "设置分组");
        Dialog group = ShadowDialog.getLatestDialog();
        ((EditText) group.findViewById(R.id.et_create_group)).setText("骑友");
        group.findViewById(R.id.rl_confirm).performClick();
        // Only the local group name is checked; the flat list keeps the contact's row in place.
        TestEnv.waitUntil(() -> "骑友".equals(Helper.getInstance().getContact(friend.uid).getGroupName()));

        menu(list, "阿明", "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
        TestEnv.waitUntil(() -> Helper.getInstance().getContact(friend.uid) == null);
        TestEnv.waitUntil(() -> find(list, v -> v instanceof TextView && "阿明".contentEquals(((TextView) v).getText())) == null);
        // After the delete only the service contact's row is left.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** In the grouped list scrolled to its end, a contact moved from the menu into the closed group shown last opens it. */
    @Test
    public void groupedContactListScrolledMovesAContactIntoAClosedGroup() {
        // Six friends: three named 骑友0..2 and three named 同事0..2.
        ContactListView list = groupedList("13400000260", 3, "骑友", "同事");
        // rows: 客服, then both groups closed; the first one is opened and the list scrolled to its end
        TestEnv.waitUntil(() -> list.getChildCount() == 3);
        // Clicking row 1 opens 骑友, giving rows 0 客服, 1 骑友, 2–4 its contacts, 5 the 同事 header.
        list.getChildAt(1).performClick();
        list.scrollToPosition(5);
        TestEnv.waitUntil(() -> list.findViewHolderForAdapterPosition(5) != null);
        // Row 4 is the last 骑友 contact and row 5 the 同事 header; tv_name holds the text of both
        // kinds of row.
        String nick = name(list, 4), group = name(list, 5);
        menu(list, nick, "设置分组");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_create_group)).setText(group);
        dialog.findViewById(R.id.rl_confirm).performClick();
        TestEnv.waitUntil(() -> group.equals(groupOf(nick)));
        // the group opened: 客服, 2 headers, 2 + 3 contacts and the moved one
        assertEquals(9, list.getAdapter().getItemCount());
        // After the move the 同事 header sits at row 4 and the moved contact comes first beneath it,
        // at row 5.
        assertEquals(nick, name(list, 5));
    }

    /** In the grouped list scrolled down, a contact dragged up onto its own header joins the closed group above. */
    @Test
    public void groupedContactListScrolledDragsAContactUpIntoTheClosedGroupAbove() {
        // Six friends, two per group, so the list starts with 4 rows: 客服 and three closed headers.
        ContactListView list = groupedList("13400000280", 2, "骑友", "同事", "球友");
        // rows: 客服, then the three groups closed; the first and the last are opened
        TestEnv.waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null && list.getAdapter().getItemCount() == 4);
        // Opening 骑友 gives rows 0 客服, 1 骑友, 2–3 its contacts, 4 同事, 5 球友; clicking row 5 then
        // opens 球友 with its contacts at 6 and 7.
        list.getChildAt(1).performClick();
        list.scrollToPosition(5);
        TestEnv.waitUntil(() -> list.findViewHolderForAdapterPosition(5) != null);
        View header = list.findViewHolderForAdapterPosition(5).itemView;
        header.performClick();
        // rows: 客服, group, 2 contacts, closed group, open group, 2 contacts; the screen starts in row 4
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(5, header.getHeight() / 2);
        TestEnv.waitUntil(() -> list.findViewHolderForAdapterPosition(6) != null);
        // Row 6 is the first 球友 contact; row 4 is the closed 同事 header whose group it should join.
        String nick = name(list, 6), group = name(list, 4);
        View row = list.findViewHolderForAdapterPosition(6).itemView;
        // The touch starts 10 px inside the dragged row; step is a third of the distance between
        // the two row tops plus 20, e.g. with rows 60 px apart step is (60+20)/3 = 26 and the
        // finger ends 78 px higher.
        int y = row.getTop() + 10, step = (row.getTop() - list.findViewHolderForAdapterPosition(5).itemView.getTop() + 20) / 3;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The press is held a full second of looper time before moving, so time-based handling of
        // a held touch runs before the first move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // up by the header's height and a bit, in steps, then let go over the header
        for (int i = 1; i <= 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, y - i * step, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y - 3 * step, 0));
        TestEnv.waitUntil(() -> group.equals(groupOf(nick)));
        // the group above opened, with the dragged contact last
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(nick, name(list, 7));
    }

    /** Contacts whose saved positions are out of order are shown by position, grouped and flat alike. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1000dp")
    public void contactListShowsContactsInTheirSavedOrder() {
        // Three friends named 骑友0..2 in one group; the h1000dp qualifier makes the screen tall
        // enough for every row to be laid out.
        ContactListView list = groupedList("13400000470", 3, "骑友");
        // the friends, in stored order, get positions 3, 1, 2 (the service contact keeps 0)
        int[] positions = {3, 1, 2};
        String[] byPosition = new String[3];
        int j = 0;
        for (Contact c : Helper.getInstance().getContactList()) {
            // Skips the service contact, so j counts only the group's friends and stays within the
            // three positions.
            if (!"骑友".equals(c.getGroupName())) continue;
            c.setPosition(positions[j]);
            // The new position is saved to the contact's record before the list is told to
            // rebuild.
            c.update();
            byPosition[positions[j++] - 1] = c.getTargetUser().getUsername();
        }
        list.onContactGroupModelChange();
        TestEnv.waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Opening the group puts its three contacts at rows 2–4, in the order the list sorts them.
        list.getChildAt(1).performClick();
        TestEnv.waitUntil(() -> list.findViewHolderForAdapterPosition(4) != null);
        assertEquals(Arrays.asList(byPosition), Arrays.asList(name(list, 2), name(list, 3), name(list, 4)));
        Helper.getInstance().getModel().setSettingContactGroup(false);
        list.onContactGroupModelChange();
        // Flat mode shows 4 rows, the service contact then the three friends at rows 1–3.
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null);
        assertEquals(Arrays.asList(byPosition), Arrays.asList(name(list, 1), name(list, 2), name(list, 3)));
    }

    /** In the relation tree, clicking the top contact adds its parent with all the parent's children beside it. */
    @Test
    public void relationTreeAddsTheParentWithItsOtherChildren() {
        Contact top = contact("c1");
        // The tree contacts are built locally and never touch the backend; c1 has one child and a
        // parent c0 listing c1, c2 and c3.
        top.setChildContactList(new ArrayList<>(Arrays.asList(contact("c4"))));
        top.setParentContact(contact("c0"));
        top.getParentContact().setChildContactList(new ArrayList<>(Arrays.asList(contact("c1"), contact("c2"), contact("c3"))));
        ConnectInfiniteDialog dialog = showTree(top);
        ViewGroup tree = dialog.getView().findViewById(R.id.rl_container);
        // rl_get_more_contact is the view that asks for the top contact's parent.
        find(tree, v -> v.getId() == R.id.rl_get_more_contact).performClick();
        TestEnv.waitUntil(() -> false, 100);
        int items = 0, lines = 0;
        for (int i = 0; i < tree.getChildCount(); i++) {
            if (tree.getChildAt(i) instanceof ConnectInfiniteView) items++;
            if (tree.getChildAt(i) instanceof LingLineView) lines++;
        }
        // Four item views with three lines are expected: the parent c0 and the three children in
        // its list, each joined to it by one line.
        assertEquals(4, items);
        assertEquals(3, lines);
    }

    /** In the relation tree, the top contact dropped onto another contact stays where it is. */
    @Test
    public void relationTreeKeepsTheTopContactDroppedOnAnother() {
        Contact top = contact("c1");
        top.setChildContactList(new ArrayList<>(Arrays.asList(contact("c4"))));
        top.setParentContact(contact("c0"));
        top.getParentContact().setChildContactList(new ArrayList<>(Arrays.asList(contact("c1"), contact("c2"))));
        ConnectInfiniteDialog dialog = showTree(top);
        ViewGroup tree = dialog.getView().findViewById(R.id.rl_container);
        find(tree, v -> v.getId() == R.id.rl_get_more_contact).performClick();
        // A one-second fixed wait so the parent and its children are added and laid out before
        // touches are sent.
        TestEnv.waitUntil(() -> false, 1000);
        // the tree is panned right until the parent c0, the top now, shows, and c0 is dragged onto c1
        View window = dialog.getDialog().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        int y = tree.getHeight() - 10;
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // All three pan events share one timestamp; the finger slides from the left edge to the
        // right along the bottom of the tree.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, tree.getWidth() - 10, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, tree.getWidth() - 10, y, 0));
        int[] from = new int[2], to = new int[2];
        // Views are matched by identity against the very Contact objects passed in, not by id.
        find(tree, v -> v instanceof ConnectInfiniteView && ((ConnectInfiniteView) v).getContact() == top.getParentContact()).getLocationOnScreen(from);
        find(tree, v -> v instanceof ConnectInfiniteView && ((ConnectInfiniteView) v).getContact() == top).getLocationOnScreen(to);
        // The number of tree children before the drop; the same count afterwards shows no view was
        // added or removed.
        int views = tree.getChildCount();
        t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0] + 10, from[1] + 10, 0));
        // Holding the press a second of looper time lets time-based handling of the press run
        // before the drag moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, to[0] + 10, to[1] + 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to[0] + 10, to[1] + 10, 0));
        TestEnv.waitUntil(() -> false, 100);
        assertEquals(views, tree.getChildCount());
    }

    /** The relation tree closed while a contact's children are asked for lets their answer go. */
    @Test
    public void relationTreeClosedWhileChildrenAreAskedFor() {
        // A single contact with no parent or children, so asking for more starts a request with
        // its progress bar shown.
        ConnectInfiniteDialog dialog = showTree(contact("c1"));
        View bar = dialog.getView().findViewById(R.id.progressBar2);
        find(dialog.getView(), v -> v.getId() == R.id.rl_get_more_contact).performClick();
        // Dismissed right after the click, before the answer can arrive, so the answer lands on a
        // closed dialog.
        dialog.dismissNow();
        TestEnv.waitFor(() -> bar.getVisibility() == View.GONE);
    }

    /** The map home keeps a contact list that refresh() rebuilds. */
    @Test
    public void mapHomeRefreshesItsContactList() {
        loginWithSmsCode("13400000251");
        LegacyTopicTest.Host host = Robolectric.buildActivity(LegacyTopicTest.Host.class).setup().get();
        // No assertion: the test passes if refresh() completes without throwing.
        host.show(new HomePageFragment()).refresh();
    }

    /** The grouped contact list of a new user with the given groups of friends (named after their group). */
    private static ContactListView groupedList(String phone, int perGroup, String... groups) {
        // Builds groups.length × perGroup friends, each with relations in both directions and
        // location denied.
        State.Account me = server.state.newAccount(phone);
        for (int i = 0; i < groups.length * perGroup; i++) {
            // The phone drops its last digit and appends i+1, e.g. "13400000260" gives 13400000261
            // onward; the nickname is the group name plus the index within the group, so with
            // perGroup 3, i = 4 gives 同事1.
            State.Account friend = otherUser(phone.substring(0, 10) + (i + 1), groups[i / perGroup] + i % perGroup);
            server.state.contacts.put(me.uid + ">" + friend.uid, relation(me.uid, friend.uid, "0"));
            // Only my side of the relation carries the group name; the friend's relation toward me
            // stays ungrouped.
            server.state.contacts.get(me.uid + ">" + friend.uid).groupName = groups[i / perGroup];
            server.state.contacts.put(friend.uid + ">" + me.uid, relation(friend.uid, me.uid, "0"));
        }
        loginWithSmsCode(phone);
        // Grouping is turned on before the list is built so init() lays it out with headers.
        Helper.getInstance().getModel().setSettingContactGroup(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactListView list = new ContactListView(main);
        main.addContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        list.init(Helper.getInstance().getContactList());
        return list;
    }

    private static String name(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, so callers wait for
        // the holder before reading its name.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    private static String groupOf(String nick) {
        // Looks up the local cache by username; get() throws NoSuchElementException if no contact
        // has that nickname.
        return Helper.getInstance().getContactList().stream()
                .filter(c -> nick.equals(c.getTargetUser().getUsername())).findFirst().get().getGroupName();
    }

    /** The relation tree on this contact, shown over a new screen. */
    private static ConnectInfiniteDialog showTree(Contact top) {
        LegacyTopicTest.Host host = Robolectric.buildActivity(LegacyTopicTest.Host.class).setup().get();
        // The dialog is shown with showNow so its view exists as soon as this returns.
        ConnectInfiniteDialog dialog = ConnectInfiniteDialog.getInstance(new ArrayList<>(Arrays.asList(top)), "k");
        dialog.showNow(host.getSupportFragmentManager(), "tree");
        return dialog;
    }

    private static Contact contact(String cId) {
        Contact c = new Contact();
        // Only ids are set: the contact id and a user id built as "u" plus it.
        c.setcId(cId);
        User u = new User();
        u.setuId("u" + cId);
        c.setTargetUser(u);
        return c;
    }

    /** Opens a contact's "more" menu in the drawer and picks an item. */
    private static void menu(View drawer, String nick, String item) {
        // Waits for the nickname to appear because rows may still be loading after init or a
        // change.
        TestEnv.waitUntil(() -> find(drawer, v -> v instanceof TextView && nick.contentEquals(((TextView) v).getText())) != null);
        // Picks the more button whose parent also holds the nickname text, so each row's own
        // button is used.
        View row = find(drawer, v -> v.getId() == R.id.rl_the_more
                && find((View) v.getParent(), t -> t instanceof TextView && nick.contentEquals(((TextView) t).getText())) != null);
        row.performClick();
        // The menu opens as a dialog, so its item is clicked by text inside the latest dialog's
        // window.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    private static State.ContactRel relation(String owner, String target, String location) {
        State.ContactRel rel = new State.ContactRel();
        // The relation id combines owner and target so each direction of a pair gets its own id.
        rel.cId = "c" + owner + "-" + target;
        rel.owner = owner;
        rel.target = target;
        rel.location = location;
        return rel;
    }

    private static View row(RecyclerView list, String nick) {
        // Only attached children are searched, so a row scrolled off screen is not found and the
        // call fails with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (nick.contentEquals(((TextView) row.findViewById(R.id.tv_nick)).getText())) return row;
        }
        throw new AssertionError("no row for " + nick);
    }
}
