/*
 * Stand-in for the audio/video SDK's servers: the auth key service at Helper's LOGIN_URL
 * (https://api.selrobex.com/public/authKey, setting coolplay.star.loginUrl) and the SDK's login,
 * schedule and VoIP signalling hosts in MLOC (settings coolplay.mloc.*). It runs in-process on
 * 127.0.0.1 (the key as a route of the backend stand-in's HTTP server, the SDK socket on a free
 * TCP port) and keeps its state in memory. No media is carried.
 *
 * Auth key: GET /public/authKey?userid=U&appid=A answers {"status":1,"data":key}, a new key for
 * that user and app (the latest one counts); without userid or appid {"status":0,"data":"缺少参数"}.
 *
 * SDK socket: the JSON lines of stubs/com/selrobex/starrtcsdk/socket/StarSocket.java, one user a
 * connection.
 * - login {appId, userId, token}: the token must be the user's latest key for that app; answered
 *   SOCK_AGENT_LOGIN_SUCCESS, else SOCK_AGENT_LOGIN_FAILED. A later login of the user (on this or
 *   another connection) takes the user over.
 * - voipRequest {target, audioOnly}: the callee gets the call as a control message from the
 *   caller (code 1100 audio only, 1000 with video; the call's schedule as contentData) and the
 *   caller STAR_EVENT_VOIP_CALLING_ACK and STAR_EVENT_VOIP_SCHEDULE_OK. A callee in a call answers
 *   busy (code 1003); one not logged in fails the call (STAR_EVENT_VOIP_CALLING_FAIL, then
 *   STAR_EVENT_VOIP_STOP_OK).
 * - voipRespond {target}: the callee answers the caller's call: the callee gets
 *   STAR_EVENT_VOIP_RESPONSE_OK and the caller STAR_EVENT_VOIP_CALLING_OK; with no such call
 *   waiting, STAR_EVENT_VOIP_RESPONSE_FAIL and STAR_EVENT_VOIP_STOP_OK.
 * - sendOnlineMessage / sendMessage {msg}: goes to msg.targetId with the sender as fromId, a call
 *   message (type voip) as "control", any other as "c2c". Cancel, refuse and busy (1001 to 1003)
 *   between the two sides of a call end it.
 * - voipStop {target}, logout, or a closed connection: the user's call ends and the other side
 *   gets STAR_EVENT_VOIP_STOP_OK.
 * The other commands (media, rooms, groups) are read and have no effect.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StarServer {

    public static final String AUTH_PATH = "/public/authKey";

    /** One call: who called whom, and whether the callee has answered. */
    static class Call {
        final String caller;
        final String callee;
        boolean answered;

        Call(String caller, String callee) {
            this.caller = caller;
            this.callee = callee;
        }

        String peerOf(String uid) {
            return uid.equals(caller) ? callee : caller;
        }
    }

    /** One SDK socket: its user once logged in. */
    static class Conn {
        final Socket socket;
        final BufferedWriter out;
        String uid;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }

        synchronized void send(JSONObject line) {
            try {
                out.write(line.toJSONString());
                out.write("\n");
                out.flush();
            } catch (IOException e) {
                // the connection is gone; its reader ends the user's session
            }
        }
    }

    private final String authUrl;
    private final ServerSocket signalling;
    /** "appId/userId" -> the latest auth key. */
    private final Map<String, String> keys = new HashMap<>();
    private final Map<String, Conn> online = new HashMap<>();
    /** Both sides of each call -> the call. */
    private final Map<String, Call> calls = new HashMap<>();
    private long lastCallId;

    private static StarServer shared;

    /** One server for the whole JVM, started on first use with applySystemProperties() done. */
    public static synchronized StarServer shared() {
        if (shared == null) {
            shared = start(BackendServer.shared()).applySystemProperties();
        }
        return shared;
    }

    /** Serves the auth key through the backend stand-in's HTTP server. */
    public static StarServer start(BackendServer backend) {
        try {
            return new StarServer(backend);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the SDK servers' stand-in", e);
        }
    }

    private StarServer(BackendServer backend) throws IOException {
        authUrl = backend.baseUrl() + AUTH_PATH.substring(1);
        backend.routeRaw("GET", AUTH_PATH, this::authKey);
        signalling = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon("star-stand-in", this::acceptLoop);
    }

    /** The SDK socket's address, host:port as MLOC gives its hosts. */
    public String address() {
        return "127.0.0.1:" + signalling.getLocalPort();
    }

    /** The auth key URL for coolplay.star.loginUrl. */
    public String authUrl() {
        return authUrl;
    }

    /**
     * Points the app at this server: the MLOC hosts the SDK login configures and the auth key URL.
     * Must run before MLOC and Helper are first loaded (they read the settings once).
     */
    public StarServer applySystemProperties() {
        System.setProperty("coolplay.mloc.imScheduleUrl", address());
        System.setProperty("coolplay.mloc.voipScheduleUrl", address());
        System.setProperty("coolplay.star.loginUrl", authUrl());
        return this;
    }

    /** Whether the user is logged in on an SDK socket. */
    public synchronized boolean isOnline(String uid) {
        return online.containsKey(uid);
    }

    public void stop() {
        try {
            signalling.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(String name, Runnable run) {
        Thread t = new Thread(run, name);
        t.setDaemon(true);
        t.start();
    }

    private JSONObject authKey(BackendServer.Req r) {
        String uid = r.query.get("userid");
        String appId = r.query.get("appid");
        JSONObject answer = new JSONObject(true);
        if (uid == null || uid.isEmpty() || appId == null || appId.isEmpty()) {
            answer.put("status", 0);
            answer.put("data", "缺少参数");
        } else {
            String key = UUID.randomUUID().toString().replace("-", "");
            synchronized (this) {
                keys.put(appId + "/" + uid, key);
            }
            answer.put("status", 1);
            answer.put("data", key);
        }
        return answer;
    }

    private void acceptLoop() {
        while (!signalling.isClosed()) {
            try {
                Socket s = signalling.accept();
                Conn c = new Conn(s);
                daemon("star-stand-in-conn", () -> readLoop(c));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void readLoop(Conn c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject cmd;
                try {
                    cmd = JSON.parseObject(line);
                } catch (RuntimeException e) {
                    continue;
                }
                if (cmd != null) {
                    handle(c, cmd);
                }
            }
        } catch (IOException e) {
            // closed
        }
        synchronized (this) {
            leave(c);
        }
        try {
            c.socket.close();
        } catch (IOException ignored) {
        }
    }

    private synchronized void handle(Conn c, JSONObject cmd) {
        switch (String.valueOf(cmd.getString("cmd"))) {
            case "login":
                login(c, cmd);
                break;
            case "logout":
                leave(c);
                break;
            case "voipRequest":
                request(c, cmd.getString("target"), cmd.getBooleanValue("audioOnly"));
                break;
            case "voipRespond":
                respond(c, cmd.getString("target"));
                break;
            case "voipStop":
                Call call = c.uid == null ? null : calls.get(c.uid);
                if (call != null && call.peerOf(c.uid).equals(cmd.getString("target"))) {
                    end(call, c.uid);
                }
                break;
            case "sendMessage":
            case "sendOnlineMessage":
                relay(c, cmd.getJSONObject("msg"));
                break;
            default:
                break;
        }
    }

    private void login(Conn c, JSONObject cmd) {
        String uid = cmd.getString("userId");
        String key = keys.get(cmd.getString("appId") + "/" + uid);
        if (uid == null || key == null || !key.equals(cmd.getString("token"))) {
            c.send(event("SOCK_AGENT_LOGIN_FAILED", "AUTH_KEY_INVALID"));
            return;
        }
        if (!uid.equals(c.uid)) {
            leave(c);
        }
        Conn earlier = online.put(uid, c);
        if (earlier != null && earlier != c) {
            earlier.uid = null;
        }
        c.uid = uid;
        c.send(event("SOCK_AGENT_LOGIN_SUCCESS", null));
    }

    /** The connection's user is gone: its call ends. */
    private void leave(Conn c) {
        if (c.uid == null) {
            return;
        }
        online.remove(c.uid, c);
        Call call = calls.get(c.uid);
        if (call != null) {
            end(call, c.uid);
        }
        c.uid = null;
    }

    private void request(Conn c, String target, boolean audioOnly) {
        Conn callee = online.get(target);
        if (c.uid == null || callee == null) {
            c.send(event("STAR_EVENT_VOIP_CALLING_FAIL", c.uid == null ? "NOT_ONLINE" : "对方不在线"));
            c.send(event("STAR_EVENT_VOIP_STOP_OK", null));
            return;
        }
        if (calls.containsKey(target)) {
            c.send(control(target, c.uid, 1003, ""));
            return;
        }
        Call earlier = calls.get(c.uid);
        if (earlier != null) {
            end(earlier, c.uid);
        }
        Call call = new Call(c.uid, target);
        calls.put(c.uid, call);
        calls.put(target, call);
        JSONObject schedule = new JSONObject(true);
        schedule.put("callId", ++lastCallId);
        schedule.put("scheduleType", 0);
        schedule.put("scheduleServer", "127.0.0.1");
        schedule.put("schedulePort", signalling.getLocalPort());
        schedule.put("scheduleTargetId", target);
        callee.send(control(c.uid, target, audioOnly ? 1100 : 1000, schedule.toJSONString()));
        c.send(event("STAR_EVENT_VOIP_CALLING_ACK", null));
        c.send(event("STAR_EVENT_VOIP_SCHEDULE_OK", schedule));
    }

    private void respond(Conn c, String caller) {
        Call call = c.uid == null ? null : calls.get(c.uid);
        if (call == null || call.answered || !call.callee.equals(c.uid) || !call.caller.equals(caller)) {
            c.send(event("STAR_EVENT_VOIP_RESPONSE_FAIL", "通话已结束"));
            c.send(event("STAR_EVENT_VOIP_STOP_OK", null));
            return;
        }
        call.answered = true;
        c.send(event("STAR_EVENT_VOIP_RESPONSE_OK", null));
        sendTo(caller, event("STAR_EVENT_VOIP_CALLING_OK", null));
    }

    private void relay(Conn c, JSONObject msg) {
        if (c.uid == null || msg == null) {
            return;
        }
        String to = msg.getString("targetId");
        msg.put("fromId", c.uid);
        boolean voip = "voip".equals(msg.getString("type"));
        int code = msg.getIntValue("code");
        Call call = calls.get(c.uid);
        if (voip && code >= 1001 && code <= 1003 && call != null && call.peerOf(c.uid).equals(to)) {
            calls.remove(call.caller);
            calls.remove(call.callee);
        }
        JSONObject line = new JSONObject(true);
        line.put("message", voip ? "control" : "c2c");
        line.put("msg", msg);
        sendTo(to, line);
    }

    /** The call is over; the other side than the one ending it is told. */
    private void end(Call call, String by) {
        calls.remove(call.caller);
        calls.remove(call.callee);
        sendTo(call.peerOf(by), event("STAR_EVENT_VOIP_STOP_OK", null));
    }

    private void sendTo(String uid, JSONObject line) {
        Conn c = uid == null ? null : online.get(uid);
        if (c != null) {
            c.send(line);
        }
    }

    private static JSONObject event(String name, Object data) {
        JSONObject line = new JSONObject(true);
        line.put("event", name);
        line.put("data", data);
        return line;
    }

    private static JSONObject control(String from, String to, int code, String content) {
        JSONObject msg = new JSONObject(true);
        msg.put("type", "voip");
        msg.put("fromId", from);
        msg.put("targetId", to);
        msg.put("contentData", content);
        msg.put("code", code);
        msg.put("time", System.currentTimeMillis());
        JSONObject line = new JSONObject(true);
        line.put("message", "control");
        line.put("msg", msg);
        return line;
    }
}
