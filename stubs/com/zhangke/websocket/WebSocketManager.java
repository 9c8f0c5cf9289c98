// Stand-in for the WebSocket library's WebSocketManager (not served by the registry).
// One websocket connection over Java-WebSocket's client, with the setting's connect timeout,
// heartbeat (lost-connection check), HTTP headers and reconnects: after a failed or lost
// connection it tries again every few seconds, at most reconnectFrequency times in a row.
// Listener events are delivered on the main thread.
package com.zhangke.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zhangke.websocket.response.ErrorResponse;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebSocketManager {

    private static final String TAG = "WebSocketManager";
    private static final long RECONNECT_DELAY_MS = 5000;

    private final WebSocketSetting setting;
    private final List<SocketListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable reconnectTask = this::connect;

    private Client client;
    private int reconnectCount;
    private boolean started;
    private boolean destroyed;

    WebSocketManager(WebSocketSetting setting) {
        this.setting = setting;
    }

    WebSocketSetting getSetting() {
        return setting;
    }

    public void addListener(SocketListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Opens the connection (in the background); does nothing while one is open or opening.
     */
    public synchronized void start() {
        if (destroyed) {
            Log.w(TAG, "start() after destroy() ignored");
            return;
        }
        started = true;
        reconnectCount = 0;
        if (client == null || client.isClosed()) {
            connect();
        }
    }

    /**
     * Private in this stub, while the library's WebSocketManager offers isConnect() publicly so
     * callers can ask whether the connection is open.
     */
    private synchronized boolean isConnect() {
        return client != null && client.isOpen();
    }

    /**
     * A binary frame; when the connection is not open the listeners get onSendDataError.
     */
    public void send(byte[] bytes) {
        // This stub can send binary frames only; the library's manager also has send(String) for
        // text frames, which code written against the library may call.
        Client current;
        synchronized (this) {
            current = client;
        }
        if (current == null || !current.isOpen()) {
            dispatchSendError(new ErrorResponse("websocket not connected", null));
            return;
        }
        try {
            current.send(bytes);
        } catch (RuntimeException e) {
            dispatchSendError(new ErrorResponse("websocket send failed", e));
        }
    }

    /**
     * Closes the connection for good: no reconnects, no more events.
     */
    public void destroy() {
        Client current;
        synchronized (this) {
            destroyed = true;
            started = false;
            mainHandler.removeCallbacks(reconnectTask);
            current = client;
            client = null;
        }
        listeners.clear();
        WebSocketHandler.remove(this);
        if (current != null) {
            current.close();
        }
    }

    /**
     * Called when the network came back: a started manager without an open connection tries
     * again at once, with a fresh reconnect count.
     */
    synchronized void reconnectIfLost() {
        if (!started || destroyed || isConnect()) {
            return;
        }
        if (client != null && !client.isClosed()) {
            return;
        }
        reconnectCount = 0;
        mainHandler.removeCallbacks(reconnectTask);
        connect();
    }

    private synchronized void connect() {
        if (destroyed || !started) {
            return;
        }
        URI uri;
        try {
            uri = new URI(setting.getConnectUrl());
        } catch (Exception e) {
            dispatchConnectFailed(e);
            return;
        }
        HashMap<String, String> headers = new HashMap<>();
        if (setting.getHttpHeaders() != null) {
            headers.putAll(setting.getHttpHeaders());
        }
        client = new Client(uri, headers, setting.getConnectTimeout());
        client.setConnectionLostTimeout(Math.max(0, setting.getConnectionLostTimeout()));
        client.connect();
    }

    private synchronized void scheduleReconnect(Client closed) {
        if (closed != client || destroyed || !started) {
            return;
        }
        if (reconnectCount >= setting.getReconnectFrequency()) {
            Log.w(TAG, "gave up after " + reconnectCount + " reconnects");
            return;
        }
        reconnectCount++;
        mainHandler.removeCallbacks(reconnectTask);
        mainHandler.postDelayed(reconnectTask, RECONNECT_DELAY_MS);
    }

    private void dispatchConnectFailed(Throwable e) {
        mainHandler.post(() -> {
            for (SocketListener l : listeners) {
                l.onConnectFailed(e);
            }
        });
    }

    private void dispatchSendError(ErrorResponse error) {
        mainHandler.post(() -> {
            for (SocketListener l : listeners) {
                l.onSendDataError(error);
            }
        });
    }

    private class Client extends WebSocketClient {

        private volatile boolean opened;
        private volatile Exception failure;

        Client(URI uri, HashMap<String, String> headers, int connectTimeout) {
            super(uri, new Draft_6455(), headers, connectTimeout);
        }

        private boolean current() {
            synchronized (WebSocketManager.this) {
                return this == client && !destroyed;
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opened = true;
            synchronized (WebSocketManager.this) {
                if (this == client) {
                    reconnectCount = 0;
                }
            }
            if (current()) {
                mainHandler.post(() -> {
                    for (SocketListener l : listeners) {
                        l.onConnected();
                    }
                });
            }
        }

        @Override
        public void onMessage(String message) {
            if (current()) {
                mainHandler.post(() -> {
                    for (SocketListener l : listeners) {
                        l.onMessage(message, null);
                    }
                });
            }
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            if (current()) {
                mainHandler.post(() -> {
                    for (SocketListener l : listeners) {
                        l.onMessage(bytes.duplicate(), null);
                    }
                });
            }
        }

        @Override
        public void onWebsocketPing(WebSocket conn, Framedata f) {
            super.onWebsocketPing(conn, f);
            if (current()) {
                mainHandler.post(() -> {
                    for (SocketListener l : listeners) {
                        l.onPing(f);
                    }
                });
            }
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata f) {
            super.onWebsocketPong(conn, f);
            if (current()) {
                mainHandler.post(() -> {
                    for (SocketListener l : listeners) {
                        l.onPong(f);
                    }
                });
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (!current()) {
                return;
            }
            if (opened) {
                mainHandler.post(() -> {
                    for (SocketListener l : listeners) {
                        l.onDisconnect();
                    }
                });
            } else {
                Throwable e = failure != null ? failure
                        : new java.io.IOException("connect failed (" + code + "): " + reason);
                dispatchConnectFailed(e);
            }
            scheduleReconnect(this);
        }

        @Override
        public void onError(Exception ex) {
            Log.w(TAG, "websocket error: " + ex);
            if (!opened) {
                failure = ex;
            }
        }
    }
}
