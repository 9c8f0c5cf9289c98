/*
 * Robolectric tests of the posts feed, the post detail screen with its comments, likes and
 * sharing, and the publish form, all run against the stub server's State. Posts are seeded
 * straight into State.posts. The main screen is then built and switched to the posts tab, and its
 * list is found in whichever fragment is not hidden. The helpers wait on adapter counts and view
 * holders, drag the refresh layout with raw touch events, and set the keyboard inset by
 * reflection. A guest is made by waiting for the startup sign-in and then logging out; an expired
 * login is made by dropping server tokens.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.PostPublishActivity;
import com.ralneria.coolplay.activity.ui.topic.PostDetailActivity;
import com.ralneria.coolplay.domain.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.State;

/** A tall phone: the detail screen's comment list lies below many fixed rows. */
@Config(qualifiers = "h1000dp")
public class PostTest extends AppTest {

    /** A post of the given author as the backend stores it. */
    static JSONObject seedPost(String authorPhone, String content) {
        State st = TestEnv.server().state;
        // Reuses the account already registered for this phone, or creates one, so several posts
        // can share an author.
        State.Account a = st.accountByPhone(authorPhone);
        if (a == null) a = st.newAccount(authorPhone);
        // The true argument makes fastjson keep the fields in insertion order. The pictures array
        // is the one stored, so callers can add URLs to it afterwards.
        JSONObject p = new JSONObject(true);
        p.put("id", st.newId());
        p.put("uid", a.uid);
        p.put("content", content);
        p.put("pictures", new JSONArray());
        p.put("created_at", State.formatTime(st.now()));
        // Stored under the same id the returned object carries, so callers can look the post up or
        // change it later.
        st.posts.put(p.getString("id"), p);
        return p;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Waits until the adapter holds the position, scrolls there, and drains the main looper so
        // layout binds a holder. The one-slot array lets the polling lambda hand out the holder it
        // found.
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[1];
        TestEnv.waitUntil(() -> (h[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return h[0];
    }

    /** The view of the fragment the main screen shows now. */
    static View shown(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment that is not hidden; if every fragment is hidden, the test
            // fails.
            if (!f.isHidden()) return f.getView();
        }
        throw new AssertionError("no fragment shown");
    }

    @Test
    public void postsTabShowsThePostsTheBackendHolds() {
        seedPost("13300000001", "第一条帖子");
        JSONArray pictures = seedPost("13300000001", "第二条帖子").getJSONArray("pictures");
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            // The bytes of each picture sit in the object store under coolplay/post/name, and the
            // post lists the full URL on the stub server.
            TestEnv.server().state.objects.put("coolplay/post/" + name, new byte[]{1});
            pictures.add(TestEnv.server().baseUrl() + "coolplay/post/" + name);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.click(main, R.id.ll_post);
        RecyclerView list = shown(main).findViewById(R.id.rl_live_room_list);
        View first = row(list, 0).itemView;
        // Newest first, so row 0 is the second post seeded. The author name is expected as the
        // prefix plus the author's uid.
        assertEquals("第二条帖子", text(first, R.id.tv_content));
        assertEquals("用户" + TestEnv.server().state.accountByPhone("13300000001").uid, text(first, R.id.tv_user_name));
        // Posts other seeding left in State count too, so the expected length is the total capped
        // at a page of ten.
        assertEquals(Math.min(10, TestEnv.server().state.posts.size()), list.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) first.findViewById(R.id.rv_list)).getAdapter().getItemCount());

        first.performClick();
        Intent detail = TestEnv.nextStarted(main);
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The started intent is replayed into a freshly built detail activity. The wait covers the
        // asynchronous load of author and content.
        Activity post = Robolectric.buildActivity(PostDetailActivity.class, detail).setup().get();
        TestEnv.waitUntil(() -> text(post, R.id.tv_username).startsWith("用户") && "第二条帖子".equals(text(post, R.id.tv_content)));
        // Two pictures give a counter of 1/2 on the first one.
        assertEquals("1/2", text(post, R.id.tv_picture_count));
        assertEquals(View.VISIBLE, post.findViewById(R.id.rl_pictures).getVisibility());
    }

