/*
 * Opens a WebSocket client connection with Netty and relays lines typed on standard input to the
 * server until input ends or the user types bye. connect first parses the URI and picks a default
 * port from the scheme. It then builds a TLS context only for wss and bootstraps a pipeline of
 * optional TLS, HTTP codec, aggregator and the handshake handler. It blocks until the TCP
 * connection and then the WebSocket handshake complete before reading the console. Once the event
 * loop group exists, it is shut down on every exit path.
 */
package com.ralneria.coolplay.im;

import com.ralneria.coolplay.im.handler.WebSocketClientHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

public final class WebSocketClient {

    /**
     * Read once, when the class loads, from a system property; the built-in address is used when
     * the property is unset.
     */
    static final String URL = System.getProperty("coolplay.im.testUrl", "wss://im-test.example/v1/message/conn");


    public void connect(String name, final ChannelGroup channels, ChannelHandlerContext ctx) throws Exception {

        URI uri = new URI(name);

        // A URI without a scheme is treated as plain ws, and one without a host falls back to
        // loopback.
        String scheme = uri.getScheme() == null? "ws" : uri.getScheme();
        final String host = uri.getHost() == null? "127.0.0.1" : uri.getHost();
        final int port;
        if (uri.getPort() == -1) {
            if ("ws".equalsIgnoreCase(scheme)) {
                port = 80;
            } else if ("wss".equalsIgnoreCase(scheme)) {
                port = 443;
            } else {
                port = -1;
            }
        } else {
            port = uri.getPort();
        }

        // The scheme check runs after port selection, so an http URI returns here, with only a
        // message on standard error, before any event loop is created.
        if (!"ws".equalsIgnoreCase(scheme) && !"wss".equalsIgnoreCase(scheme)) {
            System.err.println("Only WS(S) is supported.");
            return;
        }

        final boolean ssl = "wss".equalsIgnoreCase(scheme);
        final SslContext sslCtx;
        if (ssl) {
            // Client TLS context with default trust settings; the null in the ws branch tells
            // initChannel to skip the TLS handler.
            sslCtx = SslContextBuilder.forClient().build();
        } else {
            sslCtx = null;
        }

        EventLoopGroup group = new NioEventLoopGroup();
        try {
            // Extra headers sent with the opening handshake request: an Origin taken from a system
            // property with a built-in fallback, and a fixed X-Uid value.
            DefaultHttpHeaders defaultHttpHeaders = new DefaultHttpHeaders();
            defaultHttpHeaders.add("Origin", System.getProperty("coolplay.im.testOrigin", "https://im.example"));
            defaultHttpHeaders.add("X-Uid",426);

            // The handshaker targets the full URI with protocol version 13, no subprotocol and
            // extensions disallowed; the handler it is given supplies the handshakeFuture awaited
            // below.
            final WebSocketClientHandler handler = new WebSocketClientHandler(null,
                    WebSocketClientHandshakerFactory.newHandshaker(uri,
                            WebSocketVersion.V13, null, false, defaultHttpHeaders));

            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group)
                    .channel(NioSocketChannel.class)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ChannelPipeline pipeline = ch.pipeline();
                            // TLS must come first in the pipeline so the HTTP codec only ever sees
                            // decrypted bytes; host and port are handed to the SSL engine as the
                            // peer.
                            if (sslCtx != null) {
                                pipeline.addLast(sslCtx.newHandler(ch.alloc(), host, port));
                            }
                            // HttpObjectAggregator merges the handshake response into one full
                            // HTTP message, allowing at most 8192 bytes of content, before the
                            // handler sees it.
                            pipeline.addLast(
                                    new HttpClientCodec(),
                                    new HttpObjectAggregator(8192),
                                    handler);
                        }
                    });

            // sync blocks this thread until the TCP connect finishes and rethrows its failure; the
            // handshake wait then blocks again, so no frame is written before the upgrade
            // completes.
            Channel ch = bootstrap.connect(uri.getHost(), port).sync().channel();
            handler.handshakeFuture().sync();

            // Read commands from the stdin.
            BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
            for (;;) {
                String msg = console.readLine();
                // readLine returns null at end of input, which ends the loop without sending a
                // close frame.
                if (msg == null) {
                    break;
                } else if ("bye".equals(msg.toLowerCase())) {
                    ch.writeAndFlush(new CloseWebSocketFrame());
                    ch.closeFuture().sync();
                    break;
                } else if ("ping".equals(msg.toLowerCase())) {
                    // A ping carries a fixed four-byte payload.
                    ch.writeAndFlush(new PingWebSocketFrame(Unpooled.wrappedBuffer(new byte[] { 8, 1, 8, 1 })));
                } else {
                    // Any other line, including an empty one, is sent unchanged as a text frame
                    // without waiting for the write to finish.
                    ch.writeAndFlush(new TextWebSocketFrame(msg));
                }
            }
        } finally {
            // Also runs when connect, the handshake or console reading throws, so the event loop
            // threads are released in those cases too.
            group.shutdownGracefully();
        }
    }
}
