/*
 * Robolectric tests drive the user page, the publish record screen and the user card dialog
 * against the stub server, whose in-memory State they seed and inspect directly. Each test puts
 * accounts, posts or activities into State and logs in by SMS code. It then builds activities with
 * Robolectric, and follows each started intent by building the next activity from that intent.
 * Assertions check both on-screen text and the server's collections, such as posts and follows.
 * The helpers st and account share the one State held by TestEnv's server.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.PostTest.row;
import static com.ralneria.coolplay.PostTest.seedPost;
import static com.ralneria.coolplay.PostTest.shown;
import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.tap;
import static com.ralneria.coolplay.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.activity.FollowFansRecordActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.PublishRecordActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.widget.UserDetailsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/** A tall phone, as in PostTest: the post screen's rows do not fit a small one. */
@Config(qualifiers = "h1000dp")
public class UserPageTest extends AppTest {

    private static State st() {
        return TestEnv.server().state;
    }

    /**
     * Returns the existing account for the phone or creates one. Seeding helpers and later
     * assertions can therefore call it in any order and still agree on the same uid.
     */
    private static State.Account account(String phone) {
        State.Account a = st().accountByPhone(phone);
        return a != null ? a : st().newAccount(phone);
    }

    @Test
    public void authorsPageFromTheirPostListsTheirPostsWithoutDeleteMenu() {
        // A post by another author is seeded alongside the author's own. The item count asserted
        // below then proves that the page lists only the tapped author's posts.
        seedPost("13300000012", "别人的帖子");
        seedPost("13300000011", "作者的帖子");
        seedActivity("13300000011", "作者的活动");
        loginWithSmsCode("13300000013");
        // The post seeded last belongs to the second phone, and the nickname assertion below
        // expects that account, so the avatar tapped is that author's.
        Activity post = PostTest.openNewestPost();
        TestEnv.click(post, R.id.iv_avatar);
        Intent next = TestEnv.nextStarted(post);
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(UserProfileActivity.class, next).setup().get();
        // The expected nickname is the fixed prefix followed by the uid, so this relies on the
        // seeded account keeping its default nickname.
        assertEquals("用户" + account("13300000011").uid, text(page, R.id.tv_user_nick));

        RecyclerView posts = page.findViewById(R.id.rl_live_room_list);
        View only = row(posts, 0).itemView;
        assertEquals("作者的帖子", text(only, R.id.tv_content));
        // The viewer is a third account, so the row's menu must be hidden. It is checked as
        // INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, only.findViewById(R.id.iv_menu).getVisibility());
        assertEquals(1, posts.getAdapter().getItemCount());
        RecyclerView activities = page.findViewById(R.id.rl_topic_list);
        // The activities list fills asynchronously, so the test polls for the one seeded activity
        // instead of asserting at once.
        TestEnv.waitUntil(() -> activities.getAdapter().getItemCount() == 1);
    }

    /** An activity the review passed, starting in two days. */
    private static void seedActivity(String phone, String title) {
        // Passing true makes fastjson keep insertion order, so the activity's fields stay in the
        // order they are put.
        JSONObject a = new JSONObject(true);
        String id = st().newId();
        a.put("activity_id", id);
        a.put("uid", account(phone).uid);
        a.put("type", "1");
        a.put("title", title);
        a.put("description", title);
        a.put("address", "广东省深圳市南山区滨海大道");
        a.put("locate", "深圳湾公园");
        a.put("latitude", 22.54);
        a.put("longitude", 113.93);
        // The start time is two days ahead: 2 × 86,400,000 ms = 172,800,000 ms after the server's
        // current time, formatted by State.
        a.put("start_time", State.formatTime(st().now() + 2 * 86_400_000L));
        a.put("cost", 0);
        a.put("limit_of_number", 10);
        a.put("status", 2);
        a.put("created_at", State.formatTime(st().now()));
        // The activity is stored straight into server state, keyed by its new id, so the app sees
        // it without any publish flow.
        st().activities.put(id, a);
    }

