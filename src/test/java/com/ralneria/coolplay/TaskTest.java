/*
 * Plays the reward-task flow across screens, switching between employer and taker by logging in
 * with each phone in turn. Tests build their data straight into the backend's State, then poll the
 * same JSON task objects the server updates, waiting on status codes (21, 24, 4, 22, 3, 5) next to
 * the texts the screens show. rewardOf funds and locks a deposit before making the reward topic,
 * applyFor and task create task records, openTask loads a task page until a given status text
 * shows, and dispose fills the reason form a task page started and hands its result back to that
 * page. Later tests cover expiry, full or ended rewards, the record lists, reloading by pull, and
 * closing a list screen before its load answers.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.confirmDialog;
import static com.ralneria.coolplay.TestEnv.layout;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.activity.TaskDetailActivity;
import com.ralneria.coolplay.activity.TaskDisposeActivity;
import com.ralneria.coolplay.activity.TaskReceivedRecordActivity;
import com.ralneria.coolplay.activity.TaskRecordActivity;
import com.ralneria.coolplay.activity.TaskRecordActivity_v1;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.domain.Task;
import com.ralneria.coolplay.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

public class TaskTest extends AppTest {

    /** A publisher whose 50.00 reward deposit is locked in the wallet, with a reward topic. */
    static JSONObject rewardOf(State.Account publisher, String title) {
        State st = TestEnv.server().state;
        // Books 5000 and locks the same 5000, so in the first test the employer ends with 0
        // balance and 0 locked once the reward is paid out.
        st.book(publisher, 5000, State.ST_RECHARGE, 0, null, "充值", "test");
        st.lock(publisher, 5000, State.ST_REWARD_DEPOSIT, 0, null, "悬赏押金");
        return LegacyTopicTest.reward(st, publisher.uid, title, 1);
    }

    /** The task page as a task notice opens it (by id), loaded. */
    /** The user of this phone logs in and applies for the reward from its page; the task the backend made. */
    private static JSONObject applyFor(JSONObject t, String phone) {
        State st = TestEnv.server().state;
        loginWithSmsCode(phone);
        TopicDetailsActivity topic = LegacyTopicTest.openTopic(t);
        TestEnv.click(topic, R.id.btn_receive_task);
        // Waits for a task on this topic, not just any new task, since st.tasks may already hold
        // tasks of other rewards.
        TestEnv.waitUntil(() -> LegacyTopicTest.last(st.tasks) != null && t.getString("id").equals(LegacyTopicTest.last(st.tasks).getString("tId")));
        return LegacyTopicTest.last(st.tasks);
    }

    /**
     * Opens the page by task id alone, and fails after 15 seconds if the status text never becomes
     * the given one.
     */
    static TaskDetailActivity openTask(String id, String status) {
        TaskDetailActivity page = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent().putExtra("taskId", id)).setup().get();
        TextView shown = page.findViewById(R.id.tv_status);
        TestEnv.waitUntil(() -> status.equals(shown.getText().toString()));
        return page;
    }

    static String button(TaskDetailActivity page, int id) {
        return ((Button) page.findViewById(id)).getText().toString();
    }

    /** Hands in the dispose screen the task page opened, with the given reason. */
    static void dispose(TaskDetailActivity page, String reason) {
        // The page must already have started the dispose screen (its button was clicked just
        // before); this takes that intent.
        Intent next = LegacyTopicTest.nextStarted(page);
        TaskDisposeActivity form = Robolectric.buildActivity(TaskDisposeActivity.class, next).setup().get();
        TestEnv.type(form, R.id.et_reason, reason);
        TestEnv.click(form, R.id.btn_commit);
        // The result code and intent are read only after the form finishes, when it has set them.
        TestEnv.waitUntil(form::isFinishing);
        // The two activities are built separately, so the result is handed to the page by hand as
        // its activity result.
        shadowOf(page).receiveResult(next, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void aTakerAppliesTheEmployerConfirmsAndPaysOnAcceptance() {
        State st = TestEnv.server().state;
        State.Account employer = st.newAccount("13600000201");
        JSONObject t = rewardOf(employer, "帮忙遛狗");
        State.Account taker = loginWithSmsCode("13600000202");

        TopicDetailsActivity topic = LegacyTopicTest.openTopic(t);
        Button receive = topic.findViewById(R.id.btn_receive_task);
        // Before applying, the topic's button offers to apply; after the server answers, its label
        // changes and the count shows 1.
        assertEquals("申请任务", receive.getText().toString());
        TestEnv.click(topic, R.id.btn_receive_task);
        TestEnv.waitUntil(() -> "查看任务详情".equals(receive.getText().toString()));
        assertEquals("1", ((TextView) topic.findViewById(R.id.tv_received_count)).getText().toString());
        JSONObject task = LegacyTopicTest.last(st.tasks);
        assertEquals(taker.uid, task.getString("uId"));
        // Once applied, the same button opens the taker's task page.
        TestEnv.click(topic, R.id.btn_receive_task);
        TaskDetailActivity mine = Robolectric.buildActivity(TaskDetailActivity.class,
                LegacyTopicTest.nextStarted(topic)).setup().get();
        TextView status = mine.findViewById(R.id.tv_status);
        TestEnv.waitUntil(() -> "任务确认中...".equals(status.getText().toString()));

        // the employer confirms the application from the task notice
        loginWithSmsCode("13600000201");
        // The employer opens the task by id, as a task notice would.
        TaskDetailActivity theirs = openTask(task.getString("id"), "等待确认");
        assertEquals("确认任务", button(theirs, R.id.btn_commit));
        TestEnv.click(theirs, R.id.btn_commit);
        // Polls the server-side task object, which the confirm request updates to status 21.
        TestEnv.waitUntil(() -> task.getIntValue("status") == 21);

        // the taker hands the work in
        loginWithSmsCode("13600000202");
        mine = openTask(task.getString("id"), "任务已确认");
        assertEquals("完成任务", button(mine, R.id.btn_commit));
        TestEnv.click(mine, R.id.btn_commit);
        // The commit click started the dispose screen; handing it in moves the task to status 24.
        dispose(mine, "狗已经遛完了");
        TestEnv.waitUntil(() -> task.getIntValue("status") == 24);
        assertEquals("任务验收中...", ((TextView) mine.findViewById(R.id.tv_status)).getText().toString());

        // the employer accepts it and the reward is paid from the deposit
        loginWithSmsCode("13600000201");
        theirs = openTask(task.getString("id"), "等待任务验收");
        assertEquals("任务已完成", button(theirs, R.id.btn_commit));
        TestEnv.click(theirs, R.id.btn_commit);
        // Accepting the work asks for confirmation in a dialog first.
        confirmDialog();
        TestEnv.waitUntil(() -> task.getIntValue("status") == 4);
        TextView settled = theirs.findViewById(R.id.tv_status);
        TestEnv.waitUntil(() -> "任务已结算".equals(settled.getText().toString()));
        // The 5000 booked and locked in rewardOf is now the taker's balance, leaving the employer
        // nothing in balance or locked.
        assertEquals(5000, taker.balance);
        assertEquals(0, employer.balance);
        assertEquals(0, employer.locked);
    }

    @Test
    public void thePublisherFindsTheTakerInTheRecordsAndTheyAgreeToCancel() {
        State st = TestEnv.server().state;
        State.Account employer = st.newAccount("13600000211");
        JSONObject t = rewardOf(employer, "代买早餐");
        JSONObject task = applyFor(t, "13600000212");

        loginWithSmsCode("13600000211");
        TopicDetailsActivity own = LegacyTopicTest.openTopic(t);
        // For its own publisher, the topic's button opens the records of who took the reward
        // instead of applying.
        assertEquals("查看领取记录", ((Button) own.findViewById(R.id.btn_receive_task)).getText().toString());
        TestEnv.click(own, R.id.btn_receive_task);
        TaskReceivedRecordActivity records = Robolectric.buildActivity(TaskReceivedRecordActivity.class,
                LegacyTopicTest.nextStarted(own)).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_task);
        // The adapter may be set only after the load answers, hence the null check before counting
        // its one row.
        TestEnv.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Rows exist as child views only after a layout pass, so without it getChildAt(0) has
        // nothing to return.
        layout(list);
        list.getChildAt(0).performClick();
        TaskDetailActivity theirs = Robolectric.buildActivity(TaskDetailActivity.class,
                LegacyTopicTest.nextStarted(records)).setup().get();
        TextView status = theirs.findViewById(R.id.tv_status);
        TestEnv.waitUntil(() -> "等待确认".equals(status.getText().toString()));
        TestEnv.waitUntil(() -> false, 500); // the page refreshes the task it was handed
        TestEnv.click(theirs, R.id.btn_commit);
        TestEnv.waitUntil(() -> task.getIntValue("status") == 21);

        // after confirming, the employer asks to cancel; a countdown runs until the taker answers
        TestEnv.waitUntil(() -> "任务已确认".equals(status.getText().toString()));
        assertEquals("取消任务", button(theirs, R.id.btn_cancel));
        TestEnv.click(theirs, R.id.btn_cancel);
        // Cancelling goes through the same reason form as handing in work, moving the task to
        // status 22.
        dispose(theirs, "不需要了");
        TestEnv.waitUntil(() -> task.getIntValue("status") == 22);
        assertEquals("取消任务中...", status.getText().toString());
        assertEquals(android.view.View.VISIBLE, theirs.findViewById(R.id.count_down_view).getVisibility());

        loginWithSmsCode("13600000212");
        // The taker's page shows the cancel request, and agreeing to it moves the task to status
        // 3.
        TaskDetailActivity mine = openTask(task.getString("id"), "对方请求取消任务");
        assertEquals("同意取消", button(mine, R.id.btn_commit));
        TestEnv.click(mine, R.id.btn_commit);
        TextView mineStatus = mine.findViewById(R.id.tv_status);
        TestEnv.waitUntil(() -> "任务已取消".equals(mineStatus.getText().toString()));
        assertEquals(3, task.getIntValue("status"));
    }

    @Test
    public void anApplicationLeftUnansweredForThreeDaysExpires() {
        State st = TestEnv.server().state;
        State.Account employer = st.newAccount("13600000221");
        JSONObject t = rewardOf(employer, "搬运桌椅");
        JSONObject task = applyFor(t, "13600000222");

        loginWithSmsCode("13600000221");
        TaskDetailActivity theirs = openTask(task.getString("id"), "等待确认");
        // Moves the server's clock 4 days ahead (4 × 24 × 3600000 = 345600000 ms), past the
        // three-day limit on unanswered applications.
        st.clockOffsetMillis += 4 * 24 * 3600_000L;
        TestEnv.click(theirs, R.id.btn_commit);
        // The confirm is refused with a toast, and the server marks the task status 5.
        TestEnv.waitUntil(() -> "任务已经失效或者过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, task.getIntValue("status"));
        // Reopening the page shows the automatic-cancel text; openTask fails unless that text
        // appears.
        openTask(task.getString("id"), "到期没处理，已经自动取消");
    }

    @Test
    public void aRewardThatIsOverOrFullTakesNoMoreApplications() {
        State st = TestEnv.server().state;
        State.Account employer = st.newAccount("13600000231");
        JSONObject done = rewardOf(employer, "已完结的悬赏");
        // Marks the first reward as ended directly on the server's topic object.
        done.put("rewardStatus", 3);
        JSONObject full = rewardOf(employer, "名额已满的悬赏");
        // Another account's confirmed task on the second reward leaves it with no place to take.
        JSONObject other = task(st, st.newAccount("13600000233"), full, 21);
        loginWithSmsCode("13600000232");

        TopicDetailsActivity over = LegacyTopicTest.openTopic(done);
        assertEquals("悬赏已完结", ((Button) over.findViewById(R.id.btn_receive_task)).getText().toString());
        TestEnv.click(over, R.id.btn_receive_task);
        assertEquals("抱歉，悬赏已经完结！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());

        // The count taken here shows that the refused application below creates no task.
        int before = st.tasks.size();
        TopicDetailsActivity taken = LegacyTopicTest.openTopic(full);
        TestEnv.click(taken, R.id.btn_receive_task);
        assertEquals("抱歉，悬赏已领完！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        assertEquals(before, st.tasks.size());
        // The existing taker's task keeps its status after the refused application.
        assertEquals(21, other.getIntValue("status"));
    }

    @Test
    public void theTaskRecordsListMyTasksAndDeleteOnlyEndedOnes() {
        State st = TestEnv.server().state;
        State.Account employer = st.newAccount("13600000241");
        State.Account me = st.newAccount("13600000242");
        // One task is ended (status 3) and one still running (status 21), to compare how each
        // long-press is handled.
        JSONObject ended = task(st, me, rewardOf(employer, "旧任务"), 3);
        JSONObject running = task(st, me, rewardOf(employer, "进行中的任务"), 21);
        loginWithSmsCode("13600000242");

        TaskRecordActivity records = Robolectric.buildActivity(TaskRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_task);
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        // A long-press on a running task shows a refusal dialog instead of asking to delete.
        LegacyTopicTest.rowWithText(list, "进行中的任务").performLongClick();
        assertEquals("任务处于执行中，不能删除",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());

        LegacyTopicTest.rowWithText(list, "旧任务").performLongClick();
        // Confirming the delete of the ended task makes the list drop it to one row.
        confirmDialog();
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The server keeps the deleted task and records the user's uid in its hiddenFor list.
        assertEquals(me.uid, ended.getJSONArray("hiddenFor").getString(0));

        // The list changed, so it is laid out again to rebuild its rows before the tap.
        layout(list);
        LegacyTopicTest.rowWithText(list, "进行中的任务").performClick();
        Intent next = LegacyTopicTest.nextStarted(records);
        // Tapping a row starts a page carrying the Task as a parcelable extra, whose id must be
        // the running task's.
        assertEquals(running.getString("id"), next.<Task>getParcelableExtra("EXTRA_INFO_TASK").getId());
    }

    @Test
    public void aTaskPageThatFailedToLoadLoadsOnAPull() {
        State st = TestEnv.server().state;
        State.Account employer = st.newAccount("13600000251");
        State.Account me = st.newAccount("13600000252");
        JSONObject task = task(st, me, rewardOf(employer, "取快递"), 21);
        // Removing the task makes the page's first fetch find nothing.
        st.tasks.remove(task.getString("id"));
        loginWithSmsCode("13600000252");

        TaskDetailActivity page = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent().putExtra("taskId", task.getString("id"))).setup().get();
        TestEnv.waitUntil(() -> false, 500); // the first fetch finds no task
        // Puts the task back under the same id, so the pull below finds it.
        st.tasks.put(task.getString("id"), task);
        // The refresh layout needs measured sizes before a pull gesture can act on it.
        layout(page.getWindow().getDecorView());
        PostTest.pull(page.findViewById(R.id.refresh_layout), 300);
        TextView status = page.findViewById(R.id.tv_status);
        TestEnv.waitUntil(() -> "任务已确认".equals(status.getText().toString()));
        TextView topic = page.findViewById(R.id.tv_topic_title); // its answer is not left for the next test
        TestEnv.waitUntil(() -> "取快递".equals(topic.getText().toString()));
    }

    @Test
    public void aPullWhileTheReceivedTasksStillLoadStartsNoSecondLoad() throws InterruptedException {
        State st = TestEnv.server().state;
        State.Account me = st.newAccount("13600000262");
        JSONObject t = LegacyTopicTest.reward(st, st.newAccount("13600000261").uid, "发传单", 1);
        task(st, me, t, 21);
        loginWithSmsCode("13600000262");
        // Makes the screen open its received-tasks list.
        PreferenceManager.getInstance().setIsOpenTaskReceiveFragment(true);
        TaskRecordActivity_v1 records;
        synchronized (st) { // a slow backend: the first page is answered after the screen is up
            records = Robolectric.buildActivity(TaskRecordActivity_v1.class).setup().get();
        }
        Thread.sleep(500); // answered, not yet shown
        // A second task is added after the first page was answered, so a second load would show
        // two rows.
        task(st, me, t, 21);
        layout(records.getWindow().getDecorView());
        PostTest.pull(records.findViewById(R.id.refresh_layout), 300);
        RecyclerView list = records.findViewById(R.id.rl_task);
        TestEnv.waitUntil(() -> false, 500);
        // Exactly one row shows that the pull during the first load started no second load.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void leavingMyPublishedTasksBeforeAFailedLoadAnswersClosesCleanly() {
        State st = TestEnv.server().state;
        State.Account me = loginWithSmsCode("13600000271");
        // Drops the server's tokens for this user, so the screen's load is answered with a
        // failure.
        st.tokens.values().removeIf(me.uid::equals); // the login expires on the server
        // Makes the screen open the published-tasks list.
        PreferenceManager.getInstance().setIsOpenTaskReceiveFragment(false);
        synchronized (st) { // the stand-in answers once the screen is gone
            Robolectric.buildActivity(TaskRecordActivity_v1.class).setup().pause().stop().destroy();
        }
        // The failure toast still appears after the screen is destroyed; the test passes once it
        // shows within 6 seconds.
        TestEnv.waitToast(RuntimeEnvironment.getApplication().getString(R.string.system_busy));
    }

    /** A task on a reward as the backend holds it. */
    static JSONObject task(State st, State.Account taker, JSONObject t, int status) {
        // Builds a task record with a new id, the taker, the topic's id, publisher and title, its
        // price as the amount, the given status and the server's current time, and stores it in
        // st.tasks under its id, so tests can later remove it or put it back.
        JSONObject k = new JSONObject();
        k.put("id", st.newId());
        k.put("uId", taker.uid);
        k.put("tId", t.getString("id"));
        k.put("employerId", t.getString("uId"));
        k.put("title", t.getString("title"));
        k.put("amount", t.get("price"));
        k.put("status", status);
        k.put("created", st.now());
        st.tasks.put(k.getString("id"), k);
        return k;
    }
}
