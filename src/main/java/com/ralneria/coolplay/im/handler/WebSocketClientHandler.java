/*
 * Runs the client side of a WebSocket connection in both directions. When the channel becomes
 * active it sends the upgrade request. Until the handshake completes, inbound HTTP responses are
 * used to finish it, and handshakeFuture is settled once. After that, binary frames are decoded
 * into MessageProtobuf.Msg and fired on, pings are answered, and a close frame closes the channel.
 * Outbound Msg objects are wrapped into binary frames. The promise is created in handlerAdded, so
 * callers must wait until the handler is in a pipeline before reading handshakeFuture().
 */
package com.ralneria.coolplay.im.handler;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.group.ChannelGroup;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.util.ReferenceCountUtil;

/**
 * WebSocket 客户端处理器：完成握手，把收到的二进制帧解析成 MessageProtobuf.Msg 交给后面的处理器，
 * 把写出的 MessageProtobuf.Msg 编码成二进制帧。
 */
public class WebSocketClientHandler extends ChannelDuplexHandler {

    private static final String TAG = "WebSocketClientHandler";

    private final ChannelGroup channels;
    private final WebSocketClientHandshaker handshaker;
    /**
     * Created in handlerAdded and settled exactly once: by a finished handshake, a handshake
     * exception, a pipeline exception or an early disconnect.
     */
    private ChannelPromise handshakeFuture;

    /**
     * @param channels   握手完成后把连接加入这个组；可以为 null
     * @param handshaker WebSocket 握手器
     */
    public WebSocketClientHandler(ChannelGroup channels, WebSocketClientHandshaker handshaker) {
        this.channels = channels;
        this.handshaker = handshaker;
    }

    /**
     * 握手完成（成功或失败）时结束
     */
    public ChannelFuture handshakeFuture() {
        // Returns null if the handler has not yet been added to a pipeline.
        return handshakeFuture;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        // The promise belongs to this channel's executor, so listeners on it run on the channel's
        // event loop.
        handshakeFuture = ctx.newPromise();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Sends the HTTP upgrade request as soon as the socket is connected; the reply arrives
        // later in channelRead.
        handshaker.handshake(ctx.channel());
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        Log.d(TAG, "channelInactive: WebSocket 连接断开");
        // Fails the promise only if the link drops mid-handshake; after success this does nothing.
        if (!handshakeFuture.isDone()) {
            handshakeFuture.tryFailure(new WebSocketHandshakeException("连接在握手完成前断开"));
        }
        super.channelInactive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        Channel ch = ctx.channel();
        // Every message read before the handshake completes is consumed in this block and released
        // in the finally, including anything that is not an HTTP response.
        if (!handshaker.isHandshakeComplete()) {
            try {
                if (msg instanceof FullHttpResponse) {
                    handshaker.finishHandshake(ch, (FullHttpResponse) msg);
                    Log.i(TAG, "channelRead: WebSocket 握手完成");
                    if (channels != null) {
                        // Channels join the group only after a successful upgrade, so the group
                        // never holds a channel that is still half-open.
                        channels.add(ch);
                    }
                    handshakeFuture.trySuccess();
                }
            } catch (WebSocketHandshakeException e) {
                Log.e(TAG, "channelRead: WebSocket 握手失败 " + e.getMessage());
                handshakeFuture.tryFailure(e);
            } finally {
                ReferenceCountUtil.release(msg);
            }
            return;
        }

        // A stray HTTP response after the upgrade is logged and released, not passed on.
        if (msg instanceof FullHttpResponse) {
            FullHttpResponse response = (FullHttpResponse) msg;
            Log.e(TAG, "channelRead: 握手后收到意外的 HTTP 响应 status=" + response.status());
            ReferenceCountUtil.release(msg);
            return;
        }

        // Objects that are not frames are handed on as they are, so releasing them becomes the
        // next handler's job.
        if (!(msg instanceof WebSocketFrame)) {
            ctx.fireChannelRead(msg);
            return;
        }

        WebSocketFrame frame = (WebSocketFrame) msg;
        try {
            if (frame instanceof BinaryWebSocketFrame) {
                // Copies the readable bytes, so the parsed message does not depend on the frame
                // buffer that the finally releases.
                byte[] bytes = ByteBufUtil.getBytes(frame.content());
                MessageProtobuf.Msg message;
                try {
                    message = MessageProtobuf.Msg.parseFrom(bytes);
                } catch (InvalidProtocolBufferException e) {
                    Log.e(TAG, "channelRead: 无法解析的消息帧 " + e.getMessage());
                    // A frame that will not parse is dropped; the finally below still releases it.
                    return;
                }
                // Later handlers receive a plain protobuf object that is not reference-counted.
                ctx.fireChannelRead(message);
            } else if (frame instanceof TextWebSocketFrame) {
                Log.d(TAG, "channelRead: 收到文本帧 " + ((TextWebSocketFrame) frame).text());
            } else if (frame instanceof PingWebSocketFrame) {
                // The pong shares the ping's buffer. retain lifts its count from 1 to 2, the
                // finally brings it back to 1, and writing the pong releases the last reference.
                ctx.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
            } else if (frame instanceof PongWebSocketFrame) {
                Log.d(TAG, "channelRead: 收到 pong");
            } else if (frame instanceof CloseWebSocketFrame) {
                Log.i(TAG, "channelRead: 服务端关闭了 WebSocket 连接");
                // Closing the channel triggers channelInactive, where the usual disconnect
                // handling runs.
                ch.close();
            }
        } finally {
            // Every frame that reaches this point, whatever its type, is released exactly once
            // here.
            frame.release();
        }
    }

    /**
     * 写出的 protobuf 消息编码成二进制帧，其他对象原样写出
     */
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof MessageProtobuf.Msg) {
            byte[] bytes = ((MessageProtobuf.Msg) msg).toByteArray();
            // The caller's promise is passed through, so its future completes when the frame is
            // written.
            ctx.write(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(bytes)), promise);
        } else {
            ctx.write(msg, promise);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        if (!handshakeFuture.isDone()) {
            // Errors during the handshake also fail the promise, so anyone waiting on it is not
            // left hanging.
            handshakeFuture.tryFailure(cause);
        }
        // The exception is always passed on after the promise is handled.
        ctx.fireExceptionCaught(cause);
    }
}
