/*
 * STAND-IN for the SDK's socket layer and native media engine (a native library that talks to the
 * SDK's signalling, schedule and media servers and captures, encodes, sends and renders media).
 *
 * Signalling: one TCP connection carrying JSON lines, opened at login to the IM address (the IM
 * server URL when set through setServerUrls, else the IM schedule URL), given as "host:port".
 * Only loopback hosts (localhost, 127.x.x.x, ::1) are connected; any other host, such as the
 * SDK's public servers, is never contacted and login fails with NETWORK_UNREACHABLE. So the SDK
 * logic runs, and a local stand-in server can drive it:
 *   client -> server  {"cmd":"<name>", ...}            (see the command names below)
 *   server -> client  {"event":"<EVENT_NAME>","data":<payload>}   -> onSocketEvent
 *                     {"message":"control|p2pControl|c2c|system|group","msg":{XHIMMessage json}}
 * Media: nothing is captured, encoded, sent or rendered; the engine calls keep only the state the
 * SDK reads back (audio/video switches, push mode, relative time).
 */
package com.selrobex.starrtcsdk.socket;

import android.content.Context;
import android.util.Base64;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class StarSocket {

    private static final String TAG = "StarSocket";

    /**
     * How long an outgoing call may stay unanswered before the engine stops it with reason 0
     * (reported by the SDK as "无人接听").
     */
    private static final long NO_ANSWER_MS = Long.getLong("coolplay.sdk.voipNoAnswerMs", 60000L);
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private static String loginUrl;
    private static String imScheduleUrl;
    private static String imServerUrl;
    private static String liveSrcUrl;
    private static String liveVdnUrl;
    private static String chatroomUrl;
    private static String voipUrl;

    private final IStarSocketCallback callback;
    private final long createdAt = System.currentTimeMillis();
    /**
     * Events are reported on this one thread, in the order they happened.
     */
    private final ExecutorService events = Executors.newSingleThreadExecutor(daemon("StarSocket-events"));
    private final ExecutorService io = Executors.newSingleThreadExecutor(daemon("StarSocket-io"));
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(daemon("StarSocket-timer"));

    private Socket connection;
    private BufferedWriter writer;
    private volatile boolean online;
    private String userId;
    private String pushMode;
    private String rtmpUrl;
    private boolean audioEnabled = true;
    private boolean videoEnabled = true;

    /**
     * A relayed call is in progress on this side (requested, responded to, or ringing).
     */
    private boolean voipActive;
    private String voipPeer;
    private ScheduledFuture<?> noAnswerTimer;

    public StarSocket(IStarSocketCallback callback) {
        this.callback = callback;
    }

    private static ThreadFactory daemon(final String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    public static void setScheduleUrls(String loginUrl, String imScheduleUrl, String liveSrcScheduleUrl, String liveVdnScheduleUrl,
                                       String chatroomScheduleUrl, String voipServerUrl) {
        StarSocket.loginUrl = loginUrl;
        StarSocket.imScheduleUrl = imScheduleUrl;
        StarSocket.liveSrcUrl = liveSrcScheduleUrl;
        StarSocket.liveVdnUrl = liveVdnScheduleUrl;
        StarSocket.chatroomUrl = chatroomScheduleUrl;
        StarSocket.voipUrl = voipServerUrl;
    }

    public static void setServerUrls(String imServerUrl, String liveSrcServerUrl, String liveVdnServerUrl, String chatroomServerUrl,
                                     String voipServerUrl) {
        StarSocket.imServerUrl = imServerUrl;
        StarSocket.liveSrcUrl = liveSrcServerUrl;
        StarSocket.liveVdnUrl = liveVdnServerUrl;
        StarSocket.chatroomUrl = chatroomServerUrl;
        StarSocket.voipUrl = voipServerUrl;
    }

    // ---------------------------------------------------------------- connection

    public void login(Context context, final String appKey, final String userId, final String token) {
        this.userId = userId;
        io.execute(() -> {
            String error = connect();
            if (error != null) {
                dispatchEvent("SOCK_AGENT_LOGIN_FAILED", error);
                return;
            }
            command("login", "appId", appKey, "userId", userId, "token", token);
        });
    }

    public void logout() {
        command("logout");
        online = false;
        closeConnection();
    }

    public void pauseSocket() {
        StarLog.d(TAG, "pauseSocket");
    }

    public void resumeSocket() {
        StarLog.d(TAG, "resumeSocket");
    }

    public void setMode(int mode) {
        StarLog.d(TAG, "setMode " + mode);
    }

    static boolean isLoopbackHost(String host) {
        return host.equals("localhost") || host.startsWith("127.") || host.equals("::1") || host.equals("[::1]");
    }

    /**
     * Null when connected, else the error code.
     */
    private String connect() {
        synchronized (this) {
            if (connection != null && !connection.isClosed()) {
                return null;
            }
        }
        String address = imServerUrl != null && imServerUrl.length() > 0 ? imServerUrl : imScheduleUrl;
        if (address == null || address.length() == 0 || address.lastIndexOf(':') <= 0) {
            return StarErrorCode.NO_SERVER;
        }
        String host = address.substring(0, address.lastIndexOf(':'));
        int port;
        try {
            port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1).trim());
        } catch (NumberFormatException e) {
            return StarErrorCode.NO_SERVER;
        }
        // Any host other than localhost, a 127.x address or ::1 fails here with
        // NETWORK_UNREACHABLE before a socket is opened. So in this stub, login to the SDK's
        // remote IM servers always fails, unlike the SDK's engine, which connects to those
        // servers.
        if (!isLoopbackHost(host)) {
            StarLog.e(TAG, "not connecting to " + address + ": the stand-in reaches loopback hosts only");
            return StarErrorCode.NETWORK_UNREACHABLE;
        }
        try {
            final Socket s = new Socket();
            s.connect(new InetSocketAddress(host.replace("[", "").replace("]", ""), port), CONNECT_TIMEOUT_MS);
            synchronized (this) {
                connection = s;
                writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
            }
            Thread reader = new Thread(() -> readLoop(s), "StarSocket-reader");
            reader.setDaemon(true);
            reader.start();
            return null;
        } catch (IOException e) {
            StarLog.e(TAG, "connect " + address + " failed: " + e.getMessage());
            return StarErrorCode.NETWORK_UNREACHABLE;
        }
    }

    private synchronized void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ignored) {
            }
        }
        connection = null;
        writer = null;
    }

    private void readLoop(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() > 0) {
                    handleLine(line);
                }
            }
        } catch (IOException e) {
            StarLog.d(TAG, "connection closed: " + e.getMessage());
        }
        boolean wasOnline;
        synchronized (this) {
            if (connection != s) {
                return;
            }
            connection = null;
            writer = null;
            wasOnline = online;
            online = false;
        }
        if (wasOnline) {
            dispatchEvent("SOCK_CONN_IS_OFFLINE", StarErrorCode.CONNECTION_LOST);
        }
    }

    private void handleLine(String line) {
        try {
            JSONObject json = new JSONObject(line);
            if (json.has("event")) {
                String name = json.getString("event");
                Object data = convertPayload(name, json.opt("data"));
                switch (name) {
                    case "SOCK_CONN_IS_ONLINE":
                    case "SOCK_AGENT_LOGIN_SUCCESS":
                        online = true;
                        break;
                    case "SOCK_CONN_IS_OFFLINE":
                        online = false;
                        break;
                    case "STAR_EVENT_VOIP_CALLING_OK":
                    case "STAR_EVENT_VOIP_RESPONSE_OK":
                        cancelNoAnswerTimer();
                        break;
                    case "STAR_EVENT_VOIP_STOP_OK":
                        // The far side ended the call: the session is over before the SDK reacts,
                        // so its own stop does not report the end a second time.
                        endVoipSession();
                        break;
                    default:
                        break;
                }
                dispatchEvent(name, data);
            } else if (json.has("message")) {
                final XHIMMessage msg = XHIMMessage.fromJson(json.getJSONObject("msg"));
                final String kind = json.getString("message");
                if (kind.equals("control") && (msg.code == 1000 || msg.code == 1100)) {
                    synchronized (this) {
                        if (!voipActive) {
                            voipActive = true;
                            voipPeer = msg.fromId;
                        }
                    }
                }
                events.execute(() -> dispatchMessage(kind, msg));
            }
        } catch (JSONException e) {
            StarLog.e(TAG, "bad line from server: " + line);
        }
    }

    private void dispatchMessage(String kind, XHIMMessage msg) {
        switch (kind) {
            case "control":
                callback.onControlMessage(msg);
                break;
            case "p2pControl":
                callback.onP2PControlMessage(msg);
                break;
            case "system":
                callback.onSystemMessage(msg);
                break;
            case "group":
                callback.onGroupMessage(msg);
                break;
            default:
                callback.onC2CMessage(msg);
                break;
        }
    }

    /**
     * JSON payloads become the types the SDK casts them to.
     */
    private static Object convertPayload(String event, Object raw) throws JSONException {
        if (raw == null || raw == JSONObject.NULL) {
            return null;
        }
        if (raw instanceof JSONObject) {
            JSONObject obj = (JSONObject) raw;
            if (event.equals("STAR_EVENT_VOIP_SCHEDULE_OK")) {
                return StarScheduleInfo.fromJson(obj);
            }
            if (event.equals("STAR_CHATROOM_EVENT_REV_MSG") || event.equals("STAR_CHATROOM_EVENT_REV_PRIVATE_MSG")) {
                return XHIMMessage.fromJson(obj);
            }
            if (obj.opt("data") instanceof String && obj.has("dataLength")) {
                obj.put("data", Base64.decode(obj.getString("data"), Base64.NO_WRAP));
            }
            return obj;
        }
        if (raw instanceof Number) {
            return ((Number) raw).intValue();
        }
        return raw;
    }

    private void dispatchEvent(final String name, final Object data) {
        events.execute(() -> callback.onSocketEvent(name, data));
    }

    /**
     * Sends {"cmd":name, key: value ...}; false when there is no connection.
     */
    private boolean command(String name, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", name);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                Object value = keyValues[i + 1];
                if (value instanceof XHIMMessage) {
                    value = new JSONObject(((XHIMMessage) value).toJson());
                }
                json.put((String) keyValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            StarLog.e(TAG, "command " + name + ": " + e.getMessage());
            return false;
        }
        synchronized (this) {
            if (writer == null) {
                StarLog.d(TAG, "offline, not sent: " + name);
                return false;
            }
            try {
                writer.write(json.toString());
                writer.write("\n");
                writer.flush();
                return true;
            } catch (IOException e) {
                StarLog.e(TAG, "send " + name + " failed: " + e.getMessage());
                return false;
            }
        }
    }

    public void requestWithCallback(IXHResultCallback resultCallback, IStarCallback callback) {
        if (command("request")) {
            resultCallback.success(null);
        } else {
            resultCallback.failed(StarErrorCode.getErrorCode(StarErrorCode.NOT_ONLINE));
        }
    }

    // ---------------------------------------------------------------- messages

    public void sendMessage(XHIMMessage msg) {
        if (!command("sendMessage", "msg", msg)) {
            dispatchEvent("SOCK_SEND_MSG_FAILED", msg.msgIndex);
        }
    }

    public void sendOnlineMessage(XHIMMessage msg) {
        if (!command("sendOnlineMessage", "msg", msg)) {
            dispatchEvent("SOCK_SEND_MSG_FAILED", msg.msgIndex);
        }
    }

    public void sendGroupMessage(String groupId, XHIMMessage msg) {
        if (!command("sendGroupMessage", "groupId", groupId, "msg", msg)) {
            dispatchEvent("SOCK_SEND_GROUP_MSG_FAILED", msg.msgIndex);
        }
    }

    public void sendGroupOnlineMessage(String groupId, XHIMMessage msg) {
        if (!command("sendGroupOnlineMessage", "groupId", groupId, "msg", msg)) {
            dispatchEvent("SOCK_SEND_GROUP_MSG_FAILED", msg.msgIndex);
        }
    }

    public void sendChatroomMessage(String roomId, XHIMMessage msg) {
        command("sendChatroomMessage", "roomId", roomId, "msg", msg);
    }

    public void sendCurrentChatroomMessage(XHIMMessage msg) {
        command("sendCurrentChatroomMessage", "msg", msg);
    }

    public void bindUser(String userId) {
        command("bindUser", "userId", userId);
    }

    public void queryUserList(int userStatus) {
        command("queryUserList", "status", userStatus);
    }

    public void getALiveUserNum() {
        command("getAliveUserNum");
    }

    // ---------------------------------------------------------------- groups

    public void createGroup(String name) {
        command("createGroup", "name", name);
    }

    public void deleteGroup(String groupId) {
        command("deleteGroup", "groupId", groupId);
    }

    public void addUserToGroup(String groupId, String userIds) {
        command("addUserToGroup", "groupId", groupId, "userIds", userIds);
    }

    public void deleteUserFromGroup(String groupId, String userIds) {
        command("deleteUserFromGroup", "groupId", groupId, "userIds", userIds);
    }

    public void queryGroupList() {
        command("queryGroupList");
    }

    public void getUserList(String groupId) {
        command("getUserList", "groupId", groupId);
    }

    public void setGroupMemberLimit(String groupId, int limit) {
        command("setGroupMemberLimit", "groupId", groupId, "limit", limit);
    }

    public void ignoreGroupPush(String groupId) {
        command("ignoreGroupPush", "groupId", groupId);
    }

    public void unignoreGroupPush(String groupId) {
        command("unignoreGroupPush", "groupId", groupId);
    }

    public void setPushMode(String pushMode) {
        this.pushMode = pushMode;
        command("setPushMode", "pushMode", pushMode);
    }

    public String getPushMode() {
        return pushMode;
    }

    // ---------------------------------------------------------------- chatrooms and live rooms

    public void createChatRoom(String name, int type) {
        command("createChatRoom", "name", name, "type", type);
    }

    public void joinChatRoom(String roomId) {
        command("joinChatRoom", "roomId", roomId);
    }

    public void quitChatRoom() {
        command("quitChatRoom");
    }

    public void deleteChatRoom() {
        command("deleteChatRoom");
    }

    public void banToSendMsg(String userId, int time) {
        command("banToSendMsg", "userId", userId, "time", time);
    }

    public void kickOutUser(String userId) {
        command("kickOutUser", "userId", userId);
    }

    public void queryRoomOnlineNumber(String roomId) {
        command("queryRoomOnlineNumber", "roomId", roomId);
    }

    public void saveToChatroomList(String roomId, int listId, String key, String value) {
        command("saveToChatroomList", "roomId", roomId, "listId", listId, "key", key, "value", value);
    }

    public void deleteFromChatroomList(String roomId, int listId, String key) {
        command("deleteFromChatroomList", "roomId", roomId, "listId", listId, "key", key);
    }

    public void queryChatroomList(String roomId, String key) {
        command("queryChatroomList", "roomId", roomId, "key", key);
    }

    public void joinRoom(String userDefineData, int timeoutUnixStamp, int roomKind, int roomType, String roomId) {
        command("joinRoom", "userDefineData", userDefineData, "timeout", timeoutUnixStamp, "roomKind", roomKind,
                "roomType", roomType, "roomId", roomId);
    }

    public void setRoomParam(String param) {
        command("setRoomParam", "param", param);
    }

    public void setUserParam(String param) {
        command("setUserParam", "param", param);
    }

    public void stopLiveSrc() {
        command("stopLiveSrc");
    }

    public void stopLiveVdn() {
        command("stopLiveVdn");
    }

    // ---------------------------------------------------------------- relayed calls

    /**
     * Asks the server to call targetId. The server delivers the call (control code 1100 for audio
     * only, 1000 with video) to the callee and answers with the schedule.
     */
    public void requestVoipCall(String targetId) {
        synchronized (this) {
            voipActive = true;
            voipPeer = targetId;
        }
        if (command("voipRequest", "target", targetId, "audioOnly", !videoEnabled)) {
            startNoAnswerTimer();
        } else {
            failVoip("STAR_EVENT_VOIP_CALLING_FAIL");
        }
    }

    public void respondVoipCall(String fromId) {
        synchronized (this) {
            voipActive = true;
            voipPeer = fromId;
        }
        if (!command("voipRespond", "target", fromId)) {
            failVoip("STAR_EVENT_VOIP_RESPONSE_FAIL");
        }
    }

    public void createStarVoip(String config) {
        command("voipCreate", "config", config);
    }

    public void startVoipCall(int peerId, String roomId) {
        command("voipStart", "peerId", peerId, "roomId", roomId);
    }

    /**
     * Stops the call's media. With sendBye 1 the server is told to end the call at the far side.
     * The end is reported once, as STAR_EVENT_VOIP_STOP_OK without a reason.
     */
    public void stopStarVoip(int sendBye) {
        String peer;
        synchronized (this) {
            if (!voipActive) {
                return;
            }
            peer = voipPeer;
            endVoipSession();
        }
        if (sendBye == 1) {
            command("voipStop", "target", peer);
        }
        dispatchEvent("STAR_EVENT_VOIP_STOP_OK", null);
    }

    private synchronized void endVoipSession() {
        cancelNoAnswerTimer();
        voipActive = false;
        voipPeer = null;
    }

    /**
     * The request could not be sent: it fails, and the session ends.
     */
    private void failVoip(String failEvent) {
        endVoipSession();
        dispatchEvent(failEvent, StarErrorCode.NOT_ONLINE);
        dispatchEvent("STAR_EVENT_VOIP_STOP_OK", null);
    }

    private synchronized void startNoAnswerTimer() {
        cancelNoAnswerTimer();
        noAnswerTimer = timers.schedule(() -> {
            String peer;
            synchronized (StarSocket.this) {
                if (!voipActive) {
                    return;
                }
                peer = voipPeer;
                endVoipSession();
            }
            command("voipStop", "target", peer);
            dispatchEvent("STAR_EVENT_VOIP_STOP_OK", 0);
        }, NO_ANSWER_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void cancelNoAnswerTimer() {
        if (noAnswerTimer != null) {
            noAnswerTimer.cancel(false);
            noAnswerTimer = null;
        }
    }

    public void syncStream() {
    }

    public void processCallData(Object contentData) {
        StarLog.d(TAG, "processCallData " + contentData);
    }

    // ---------------------------------------------------------------- direct (P2P) link

    public void interface_initStarVoipDirectLink() {
    }

    public void stopStarVoipDirectLink() {
    }

    public void setP2PParam(String param) {
        command("setP2PParam", "param", param);
    }

    public void interface_connectFarVoip(String farId) {
        if (!command("p2pConnect", "target", farId)) {
            dispatchEvent("STAR_EVENT_VOIP_P2P_CONNECT_FAIL", null);
        }
    }

    /**
     * Direct-link data goes through the server here; it reaches the far side as a p2pControl
     * message.
     */
    public void interface_sendMsgDataToFar(String data, int length) {
        command("p2pData", "data", data);
    }

    public void interface_closeFarVoip() {
        command("p2pClose");
    }

    public void interface_startTransVoipData() {
    }

    // ---------------------------------------------------------------- media engine

    public void interface_doGlobalSetting(int videoEnable, int audioEnable, int hardEncode, int bigW, int bigH, int bigFps, int bigBitrate,
                                          int smallW, int smallH, int smallFps, int smallBitrate, int openGL, int dynamicBitrate,
                                          int voipP2P, int audioCodec, int videoCodec, int rnn) {
        // Of all these settings, this stub keeps only the video and audio switches.
        // requestVoipCall later reads the video switch as its audioOnly flag. Every other argument
        // (encoding mode, stream sizes, frame rates, bitrates, codecs, P2P) is ignored, whereas
        // the SDK's engine configures its capture and encoding from them.
        this.videoEnabled = videoEnable == 1;
        this.audioEnabled = audioEnable == 1;
    }

    public void interface_doAndroidConfig(int aecQuality, int aec, int agc, int ns, int aecDelay, int openSL) {
    }

    public void interface_setAudioType(int audioSource, int streamType) {
    }

    public void interface_setRuntimeAudioEnable(int enable) {
        audioEnabled = enable == 1;
    }

    public void interface_setRuntimeVideoEnable(int enable) {
        videoEnabled = enable == 1;
    }

    /**
     * Milliseconds since this socket was created.
     */
    public int interface_getRelativeTime() {
        return (int) (System.currentTimeMillis() - createdAt);
    }

    public void setStreamConfig(int onoff, int streamId) {
    }

    public void interface_setPeerStreamDownloadConfig(byte[] config, int length) {
    }

    public void interface_setVdnDownloadStreamConfig(byte[] config, int length) {
    }

    public void interface_setUploader(String uploader) {
    }

    public void interface_insertRealtimeData(int streamId, byte[] data, int length) {
    }

    public void interface_saveFile(int type) {
    }

    public void setRtmpUrl(String url) {
        rtmpUrl = url;
    }

    /**
     * Only logs the URL and starts no RTMP push. The SDK's engine would send the stream to that
     * address.
     */
    public void interface_pushRtmp(String url) {
        StarLog.d(TAG, "no media server: rtmp push to " + url + " not started");
    }

    public void interface_stopPushRtmp() {
    }

    /**
     * In this stub the audio, video packets and stream messages handed to these methods are
     * dropped. The SDK's engine encodes and sends them to its media servers, so here no server or
     * peer ever receives media from this client.
     */
    public void sendAudioFrame(byte[] data, int length) {
    }

    public void sendVideoData(int streamId, int index, int flag, byte[] data, int length) {
    }

    public void sendVideoPacket(Boolean isKeyFrame, byte[] data, int length, int timeOffset) {
    }

    public void sendStreamMessage(int peerId, String message, int flag) {
    }

    public int processAudioData(StarAudioConfig config, byte[] in, int inLength, byte[] far, int farLength, byte[] out, int outLength,
                                byte[] extra, int extraLength, String tag, int sampleRate, int channels) {
        // Returns 0 and never writes to out or extra in this stub. A caller that reads out
        // afterwards gets whatever that buffer already held, not processed audio.
        return 0;
    }

    /**
     * The conversion and crop methods below leave their destination arrays untouched and return 0.
     * Frames built from those arrays keep their earlier contents.
     */
    public int interface_ARGBToNV21(int width, int height, byte[] nv21, int[] argb, int length) {
        return 0;
    }

    public int interface_NV21ToARGB(int width, int height, int[] argb, byte[] nv21, int length) {
        return 0;
    }

    public int interface_cropSmall(int width, int height, byte[] src, byte[] dst, int dstWidth, int dstHeight, int flag) {
        return 0;
    }

    public int interface_rotateAndCropToNV12(int width, int height, byte[] src, int srcLength, byte[] big, int bigLength, byte[] small,
                                             int smallLength, byte[] extra, int extraLength, int rotation, int mirror, int flag) {
        return 0;
    }

    public int interface_rotateAndCropVideoRawToNV12(int width, int height, byte[] srcY, byte[] srcUV, int srcLength, byte[] big,
                                                     int bigLength, byte[] small, int smallLength, byte[] extra, int extraLength,
                                                     int rotation, int mirror, int flag) {
        return 0;
    }

    /**
     * The preview and video views and surfaces given to these methods are ignored here. Nothing is
     * ever rendered into them, while the SDK's engine draws local preview and decoded remote video
     * into them.
     */
    public void setPreviewGLView(int streamId, int videoType, MediaGLSurfaceView view) {
    }

    public void setPreviewSurface(int streamId, int videoType, Object surface) {
    }

    public void setVideoGLView(int ownerId, int upId, MediaGLSurfaceView view) {
    }

    public void setVideoSurface(int ownerId, int upId, Object surface) {
    }

    public void clearGLSurfaceView(int streamId) {
    }

    /**
     * The echo and loopback tests run nothing in this stub. No result event is dispatched for
     * them, so a caller waiting on one waits forever.
     */
    public void startEchoTest() {
        StarLog.d(TAG, "no media engine: echo test not run");
    }

    public void prepareLoopback() {
    }

    public void startLoopback() {
    }

    public void stopLoopTest(int loopbackId) {
    }
}
