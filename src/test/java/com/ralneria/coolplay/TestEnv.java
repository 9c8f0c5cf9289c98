package com.ralneria.coolplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.jzxiang.pickerview.wheel.WheelView;
import com.ralneria.coolplay.activity.ChatRoomActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.listener.ConnectListener;
import com.ralneria.coolplay.map.LocationUtil;
import com.ralneria.coolplay.parse.UserProfileManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.BackendServer;
import stubserver.ImServer;
import stubserver.StarServer;
import stubserver.State;

/**
 * Shared test fixture: points the app at the stand-in servers (one per JVM, started before the
 * app's classes read their settings), waits for the app's background work, and plays the user.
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
        // The SDK's servers (auth key, login, call signalling): the MLOC hosts and the auth key URL.
        StarServer.shared();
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

    // ---- waiting ----

    /** Runs the main looper and lets background threads (HTTP calls, timers) work until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        if (!waitUntil(condition, 15000)) throw new AssertionError("condition not met in time");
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

    /** Waits while the app works (the machine may be slow: up to 15 s). */
    public static void waitFor(BooleanSupplier condition) {
        assertTrue("condition not met in time", waitUntil(condition, 15000));
    }

    /** Waits until the latest toast says this. */
    public static void waitToast(String text) {
        if (!waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 6000)) {
            throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    // ---- logging in ----

    /**
     * Logs in through the login screen with the SMS code read from the stand-in's SMS log (a phone
     * that had a code before first waits out the gateway's resend pause on the stand-in's clock),
     * waits until the app is logged in as this account with both IM sockets up and the chat
     * socket's login answered, and drops the screens the login started. Answers the account.
     */
    public static State.Account loginWithSmsCode(String phone) {
        State st = server().state;
        if (st.latestSmsCode(phone) != null) {
            st.clockOffsetMillis += st.smsResendMillis;
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("toMainActivity", false)).setup().get();
        int sent = st.smsLog.size();
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_sent_code);
        waitUntil(() -> st.smsLog.size() > sent);
        type(login, R.id.password, st.latestSmsCode(phone));
        click(login, R.id.ll_protocol);
        boolean[] chatLoggedIn = {false};
        ConnectListener watch = new ConnectListener() {
            public void onConnectInterruption() {
            }

            public void onReConnectSuccess() {
            }

            public void onImLoginSuccess() {
                chatLoggedIn[0] = true;
            }
        };
        IMSClientBootstrap.getInstance().addConnectListeners(watch);
        try {
            click(login, R.id.btn_login);
            waitUntil(() -> login.isFinishing() && Helper.getInstance().isLoggedIn() && st.accountByPhone(phone) != null
                    && st.accountByPhone(phone).uid.equals(UserProfileManager.getInstance().getUserID()));
            String uid = st.accountByPhone(phone).uid;
            ImServer im = ImServer.shared(st);
            waitFor(() -> chatLoggedIn[0] && im.isOnline(uid, false) && im.isOnline(uid, true));
        } finally {
            IMSClientBootstrap.getInstance().removeConnectListener(watch);
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the login started; each test opens its own
        }
        return st.accountByPhone(phone);
    }

    /** An account with a balance (cents), a pay password and a password-free limit (yuan). */
    public static State.Account payer(String phone, long cents, String payPassword, int payLimit) {
        State.Account a = server().state.newAccount(phone);
        a.balance = cents;
        a.payPasswordHash = State.hash(payPassword);
        a.payLimit = payLimit;
        return a;
    }

    /** What another phone of the user posts to the backend (its answer's envelope); a String body is sent as it is. */
    public static JSONObject post(State.Account as, String path, Object body) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(server().baseUrl() + path.substring(1)))
                .header("Content-Type", "application/json")
                .header("X-Token", "Bearer " + server().state.newToken(as))
                .POST(HttpRequest.BodyPublishers.ofString(body instanceof String ? (String) body : JSON.toJSONString(body)))
                .build();
        try {
            return JSON.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ---- the phone ----

    /** The user has let the app use storage, pictures, the camera, the microphone and the location. */
    public static void grantMediaPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, "android.permission.READ_MEDIA_IMAGES");
    }

    /** The phone's location service reports a fix (the stand-in for GPS). */
    public static void locateAt(double lat, double lng, String poi, String address, String province, String city,
                                String district, String adCode) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setPoiName(poi);
        fix.setAddress(address);
        fix.setProvince(province);
        fix.setCity(city);
        fix.setDistrict(district);
        fix.setAdCode(adCode);
        LocationUtil.getInstance().onLocationChanged(fix);
    }

    // ---- screens ----

    /**
     * The next activity that the given one started, waiting for it if it starts from a background thread;
     * the system's permission requests, which screens make as they open, are not screens of the app.
     */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    /** The screen the given one started next, which must be of this type, created and shown. */
    public static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** The screen the intent names, created and shown. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap on the view opens the given screen. */
    public static void opens(Activity from, int id, Class<? extends Activity> target) {
        click(from, id);
        assertEquals(target.getName(), nextStarted(from).getComponent().getClassName());
    }

    private static final List<ActivityController<ChatRoomActivity>> rooms = new ArrayList<>();

    /** Opens the room screen as the list adapters do: a LiveRoom with the list's fields. */
    public static ChatRoomActivity openRoom(JSONObject room) {
        ActivityController<ChatRoomActivity> c = Robolectric.buildActivity(ChatRoomActivity.class,
                new Intent().putExtra("liveRoom", room.toJavaObject(LiveRoom.class)));
        rooms.add(c);
        return c.setup().get();
    }

    /** The user leaves the rooms opened (each leaves the room and stops listening to the IM client). */
    static void leaveRooms() {
        for (ActivityController<ChatRoomActivity> c : rooms) {
            c.pause().stop().destroy();
        }
        rooms.clear();
    }

    // ---- taps and typing ----

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap a moment after the last one (the app ignores taps within half a second). */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the activity's view a moment after the last one. */
    public static void clickLater(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Opens the time picker of the activity's form (unless it shows), turns its day wheel by days and confirms. */
    public static void pickTime(FragmentActivity activity, int days) {
        shadowOf(Looper.getMainLooper()).idle();
        if (activity.getSupportFragmentManager().findFragmentByTag("all") == null) {
            click(activity, R.id.rl_pick_time);
        }
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("all");
        View root = picker.getDialog().getWindow().getDecorView();
        WheelView day = root.findViewById(R.id.day);
        day.setCurrentItem(day.getCurrentItem() + days);
        assertTrue(root.findViewById(R.id.tv_sure).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the nearest clickable view around the given text, once it shows. */
    public static void clickText(View root, String text) {
        Predicate<View> shows = x -> x instanceof TextView && text.contentEquals(((TextView) x).getText());
        waitUntil(() -> find(root, shows) != null);
        View v = find(root, shows);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    // ---- dialogs ----

    /** The message of the dialog shown last ("" if there is none). */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null ? null : dialog.findViewById(R.id.tv_content);
        return content == null ? "" : content.getText().toString();
    }

    /** Confirms the dialog shown last. */
    public static void confirmDialog() {
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the dialog shown last, which says this. */
    public static void confirmDialog(String text) {
        assertTrue(dialogText(), dialogText().contains(text));
        confirmDialog();
    }

    /** Clicks the row with the given text in the list dialog (BottomDialog) shown last. */
    public static void chooseInDialog(String text) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog);
        waitUntil(() -> {
            layout(list);
            return list.getChildCount() > 0;
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), R.id.tv_dialog_item))) {
                assertTrue(list.getChildAt(i).performClick());
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static final int[] KEYS = {R.id.rl_0, R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4,
            R.id.rl_5, R.id.rl_6, R.id.rl_7, R.id.rl_8, R.id.rl_9};

    /** Types digits on the pay password keypad, once it shows. */
    public static void keyIn(String digits) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rl_0) != null);
        Dialog keypad = ShadowDialog.getLatestDialog();
        for (char c : digits.toCharArray()) {
            assertTrue(keypad.findViewById(KEYS[c - '0']).performClick());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- reading the screen ----

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of the tree (depth first) that passes the test, or null. */
    public static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of the type in the tree, or null. */
    public static <V extends View> V find(View view, Class<V> type) {
        return type.cast(find(view, type::isInstance));
    }

    /** The first text view of the tree showing exactly this text, or null. */
    public static View findText(View view, String text) {
        return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Whether a text view of the tree shows a text containing this one (some carry an icon's placeholder in front). */
    public static boolean hasText(View view, String text) {
        return find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
    }

    /** Texts of the snackbars now on the activity's window. */
    /**
     * Waits until the screen shows this message in a snackbar, with the clock running, so that an
     * earlier snackbar's time runs out and the queued one shows.
     */
    public static void waitSnackbar(Activity activity, String message) {
        assertTrue(message, waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return snackbars(activity).contains(message);
        }, 15000));
    }

    public static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        find(activity.getWindow().getDecorView(), v -> {
            if (v.getId() == com.google.android.material.R.id.snackbar_text) {
                texts.add(((TextView) v).getText().toString());
            }
            return false;
        });
        return texts;
    }

    /** Lays the view out on a 1080 x 1920 screen (lists make their rows). */
    public static void layout(View view) {
        layout(view, 1920);
    }

    /** Lays the view out full width and the given height, as in a smaller window. */
    public static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }
}
