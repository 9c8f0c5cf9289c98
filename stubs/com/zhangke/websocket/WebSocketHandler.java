// Stand-in for the WebSocket library's WebSocketHandler (not served by the registry).
// Makes the default WebSocketManager and listens to connectivity changes: when the network comes
// back, each started manager whose setting asks for it reconnects.
package com.zhangke.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebSocketHandler {

    private static final List<WebSocketManager> managers = new CopyOnWriteArrayList<>();
    private static WebSocketManager defaultManager;
    private static BroadcastReceiver networkReceiver;

    private WebSocketHandler() {
    }

    /**
     * Makes the default manager for the setting; an earlier default manager is destroyed. The
     * connection opens on start().
     */
    public static synchronized WebSocketManager init(WebSocketSetting setting) {
        if (defaultManager != null) {
            defaultManager.destroy();
        }
        defaultManager = new WebSocketManager(setting);
        managers.add(defaultManager);
        return defaultManager;
    }

    static synchronized void remove(WebSocketManager manager) {
        managers.remove(manager);
        if (defaultManager == manager) {
            defaultManager = null;
        }
    }

    /**
     * Registers (once, on the application context) the receiver that reconnects on network
     * changes. Reading the network state needs ACCESS_NETWORK_STATE.
     */
    public static synchronized void registerNetworkChangedReceiver(Context context) {
        if (networkReceiver != null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    return;
                }
                ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    return;
                }
                for (WebSocketManager manager : managers) {
                    if (manager.getSetting().isReconnectWithNetworkChanged()) {
                        manager.reconnectIfLost();
                    }
                }
            }
        };
        app.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
