/*
 * Tests cover publishing an activity in two ways: through the two-step wizard
 * (TopicPublishActivity2, then TopicPublishActivity3) and through the one-form
 * TopicPublishActivity. Each test logs in a fresh number, fills some fields, taps publish and
 * checks the prompt for the first missing field. Once publishing succeeds, the test reads the
 * stored activity from the stub server through last() and checks its fields. secondStepScreen
 * completes the first step and builds the second step from the intent the first step started. The
 * @Before method runs before every test.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.clickLater;
import static com.ralneria.coolplay.TestEnv.findText;
import static com.ralneria.coolplay.TestEnv.locateAt;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.pickTime;
import static com.ralneria.coolplay.TestEnv.text;
import static com.ralneria.coolplay.TestEnv.waitFor;
import static com.ralneria.coolplay.TestEnv.waitSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.activity.PickLocationActivity;
import com.ralneria.coolplay.activity.TopicPublishActivity2;
import com.ralneria.coolplay.activity.TopicPublishActivity3;
import com.ralneria.coolplay.activity.TopicPublishActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.State;

public class PublishTest extends AppTest {

    /**
     * The user has let the app use location, storage, the camera and the microphone; no snackbar is
     * left over from an earlier test (the snackbar manager is a static the sandbox keeps).
     */
    @Before
    public void grantPermissions() throws Exception {
        // The field is looked up by its private name in the material library. If that name
        // changes, setup fails with NoSuchFieldException.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        TestEnv.grantMediaPermissions();
    }

    @Test
    public void wizardFirstStepAsksForTitleLocationAndNumberOfPeople() {
        loginWithSmsCode("13200000801");
        Activity step1 = Robolectric.buildActivity(TopicPublishActivity2.class).setup().get();
        clickLater(step1, R.id.btn_publish);
        // With the title empty, the title is the first thing asked for.
        assertEquals("请设置活动标题", ShadowToast.getTextOfLatestToast());

        TestEnv.type(step1, R.id.et_goods_title, "羽毛球双打");
        clickLater(step1, R.id.btn_publish);
        // With a title but no location, a dialog offers to set the location. Confirming must start
        // PickLocationActivity.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("活动位置还没有设置，去设置？", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        ask.findViewById(R.id.rl_confirm).performClick();
        assertEquals(PickLocationActivity.class.getName(), TestEnv.nextStarted(step1).getComponent().getClassName());

        // locateAt supplies a position and address parts. After that, the number of people is the
        // next prompt, and no screen is started.
        locateAt(31.23, 121.47, "体育馆", "上海市黄浦区人民大道", "上海市", "上海市", "", "310101");
        clickLater(step1, R.id.btn_publish);
        assertEquals("请设置活动人数", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void wizardSecondStepSendsStartExitDeadlineAndPriceInCentsForReview() {
        loginWithSmsCode("13200000802");
        // Auto-approval is off, so the stored activity keeps status 1 and the toast says it awaits
        // review. The finally block turns it back on because the server state outlives this test.
        TestEnv.server().state.autoApproveActivities = false;
        try {
            FragmentActivity step2 = secondStep("围棋交流", "8");
            Switch deadline = step2.findViewById(R.id.switch_btn);
            // The price is typed in yuan. 12.5 is expected to be stored as 1250 cents.
            TestEnv.type(step2, R.id.et_normal_price, "12.5");
            assertEquals(View.VISIBLE, step2.findViewById(R.id.rl_out_time).getVisibility());
            // Turning the deadline on before a start time exists is refused, and the switch flips
            // back off.
            deadline.setChecked(true);
            assertEquals("请先设置活动开始时间", ShadowToast.getTextOfLatestToast());
            assertFalse(deadline.isChecked());

            // With pickTime(step2, 1) as the start, a deadline picked with 2 falls after it and is
            // refused. One picked with 0 is accepted.
            pickTime(step2, 1);
            deadline.setChecked(true);
            pickTime(step2, 2);
            assertEquals("退出活动截止时间不能在活动开始时间之后", ShadowToast.getTextOfLatestToast());
            assertFalse(deadline.isChecked());
            deadline.setChecked(true);
            pickTime(step2, 0);
            assertTrue(deadline.isChecked());
            // The shown deadline text is kept to compare with forbid_exit_at.
            String exit = ((TextView) step2.findViewById(R.id.tv_out_date)).getText().toString();

            clickLater(step2, R.id.btn_publish);
            waitFor(step2::isFinishing);
            assertEquals("发布成功，活动将在审核通过后可以见", ShadowToast.getTextOfLatestToast());
            JSONObject a = last();
            assertEquals("围棋交流", a.getString("title"));
            // 12.5 yuan × 100 = 1250.
            assertEquals(1250, a.getIntValue("cost"));
            assertEquals(8, a.getIntValue("limit_of_number"));
            assertEquals(exit, a.getString("forbid_exit_at"));
            assertEquals(text(step2, R.id.tv_starting_date), a.getString("start_time"));
            assertEquals("上海市", a.getJSONObject("address_info").getString("city"));
            assertEquals(1, a.getIntValue("status"));
        } finally {
            TestEnv.server().state.autoApproveActivities = true;
        }
    }

    @Test
    public void wizardShowsTheServersRefusalOfAStartTimeThatHasPassed() {
        loginWithSmsCode("13200000803");
        FragmentActivity step2 = secondStep("立即开始", "3");
        // A start picked with 0 is rejected by the server as not later than now. The app shows a
        // snackbar, re-enables publish and keeps the screen open.
        pickTime(step2, 0);
        clickLater(step2, R.id.btn_publish);
        // No price was typed, so publishing first shows this confirmation dialog. Its btn_confirm
        // sends the activity.
        Dialog free = ShadowDialog.getLatestDialog();
        free.findViewById(R.id.btn_confirm).performClick();
        waitSnackbar(step2, "活动开始时间必须晚于当前时间");
        assertTrue(step2.findViewById(R.id.btn_publish).isEnabled());
        assertFalse(step2.isFinishing());
    }

    @Test
    public void aFreeActivityIsSentWithItsTypeAndTagsAfterTheConfirmation() {
        loginWithSmsCode("13200000805");
        FragmentActivity step2 = secondStep("免费观影", "4");
        pickTime(step2, 1);
        clickLater(step2, R.id.btn_publish);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(step2::isFinishing);
        assertEquals("1", last().getString("type"));
        assertEquals(2, last().getJSONArray("tag").size());
    }

    @Test
    public void theDeadlinePickerOpenWhenTheScreenTurnsClosesWithoutACrash() {
        loginWithSmsCode("13200000806");
        ActivityController<TopicPublishActivity3> step2 = secondStepScreen("桌游之夜", "6");
        // The start time is picked first, so turning the deadline on opens its picker, a fragment
        // tagged "all".
        pickTime(step2.get(), 1);
        ((Switch) step2.get().findViewById(R.id.switch_btn)).setChecked(true);
        // The main looper is run so the fragment transaction commits before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step2.get().getSupportFragmentManager().findFragmentByTag("all").isAdded());
        // Recreating the screen must not restore the picker and must not crash.
        step2.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(step2.get().getSupportFragmentManager().findFragmentByTag("all"));
    }

    @Test
    public void oneFormPublishUploadsThePictureAndAsksForEachField() throws Exception {
        State.Account me = loginWithSmsCode("13200000804");
        PhoneGallery.holdsPicture(PhoneGallery.writePng(
                new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gallery/IMG_1.png")));
        Activity form = Robolectric.buildActivity(TopicPublishActivity.class).setup().get();
        // The location is set before any other field, so the prompts below skip it.
        locateAt(39.9, 116.4, "奥森公园", "北京市朝阳区科荟路", "北京市", "北京市", "", "310101");
        clickLater(form, R.id.btn_publish);
        // The missing fields are asked for in this order: title, then media, then price (as a
        // toast), then date.
        waitSnackbar(form, "标题没设置");
        TestEnv.type(form, R.id.et_goods_title, "奥森十公里");
        clickLater(form, R.id.btn_publish);
        waitSnackbar(form, "视频和图片不能同时为空");

        addAlbumPicture(form);
        clickLater(form, R.id.btn_publish);
        assertEquals("费用还没设置", ShadowToast.getTextOfLatestToast());

        TestEnv.type(form, R.id.et_normal_price, "20");
        clickLater(form, R.id.btn_publish);
        waitSnackbar(form, "请选择活动日期");
        TestEnv.click(form, R.id.rl_pick_time);
        // tvSure accepts the date picker's current value.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        String start = text(form, R.id.tv_starting_date);

        TestEnv.type(form, R.id.et_task_count, "6");
        clickLater(form, R.id.btn_publish);
        waitFor(form::isFinishing);
        assertEquals("活动发布完成，等待审核", ShadowToast.getTextOfLatestToast());
        JSONObject a = last();
        assertEquals(me.uid, a.getString("uid"));
        assertEquals(2000, a.getIntValue("cost"));
        assertEquals(6, a.getIntValue("limit_of_number"));
        // The start time is sent with ":00" seconds added to the shown text.
        assertEquals(start + ":00", a.getString("start_time"));
        String url = a.getJSONArray("picture").getString(0);
        // The picture URL ends with a key in the stub's object store, so the picture was uploaded.
        assertTrue(TestEnv.server().state.objects.keySet().stream().anyMatch(url::endsWith));
    }

    @Test
    public void aDraftSavedOnLeavingTheFormBringsItsPictureBack() throws Exception {
        loginWithSmsCode("13200000807");
        PhoneGallery.holdsPicture(PhoneGallery.writePng(
                new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gallery/IMG_1.png")));
        Activity form = Robolectric.buildActivity(TopicPublishActivity.class).setup().get();
        TestEnv.type(form, R.id.et_goods_title, "湖边野餐");
        int shown = addAlbumPicture(form);
        // Leaving the form with content on it shows a save-draft dialog.
        back(form);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();   // 保存
        assertTrue(form.isFinishing());

        // A new form picks the saved draft back up.
        Activity again = Robolectric.buildActivity(TopicPublishActivity.class).setup().get();
        assertEquals("湖边野餐", text(again, R.id.et_goods_title));
        // The grid must have the same number of cells, including the restored picture.
        assertEquals(shown, ((RecyclerView) again.findViewById(R.id.rv_add_picture)).getAdapter().getItemCount());
        back(again);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_cancel).performClick();   // 不保存: the draft goes
    }

    // ---- helpers ----

    /** The wizard's first step filled in and sent on; answers the second step. */
    private static FragmentActivity secondStep(String title, String people) {
        return secondStepScreen(title, people).get();
    }

    /**
     * The controller is returned so a test can recreate the second step.
     */
    private static ActivityController<TopicPublishActivity3> secondStepScreen(String title, String people) {
        Activity step1 = Robolectric.buildActivity(TopicPublishActivity2.class).setup().get();
        TestEnv.type(step1, R.id.et_goods_title, title);
        TestEnv.type(step1, R.id.et_task_count, people);
        locateAt(31.23, 121.47, "体育馆", "上海市黄浦区人民大道", "上海市", "上海市", "", "310101");
        clickLater(step1, R.id.btn_publish);
        // The second step is built from the intent the first step started.
        return Robolectric.buildActivity(TopicPublishActivity3.class, TestEnv.nextStarted(step1)).setup();
    }

    /** Taps the one-form screen's add-picture tile and picks the album's picture; answers the grid's new item count. */
    private static int addAlbumPicture(Activity form) {
        RecyclerView pictures = form.findViewById(R.id.rv_add_picture);
        // The cell count before adding; exactly one more cell is expected afterwards.
        int cells = pictures.getAdapter().getItemCount();
        for (int i = 0; i < pictures.getChildCount(); i++) {
            // Only attached children are scanned. The child showing "添加图片" is the one tapped.
            if (findText(pictures.getChildAt(i), "添加图片") != null) pictures.getChildAt(i).performClick();
        }
        // The picker's done button shows the count, here "(1/9)".
        PhoneGallery.pickFromAlbum(form, "完成(1/9)");
        waitFor(() -> pictures.getAdapter().getItemCount() == cells + 1);
        return cells + 1;
    }

    private static void back(Activity form) {
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // One second of main-looper time lets the dialog raised by the back key appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static JSONObject last() {
        // Keeps the last value the activities map yields, which the tests treat as the activity
        // just published. Returns null when none is stored.
        JSONObject last = null;
        for (JSONObject a : TestEnv.server().state.activities.values()) last = a;
        return last;
    }
}
