/*
 * Robolectric tests of the home feed, the two-step publish wizard and topic search, run against
 * the test server from TestEnv, whose State they seed with activities and whose city-by-IP answer
 * they set. Before each test, location, storage and camera permissions are granted. openHome
 * points the app's IP lookup at the server before building MainActivity, and seed adds activities
 * under one shared publisher account. pull, titles and turnTo drive the refresh layouts, lists and
 * address wheels the way a user would. Wheel names are read from the dialog's own province.json,
 * so a name maps to the index the dialog uses.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.clickLater;
import static com.ralneria.coolplay.TestEnv.layout;
import static com.ralneria.coolplay.TestEnv.locateAt;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.pickTime;
import static com.ralneria.coolplay.TestEnv.text;
import static com.ralneria.coolplay.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jzxiang.pickerview.wheel.WheelView;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.TopicPublishActivity2;
import com.ralneria.coolplay.activity.TopicPublishActivity3;
import com.ralneria.coolplay.activity.TopicSearchActivity;
import com.ralneria.coolplay.utils.GetJsonDataUtil;
import com.ralneria.coolplay.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import stubserver.State;

public class FeedTest extends AppTest {

    /** The user has let the app use location, storage and the camera. */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    @Test
    public void activityPublishedWithTheWizardIsListedOnTheHomeTab() {
        loginWithSmsCode("13200000001");
        // The location picked below is in this same city, so the published activity falls in the
        // list the home tab asks for.
        TestEnv.server().state.ipCity = "深圳市";
        MainActivity main = openHome();
        TestEnv.click(main, R.id.ll_live);
        // Each wizard step is built from the intent the previous screen started, as Robolectric
        // only records started activities.
        Activity step1 = Robolectric.buildActivity(TopicPublishActivity2.class, TestEnv.nextStarted(main)).setup().get();
        TestEnv.type(step1, R.id.et_goods_title, "周末骑行");
        TestEnv.type(step1, R.id.et_goods_description, "沿江骑行二十公里");
        TestEnv.type(step1, R.id.et_task_count, "5");
        locateAt(22.54, 113.93, "深圳湾公园", "广东省深圳市南山区滨海大道", "广东省", "深圳市", "南山区", "440305");
        clickLater(step1, R.id.btn_publish);
        FragmentActivity step2 = Robolectric.buildActivity(TopicPublishActivity3.class, TestEnv.nextStarted(step1)).setup().get();
        pickTime(step2, 1);
        clickLater(step2, R.id.btn_publish);
        // The final dialog's confirm sends the activity, and step two finishes once that has gone
        // through.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(step2::isFinishing);

        RecyclerView list = main.findViewById(R.id.rl_live_room_list);
        // The home list, opened before the wizard, is polled until the new title shows.
        waitFor(() -> titles(list).contains("周末骑行"));
    }

    @Test
    public void homeTabListsTheActivitiesOfTheCityFoundByIpThenOfThePickedCity() {
        seed("千灯湖夜跑", "广东省", "佛山市", 2);
        seed("珠江夜游", "广东省", "广州市", 2);
        // Status 1 is pending review, so only the approved activity in the IP city is expected.
        seed("待审核的活动", "广东省", "佛山市", 1);
        TestEnv.server().state.ipCity = "佛山市";
        MainActivity main = openHome();
        RecyclerView list = main.findViewById(R.id.rl_live_room_list);
        // Waits for both the city label and the exact list, so a pending activity or one from
        // another city keeps it from passing.
        waitFor(() -> "佛山市".equals(text(main, R.id.tv_city)) && titles(list).equals(Arrays.asList("千灯湖夜跑")));

        TestEnv.click(main, R.id.ll_address_select);
        Dialog picker = ShadowDialog.getLatestDialog();
        // turnTo sets each wheel by the index its name has in province.json.
        turnTo(picker.findViewById(R.id.wv_province), provinces(), "广东省");
        turnTo(picker.findViewById(R.id.wv_city), cities("广东省"), "广州市");
        picker.findViewById(R.id.tv_confirm).performClick();
        // The label changes at once on confirm, but the list only follows after a pull down
        // refreshes it.
        assertEquals("广州市", text(main, R.id.tv_city));
        pull(main.findViewById(R.id.refresh_layout), 300);
        waitFor(() -> titles(list).equals(Arrays.asList("珠江夜游")));
    }

    @Test
    public void homeTabLoadsTheNextPageWhenPulledUpAtTheEnd() {
        // Twelve approved activities: ten on the first page, two on the second.
        for (int i = 1; i <= 12; i++) seed("杭州活动" + i, "浙江省", "杭州市", 2);
        TestEnv.server().state.ipCity = "杭州市";
        MainActivity main = openHome();
        RecyclerView list = main.findViewById(R.id.rl_live_room_list);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        pull(main.findViewById(R.id.refresh_layout), -300);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // A pull past the last page, then a second of looper time; the count staying at 12 shows
        // nothing was added again.
        pull(main.findViewById(R.id.refresh_layout), -300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void searchFindsActivitiesByWordPagesAndKeepsTheWordInTheHistory() {
        // Eleven matches for the search word, paging as ten plus one, and one activity that does
        // not match.
        for (int i = 1; i <= 11; i++) seed("露营" + i, "四川省", "成都市", 2);
        seed("火锅局", "四川省", "成都市", 2);
        MainActivity main = openHome();
        TestEnv.click(main, R.id.rl_search);
        Activity search = Robolectric.buildActivity(TopicSearchActivity.class, TestEnv.nextStarted(main)).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_search_result);
        TestEnv.type(search, R.id.et_content, "露营");
        TestEnv.click(search, R.id.tv_search);
        waitFor(() -> results.getAdapter().getItemCount() == 10);
        pull(search.findViewById(R.id.refresh_layout), -300);
        waitFor(() -> results.getAdapter().getItemCount() == 11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(11, results.getAdapter().getItemCount());

        TestEnv.type(search, R.id.et_content, "火锅");
        TestEnv.click(search, R.id.tv_search);
        waitFor(() -> titles(results).equals(Arrays.asList("火锅局")));
        // The history keeps both words, newest first.
        assertEquals(Arrays.asList("火锅", "露营"), PreferenceManager.getInstance().getCurrentUserSearchHistoryTopic());
    }

    @Test
    public void homeScreenIsLetGoOnceTheUserLeavesIt() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Only a weak reference to the home screen's first fragment is kept, so the test itself
        // does not keep it alive.
        WeakReference<Fragment> feed = new WeakReference<>(home.get().getSupportFragmentManager().getFragments().get(0));
        home.pause().stop().destroy();
        // Drops the controller, the last strong reference this test holds, before asking for
        // collection.
        home = null;
        waitFor(() -> {
            // Each poll asks for a collection and passes once the fragment has been collected.
            System.gc();
            return feed.get() == null;
        });
    }

    // ---- helpers ----

    /** The main screen, with the map service's city-by-IP lookup answered by the stand-in. */
    private static MainActivity openHome() {
        // Set on every call, before the activity is built, so each home screen uses this server's
        // address.
        System.setProperty("coolplay.amap.ipUrl", TestEnv.server().baseUrl() + "v3/ip");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** An activity someone else published in the given city (status 2 passed review, 1 pending). */
    private static void seed(String title, String province, String city, int status) {
        State st = TestEnv.server().state;
        // One shared publisher, made on first use and found by phone after, so seeded activities
        // belong to an account other than the one these tests log in with.
        State.Account pub = st.accountByPhone("13200000099");
        if (pub == null) pub = st.newAccount("13200000099");
        // A LinkedHashMap keeps the fields in the order they are put.
        JSONObject a = new JSONObject(new LinkedHashMap<>());
        String id = st.newId();
        a.put("activity_id", id);
        a.put("uid", pub.uid);
        a.put("title", title);
        a.put("address", province + city);
        a.put("address_info", new JSONObject().fluentPut("province", province).fluentPut("city", city));
        a.put("latitude", 30.0);
        a.put("longitude", 110.0);
        // Starts three days after the server's clock: 86,400,000 ms a day times 3.
        a.put("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(st.now() + 86_400_000L * 3)));
        a.put("limit_of_number", 10);
        a.put("status", status);
        a.put("created_at", State.formatTime(st.now()));
        st.activities.put(id, a);
    }

    private static List<String> titles(RecyclerView list) {
        // Lays the list out first so its children match the adapter; only rows on screen are read,
        // not the whole adapter.
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_topic_title)).getText().toString());
        }
        return titles;
    }

    /** A finger drags the list down (dy > 0, refresh) or up (dy < 0, load more) and lets go. */
    private static void pull(View layout, int dy) {
        layout(layout);
        // The refresh layout's first child is taken as its content, a list when pulling up.
        View content = ((ViewGroup) layout).getChildAt(0);
        if (dy < 0 && content instanceof RecyclerView) {   // a pull up starts at the end of the list
            ((RecyclerView) content).scrollToPosition(((RecyclerView) content).getAdapter().getItemCount() - 1);
            layout(layout);
        }
        long t = SystemClock.uptimeMillis();
        // Down at y 800, a move halfway and a move the whole way, then up; for dy = -300 the
        // finger goes 800, 650, 500.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 800, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 800 + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 800 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, 800 + dy, 0));
    }

    /** The names the address wheels show, read from the same data file as the dialog. */
    private static JSONArray provinceData() {
        // Parsed anew on each call, so provinces and cities each read a fresh copy of the same
        // data.
        return JSON.parseArray(new GetJsonDataUtil().getJson(RuntimeEnvironment.getApplication(), "province.json"));
    }

    private static List<String> provinces() {
        List<String> names = new ArrayList<>();
        for (Object p : provinceData()) names.add(((JSONObject) p).getString("name"));
        return names;
    }

    private static List<String> cities(String province) {
        List<String> names = new ArrayList<>();
        // The province's position among the names picks its entry; an unknown name gives -1 and
        // this get fails.
        JSONObject p = (JSONObject) provinceData().get(provinces().indexOf(province));
        for (Object c : p.getJSONArray("city")) names.add(((JSONObject) c).getString("name"));
        return names;
    }

    /** Turns a wheel to the entry with this name. */
    private static void turnTo(WheelView wheel, List<String> names, String name) {
        // The assertion stops a name missing from the list before indexOf could give the wheel -1.
        assertTrue(names.contains(name));
        wheel.setCurrentItem(names.indexOf(name));
    }
}