    @Test
    public void publishRecordNeedsLoginAndDeletesMyPostOnlyAfterConfirm() {
        // As a guest, the topic record row on the profile tab must route to LoginActivity instead
        // of the record screen.
        PostTest.asGuest();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.click(main, R.id.ll_profile);
        // performClick returns true only when a click listener is attached, so this also proves
        // the row is wired up.
        assertTrue(shown(main).findViewById(R.id.rl_topic_record).performClick());
        assertEquals(LoginActivity.class.getName(), TestEnv.nextStarted(main).getComponent().getClassName());

        JSONObject gone = seedPost("13300000014", "我要删的帖子");
        seedPost("13300000014", "我留着的帖子");
        loginWithSmsCode("13300000014");
        // MainActivity is rebuilt after login rather than reusing the guest instance.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.click(main, R.id.ll_profile);
        shown(main).findViewById(R.id.rl_topic_record).performClick();
        Intent next = TestEnv.nextStarted(main);
        assertEquals(PublishRecordActivity.class.getName(), next.getComponent().getClassName());
        Activity record = Robolectric.buildActivity(PublishRecordActivity.class, next).setup().get();
        RecyclerView posts = record.findViewById(R.id.rl_live_room_list);
        // Posts list newest first: the kept post, seeded second, sits at row 0, and the one to
        // delete sits at row 1.
        assertEquals("我要删的帖子", text(row(posts, 1).itemView, R.id.tv_content));

        row(posts, 1).itemView.findViewById(R.id.iv_menu).performClick();
        // Cancelling must leave the post in State.posts, which shows that deletion happens only
        // after confirming.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_cancel).performClick();
        assertTrue(st().posts.containsKey(gone.getString("id")));
        row(posts, 1).itemView.findViewById(R.id.iv_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
        // The deletion reaches the server asynchronously, so the test waits for one row to remain
        // before checking State.
        TestEnv.waitUntil(() -> posts.getAdapter().getItemCount() == 1);
        assertFalse(st().posts.containsKey(gone.getString("id")));
        assertEquals("我留着的帖子", text(row(posts, 0).itemView, R.id.tv_content));
    }

    /** The user card as the live rooms and topic screens open it for a user they only know by id. */
    private static Dialog openCard(Activity host, String uid) {
        // The dialog gets a User holding only an id and must fetch the rest. openCard waits until
        // the fans count is all digits, which marks the profile as loaded.
        UserDetailsDialog card = new UserDetailsDialog(host, new User(uid));
        card.show();
        TestEnv.waitUntil(() -> fans(card).matches("\\d+"));
        return card;
    }


    private static String fans(Dialog card) {
        return ((android.widget.TextView) card.findViewById(R.id.tv_fans_num)).getText().toString();
    }

    private static String follow(Dialog card) {
        return ((android.widget.TextView) card.findViewById(R.id.tx_follow)).getText().toString();
    }

    @Test
    public void userCardFollowsAndUnfollowsAndListsShowTheFollows() {
        State.Account star = account("13300000021");
        loginWithSmsCode("13300000022");
        String me = account("13300000022").uid;
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog card = openCard(host, star.uid);
        // The star account is new, so it starts with no fans.
        assertEquals("0", fans(card));
        tap(card.findViewById(R.id.ll_follow));
        // The label and fans count change at once, so they are asserted without waiting. The
        // server's follow record, keyed follower>followee, is polled for.
        assertEquals("已关注", follow(card));
        assertEquals("1", fans(card));
        TestEnv.waitUntil(() -> st().follows.contains(me + ">" + star.uid));

        // A second card fetches from the server again, which shows that the follow was persisted
        // and is not only local dialog state.
        Dialog again = openCard(host, star.uid);
        assertEquals("已关注", follow(again));
        assertEquals("1", fans(again));

        // With IS_SHOW_FANS true the list shows the uid's fans; with false it shows whom the uid
        // follows.
        Activity fansList = Robolectric.buildActivity(FollowFansRecordActivity.class, new Intent()
                .putExtra("uid", star.uid).putExtra("IS_SHOW_FANS", true)).setup().get();
        View fan = row(fansList.findViewById(R.id.rv_forward_record), 0).itemView;
        assertEquals("用户" + me, text(fan, R.id.tv_nick));
        Activity followed = Robolectric.buildActivity(FollowFansRecordActivity.class, new Intent()
                .putExtra("uid", me).putExtra("IS_SHOW_FANS", false)).setup().get();
        View star1 = row(followed.findViewById(R.id.rv_forward_record), 0).itemView;
        assertEquals("用户" + star.uid, text(star1, R.id.tv_nick));
        assertEquals("已关注", text(star1, R.id.btn_follow));
        star1.findViewById(R.id.btn_follow).performClick();
        // Unfollowing from the list must both remove the server record and turn the button label
        // back.
        TestEnv.waitUntil(() -> !st().follows.contains(me + ">" + star.uid) && "关注".equals(text(star1, R.id.btn_follow)));

        // This card was loaded before the list's unfollow, so it still shows the follow. Tapping
        // it toggles locally to unfollowed with 0 fans.
        tap(again.findViewById(R.id.ll_follow));
        assertEquals("关注", follow(again));
        assertEquals("0", fans(again));
    }

    @Test
    public void ownCardNeitherFollowsNorMessagesAndOpensTheUserPage() {
        loginWithSmsCode("13300000023");
        String me = account("13300000023").uid;
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog card = openCard(host, me);
        // On one's own card the follow tap leaves the label unchanged, and the check at the end
        // shows no self-follow was stored.
        tap(card.findViewById(R.id.ll_follow));
        assertEquals("关注", follow(card));
        tap(card.findViewById(R.id.rl_message));
        assertEquals("不能向自己发消息", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_content)).getText().toString());
        tap(card.findViewById(R.id.rl_to_user_profile));
        assertEquals(UserProfileActivity.class.getName(), TestEnv.nextStarted(host).getComponent().getClassName());
        assertFalse(st().follows.contains(me + ">" + me));
    }
}
