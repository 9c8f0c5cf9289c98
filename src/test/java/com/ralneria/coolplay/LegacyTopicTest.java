/*
 * Drives the app's older topic screens and fragments end to end against the stub backend's State.
 * Topics and comments are put straight into the State's maps as live JSONObjects, so the backend
 * serves them at once, and any later put on the same object changes what it answers next. Each
 * test logs in by SMS code, opens a screen with Robolectric, works its clicks, dialogs and text
 * fields through TestEnv, and then asserts both what the screen shows and how the State's objects
 * changed. openTopic and review wait for the loaded text before returning, and nextStarted skips
 * main-screen intents. Host puts single fragments on screen.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.chooseInDialog;
import static com.ralneria.coolplay.TestEnv.clickLater;
import static com.ralneria.coolplay.TestEnv.confirmDialog;
import static com.ralneria.coolplay.TestEnv.hasText;
import static com.ralneria.coolplay.TestEnv.layout;
import static com.ralneria.coolplay.TestEnv.locateAt;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehaviorV2;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.SelectForwardTopicActivity;
import com.ralneria.coolplay.activity.TopicAbnormalRecordActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivityV1;
import com.ralneria.coolplay.activity.TopicEditActivity;
import com.ralneria.coolplay.activity.TopicPublishActivity;
import com.ralneria.coolplay.activity.TopicSearchActivity;
import com.ralneria.coolplay.activity.TopicWordFilterVerifyActivity;
import com.ralneria.coolplay.activity.TransferAuthorityActivity;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.fragment.GaoDeMapFragment;
import com.ralneria.coolplay.fragment.HomePageFragment;
import com.ralneria.coolplay.fragment.HomePageTextFragment;
import com.ralneria.coolplay.fragment.HottestTopicFragment;
import com.ralneria.coolplay.fragment.ManagerFragment;
import com.ralneria.coolplay.fragment.MyPublishTopicFragment;
import com.ralneria.coolplay.fragment.NearbyTopicFragment;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.widget.CommentView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import stubserver.State;

public class LegacyTopicTest extends AppTest {

    /** A topic as the backend holds it (domain/Topic_1 field names), managed by the given user. */
    static JSONObject seedTopic(State st, String managerUid, int type, String title) {
        // Every seeded topic starts with status 1, the value a passed review sets in the reviewer
        // test.
        JSONObject t = new JSONObject();
        t.put("id", st.newId());
        // The same uid is set as both author and manager; tests remove or replace managerId when
        // they need another case.
        t.put("uId", managerUid);
        t.put("managerId", managerUid);
        t.put("type", type);
        t.put("status", 1);
        t.put("title", title);
        t.put("content", title + "的内容");
        t.put("address", "北京市朝阳区");
        t.put("location", JSONObject.parseObject("{\"latitude\":39.9,\"longitude\":116.4}"));
        // The picture path is made from the new id: for an id "x" it is "topic/x.jpg".
        t.put("pictures", JSONArray.parseArray("[\"topic/" + t.getString("id") + ".jpg\"]"));
        t.put("created", st.now());
        // The map keeps this very object, so a later put or remove on the returned topic changes
        // what the backend answers next.
        st.topics.put(t.getString("id"), t);
        return t;
    }

    /**
     * The next screen the activity started, passing over the main screen: the IM client opens it
     * when an account switch in these tests logs the previous account out, and so do login screens
     * of earlier logins (finished, but not destroyed under Robolectric) on an automatic login.
     */
    static Intent nextStarted(Activity activity) {
        // A one-slot array carries the found intent out of the polling lambda.
        Intent[] next = new Intent[1];
        TestEnv.waitUntil(() -> {
            Intent i;
            // getNextStartedActivity removes each intent it returns, so main-screen intents are
            // used up while the loop drains the queue, and the first other screen is returned.
            while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (!MainActivity.class.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Opens a topic's detail page by id, as the notices and lists do, and waits for it to load. */
    static TopicDetailsActivity openTopic(JSONObject t) {
        // The topic is passed only by id in the "topicId" extra, so the page has to load it from
        // the backend.
        TopicDetailsActivity page = Robolectric.buildActivity(TopicDetailsActivity.class,
                new Intent().putExtra("topicId", t.getString("id"))).setup().get();
        TextView title = page.findViewById(R.id.tv_title);
        // A matching title means the network load has finished and the page has been filled.
        TestEnv.waitUntil(() -> t.getString("title").equals(title.getText().toString()));
        return page;
    }

    @Test
    public void topicDetailShowsTheTopicAndTakesAPraiseAndAReport() {
        State st = TestEnv.server().state;
        State.Account other = st.newAccount("13600000001");
        JSONObject t = seedTopic(st, other.uid, 0, "街角的猫");
        State.Account me = loginWithSmsCode("13600000002");

        TopicDetailsActivity page = openTopic(t);
        assertEquals("街角的猫", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("街角的猫的内容", ((TextView) page.findViewById(R.id.tv_content)).getText().toString());

        clickLater(page, R.id.btn_praise);
        // The State records a praise as "topic:" + topic id + ">" + uid; the test polls until that
        // entry appears.
        TestEnv.waitUntil(() -> st.praises.contains("topic:" + t.getString("id") + ">" + me.uid));

        TestEnv.click(page, R.id.rl_right);
        // Chooses the report item in the menu that the right title-bar button opens.
        chooseInDialog("举报");
        TestEnv.waitUntil(() -> !st.reports.isEmpty());
        // The first report recorded must name this topic's id.
        assertEquals(t.getString("id"), st.reports.get(0).getString("id"));
    }

    @Test
    public void aUserTakesOverAnUnmanagedTopicAndGivesTheManagementUp() {
        State st = TestEnv.server().state;
        State.Account author = st.newAccount("13600000011");
        JSONObject t = seedTopic(st, author.uid, 9, "社区花园");
        // With managerId removed, the page shows the topic as having no manager and offers to take
        // it over.
        t.remove("managerId");
        JSONObject taken = seedTopic(st, author.uid, 9, "旧书交换");
        taken.remove("managerId");
        State.Account me = loginWithSmsCode("13600000012");

        TopicDetailsActivity page = openTopic(t);
        assertEquals("管理者空缺中", ((TextView) page.findViewById(R.id.tv_author)).getText().toString());
        TestEnv.click(page, R.id.rl_user_info);
        confirmDialog();
        TextView shown = page.findViewById(R.id.tv_author);
        // The author line changes to the logged-in user's nickname once the takeover has gone
        // through.
        TestEnv.waitUntil(() -> me.nickname.equals(shown.getText().toString()));
        // The backend wrote the new manager into the same live topic object.
        assertEquals(me.uid, t.getString("managerId"));

        TestEnv.click(page, R.id.rl_right);
        chooseInDialog("放弃管理职务");
        confirmDialog();
        TestEnv.waitUntil(() -> "管理员空缺中".equals(shown.getText().toString()));
        // Giving up the management removes managerId from the topic.
        assertNull(t.getString("managerId"));

        // someone else became manager while the page was open: the server refuses
        TopicDetailsActivity other = openTopic(taken);
        // A manager is set only after the page has loaded, so the page still offers the takeover
        // but the server refuses it.
        taken.put("managerId", author.uid);
        TestEnv.click(other, R.id.rl_user_info);
        confirmDialog();
        TestEnv.waitUntil(() -> "该主题有管理员，不能申请成为管理员，如有疑问，请联系客服".equals(ShadowToast.getTextOfLatestToast()));
        // The refused request leaves the other manager in place.
        assertEquals(author.uid, taken.getString("managerId"));
    }

    @Test
    public void theManagerDeletesATopicAndThePageClosesWithTheResult() {
        State st = TestEnv.server().state;
        State.Account me = loginWithSmsCode("13600000021");
        JSONObject t = seedTopic(st, me.uid, 0, "周末读书会");

        TopicDetailsActivity page = openTopic(t);
        TestEnv.click(page, R.id.rl_right);
        chooseInDialog("删除");
        confirmDialog();
        TestEnv.waitUntil(() -> "删除成功,2s后自动跳转".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting sets the topic's status to 0.
        assertEquals(0, t.getIntValue("status"));
        // Advancing the main looper by 2 seconds runs the delayed close that the toast announces.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.isFinishing());
        // The caller learns of the deletion through this boolean extra on the result.
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("EXTRA_TOPIC_DELETE", false));

        // opened again, the deleted topic is reported as deleted
        Robolectric.buildActivity(TopicDetailsActivity.class,
                new Intent().putExtra("topicId", t.getString("id"))).setup();
        // A fresh page opened on the deleted id reports it as deleted rather than showing it.
        TestEnv.waitUntil(() -> "当前主题已被删除！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void thePublisherRevokesAnIdleRewardAndGetsTheDepositBack() {
        State st = TestEnv.server().state;
        State.Account me = st.newAccount("13600000031");
        // The account is credited 8000 and then has 5000 locked as a reward deposit, which the
        // revoke must release.
        st.book(me, 8000, State.ST_RECHARGE, 0, null, "充值", "test");
        st.lock(me, 5000, State.ST_REWARD_DEPOSIT, 0, null, "悬赏押金");
        // The last argument is the rewardStatus: the busy reward is seeded with 2 and the idle one
        // with 1.
        JSONObject busy = reward(st, me.uid, "帮忙搬家", 2);
        JSONObject idle = reward(st, me.uid, "代取快递", 1);
        loginWithSmsCode("13600000031");

        // a reward whose task is running cannot be revoked
        TopicDetailsActivity running = openTopic(busy);
        TestEnv.click(running, R.id.rl_right);
        chooseInDialog("撤回悬赏");
        // The refusal comes straight after the menu choice, with no confirmation dialog, so the
        // toast can be asserted without waiting.
        assertEquals("悬赏任务正在执行中，不能拆回悬赏", ShadowToast.getTextOfLatestToast());

        TopicDetailsActivity page = openTopic(idle);
        TestEnv.click(page, R.id.rl_right);
        chooseInDialog("撤回悬赏");
        confirmDialog();
        TestEnv.waitUntil(() -> "撤回成功,2s后自动关闭页面".equals(ShadowToast.getTextOfLatestToast()));
        // A revoked reward has rewardStatus 4.
        assertEquals(4, idle.getIntValue("rewardStatus"));
        // The 5000 that was locked is released, leaving nothing locked.
        assertEquals(0, me.locked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.isFinishing());
        // The caller learns of the revoke through this boolean extra on the result.
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("EXTRA_TOPIC_BACK_OUT", false));
    }

    @Test
    public void theManagerEditsTheTopicFromItsPageAndThePageShowsTheChange() {
        State st = TestEnv.server().state;
        State.Account me = loginWithSmsCode("13600000035");
        JSONObject t = seedTopic(st, me.uid, 0, "旧的标题");
        // The count taken before editing shows that publishing the edit updates the topic in place
        // and adds none.
        int topics = st.topics.size();
        TestEnv.grantMediaPermissions();

        TopicDetailsActivity page = openTopic(t);
        TestEnv.click(page, R.id.rl_right);
        chooseInDialog("编辑");
        // nextStarted skips main-screen intents, so what it returns is the edit screen started
        // from the menu.
        Intent edit = nextStarted(page);
        assertEquals(TopicEditActivity.class.getName(), edit.getComponent().getClassName());
        TopicEditActivity form = Robolectric.buildActivity(TopicEditActivity.class, edit).setup().get();
        // The form comes filled with the topic's current content.
        assertEquals("旧的标题的内容", TestEnv.text(form, R.id.et_goods_description));
        TestEnv.type(form, R.id.et_goods_title, "新的标题");
        TestEnv.type(form, R.id.et_goods_description, "新的内容");
        TestEnv.click(form, R.id.btn_publish);
        TestEnv.waitUntil(() -> "新的标题".equals(t.getString("title")));
        assertEquals("新的内容", t.getString("content"));
        // An edit must not add a topic.
        assertEquals(topics, st.topics.size());

        // 更新完成,去看看？ – no: back to the page, which shows the edited topic
        TestEnv.waitUntil(() -> TestEnv.dialogText().contains("更新完成"));
        // Declining the dialog's offer to go and look closes the form and sends its result back.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_cancel).performClick();
        assertTrue(form.isFinishing());
        // Activities built separately under Robolectric do not pass results to each other, so the
        // form's result code and intent are handed to the page by hand.
        shadowOf(page).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("新的标题", TestEnv.text(page, R.id.tv_title));
        assertEquals("新的内容", TestEnv.text(page, R.id.tv_content));
    }

    @Test
    public void raisingARewardLocksTheDifferenceAfterThePayPassword() {
        State st = TestEnv.server().state;
        State.Account me = TestEnv.payer("13600000036", 10000, "123456", 10);
        // 5000 locked matches the 50.0 deposit of the reward created next.
        me.locked = 5000;
        JSONObject t = reward(st, me.uid, "寻找走失的猫", 1);
        raiseRewardTo80("13600000036", t);
        TestEnv.keyIn("123456");
        // Raising the price from 50 to 80 locks the 30 difference: 5000 + 3000 = 8000.
        TestEnv.waitUntil(() -> me.locked == 8000);
        // The balance is untouched; the raise locks money and does not spend it.
        assertEquals(10000, me.balance);
        // Both price and deposit are stored at the new value of 80.
        assertEquals(80.0, t.getDoubleValue("price"), 0.001);
        assertEquals(80.0, t.getDoubleValue("deposit"), 0.001);
        TestEnv.waitUntil(() -> TestEnv.dialogText().contains("更新完成"));
    }

    @Test
    public void aRaiseRefusedForAWrongPayPasswordAsksForThePasswordAgain() {
        State st = TestEnv.server().state;
        State.Account me = TestEnv.payer("13600000047", 10000, "123456", 10);
        me.locked = 5000;
        JSONObject t = reward(st, me.uid, "寻找走失的狗", 1);
        TopicEditActivity form = raiseRewardTo80("13600000047", t);
        TestEnv.keyIn("654321");
        // A wrong password is reported in a snackbar, and nothing is locked.
        TestEnv.waitSnackbar(form, "支付密码错误");
        // Clears Robolectric's record of shown dialogs, so the password dialog of the retry is the
        // only one left.
        ShadowDialog.reset();
        TestEnv.click(form, R.id.btn_publish);
        TestEnv.keyIn("123456");
        // The retry with the right password locks the difference as in the successful raise: 5000
        // + 3000 = 8000.
        TestEnv.waitUntil(() -> me.locked == 8000);
    }

    /** Logs the payer in, opens the edit form of its reward topic and publishes it at 80. */
    private static TopicEditActivity raiseRewardTo80(String phone, JSONObject t) {
        loginWithSmsCode(phone);
        // Permissions are granted before the edit form is built.
        TestEnv.grantMediaPermissions();

        TopicDetailsActivity page = openTopic(t);
        TestEnv.click(page, R.id.rl_right);
        chooseInDialog("编辑");
        // nextStarted skips main-screen intents, so this builds the edit screen that the menu
        // started.
        TopicEditActivity form = Robolectric.buildActivity(TopicEditActivity.class, nextStarted(page)).setup().get();
        // Only the price is changed; every other field keeps the value the form was filled with.
        TestEnv.type(form, R.id.et_normal_price, "80");
        TestEnv.click(form, R.id.btn_publish);
        return form;
    }

    @Test
    public void theManagerAsksAUserFoundByPhoneToTakeOverTheManagement() {
        State st = TestEnv.server().state;
        State.Account next = st.newAccount("13600000051");
        State.Account me = loginWithSmsCode("13600000052");
        JSONObject t = seedTopic(st, me.uid, 9, "小区停车");

        TopicDetailsActivity page = openTopic(t);
        TestEnv.click(page, R.id.rl_right);
        chooseInDialog("移交管理职务");
        TransferAuthorityActivity form = Robolectric.buildActivity(TransferAuthorityActivity.class,
                nextStarted(page)).setup().get();
        assertEquals("小区停车", ((TextView) form.findViewById(R.id.tv_live_room_title)).getText().toString());

        // Confirming before any user has been found must not file a transfer request.
        TestEnv.click(form, R.id.btn_confirm);
        assertTrue(st.authorityTransfers.isEmpty());
        // A search for the logged-in manager's own phone number leaves the user panel hidden.
        TestEnv.type(form, R.id.et_phone, "13600000052");
        TestEnv.click(form, R.id.btn_search);
        assertEquals(View.GONE, form.findViewById(R.id.ll_user).getVisibility());

        TestEnv.type(form, R.id.et_phone, "13600000051");
        TestEnv.click(form, R.id.btn_search);
        TextView name = form.findViewById(R.id.tv_username);
        TestEnv.waitUntil(() -> next.nickname.equals(name.getText().toString()));
        TestEnv.click(form, R.id.btn_confirm);
        confirmDialog();
        TestEnv.waitUntil(() -> "管理权限移交的申请已提交完成，等待对方处理".equals(ShadowToast.getTextOfLatestToast()));
        // Transfer requests are kept by topic id, with the target uid under "to".
        JSONObject request = st.authorityTransfers.get(t.getString("id"));
        assertEquals(next.uid, request.getString("to"));
        // Filing the request does not move the management; managerId stays the current user's.
        assertEquals(me.uid, t.getString("managerId"));
    }

    @Test
    public void aReviewerPassesOrRefusesPendingTopicsButOthersMayNot() {
        State st = TestEnv.server().state;
        State.Account author = st.newAccount("13600000061");
        JSONObject pending = seedTopic(st, author.uid, 1, "待审核的悬赏");
        // Status 6 is shown on the review screen as awaiting review of the first publication.
        pending.put("status", 6);
        JSONObject update = seedTopic(st, author.uid, 9, "待审核的更新");
        // Status 8 is shown as awaiting review of an update.
        update.put("status", 8);
        State.Account me = st.newAccount("13600000062");
        me.reviewer = true;
        loginWithSmsCode("13600000062");

        TopicWordFilterVerifyActivity review = review(pending, "发布待审核");
        TestEnv.click(review, R.id.btn_agree);
        // A pass sets the status back to 1, which the screen then shows as the normal state.
        TestEnv.waitUntil(() -> pending.getIntValue("status") == 1);
        TestEnv.waitUntil(() -> "正常状态".equals(((TextView) review.findViewById(R.id.tv_topic_status)).getText().toString()));

        TopicWordFilterVerifyActivity refuse = review(update, "更新待审核");
        TestEnv.type(refuse, R.id.et_reason, "图片不清晰");
        TestEnv.click(refuse, R.id.btn_refuse);
        // A refusal of the update sets the status to 9 and stores the typed reason under "extra".
        TestEnv.waitUntil(() -> update.getIntValue("status") == 9);
        assertEquals("图片不清晰", update.getString("extra"));

        // the author sees the refusal and may edit the topic again; a non-reviewer cannot pass it
        loginWithSmsCode("13600000061");
        TopicWordFilterVerifyActivity result = review(update, "更新审核未通过");
        // For the author, the refuse button is relabelled to offer a re-edit and starts the edit
        // form.
        Button edit = result.findViewById(R.id.btn_refuse);
        assertEquals("重新编辑提交", edit.getText().toString());
        edit.performClick();
        Intent again = nextStarted(result);
        assertEquals(TopicEditActivity.class.getName(), again.getComponent().getClassName());
        TopicEditActivity form = Robolectric.buildActivity(TopicEditActivity.class, again).setup().get();
        assertEquals("待审核的更新", TestEnv.text(form, R.id.et_goods_title));

        // Puts the update back into review so that the non-reviewer's pass can be tried.
        update.put("status", 8);
        TopicWordFilterVerifyActivity notMine = review(update, "更新待审核");
        TestEnv.click(notMine, R.id.btn_agree);
        // The condition never holds, so this only lets 500 pass for a request that would change
        // the status.
        TestEnv.waitUntil(() -> false, 500);
        // The status is still 8: the author's pass had no effect.
        assertEquals(8, update.getIntValue("status"));
    }

    @Test
    public void theManagerPageListsTopicsWaitingForReview() {
        State st = TestEnv.server().state;
        State.Account author = st.newAccount("13600000065");
        JSONObject waiting = seedTopic(st, author.uid, 9, "等待审核的地区主题");
        waiting.put("status", 6);
        seedTopic(st, author.uid, 9, "正常的主题");
        State.Account me = st.newAccount("13600000066");
        me.reviewer = true;
        loginWithSmsCode("13600000066");

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The manager fragment is hosted alone, in Host, not inside the main screen.
        ManagerFragment manager = host.show(new ManagerFragment());
        manager.getView().findViewById(R.id.rl_topic_record).performClick();
        TopicAbnormalRecordActivity records = Robolectric.buildActivity(TopicAbnormalRecordActivity.class,
                nextStarted(host)).setup().get();
        RecyclerView list = records.findViewById(R.id.rl_recharge_record);
        // The count is at least 1 rather than exact, so rows from other tests' topics are allowed.
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() >= 1);
        // Rows only exist as children after a layout pass, and rowWithText and hasText search
        // children.
        layout(list);
        View row = rowWithText(list, "等待审核的地区主题");
        assertTrue(hasText(row, "发布等待审核"));
        // A topic with a normal status is not listed as waiting for review.
        assertFalse(hasText(list, "正常的主题"));
    }

    @Test
    public void myTopicGridShowsMyTopicsWithTheirReviewState() {
        State st = TestEnv.server().state;
        State.Account me = loginWithSmsCode("13600000075");
        JSONObject pending = seedTopic(st, me.uid, 9, "新建的地区");
        pending.put("status", 6);
        JSONObject normal = seedTopic(st, me.uid, 0, "已发布的主题");
        // A topic with status 0 (deleted) must not appear in the grid.
        seedTopic(st, me.uid, 0, "已删除的主题").put("status", 0);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MyPublishTopicFragment mine = host.show(MyPublishTopicFragment.newInstance(2, me.uid));
        RecyclerView grid = mine.getView().findViewById(R.id.rv_topic);
        // Exactly two items: the deleted topic is left out.
        TestEnv.waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        layout(grid);
        // The topic with status 6 carries the under-review label.
        assertTrue(hasText(rowWithText(grid, "新建的地区"), "审核中"));
        assertFalse(hasText(grid, "已删除的主题"));
        rowWithText(grid, "已发布的主题").performClick();
        Intent open = nextStarted(host);
        assertEquals(TopicDetailsActivity.class.getName(), open.getComponent().getClassName());
    }

    /** The review screen as a review notice opens it, with the topic it names. */
    static TopicWordFilterVerifyActivity review(JSONObject t, String status) {
        // The JSON round trip turns the seeded topic into a Topic_1, the type sent in the "topic"
        // extra.
        Topic_1 topic = JSONObject.parseObject(t.toJSONString(), Topic_1.class);
        TopicWordFilterVerifyActivity page = Robolectric.buildActivity(TopicWordFilterVerifyActivity.class,
                new Intent().putExtra("topic", topic)).setup().get();
        TextView shown = page.findViewById(R.id.tv_topic_status);
        // Waits until the status line shows the expected text; that text differs between the
        // reviewer and the author for the same status.
        TestEnv.waitUntil(() -> status.equals(shown.getText().toString()));
        return page;
    }

    @Test
    public void anAdvertiserPicksOneOfTheirTopicsToLinkTo() {
        State st = TestEnv.server().state;
        State.Account me = loginWithSmsCode("13600000071");
        seedTopic(st, me.uid, 0, "我的第一个主题");
        JSONObject second = seedTopic(st, me.uid, 9, "我的第二个主题");
        seedTopic(st, st.newAccount("13600000072").uid, 0, "别人的主题");

        SelectForwardTopicActivity pick = Robolectric.buildActivity(SelectForwardTopicActivity.class).setup().get();
        RecyclerView list = pick.findViewById(R.id.rv_topic);
        // Only the two topics of the logged-in user are offered; the other account's topic is not.
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        rowWithText(list, "我的第二个主题").performClick();
        assertTrue(pick.isFinishing());
        // Tapping a row finishes the picker with the chosen topic in the "topic" extra.
        Topic_1 chosen = shadowOf(pick).getResultIntent().getParcelableExtra("topic");
        assertEquals(second.getString("id"), chosen.getId());
    }

    /** Hosts one of the legacy home fragments: nothing in the app puts them on screen any more. */
    public static class Host extends AppCompatActivity implements MainActivity.ChangeFragmentListener {
        /**
         * Counts onChangeFragment calls, so a test can check that a fragment called its listener.
         */
        int changes;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The app theme has to be set before super.onCreate, or the AppCompat views the
            // fragments inflate cannot find their theme attributes.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The container gets its own id, separate from the window's content frame, and show
            // adds fragments to that id.
            container.setId(android.R.id.content + 1);
            setContentView(container);
        }

        @Override
        public void onChangeFragment() {
            changes++;
        }

        <T extends Fragment> T show(T fragment) {
            // commitNow runs the transaction at once, so the fragment's view exists when show
            // returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content + 1, fragment).commitNow();
            return fragment;
        }
    }

    @Test
    public void theMapHomeOpensPublishingAndSearchAndItsSearchBoxFindsTopics() {
        State st = TestEnv.server().state;
        State.Account other = st.newAccount("13600000081");
        seedTopic(st, other.uid, 9, "湖畔音乐节");
        seedTopic(st, other.uid, 0, "山顶日出");
        loginWithSmsCode("13600000082");

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        GaoDeMapFragment map = host.show(new GaoDeMapFragment());
        map.getView().findViewById(R.id.btn_publish).performClick();
        assertEquals(TopicPublishActivity.class.getName(), nextStarted(host).getComponent().getClassName());
        map.getView().findViewById(R.id.iv_search).performClick();
        assertEquals(TopicSearchActivity.class.getName(), nextStarted(host).getComponent().getClassName());

        // the other map home searches right in its search box
        Host second = Robolectric.buildActivity(Host.class).setup().get();
        HomePageFragment home = second.show(new HomePageFragment());
        // The fragment reports to Host, so the switch button's callback can be counted.
        home.setListener(second);
        home.getView().findViewById(R.id.iv_switch).performClick();
        // One press of the switch button gives exactly one listener call.
        assertEquals(1, second.changes);
        SearchView search = home.getView().findViewById(R.id.search_view);
        // Passing true as the second argument submits the query, which starts the search.
        search.setQuery("音乐", true);
        RecyclerView results = home.getView().findViewById(R.id.rl_search);
        // The adapter may still be null until the first search answer arrives, so it is checked
        // before its count is read.
        TestEnv.waitUntil(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
        layout(results);
        rowWithText(results, "湖畔音乐节");
    }

    @Test
    public void theTextHomeListsTheHottestTopicsAndNearbyOnesOnceLocated() {
        State st = TestEnv.server().state;
        State.Account other = st.newAccount("13600000091");
        JSONObject hot = seedTopic(st, other.uid, 0, "人气最高的主题");
        // The one comment on this topic is expected to put it first in the hottest list.
        comment(st, hot.getString("id"), other.uid, "热闹");
        JSONObject far = seedTopic(st, other.uid, 0, "远方的主题");
        // The second topic is moved far from the location the test fixes later, so the nearby list
        // must leave it out.
        far.put("location", JSONObject.parseObject("{\"latitude\":31.2,\"longitude\":121.5}"));
        loginWithSmsCode("13600000092");

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        HomePageTextFragment home = host.show(new HomePageTextFragment());
        RecyclerView list = home.getView().findViewById(R.id.text_list);
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        layout(list);
        assertTrue(hasText(list.getChildAt(0), "人气最高的主题"));

        // nearby needs a location fix first
        home.getView().findViewById(R.id.tv_second_title).performClick();
        // Before any location fix, asking for nearby topics fails with a toast.
        TestEnv.waitUntil(() -> "定位失败".equals(ShadowToast.getTextOfLatestToast()));
        // The fix is close to the seeded topics' default position (39.9, 116.4).
        locateAt(39.91, 116.41, "国贸", "广东省深圳市南山区国贸", null, "深圳市", null, null);
        home.getView().findViewById(R.id.tv_second_title).performClick();
        TestEnv.waitUntil(() -> {
            // The list is laid out again on every poll, because it refreshes after the fix
            // arrives.
            layout(list);
            return list.getChildCount() > 0 && !hasText(list, "远方的主题") && hasText(list, "人气最高的主题");
        });

        layout(list);
        rowWithText(list, "人气最高的主题").performClick();
        Intent open = nextStarted(host);
        assertEquals(TopicDetailsActivity.class.getName(), open.getComponent().getClassName());
        home.getView().findViewById(R.id.rl_search).performClick();
        assertEquals(TopicSearchActivity.class.getName(), nextStarted(host).getComponent().getClassName());
    }

    @Test
    public void theTabbedTopicListsShowTheHottestAndTheNearbyTopics() {
        State st = TestEnv.server().state;
        State.Account other = st.newAccount("13600000097");
        seedTopic(st, other.uid, 0, "近处的集市");
        seedTopic(st, other.uid, 0, "远处的集市").put("location", JSONObject.parseObject("{\"latitude\":23.1,\"longitude\":113.3}"));
        loginWithSmsCode("13600000098");

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        HottestTopicFragment hottest = host.show(HottestTopicFragment.newInstance());
        RecyclerView hot = hottest.getView().findViewById(R.id.rl_topic_list);
        // The hottest list applies no distance filter, so the far topic is listed.
        TestEnv.waitUntil(() -> { layout(hot); return hasText(hot, "远处的集市"); });

        Host second = Robolectric.buildActivity(Host.class).setup().get();
        NearbyTopicFragment nearby = second.show(NearbyTopicFragment.newInstance());
        // The location is fixed after the nearby fragment is shown, and the list fills from that
        // fix.
        locateAt(39.91, 116.41, "王府井", "广东省深圳市南山区王府井", null, "深圳市", null, null);
        RecyclerView near = nearby.getView().findViewById(R.id.rl_topic_list);
        TestEnv.waitUntil(() -> { layout(near); return hasText(near, "近处的集市"); });
        // The nearby list leaves out the far topic.
        assertFalse(hasText(near, "远处的集市"));
    }

    @Test
    public void theHottestListShowsATopicWithoutPictures() {
        State st = TestEnv.server().state;
        State.Account other = st.newAccount("13600000331");
        JSONObject text = seedTopic(st, other.uid, 8, "只有文字的主题");
        // An empty pictures array is the case under test; seedTopic always adds one picture.
        text.put("pictures", new JSONArray());
        text.put("praiseSize", 99);
        loginWithSmsCode("13600000332");
        // as on a first start: no earlier hottest page is cached to be shown above it
        PreferenceManager.getInstance().setHottestTopicCache(Collections.emptyList());

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        HottestTopicFragment hottest = host.show(HottestTopicFragment.newInstance());
        RecyclerView hot = hottest.getView().findViewById(R.id.rl_topic_list);
        TestEnv.waitUntil(() -> { layout(hot); return hasText(hot, "只有文字的主题"); });
        // Removed from the shared State, so the topic does not show up in other tests' hottest
        // lists.
        st.topics.remove(text.getString("id"));
    }

    @Test
    public void theHottestListShowsTheSavedPageOnlyUntilTheFirstLoad() {
        State st = TestEnv.server().state;
        State.Account other = st.newAccount("13600000333");
        JSONObject saved = seedTopic(st, other.uid, 8, "上次保存的热门主题");
        // Fifty praises, from the made-up uids fan0 to fan49, rank this topic in the hottest list.
        for (int i = 0; i < 50; i++) st.praises.add("topic:" + saved.getString("id") + ">fan" + i);
        loginWithSmsCode("13600000334");
        PreferenceManager.getInstance().setHottestTopicCache(Collections.emptyList());
        Host first = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView before = first.show(HottestTopicFragment.newInstance()).getView().findViewById(R.id.rl_topic_list);
        // This first load fills the list, and the page it shows is saved for the next start.
        TestEnv.waitUntil(() -> { layout(before); return hasText(before, "上次保存的热门主题"); });

        // the next start shows the page saved above until the network answers
        JSONObject newer = seedTopic(st, other.uid, 8, "新上榜的热门主题");
        // With 100 praises against the saved topic's 50, the new topic ranks above it once the
        // network answers.
        for (int i = 0; i < 100; i++) st.praises.add("topic:" + newer.getString("id") + ">fan" + i);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView hot = host.show(HottestTopicFragment.newInstance()).getView().findViewById(R.id.rl_topic_list);
        TestEnv.waitUntil(() -> {
            layout(hot);
            // The new topic in the first row shows that the network page has replaced the saved
            // one.
            return hot.getChildCount() > 0 && hasText(hot.getChildAt(0), "新上榜的热门主题");
        });
        int rows = 0;
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (hasText(hot.getChildAt(i), "上次保存的热门主题")) rows++;
        }
        // The saved topic appears exactly once, so the saved rows were replaced and not stacked
        // above the new page.
        assertEquals(1, rows);
        st.topics.remove(saved.getString("id"));
        st.topics.remove(newer.getString("id"));
        // Removes every praise made above, for both topics, since all of their uids contain
        // ">fan".
        st.praises.removeIf(p -> p.contains(">fan"));
    }

    /** A reward topic (type 1) of the given publisher with a 50.00 deposit. */
    static JSONObject reward(State st, String uid, String title, int rewardStatus) {
        JSONObject t = seedTopic(st, uid, 1, title);
        // Price and deposit are both 50.0; the raise tests lock 5000 to match the deposit.
        t.put("price", 50.0);
        t.put("deposit", 50.0);
        t.put("taskSize", 1);
        // Callers choose rewardStatus; the revoke test uses 2 for a running task and 1 for an idle
        // one.
        t.put("rewardStatus", rewardStatus);
        return t;
    }

    @Test
    public void aUserCommentsOnATopicAndRepliesToAComment() {
        State st = TestEnv.server().state;
        State.Account author = st.newAccount("13600000041");
        JSONObject t = seedTopic(st, author.uid, 0, "湖边晨跑");
        JSONObject first = comment(st, t.getString("id"), author.uid, "每天六点集合");
        State.Account me = loginWithSmsCode("13600000042");

        TopicDetailsActivity page = openTopic(t);
        CommentView comments = page.findViewById(R.id.comment_view);
        // BottomSheetBehavior.from reads the behaviour set on the comment view; it must be the V2
        // subclass.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(comments);
        assertTrue(sheet instanceof BottomSheetBehaviorV2);
        // The sheet starts hidden and only opens when the comment button is tapped.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        TestEnv.click(page, R.id.btn_comment);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());

        TestEnv.type(page, R.id.et_content, "算我一个");
        TestEnv.click(page, R.id.btn_commit);
        TextView count = comments.findViewById(R.id.tv_comment_count);
        // Two comments: the seeded one and the one just sent.
        TestEnv.waitUntil(() -> "共 2 条评论".equals(count.getText().toString()));
        assertEquals(me.uid, commentWith(st, "算我一个").getString("uid"));

        // a tap on the other user's comment turns the next send into a reply to it
        RecyclerView list = comments.findViewById(R.id.rv_comment_list);
        layout(list);
        // Tapping another user's comment makes the next send a reply to that comment.
        rowWithText(list, "每天六点集合").performClick();
        // Idling the main looper runs what the tap posted before the reply is typed.
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.type(page, R.id.et_content, "几点结束？");
        TestEnv.click(page, R.id.btn_commit);
        TestEnv.waitUntil(() -> "共 3 条评论".equals(count.getText().toString()));
        // The reply is stored with the tapped comment's id as its parentId.
        assertEquals(first.getString("id"), commentWith(st, "几点结束？").getString("parentId"));

        // the topic is deleted meanwhile: the comment is refused
        t.put("status", 0);
        TestEnv.click(page, R.id.btn_comment);
        TestEnv.type(page, R.id.et_content, "还在吗");
        TestEnv.click(page, R.id.btn_commit);
        TestEnv.waitUntil(() -> "评论失败！该主题可能已被删除。".equals(ShadowToast.getTextOfLatestToast()));
        // The refused comment is not stored; commentWith returns null when nothing matches.
        assertNull(commentWith(st, "还在吗"));
    }

    /**
     * Stores a comment under the "post_id" key for its topic, keyed in the map by its new id, and
     * returns the live object.
     */
    static JSONObject comment(State st, String topicId, String uid, String content) {
        JSONObject c = new JSONObject();
        c.put("id", st.newId());
        c.put("post_id", topicId);
        c.put("uid", uid);
        c.put("content", content);
        c.put("type", 0);
        c.put("created", st.now());
        st.comments.put(c.getString("id"), c);
        return c;
    }

    @Test
    public void theOlderDetailPageOpensItsCommentSheetAsLaidOutToo() {
        State st = TestEnv.server().state;
        JSONObject t = seedTopic(st, st.newAccount("13600000045").uid, 0, "旧版详情页");
        loginWithSmsCode("13600000046");
        TopicDetailsActivityV1 page = Robolectric.buildActivity(TopicDetailsActivityV1.class,
                new Intent().putExtra("topicId", t.getString("id"))).setup().get();
        TextView title = page.findViewById(R.id.tv_title);
        // The older page also loads the topic by its "topicId" extra; the title shows once the
        // load is done.
        TestEnv.waitUntil(() -> "旧版详情页".equals(title.getText().toString()));
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(page.findViewById(R.id.comment_view));
        assertTrue(sheet instanceof BottomSheetBehaviorV2);
        TestEnv.click(page, R.id.btn_comment);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
    }

    static JSONObject commentWith(State st, String content) {
        // Returns the first comment whose content matches exactly, or null when none does.
        for (JSONObject c : st.comments.values()) {
            if (content.equals(c.getString("content"))) {
                return c;
            }
        }
        return null;
    }

    static JSONObject last(java.util.Map<String, JSONObject> map) {
        // Returns the value that the map's iteration yields last, or null for an empty map.
        JSONObject o = null;
        for (JSONObject x : map.values()) {
            o = x;
        }
        return o;
    }

    /** The row of a list that shows a text containing the given one. */
    static View rowWithText(RecyclerView list, String text) {
        // Only laid-out children are searched, so callers run layout before asking, and rows
        // scrolled out of view are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (hasText(row, text)) {
                return row;
            }
        }
        // A missing row fails the test with the text that was searched for.
        throw new AssertionError("no row " + text);
    }
}
