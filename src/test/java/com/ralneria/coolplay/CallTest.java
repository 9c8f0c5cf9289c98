/*
 * Tests voice calls between the logged-in app user and a Peer that connects directly to
 * StarServer's socket as the customer-service account. Each test logs the Peer in first, then the
 * app user, waits until the server sees the user online, grants microphone permission and places
 * the call from the customer-service chat menu. The Peer answers or calls by writing JSON command
 * lines, and the test checks the call screens' status texts while waiting on the events the Peer
 * receives.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.activity.AudioChatActivity;
import com.ralneria.coolplay.activity.AudioRingingActivity;
import com.ralneria.coolplay.activity.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StarServer;

/**
 * Voice calls through the SDK and the stand-in of its servers, the other side played at the
 * stand-in by a plain client of the SDK socket.
 */
public class CallTest extends AppTest {

    /** A user's other phone: a client of the SDK socket speaking its JSON lines. */
    private static class Peer implements AutoCloseable {
        final Socket socket;
        final Writer out;
        /**
         * Appended to by the reader thread and drained by next() on the test thread; a
         * copy-on-write list lets the test stream it while lines keep arriving.
         */
        final List<JSONObject> received = new CopyOnWriteArrayList<>();

        Peer(String uid) throws IOException {
            StarServer star = StarServer.shared();
            // Fetches a login token over HTTP from the auth URL with the user id and app id,
            // parses the body as JSON and takes its "data" field.
            String key = JSON.parseObject(new String(new URL(star.authUrl() + "?userid=" + uid + "&appid=" + MLOC.appId)
                    .openStream().readAllBytes(), StandardCharsets.UTF_8)).getString("data");
            // The server address is "host:port", split at the colon into host and port number.
            String[] address = star.address().split(":");
            socket = new Socket(address[0], Integer.parseInt(address[1]));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Each line the server writes is parsed as one JSON object; the daemon flag keeps this
            // thread from holding the JVM open after the tests.
            Thread reader = new Thread(() -> in.lines().forEach(line -> received.add(JSON.parseObject(line))));
            reader.setDaemon(true);
            reader.start();
            send("cmd", "login", "appId", MLOC.appId, "userId", uid, "token", key);
            // The constructor blocks until the login success event is received, so a new Peer is
            // already online when the test goes on.
            next("SOCK_AGENT_LOGIN_SUCCESS");
        }

        void send(Object... keyValues) throws IOException {
            JSONObject line = new JSONObject(true);
            // Arguments alternate key and value, e.g. send("cmd", "voipStop", "target", me) writes
            // {"cmd":"voipStop","target":me}; the ordered JSONObject keeps "cmd" first, and an odd
            // argument count throws an index error.
            for (int i = 0; i < keyValues.length; i += 2) line.put((String) keyValues[i], keyValues[i + 1]);
            out.write(line.toJSONString() + "\n");
            // Without the flush the line could stay buffered in the writer and never reach the
            // server.
            out.flush();
        }

