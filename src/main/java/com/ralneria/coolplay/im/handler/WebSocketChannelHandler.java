/*
 * Builds the pipeline for each new channel. The HTTP codec, message aggregation and chunked writes
 * carry a WebSocket client handshake, and TCPReadHandler sits last to receive what the WebSocket
 * handler passes on and to trigger reconnects.
 */
package com.ralneria.coolplay.im.handler;

import android.util.Log;

import com.ralneria.coolplay.im.core.NettyTcpClient;
import com.ralneria.coolplay.parse.UserProfileManager;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.net.URI;

public class WebSocketChannelHandler extends ChannelInitializer<Channel> {

    private static final String TAG = "WebSocketChannelHandler";

    private NettyTcpClient imsClient;


    public WebSocketChannelHandler(NettyTcpClient imsClient) {
        super();
        this.imsClient = imsClient;
    }

    @Override
    protected void initChannel(Channel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        pipeline.addLast("http-codec", new HttpClientCodec());

        // 聚合 http 消息
        pipeline.addLast("aggregator", new HttpObjectAggregator(10 * 64 * 1024));


        // chunked Handler 一次数据量很大时 处理
        pipeline.addLast("http-chunked", new ChunkedWriteHandler());


        // The endpoint and the Origin header come from system properties and fall back to built-in
        // defaults when those are unset.
        URI websocketURI = URI.create(System.getProperty("coolplay.im.chatUrl", "wss://chat.example/v1/message/conn"));
        DefaultHttpHeaders httpHeaders = new DefaultHttpHeaders();
        httpHeaders.add("Origin", System.getProperty("coolplay.im.chatOrigin", "https://chat.example"));
        // The user id is read each time a channel is initialised, so every new connection carries
        // the current user's id.
        httpHeaders.add("X-Uid", UserProfileManager.getInstance().getUserID());

        // Uses WebSocket version 13 with no subprotocol, extensions disallowed and the Origin and
        // X-Uid headers above.
        pipeline.addLast(new WebSocketClientHandler(null,
            WebSocketClientHandshakerFactory.newHandshaker(websocketURI, WebSocketVersion.V13, null, false,
                httpHeaders)));

        // Registered under its simple class name so it can be looked up in the pipeline by that
        // name.
        pipeline.addLast(TCPReadHandler.class.getSimpleName(), new TCPReadHandler(imsClient));

    }

    /**
     * The initializer removes itself once initChannel finishes, so this method sees only
     * exceptions raised while the pipeline is being set up.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        cause.printStackTrace();
        Log.e(TAG, "exceptionCaught: " + cause.getMessage());
    }
}