    @Test
    public void feedLoadsTenPostsAPageAndTheNextOnAPullAtTheEnd() {
        for (int i = 0; i < 12; i++) seedPost("13300000004", "分页帖子" + i);
        // total counts every stored post: the twelve here plus any already in State.
        int total = TestEnv.server().state.posts.size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.click(main, R.id.ll_post);
        RecyclerView list = shown(main).findViewById(R.id.rl_live_room_list);
        row(list, 9);
        assertEquals(10, list.getAdapter().getItemCount());

        // A pull of -300 at the end of the list asks for the next page, which must bring the count
        // up to total.
        pull(shown(main).findViewById(R.id.refresh_layout), -300);
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == total);
        // Newest first, the first of the twelve sits at index 11, after the eleven seeded later.
        assertEquals("分页帖子0", text(row(list, 11).itemView, R.id.tv_content));
        list.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Back at the top, a downward pull refreshes, and the list falls back to one page of ten.
        pull(shown(main).findViewById(R.id.refresh_layout), 300);
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    /** As a notice opens a post: the main screen is not open. */
    @Test
    public void backFromAPostOpenedWithoutTheMainScreenOpensItInPlaceOfThePost() {
        JSONObject p = seedPost("13300000008", "通知打开的帖子");
        // Built directly, with no main screen behind it. Back both starts MainActivity and
        // finishes the post, and dispatchKeyEvent returns true because the key is handled.
        Activity post = Robolectric.buildActivity(PostDetailActivity.class, detail(p)).setup().get();
        assertTrue(post.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(MainActivity.class.getName(), TestEnv.nextStarted(post).getComponent().getClassName());
        assertTrue(post.isFinishing());
        Activity again = Robolectric.buildActivity(PostDetailActivity.class, detail(p)).setup().get();
        // The back arrow in the title bar takes the same path as the back key.
        TestEnv.click(again, R.id.iv_back);
        assertEquals(MainActivity.class.getName(), TestEnv.nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    private static Intent detail(JSONObject p) {
        Post post = new Post();
        // The Post carries only the id; author and content are left for the screen to load.
        post.id = p.getString("id");
        return new Intent().putExtra("post", post);
    }

    /** A finger drags the list by dy (negative: upwards, at its end: load more). */
    static void pull(View layout, int dy) {
        // Sends down, two moves and up, 50 ms apart from one start time. An upward drag starts 10
        // px above the bottom, a downward one 10 px below the top. For dy = -300 on a 1000 px
        // layout, y goes 990, 840, 690, 690. Idling afterwards lets any load the gesture started
        // run.
        long t = android.os.SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = dy < 0 ? layout.getHeight() - 10 : 10;
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, y + dy / 2f, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void guestMustLogInToCommentLikesAsThePhoneAndSharingNeedsWeChat() {
        // The guest is made first, so the post is read without any login.
        asGuest();
        JSONObject p = seedPost("13300000007", "游客读的帖子");
        State st = TestEnv.server().state;
        Activity post = openNewestPost();
        TestEnv.type(post, R.id.et_content, "游客评论");
        TestEnv.click(post, R.id.btn_commit);
        // As a guest, committing a comment opens the login screen instead of sending it.
        assertEquals(LoginActivity.class.getName(),
                TestEnv.nextStarted(post).getComponent().getClassName());

        TestEnv.click(post, R.id.iv_favorite);
        TestEnv.waitUntil(() -> "1".equals(text(post, R.id.tv_like_count)));
        // A guest's like still counts: the server keys it by device as postId>device:iid rather
        // than by a uid.
        assertTrue(st.postLikes.contains(p.getString("id") + ">device:"
                + com.ralneria.coolplay.converter.RequestInterceptor.deviceIid));

        TestEnv.click(post, R.id.iv_share);
        // With no WeChat client on the test device, choosing WeChat only shows the not-installed
        // toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_we_chat).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The count is still 0, so the guest's comment was never stored.
        assertEquals("评论 0", text(post, R.id.tv_comment_count));
    }

    @Test
    public void readerCommentsRepliesToACommentAndLikesThePost() {
        JSONObject p = seedPost("13300000002", "可以评论的帖子");
        loginWithSmsCode("13300000003");
        State st = TestEnv.server().state;
        int commentsBefore = st.postComments.size();
        Activity post = openNewestPost();
        RecyclerView comments = post.findViewById(R.id.rv_comment_list);
        TestEnv.click(post, R.id.btn_commit);
        // Committing an empty field gives the prompt toast and sends nothing.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        TestEnv.type(post, R.id.et_content, "写得好");
        TestEnv.click(post, R.id.btn_commit);
        // The comment list fills from the server's answer, and the header count follows to 1.
        TestEnv.waitUntil(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals("评论 1", text(post, R.id.tv_comment_count));
        View comment = row(comments, 0).itemView;
        assertEquals("写得好", text(comment, R.id.tv_content));

        comment.performClick();
        // Tapping a comment switches the input to a reply whose hint names that comment's author,
        // here the reader. The keyboard inset is set to half the window before the hint is read,
        // and reset once the reply is sent.
        keyboard(post, true);
        assertEquals("回复->用户" + st.accountByPhone("13300000003").uid,
                ((android.widget.EditText) post.findViewById(R.id.et_content)).getHint().toString());
        TestEnv.type(post, R.id.et_content, "谢谢");
        TestEnv.click(post, R.id.btn_commit);
        TestEnv.waitUntil(() -> comments.getAdapter().getItemCount() == 2);
        keyboard(post, false);
        assertEquals("谢谢", text(row(comments, 1).itemView, R.id.tv_content));
        assertEquals("评论 2", text(post, R.id.tv_comment_count));
        // Two new stored comments, counted against the size taken before, whatever other tests
        // left behind.
        assertEquals(2, st.postComments.size() - commentsBefore);

        TestEnv.click(post, R.id.iv_favorite);
        TestEnv.waitUntil(() -> "1".equals(text(post, R.id.tv_like_count)));
        // A logged-in like is stored as postId>uid. A second tap removes it, leaving no like key
        // for this post.
        assertTrue(st.postLikes.contains(p.getString("id") + ">" + st.accountByPhone("13300000003").uid));
        TestEnv.click(post, R.id.iv_favorite);
        TestEnv.waitUntil(() -> "0".equals(text(post, R.id.tv_like_count)));
        assertEquals(0, likesOf(p));
    }

    @Test
    public void authorPublishesAPostWithAPictureFromTheAlbum() throws Exception {
        // Permissions are granted before login and before the form opens.
        allowPictures();
        loginWithSmsCode("13300000005");
        State st = TestEnv.server().state;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.click(main, R.id.ll_post);
        RecyclerView feed = shown(main).findViewById(R.id.rl_live_room_list);
        // The publish button lives in the posts fragment. Its click starts the publish form, which
        // is replayed here as a new activity.
        assertTrue(shown(main).findViewById(R.id.btn_publish).performClick());
        Intent next = TestEnv.nextStarted(main);
        assertEquals(PostPublishActivity.class.getName(), next.getComponent().getClassName());
        Activity publish = Robolectric.buildActivity(PostPublishActivity.class, next).setup().get();

        TestEnv.type(publish, R.id.et_content, "带图的帖子");
        PhoneGallery.holdsPicture(PhoneGallery.writePng(new File(publish.getCacheDir(), "IMG_0001.png")));
        RecyclerView tiles = publish.findViewById(R.id.rv_add_picture);
        // The add-picture tile is the last item of the adapter. Tapping it opens the album, which
        // finishes once the picture is chosen.
        row(tiles, tiles.getAdapter().getItemCount() - 1).itemView.performClick();
        assertTrue(PhoneGallery.pickFromAlbum(publish, "完成").isFinishing());
        // The picture tiles grow to two after the pick.
        assertEquals(2, ((RecyclerView) publish.findViewById(R.id.rv_add_picture)).getAdapter().getItemCount());

        assertTrue(publishButton(publish).performClick());
        // The wait allows up to 15000 ms for the form to finish.
        TestEnv.waitUntil(publish::isFinishing, 15000);
        JSONObject saved = null;
        for (JSONObject p : st.posts.values()) if ("带图的帖子".equals(p.getString("content"))) saved = p;
        String picture = saved.getJSONArray("pictures").getString(0);
        // The key begins after the slash before post/: a URL ending in /coolplay/post/x.png gives
        // post/x.png. That key must exist under the bucket that State names.
        String key = picture.substring(picture.indexOf("/post/") + 1);
        assertTrue(key, st.objects.containsKey(st.ossBucket + "/" + key));
        assertEquals(st.accountByPhone("13300000005").uid, saved.getString("uid"));
        // The feed left open behind the form must show the new post in its first row.
        TestEnv.waitUntil(() -> feed.getAdapter().getItemCount() > 0
                && "带图的帖子".equals(text(row(feed, 0).itemView, R.id.tv_content)));
    }

    @Test
    public void publishingAsksForLoginAndForTextOrPictures() {
        allowPictures();
        asGuest();
        Activity guest = Robolectric.buildActivity(PostPublishActivity.class).setup().get();
        TestEnv.type(guest, R.id.et_content, "游客的帖子");
        // A guest's publish opens the login screen instead.
        publishButton(guest).performClick();
        assertEquals(LoginActivity.class.getName(),
                TestEnv.nextStarted(guest).getComponent().getClassName());

        loginWithSmsCode("13300000006");
        Activity publish = Robolectric.buildActivity(PostPublishActivity.class).setup().get();
        // With neither text nor pictures, nothing is sent: a prompt toast appears and no screen
        // starts.
        publishButton(publish).performClick();
        assertEquals("请输入文字内容或者选择图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(publish).getNextStartedActivity());

        State st = TestEnv.server().state;
        String uid = st.accountByPhone("13300000006").uid;
        // Dropping every token mapped to this uid leaves the app holding a token the server no
        // longer knows.
        st.tokens.values().removeIf(uid::equals); // the login expires on the server
        TestEnv.type(publish, R.id.et_content, "过期后发的帖子");
        publishButton(publish).performClick();
        // The expiry answer shows its toast, and the form stays open with the button enabled
        // again.
        TestEnv.waitUntil(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(publish.isFinishing());
        assertTrue(publishButton(publish).isEnabled());
    }

    /** The user has allowed the app (and its album) the storage, pictures and camera. */
    static void allowPictures() {
        // Grants the newer media-images permission together with the older storage ones and the
        // camera.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA");
    }

    /** The publish button the form puts into its title bar. */
    static View publishButton(Activity publish) {
        // Runs a second of main-looper time first, so anything posted to fill the title bar has
        // happened. The button is the last child of the right layout.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.view.ViewGroup right = ((com.ralneria.easeui.widget.MyTitleBar) publish.findViewById(R.id.title_bar)).getRightLayout();
        return right.getChildAt(right.getChildCount() - 1);
    }

    private static int likesOf(JSONObject p) {
        int n = 0;
        // Counts every like key with the prefix of the post's id and >, whether it holds a uid or
        // a device id.
        for (String k : TestEnv.server().state.postLikes) if (k.startsWith(p.getString("id") + ">")) n++;
        return n;
    }

    /** The app has finished signing the last user in at start; then that user logs out. */
    static void asGuest() {
        // The wait ends on either a login status other than 1 or an empty token; only then does
        // the logout run.
        TestEnv.waitUntil(() -> Helper.getInstance().getLoginStatus() != 1 || android.text.TextUtils.isEmpty(
                com.ralneria.coolplay.parse.UserProfileManager.getInstance().getLoginUserInfo().getToken()));
        Helper.getInstance().logout();
    }

    /** Opens the newest post of the posts tab, as a reader taps its row. */
    static Activity openNewestPost() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.click(main, R.id.ll_post);
        RecyclerView list = shown(main).findViewById(R.id.rl_live_room_list);
        // The content of the row is read before the tap so the detail screen can be checked
        // against it. The wait also covers the comment count text, which must carry its prefix.
        String content = text(row(list, 0).itemView, R.id.tv_content);
        row(list, 0).itemView.performClick();
        Activity post = Robolectric.buildActivity(PostDetailActivity.class, TestEnv.nextStarted(main)).setup().get();
        TestEnv.waitUntil(() -> text(post, R.id.tv_content).equals(content) && text(post, R.id.tv_comment_count).startsWith("评论"));
        return post;
    }

    /** Plays the soft keyboard: shown, it covers the lower half of the window. */
    static void keyboard(Activity a, boolean shown) {
        View decor = a.getWindow().getDecorView();
        // Reaches the attach info of the decor view by reflection and sets the bottom of its
        // visible insets. The bottom becomes half the height when shown, or 0 when hidden; nothing
        // here forces a new layout.
        Object info = org.robolectric.util.ReflectionHelpers.getField(decor, "mAttachInfo");
        android.graphics.Rect insets = org.robolectric.util.ReflectionHelpers.getField(info, "mVisibleInsets");
        insets.bottom = shown ? decor.getHeight() / 2 : 0;
    }
}
