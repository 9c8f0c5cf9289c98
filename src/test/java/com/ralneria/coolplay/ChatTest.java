/*
 * Tests chats end to end against BackendServer and ImServer, which share one State. The tests read
 * that State for the messages the app sent and write to it to push messages, accounts, contacts
 * and stored files to the app. Each test logs in with a distinct phone number, opens the
 * customer-service chat through the settings screen and acts on its views. It then checks both the
 * server's copies and the rows greenDAO stores on the device. Many views are found by predicate or
 * by their text, because they have no id to look up.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.clickText;
import static com.ralneria.coolplay.TestEnv.find;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.ForwardMessageActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.SettingActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.fragment.ConversationListFragment;
import com.ralneria.coolplay.greendao.MessageDao;
import com.ralneria.coolplay.widget.ChatMessageListView;
import com.ralneria.easeui.widget.MyTitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubserver.BackendServer;
import stubserver.ImServer;
import stubserver.State;

public class ChatTest extends AppTest {

    private static final BackendServer server = TestEnv.server();
    /**
     * ImServer is built on the same State as the backend, so messages sent over IM show up in
     * server.state.chatMessages.
     */
    private static final ImServer im = ImServer.shared(server.state);

    /** Me → 设置 → 联系客服: the chat with customer service. */
    static ChatActivity openCustomerServiceChat() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestEnv.click(settings, R.id.rl_contact);
        Intent next = TestEnv.nextStarted(settings);
        // Settings may start other activities before the chat, so intents are taken in order until
        // one names ChatActivity, skipping any without a component.
        while (next.getComponent() == null || !ChatActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = TestEnv.nextStarted(settings);
        }
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        // The chat is taken as ready only once its input field exists in the view tree.
        TestEnv.waitUntil(() -> find(chat.getWindow().getDecorView(), v -> v instanceof EditText) != null);
        return chat;
    }

    private static void send(ChatActivity chat, String text) {
        View root = chat.getWindow().getDecorView();
        ((EditText) find(root, v -> v instanceof EditText)).setText(text);
        // The send control is found by its text "发送", not by id.
        View send = find(root, v -> v instanceof TextView && "发送".contentEquals(((TextView) v).getText()));
        send.performClick();
    }

    private static long storedWith(String cId) {
        // Counts the device's stored messages whose conversation id equals cId.
        return DBManager.getInstance().getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.CId.eq(cId)).count();
    }

    private static State.Notice serverCopy(String fromId, String content) {
        // Returns the first server copy matching both sender and content, or null while none has
        // arrived, which is what the waits below poll on.
        for (State.Notice m : server.state.chatMessages) {
            if (m.fromId.equals(fromId) && content.equals(m.content)) return m;
        }
        return null;
    }

    @Test
    public void customerServiceChatSendsAndReceivesTextStoredOnDevice() throws IOException {
        String uid = loginWithSmsCode("13400000101").uid;
        ChatActivity chat = openCustomerServiceChat();

        send(chat, "你好，我的提现没到账");
        TestEnv.waitUntil(() -> serverCopy(uid, "你好，我的提现没到账") != null);
        State.Notice sent = serverCopy(uid, "你好，我的提现没到账");
        assertEquals(server.state.customerServiceUid, sent.toId);
        // The device row shares the server copy's id; the test waits until its send state becomes
        // 1.
        TestEnv.waitUntil(() -> Integer.valueOf(1).equals(
                ImTest.stored(sent.id).getSendState()));

        // chatMessage pushes a message from the first uid to the second with the given type and
        // content and returns the server's copy, whose acked flag is checked below.
        State.Notice reply = server.state.chatMessage(server.state.customerServiceUid, uid, 0, "您好，正在为您查询", null);
        ChatMessageListView list = chat.findViewById(R.id.message_list);
        TestEnv.waitUntil(() -> find(list, v -> v instanceof TextView
                && "您好，正在为您查询".contentEquals(((TextView) v).getText())) != null);
        Message stored = ImTest.stored(reply.id);
        assertNotNull(stored);
        assertEquals(server.state.customerServiceUid, stored.getcId());
        TestEnv.waitUntil(() -> reply.acked);

        // a picture from customer service: the app fetches it from the chat bucket and shows it
        TestEnv.grantMediaPermissions();
        byte[] png = Files.readAllBytes(PhoneGallery.writePng(new File(chat.getCacheDir(), "cs0101.png")).toPath());
        // The picture's bytes are stored under "im-i/" plus the file name the message carries,
        // which is where the app fetches them from.
        server.state.objects.put("im-i/cs0101.png", png);
        State.Notice picture = server.state.chatMessage(server.state.customerServiceUid, uid, 1, "cs0101.png", null);
        // The wait ends when the stored row exists and its download state becomes 2; the bytes are
        // then compared with the file in the app's file path.
        TestEnv.waitUntil(() -> ImTest.stored(picture.id) != null
                && Integer.valueOf(2).equals(ImTest.stored(picture.id).getDownloadState()));
        assertArrayEquals(png, Files.readAllBytes(new File(Helper.getInstance().getFilePath(), "cs0101.png").toPath()));
        TestEnv.waitUntil(() -> find(list, v -> v.getId() == R.id.iv_picture) != null);
    }

    @Test
    public void receivedVoiceTappedBeforeItIsDownloadedLeavesTheChatOpen() {
        String uid = loginWithSmsCode("13400000103").uid;
        ChatActivity chat = openCustomerServiceChat();
        // no storage permission: the voice file is not fetched yet
        State.Notice voice = server.state.chatMessage(server.state.customerServiceUid, uid, 2, "cs0103.amr", null);
        ChatMessageListView list = chat.findViewById(R.id.message_list);
        TestEnv.waitUntil(() -> find(list, v -> v.getId() == R.id.iv_voice) != null);
        // No media permission was granted in this test, so the stored row has no download state
        // yet.
        assertNull(ImTest.stored(voice.id).getDownloadState());

        find(list, v -> v.getId() == R.id.bubble).performClick();
        // Tapping the undownloaded voice bubble must leave the chat open with the voice view still
        // shown.
        assertFalse(chat.isFinishing());
        assertNotNull(find(list, v -> v.getId() == R.id.iv_voice));
    }

    @Test
    public void messageTypedWhileOfflineGoesOutAfterReconnect() {
        String uid = loginWithSmsCode("13400000102").uid;
        ChatActivity chat = openCustomerServiceChat();
        // Dropping the user's IM connection and waiting until it is reported offline makes the
        // next send happen while offline.
        im.drop(uid);
        TestEnv.waitUntil(() -> !im.isOnline(uid, true));
        send(chat, "断网时发的消息");
        // The longer 20 s timeout leaves room for the app to reconnect before the message reaches
        // the server.
        TestEnv.waitUntil(() -> serverCopy(uid, "断网时发的消息") != null, 20000);
        State.Notice sent = serverCopy(uid, "断网时发的消息");
        TestEnv.waitUntil(() -> Integer.valueOf(1).equals(
                ImTest.stored(sent.id).getSendState()));
        // Exactly one server copy with this id, so the message is not delivered twice after the
        // reconnect.
        assertEquals(1, server.state.chatMessages.stream().filter(m -> m.id.equals(sent.id)).count());
    }

    @Test
    public void forwardedMessageGoesToTheChosenContactAsANewMessage() {
        State.Account friend = server.state.newAccount("13400000113");
        friend.nickname = "阿强";
        String uid = server.state.newAccount("13400000112").uid;
        // Contacts are keyed "owner>target" and added in both directions, so the friend appears in
        // the forward list.
        server.state.contacts.put(uid + ">" + friend.uid, contact(uid, friend.uid));
        server.state.contacts.put(friend.uid + ">" + uid, contact(friend.uid, uid));
        loginWithSmsCode("13400000112");
        ChatActivity chat = openCustomerServiceChat();
        State.Notice reply = server.state.chatMessage(server.state.customerServiceUid, uid, 0, "活动周六上午九点集合", null);
        View list = chat.findViewById(R.id.message_list);
        TestEnv.waitUntil(() -> find(list, v -> v instanceof TextView
                && "活动周六上午九点集合".contentEquals(((TextView) v).getText())) != null);

        View bubble = find(list, v -> v.getId() == R.id.bubble);
        bubble.performLongClick();
        // A long click on the received bubble opens a dialog whose "转发" entry starts the forward
        // picker.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "转发");
        Intent forward = TestEnv.nextStarted(chat);
        ForwardMessageActivity pick = Robolectric.buildActivity(ForwardMessageActivity.class, forward).setup().get();
        ListView contacts = pick.findViewById(R.id.list);
        TestEnv.waitUntil(() -> find(contacts, v -> v instanceof TextView && "阿强".contentEquals(((TextView) v).getText())) != null);
        // Every row containing "阿强" is clicked, passing its index as both position and id.
        for (int i = 0; i < contacts.getChildCount(); i++) {
            if (find(contacts.getChildAt(i), v -> v instanceof TextView && "阿强".contentEquals(((TextView) v).getText())) != null) {
                contacts.performItemClick(contacts.getChildAt(i), i, i);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();

        TestEnv.waitUntil(() -> server.state.chatMessages.stream().anyMatch(m -> friend.uid.equals(m.toId)));
        State.Notice forwarded = server.state.chatMessages.stream().filter(m -> friend.uid.equals(m.toId)).findFirst().get();
        assertEquals("活动周六上午九点集合", forwarded.content);
        assertEquals(uid, forwarded.fromId);
        // The forwarded copy gets a new id, not the received message's id.
        assertNotEquals(reply.id, forwarded.id);
        assertEquals(1, storedWith(server.state.customerServiceUid));
        // One stored message in each conversation: the received one and the forwarded one.
        assertEquals(1, storedWith(friend.uid));
    }

    @Test
    public void clearHistoryEmptiesTheChatAndTheConversationListKeepsTheRestAfterRelogin() {
        String uid = loginWithSmsCode("13400000121").uid;
        ChatActivity chat = openCustomerServiceChat();
        send(chat, "第一条");
        TestEnv.waitUntil(() -> serverCopy(uid, "第一条") != null);
        ((MyTitleBar) chat.findViewById(R.id.title_bar)).getRightLayout().performClick();
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                v -> v.getId() == R.id.rl_voice_auto_play).performClick();
        chat.finish();
        State.Account friend = server.state.newAccount("13400000122");
        friend.nickname = "小周";
        server.state.chatMessage(friend.uid, uid, 0, "周末去爬山吗", null);
        TestEnv.waitUntil(() -> storedWith(friend.uid) == 1);

        chat = openCustomerServiceChat();
        MyTitleBar title = chat.findViewById(R.id.title_bar);
        title.getRightLayout().performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Reopening the chat shows the switch still checked, so the option outlives the chat
        // screen.
        assertTrue(((Switch) find(menu, v -> v.getId() == R.id.switch_voice_auto_play)).isChecked());
        find(menu, v -> v.getId() == R.id.rl_delete_chat_record).performClick();
        // Deleting the record needs the confirm tap in the dialog that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
        ChatMessageListView list = chat.findViewById(R.id.message_list);
        TestEnv.waitUntil(() -> list.getMessageList().isEmpty());
        // No stored row is left for the customer-service conversation after the list empties.
        assertEquals(0, storedWith(server.state.customerServiceUid));

        // after logging in again the conversation list comes from the device
        Helper.getInstance().logout();
        loginWithSmsCode("13400000121");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The conversation list fragment is shown as a dialog on the main activity and later
        // looked up by the same tag.
        new ConversationListFragment().show(main.getSupportFragmentManager(), "ConversationListFragment");
        TestEnv.waitUntil(() -> find(main.getSupportFragmentManager().findFragmentByTag("ConversationListFragment")
                .getView(), v -> v instanceof TextView && "周末去爬山吗".contentEquals(((TextView) v).getText())) != null);
        // The friend's message is listed after logging in again, while the deleted "第一条" is not.
        assertNull(find(main.getSupportFragmentManager().findFragmentByTag("ConversationListFragment").getView(),
                v -> v instanceof TextView && "第一条".contentEquals(((TextView) v).getText())));
    }

    private static State.ContactRel contact(String owner, String target) {
        State.ContactRel rel = new State.ContactRel();
        // The conversation id is "c" followed by owner and target, e.g. owner "u1" and target "u2"
        // give "cu1u2".
        rel.cId = "c" + owner + target;
        rel.owner = owner;
        rel.target = target;
        return rel;
    }
}
