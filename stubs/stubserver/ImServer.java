/*
 * Stand-in for the IM servers behind the app's two IM clients: the notice socket that
 * im/SocketClient opens (wss://im-server.example/v1/message/conn, setting coolplay.im.url) and the
 * chat socket of im/core/NettyTcpClient (wss://chat.example/v1/message/conn, settings
 * coolplay.im.legacyUrl and coolplay.im.chatUrl). Each runs as a websocket server over Netty on
 * 127.0.0.1 (a free port of its own) and shares the backend stand-in's State: it is told of every
 * new notice and one-to-one message (State.Listener) and pushes them to the user's connections.
 *
 * Notice socket: the user is the X-Uid header of the handshake; frames are binary, the UTF-8 JSON
 * of a domain Message. Unacked notices are sent again on each connection; the app acks them over
 * REST (POST /v1/message/ack). A system notice (type 2) goes out with its kind as type (the client
 * keeps the type as subType). A newer connection of the same user gets the older one a type 5
 * frame with extra "repeatLogin"; a locked account gets type 5 with extra "accountLock".
 *
 * Chat socket: binary frames of im.protobuf.MessageProtobuf.Msg. Login (type 10, fromId and the
 * session token in extend) is answered with type 10 {"status":1} and the unacked messages as
 * "offLineMessage" (acked by the client's type 11 report), a reconnect handshake (type 9 with the
 * login's timestamp) with {"status":1}, or {"status":0,"reason":"repeatLogin"} when the user has
 * logged in again since; a heartbeat (type 8) with a heartbeat. A one-to-one message (type 1) is
 * recorded and routed to the receiver, and the sender gets a type 7 report (statusReport 1, 0 for
 * an unknown receiver); a receipt (type 6, the message id in extend) acks it. Live-room messages
 * (type 4, toId the room) go to the room's members; joins (subType 100, 104, 106) and quits (101)
 * keep State.liveAudience; the backend's room pushes (State.liveRoomPush) go there too. A second
 * login of the same user gets the earlier connection a type 5 frame with extend "repeatLogin".
 *
 * Each message goes to the user's connections on the socket whose client shows it: system notices
 * (type 2, shown in the notice socket's inbox) on the notice socket; one-to-one messages and the
 * contact, advertisement, task and authority notices (types 101 to 104, which the chat client
 * keeps in conversations of their own) on the chat socket. Until that socket is connected they
 * wait unacked.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolConfig;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

public class ImServer implements State.Listener {

    public static final String PATH = "/v1/message/conn";

    /** One connection: its user (null until the chat socket's login) and which socket it came to. */
    static class Session {
        final Channel channel;
        final boolean chat;
        volatile String uid;
        /** A newer login of the same user took over: nothing more is sent here. */
        volatile boolean replaced;
        /** Ids sent as offline messages with the login reply, acked by the type 11 report. */
        final List<String> offline = new CopyOnWriteArrayList<>();

        Session(Channel channel, boolean chat) {
            this.channel = channel;
            this.chat = chat;
        }
    }

    public final State state;
    private final EventLoopGroup group;
    private final Channel noticeServer;
    private final Channel chatServer;
    private final Map<Channel, Session> sessions = new ConcurrentHashMap<>();
    /** The timestamp of each user's latest chat-socket login (what a reconnect handshake must carry). */
    private final Map<String, Long> chatLogins = new ConcurrentHashMap<>();
    /** What the sender's client sent for a message being recorded, passed on to the receiver as is. */
    private final Map<String, JSONObject> sentBodies = new ConcurrentHashMap<>();
    private final AtomicLong lastStamp = new AtomicLong();

    private static ImServer shared;

    /** One server per JVM for the given State (the shared backend's). */
    public static synchronized ImServer shared(State state) {
        if (shared == null || shared.state != state) {
            shared = start(state);
        }
        return shared;
    }

    public static ImServer start(State state) {
        return new ImServer(state);
    }

    private ImServer(State state) {
        this.state = state;
        group = new NioEventLoopGroup(2, new DefaultThreadFactory("im-stand-in", true));
        try {
            noticeServer = bind(false);
            chatServer = bind(true);
        } catch (InterruptedException e) {
            group.shutdownGracefully();
            throw new IllegalStateException("cannot start the IM stand-in", e);
        }
        state.listeners.add(this);
    }

    private Channel bind(boolean chat) throws InterruptedException {
        return new ServerBootstrap()
                .group(group)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 20),
                                new WebSocketServerProtocolHandler(WebSocketServerProtocolConfig.newBuilder()
                                        .websocketPath(PATH).checkStartsWith(true)
                                        .maxFramePayloadLength(1 << 20).build()),
                                new FrameHandler(chat));
                    }
                })
                .bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).sync().channel();
    }

    public void stop() {
        state.listeners.remove(this);
        noticeServer.close();
        chatServer.close();
        group.shutdownGracefully();
    }

    /** The notice socket's address, for coolplay.im.url. */
    public String url() {
        return "ws://127.0.0.1:" + ((InetSocketAddress) noticeServer.localAddress()).getPort() + PATH;
    }

    /** The chat socket's address, for coolplay.im.legacyUrl and coolplay.im.chatUrl. */
    public String chatUrl() {
        return "ws://127.0.0.1:" + ((InetSocketAddress) chatServer.localAddress()).getPort() + PATH;
    }

    /** Whether the user has a live connection on the notice socket or (chat=true) the chat socket. */
    public boolean isOnline(String uid, boolean chat) {
        return !live(uid, chat).isEmpty();
    }

    /** Cuts the user's connections on both sockets, as a lost network would. */
    public void drop(String uid) {
        for (Session s : sessions.values()) {
            if (uid.equals(s.uid)) {
                s.channel.close();
            }
        }
    }

    /** Locks the account (status 1) and tells its connections (type 5, "accountLock"). */
    public void lock(String uid) {
        synchronized (state) {
            State.Account a = state.acc(uid);
            if (a != null) {
                a.status = 1;
            }
            for (Session s : live(uid, false)) {
                sendJson(s, kickJson("accountLock"));
            }
            for (Session s : live(uid, true)) {
                s.channel.writeAndFlush(frame(head(5, newMsgId()).setExtend("accountLock"), null));
            }
        }
    }

    // ---- State.Listener: what the backend creates ----

    @Override
    public void onNotice(State.Notice notice) {
        deliver(notice, notice.toJson(), notice.type != 2);
    }

    @Override
    public void onChatMessage(State.Notice message) {
        JSONObject body = message.toJson();
        JSONObject sent = sentBodies.remove(message.id);
        if (sent != null) {
            sent.putAll(body);
            body = sent;
        }
        deliver(message, body, true);
    }

    @Override
    public void onLiveRoomMessage(String roomId, JSONObject message, String exceptUid) {
        Set<String> audience = state.liveAudience.get(roomId);
        for (Session r : sessions.values()) {
            if (r.chat && !r.replaced && r.uid != null && !r.uid.equals(exceptUid) && audience != null
                    && audience.contains(r.uid) && r.channel.isActive()) {
                r.channel.writeAndFlush(frame(head(4, message.getString("id")).setToId(roomId)
                        .setTimestamp(message.getLongValue("created")), message.toJSONString()));
            }
        }
    }

    /** To the user's connections on the chat socket (chat=true) or the notice socket. */
    private void deliver(State.Notice n, JSONObject body, boolean chat) {
        for (Session s : live(n.toId, chat)) {
            if (chat) {
                MessageProtobuf.Head.Builder head = head(n.type == 1 ? 1 : 2, n.id);
                if (n.fromId != null) {
                    head.setFromId(n.fromId);
                }
                head.setToId(n.toId).setTimestamp(n.created);
                s.channel.writeAndFlush(frame(head, body.toJSONString()));
            } else {
                sendJson(s, noticeJson(n, body));
            }
        }
    }

    /** The notice socket's form: a system notice carries its kind as type. */
    private static JSONObject noticeJson(State.Notice n, JSONObject body) {
        JSONObject o = new JSONObject(new java.util.LinkedHashMap<>(body));
        if (n.type == 2) {
            o.put("type", n.subType);
        }
        return o;
    }

    private List<Session> live(String uid, boolean chat) {
        List<Session> list = new ArrayList<>();
        if (uid == null) {
            return list;
        }
        for (Session s : sessions.values()) {
            if (s.chat == chat && !s.replaced && uid.equals(s.uid) && s.channel.isActive()) {
                list.add(s);
            }
        }
        return list;
    }

    // ---- connections ----

    private class FrameHandler extends SimpleChannelInboundHandler<WebSocketFrame> {
        private final boolean chat;

        FrameHandler(boolean chat) {
            this.chat = chat;
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
                Session s = new Session(ctx.channel(), chat);
                sessions.put(ctx.channel(), s);
                if (!chat) {
                    String uid = ((WebSocketServerProtocolHandler.HandshakeComplete) evt).requestHeaders().get("X-Uid");
                    if (uid == null || uid.isEmpty() || state.account(uid) == null) {
                        ctx.close();
                        return;
                    }
                    noticeLogin(s, uid);
                }
            } else {
                super.userEventTriggered(ctx, evt);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            Session s = sessions.remove(ctx.channel());
            if (s != null && s.chat && s.uid != null && live(s.uid, true).isEmpty()) {
                for (Set<String> audience : state.liveAudience.values()) {
                    audience.remove(s.uid);
                }
            }
            super.channelInactive(ctx);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) {
            Session s = sessions.get(ctx.channel());
            if (s == null || !(frame instanceof BinaryWebSocketFrame)) {
                return;
            }
            MessageProtobuf.Msg msg;
            try {
                msg = MessageProtobuf.Msg.parseFrom(ByteBufUtil.getBytes(frame.content()));
            } catch (InvalidProtocolBufferException e) {
                return;
            }
            synchronized (state) {
                received(s, msg);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    /** A notice-socket connection: older ones of the user are told, then the unacked notices go out. */
    private void noticeLogin(Session s, String uid) {
        synchronized (state) {
            for (Session old : live(uid, false)) {
                old.replaced = true;
                sendJson(old, kickJson("repeatLogin"));
            }
            s.uid = uid;
            if (state.acc(uid).status == 1) {
                sendJson(s, kickJson("accountLock"));
                return;
            }
            for (State.Notice n : state.pendingNotices(uid)) {
                if (n.type == 2) {
                    sendJson(s, noticeJson(n, n.toJson()));
                }
            }
        }
    }

    private void received(Session s, MessageProtobuf.Msg msg) {
        MessageProtobuf.Head head = msg.getHead();
        switch (head.getMsgType()) {
            case 10:
                login(s, head);
                return;
            case 9:
                reconnect(s, head);
                return;
            default:
        }
        if (s.uid == null || s.replaced) {
            return;
        }
        switch (head.getMsgType()) {
            case 8:
                s.channel.writeAndFlush(frame(head(8, newMsgId()).setFromId(s.uid).setTimestamp(state.now()), null));
                break;
            case 6:
                ack(s.uid, Collections.singletonList(head.getExtend()));
                break;
            case 11:
                ack(s.uid, s.offline);
                s.offline.clear();
                break;
            case 1:
            case 2:
                message(s, head, msg.getBody());
                break;
            case 4:
                liveRoom(s, head, msg.getBody());
                break;
            default:
        }
    }

    private void login(Session s, MessageProtobuf.Head head) {
        State.Account a = state.accountByToken(head.getExtend());
        if (a == null || !a.uid.equals(head.getFromId()) || a.status == 1) {
            s.channel.writeAndFlush(frame(head(10, newMsgId()),
                    JSON.toJSONString(BackendServer.json("status", 0, "reason", a == null ? "tokenInvalid" : "accountLock"))));
            return;
        }
        for (Session old : live(a.uid, true)) {
            old.replaced = true;
            old.channel.writeAndFlush(frame(head(5, newMsgId()).setExtend("repeatLogin"), null));
        }
        long stamp = stamp();
        chatLogins.put(a.uid, stamp);
        s.uid = a.uid;
        s.replaced = false;
        s.channel.writeAndFlush(frame(head(10, newMsgId()).setFromId(a.uid).setTimestamp(stamp), loginReply(s)));
    }

    private void reconnect(Session s, MessageProtobuf.Head head) {
        String uid = head.getFromId();
        Long latest = chatLogins.get(uid);
        if (latest == null || latest != head.getTimestamp()) {
            s.channel.writeAndFlush(frame(head(9, newMsgId()).setFromId(uid),
                    JSON.toJSONString(BackendServer.json("status", 0, "reason", "repeatLogin"))));
            return;
        }
        s.uid = uid;
        s.channel.writeAndFlush(frame(head(9, newMsgId()).setFromId(uid).setTimestamp(latest), loginReply(s)));
    }

    /** {"status":1}, with the unacked messages and notices of the chat socket. */
    private String loginReply(Session s) {
        JSONObject reply = BackendServer.json("status", 1);
        JSONArray offline = new JSONArray();
        for (State.Notice m : pendingChat(s.uid)) {
            offline.add(m.toJson());
        }
        for (State.Notice n : state.pendingNotices(s.uid)) {
            if (n.type != 2) {
                offline.add(n.toJson());
            }
        }
        if (!offline.isEmpty()) {
            for (Object o : offline) {
                s.offline.add(((JSONObject) o).getString("id"));
            }
            reply.put("offLineMessage", offline);
        }
        return reply.toJSONString();
    }

    /**
     * A one-to-one message: a new one is recorded and routed, a repeat (resent after a lost report)
     * only reported again, and one going back the other way with a known id (a read receipt) passed
     * on to its receiver. The sender always gets the type 7 report.
     */
    private void message(Session s, MessageProtobuf.Head head, String body) {
        JSONObject m;
        try {
            m = JSON.parseObject(body);
        } catch (RuntimeException e) {
            m = null;
        }
        String id = head.getMsgId();
        String to = !head.getToId().isEmpty() ? head.getToId() : m == null ? null : m.getString("toId");
        boolean ok = m != null && !id.isEmpty() && state.account(to) != null;
        if (ok) {
            State.Notice known = null;
            for (State.Notice c : state.chatMessages) {
                if (id.equals(c.id)) {
                    known = c;
                }
            }
            if (known == null) {
                m.put("fromId", s.uid);
                sentBodies.put(id, m);
                Integer subType = m.getInteger("subType");
                state.chatMessage(id, s.uid, to, subType == null ? 0 : subType, m.getString("content"), m.getString("extra"));
            } else if (!known.fromId.equals(s.uid) && known.toId.equals(s.uid)) {
                m.put("fromId", s.uid);
                for (Session r : live(to, true)) {
                    r.channel.writeAndFlush(frame(head(1, id).setFromId(s.uid).setToId(to).setTimestamp(state.now()),
                            m.toJSONString()));
                }
            }
        }
        s.channel.writeAndFlush(frame(head(7, id).setToId(s.uid).setStatusReport(ok ? 1 : 0)
                .setTimestamp(state.now()), null));
    }

    /** A live-room message: joins and quits change the audience; it goes to the other members. */
    private void liveRoom(Session s, MessageProtobuf.Head head, String body) {
        JSONObject m;
        try {
            m = JSON.parseObject(body);
        } catch (RuntimeException e) {
            return;
        }
        String room = !head.getToId().isEmpty() ? head.getToId() : m.getString("toId");
        if (room == null) {
            return;
        }
        int subType = m.getIntValue("subType");
        Set<String> audience = state.liveAudience.computeIfAbsent(room, k -> ConcurrentHashMap.newKeySet());
        if (subType == 100 || subType == 104 || subType == 106) {
            audience.add(s.uid);
        } else if (subType == 101) {
            audience.remove(s.uid);
        }
        m.put("fromId", s.uid);
        if (m.get("created") == null) {
            m.put("created", state.now());
        }
        for (Session r : sessions.values()) {
            if (r.chat && r != s && !r.replaced && r.uid != null && !r.uid.equals(s.uid)
                    && audience.contains(r.uid) && r.channel.isActive()) {
                r.channel.writeAndFlush(frame(head(4, head.getMsgId().isEmpty() ? newMsgId() : head.getMsgId())
                        .setFromId(s.uid).setToId(room).setTimestamp(state.now()), m.toJSONString()));
            }
        }
    }

    private void ack(String uid, List<String> ids) {
        for (State.Notice n : state.notices) {
            if (uid.equals(n.toId) && ids.contains(n.id)) {
                n.acked = true;
            }
        }
        for (State.Notice n : state.chatMessages) {
            if (uid.equals(n.toId) && ids.contains(n.id)) {
                n.acked = true;
            }
        }
    }

    private List<State.Notice> pendingChat(String uid) {
        List<State.Notice> list = new ArrayList<>();
        for (State.Notice m : state.chatMessages) {
            if (uid.equals(m.toId) && !m.acked) {
                list.add(m);
            }
        }
        return list;
    }

    // ---- frames ----

    private static JSONObject kickJson(String reason) {
        return BackendServer.json("id", UUID.randomUUID().toString(), "type", 5, "extra", reason,
                "created", System.currentTimeMillis());
    }

    private static void sendJson(Session s, JSONObject message) {
        s.channel.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(
                message.toJSONString().getBytes(StandardCharsets.UTF_8))));
    }

    private static MessageProtobuf.Head.Builder head(int type, String msgId) {
        return MessageProtobuf.Head.newBuilder().setMsgType(type).setMsgId(msgId);
    }

    private static BinaryWebSocketFrame frame(MessageProtobuf.Head.Builder head, String body) {
        MessageProtobuf.Msg.Builder msg = MessageProtobuf.Msg.newBuilder().setHead(head);
        if (body != null) {
            msg.setBody(body);
        }
        return new BinaryWebSocketFrame(Unpooled.wrappedBuffer(msg.build().toByteArray()));
    }

    private static String newMsgId() {
        return UUID.randomUUID().toString();
    }

    /** A login timestamp no earlier login of this server has had. */
    private long stamp() {
        long now = state.now();
        return lastStamp.updateAndGet(last -> Math.max(last + 1, now));
    }
}
