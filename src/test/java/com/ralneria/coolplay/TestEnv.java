package com.ralneria.coolplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralneria.coolplay.activity.LoginActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubserver.BackendServer;
import stubserver.ImServer;

/**
 * Shared test fixture: points the app at the stand-in servers (one per JVM, started before the
 * app's classes read their settings) and waits for the app's background work.
 */
public final class TestEnv {

    private TestEnv() {
    }

    /** The stand-in backend; the app's settings point at it. */
    public static BackendServer server() {
        // The phone's VM: Retrofit then hands its callbacks to the main thread, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        BackendServer server = BackendServer.shared();
        String files = server.baseUrl() + "coolplay/";
        System.setProperty("coolplay.oss.userAvatarPreUrl", files);
        System.setProperty("coolplay.oss.topicVideoPreUrl", files);
        // The IM stand-in shares the backend's State: notice socket and chat socket.
        ImServer im = ImServer.shared(server.state);
        System.setProperty("coolplay.im.url", im.url());
        System.setProperty("coolplay.im.legacyUrl", im.chatUrl());
        System.setProperty("coolplay.im.chatUrl", im.chatUrl());
        // The legacy client's console test connection, the map's cloud and city-by-IP lookups and the
        // feed's banner image: a closed local port, so nothing reaches the hosts the code names.
        System.setProperty("coolplay.im.testUrl", "ws://127.0.0.1:9/");
        System.setProperty("coolplay.amap.ipUrl", "http://127.0.0.1:9/");
        System.setProperty("coolplay.amap.yuntuUrl", "http://127.0.0.1:9/");
        System.setProperty("coolplay.cdn.liveBannerImage", "http://127.0.0.1:9/banner.png");
        // Libraries' own requests (the map SDK's location service) go to a closed local proxy port.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        return server;
    }

    /** Runs the main looper and lets background threads (HTTP calls, timers) work until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        if (!waitUntil(condition, 6000)) throw new AssertionError("condition not met in time");
    }

    /** Like waitUntil, but answers whether the condition came true within the given time. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        for (long i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** The next activity that the given one started, waiting for it if it starts from a background thread. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen with an SMS code read from the stand-in's SMS log. */
    public static void loginWithSmsCode(String phone) {
        BackendServer server = server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("toMainActivity", false)).setup().get();
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_sent_code);
        waitUntil(() -> server.state.latestSmsCode(phone) != null);
        type(login, R.id.password, server.state.latestSmsCode(phone));
        click(login, R.id.ll_protocol);
        click(login, R.id.btn_login);
        waitUntil(() -> Helper.getInstance().isLoggedIn());
    }
}