        /** The next event of this name, or the next message of this kind ("control"). */
        JSONObject next(String name) {
            JSONObject[] found = new JSONObject[1];
            // Polls until some received line has the name as its "event" or "message" field,
            // taking the earliest match; the one-element array lets the lambda hand the match out.
            TestEnv.waitUntil(() -> (found[0] = received.stream().filter(line -> name.equals(line.getString("event"))
                    || name.equals(line.getString("message"))).findFirst().orElse(null)) != null);
            // Removing the match means a later next() with the same name waits for a fresh line
            // instead of returning this one again.
            received.remove(found[0]);
            return found[0];
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    @Test
    public void voiceCallFromTheChatReachesThePeerAndThePeersCallRingsAndEnds() throws IOException {
        // The Peer logs in as the customer-service account, so calls placed from the
        // customer-service chat reach it.
        String service = TestEnv.server().state.customerServiceUid;
        try (Peer peer = new Peer(service)) {
            String me = loginWithSmsCode("13700000032").uid;
            // The call is placed only after the server counts the app's own socket login as
            // online.
            TestEnv.waitUntil(() -> StarServer.shared().isOnline(me));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

            ChatActivity chat = ChatTest.openCustomerServiceChat();
            AudioChatActivity call = TestEnv.open(AudioChatActivity.class, RedPacketTest.chatMenu(chat, "语音通话"));
            // The call request reaches the Peer as a "control" message whose msg carries the
            // caller's id and the code 1100.
            JSONObject ring = peer.next("control").getJSONObject("msg");
            assertEquals(me, ring.getString("fromId"));
            assertEquals(1100, ring.getIntValue("code"));
            // as the app answers: the accept message first, then the response to the server
            peer.send("cmd", "sendOnlineMessage", "msg", JSON.parseObject("{\"type\":\"voip\",\"code\":1004}").fluentPut("targetId", me));
            peer.send("cmd", "voipRespond", "target", me);
            // The app's status text changes to "已接通" once the Peer's two commands have been
            // handled.
            TestEnv.waitUntil(() -> "已接通".equals(text(call, R.id.tv_status)));
            TestEnv.click(call, R.id.iv_close_call);
            // Hanging up in the app shows at the Peer as a STAR_EVENT_VOIP_STOP_OK event.
            peer.next("STAR_EVENT_VOIP_STOP_OK");
            // Runs the main looper 1.5 s ahead, so delayed work posted after the hang-up has run
            // before the screen is checked for finishing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertTrue(call.isFinishing());

            // the peer calls back: the phone rings with the caller's name (the ringtone is a sound the player knows)
            Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // Registers the default ringtone with a 3000 ms duration; Robolectric's media player
            // reports an error for a source it has no info for.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), tone),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
            peer.send("cmd", "voipRequest", "target", me, "audioOnly", true);
            // The incoming request makes the app launch the ringing screen, which is then created
            // from the intent the chat activity started.
            AudioRingingActivity ringing = TestEnv.start(chat, AudioRingingActivity.class);
            TestEnv.waitUntil(() -> "客服".equals(text(ringing, R.id.tv_nick)));
            TestEnv.click(ringing, R.id.iv_receive);
            AudioChatActivity answered = TestEnv.start(ringing, AudioChatActivity.class);
            // Tapping receive in the app reaches the Peer as a STAR_EVENT_VOIP_CALLING_OK event.
            peer.next("STAR_EVENT_VOIP_CALLING_OK");
            assertEquals("已接通", text(answered, R.id.tv_status));
            peer.send("cmd", "voipStop", "target", me);
            // The Peer's voipStop turns the app's status into "对方已经挂断", after which the screen
            // closes itself within the idled 1.5 s.
            TestEnv.waitUntil(() -> "对方已经挂断".equals(text(answered, R.id.tv_status)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertTrue(answered.isFinishing());
        }
    }

    @Test
    public void aCallGoesOnWhenTheScreenIsLockedAndUnlocked() throws IOException {
        String service = TestEnv.server().state.customerServiceUid;
        try (Peer peer = new Peer(service)) {
            String me = loginWithSmsCode("13700000033").uid;
            TestEnv.waitUntil(() -> StarServer.shared().isOnline(me));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            // An ActivityController is kept here instead of the activity so the test can drive
            // lifecycle steps later.
            ActivityController<AudioChatActivity> call = Robolectric.buildActivity(AudioChatActivity.class,
                    RedPacketTest.chatMenu(ChatTest.openCustomerServiceChat(), "语音通话")).setup();
            // Consumes the call request so the Peer's received list holds only later lines.
            peer.next("control");
            peer.send("cmd", "sendOnlineMessage", "msg", JSON.parseObject("{\"type\":\"voip\",\"code\":1004}").fluentPut("targetId", me));
            peer.send("cmd", "voipRespond", "target", me);
            TestEnv.waitUntil(() -> "已接通".equals(text(call.get(), R.id.tv_status)));
            // Pause, stop, restart, start and resume run in the order Android uses when the screen
            // is locked and unlocked.
            call.pause().stop().restart().start().resume(); // the screen is locked and unlocked
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            // Even after the looper runs 1.5 s, the call screen is still open, unlike after a
            // hang-up.
            assertFalse(call.get().isFinishing());
            TestEnv.click(call.get(), R.id.iv_close_call);
            // Waiting for the stop event ends the test with the call stopped on the server.
            peer.next("STAR_EVENT_VOIP_STOP_OK");
        }
    }
}
