/*
 * Robolectric tests drive the profile and account screens against the stub backend from TestEnv,
 * and check both what the screens show and the fields of the backend's State.Account. Each test
 * logs in with its own phone number through loginWithSmsCode, so its account does not share state
 * with another test's. A test builds an activity, clicks its views and waits with
 * TestEnv.waitUntil for each asynchronous answer. Screens that return a result are joined by hand:
 * the test takes the Intent the first screen started, builds the started activity from it, and
 * passes that activity's result back with receiveResult.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.opens;
import static com.ralneria.coolplay.TestEnv.snackbars;
import static com.ralneria.coolplay.TestEnv.start;
import static com.ralneria.coolplay.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.ralneria.coolplay.activity.AccountSettingActivity;
import com.ralneria.coolplay.activity.ChangeActivity;
import com.ralneria.coolplay.activity.IntroduceActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.ModifyPhoneNumberActivity;
import com.ralneria.coolplay.activity.ModifyUserNickActivity;
import com.ralneria.coolplay.activity.ProfileActivity;
import com.ralneria.coolplay.activity.SettingActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubserver.BackendServer;
import stubserver.State;

public class ProfileTest extends AppTest {

    /**
     * The stub backend shared through TestEnv. Tests read and write its state directly (SMS codes,
     * clock, stored objects, Alipay auth codes) to steer the app and to check what it sent.
     */
    private final BackendServer server = TestEnv.server();

    @Test
    public void meTabSendsGuestsToLoginAndOpensEachEntryOnceLoggedIn() {
        // Built before any login, so the me tab is first checked as a guest sees it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.click(main, R.id.ll_profile);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_edit_user_info).getVisibility());
        // While logged out, each of these four entries must start LoginActivity. nextStarted takes
        // the started intent off the queue, so each pass of the loop checks only its own click.
        for (int entry : new int[]{R.id.rl_wallet, R.id.rl_collection, R.id.rl_join, R.id.rl_topic_record}) {
            TestEnv.click(main, entry);
            assertEquals(LoginActivity.class.getName(), TestEnv.nextStarted(main).getComponent().getClassName());
        }

        // The login happens after MainActivity already exists. The assertions below therefore show
        // that the open tab switches to the logged-in view without being rebuilt.
        State.Account a = loginWithSmsCode("13100000010");
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_edit_user_info).getVisibility());
        assertEquals(a.nickname, ((TextView) main.findViewById(R.id.tv_user_nick)).getText().toString());
        opens(main, R.id.rl_wallet, ChangeActivity.class);
        opens(main, R.id.iv_edit_user_info, ProfileActivity.class);
        opens(main, R.id.rl_setting, SettingActivity.class);
        opens(main, R.id.rl_company_info, IntroduceActivity.class);
        opens(main, R.id.rl_user_info, UserProfileActivity.class);
    }

    @Test
    public void nicknameAndGenderAreSavedAndShownOnTheProfile() {
        State.Account a = loginWithSmsCode("13100000011");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(a.nickname, text(profile, R.id.tv_name));
        // A new account shows "男" as its gender. Later the second list entry is picked, and the
        // test expects "女" and gender 1.
        assertEquals("男", text(profile, R.id.tv_gender));

        TestEnv.click(profile, R.id.re_name);
        ModifyUserNickActivity nick = start(profile, ModifyUserNickActivity.class);
        assertEquals(a.nickname, text(nick, R.id.et_phone_number));
        // A nickname of only spaces must count as empty. The error appears as the field's hint,
        // not as a toast.
        TestEnv.type(nick, R.id.et_phone_number, "  ");
        TestEnv.click(nick, R.id.btn_save);
        assertEquals("昵称不能为空", ((TextView) nick.findViewById(R.id.et_phone_number)).getHint().toString());
        // This nickname is 26 characters (13 repeated twice), over the 20 allowed, so the length
        // toast is expected.
        TestEnv.type(nick, R.id.et_phone_number, "一个长度超过二十个字的昵称一个长度超过二十个字的昵称");
        TestEnv.click(nick, R.id.btn_save);
        TestEnv.waitUntil(() -> "昵称长度应为1到20个字".equals(ShadowToast.getTextOfLatestToast()));
        TestEnv.type(nick, R.id.et_phone_number, "小明");
        TestEnv.click(nick, R.id.btn_save);
        // A valid save finishes the editor. The new name must then be both on the backend account
        // and on the profile screen that was already open.
        TestEnv.waitUntil(nick::isFinishing);
        assertEquals("小明", a.nickname);
        assertEquals("小明", text(profile, R.id.tv_name));

        TestEnv.click(profile, R.id.re_sex);
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the second entry of the gender list.
        genders.getListView().performItemClick(null, 1, 1);
        TestEnv.waitUntil(() -> "女".equals(text(profile, R.id.tv_gender)));
        assertEquals(Integer.valueOf(1), a.gender);
        // The cached login user must carry the new gender too, not only the screen.
        assertEquals(Integer.valueOf(1), UserProfileManager.getInstance().getLoginUserInfo().getGender());
    }

    @Test
    public void phoneNumberChangeNeedsTheNewNumbersCodeAndTheLoginPassword() {
        State.Account a = loginWithSmsCode("13100000012");
        // The account gets a known password hash, so the check on save can fail with a wrong
        // password and pass with the right one.
        a.passwordHash = State.hash("secret88");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestEnv.click(profile, R.id.rl_phone_number);
        Intent open = TestEnv.nextStarted(profile);
        // Built from the intent the profile started, so the extras match and the result can later
        // be routed back to the profile.
        ModifyPhoneNumberActivity modify = Robolectric.buildActivity(ModifyPhoneNumberActivity.class, open).setup().get();

        // The current number is refused on the phone with a snackbar, before any code is sent.
        TestEnv.type(modify, R.id.et_phone_number, "13100000012");
        TestEnv.click(modify, R.id.btn_send_mobile_code);
        assertTrue(snackbars(modify).contains("当前就是绑定的该号码,无须更换"));

        String phone = "13100000013";
        TestEnv.type(modify, R.id.et_phone_number, phone);
        TestEnv.click(modify, R.id.btn_send_mobile_code);
        // The stub records each SMS code it sends. The test waits for the code and types it, as a
        // user would after reading the phone.
        TestEnv.waitUntil(() -> server.state.latestSmsCode(phone) != null);
        TestEnv.type(modify, R.id.et_mobile_code, server.state.latestSmsCode(phone));
        TestEnv.type(modify, R.id.et_password, "wrong88");
        TestEnv.click(modify, R.id.btn_save);
        TestEnv.waitUntil(() -> snackbars(modify).contains("登录密码错误"));
        // A wrong password reveals the forgot-password link.
        assertEquals(View.VISIBLE, modify.findViewById(R.id.tv_forget_pass_word).getVisibility());

        // passwordChangedAt is set to the stub's current time. With it set, even the right
        // password does not switch the number: a ConfirmDialog appears instead and is dismissed.
        a.passwordChangedAt = server.state.now();
        TestEnv.type(modify, R.id.et_password, "secret88");
        TestEnv.click(modify, R.id.btn_save);
        TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Zero clears that mark. The code and password are still typed in, so this save goes
        // through.
        a.passwordChangedAt = 0;
        TestEnv.click(modify, R.id.btn_save);
        TestEnv.waitUntil(() -> phone.equals(a.phone));
        TestEnv.waitUntil(() -> shadowOf(modify).getResultIntent() != null);
        // The screen finishes only after a delay, so 1500 ms of main-looper time is run before
        // checking isFinishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(modify.isFinishing());
        // The two activities were built separately, so the result is delivered to the profile by
        // hand.
        shadowOf(profile).receiveResult(open, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals(phone, text(profile, R.id.tv_phone_number));
        // The cached phone number must follow the change as well.
        assertEquals(phone, UserProfileManager.getInstance().getUserPhoneNumber());
    }

    @Test
    @Config(shadows = PhoneMatrix.class)
    public void avatarPickedInTheAlbumIsCroppedUploadedAndSaved() throws Exception {
        State.Account a = loginWithSmsCode("13100000014");
        // A PNG written under the app's external files directory becomes the album's only picture.
        PhoneGallery.holdsPicture(PhoneGallery.writePng(
                new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gallery/IMG_14.png")));
        TestEnv.grantMediaPermissions();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestEnv.click(profile, R.id.re_avatar);
        // pickFromAlbum taps the picker's "完成" button and returns the picker, which must be
        // finishing after the pick.
        assertTrue(PhoneGallery.pickFromAlbum(profile, "完成").isFinishing());

        // the crop screen opens on the picture; its crop action writes the square picture where the app asked
        Intent crop = TestEnv.nextStarted(profile);
        UCropActivity cropper = TestEnv.open(UCropActivity.class, crop);
        GestureCropImageView image = (GestureCropImageView) cropper.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        // The crop menu item is clicked only after it exists and the image has loaded.
        TestEnv.waitUntil(() -> image.getDrawable() != null && cropper.findViewById(com.yalantis.ucrop.R.id.menu_crop) != null);
        assertTrue(cropper.findViewById(com.yalantis.ucrop.R.id.menu_crop).performClick());
        TestEnv.waitUntil(cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The crop result is passed to the profile by hand, which starts the upload.
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // Uploading and saving run asynchronously, so this wait is longer than the default.
        TestEnv.waitUntil(() -> a.avatar != null, 10000);
        // The avatar URL must contain the uid's PNG file name and a "?t=" query. The message
        // argument prints the actual URL if the check fails.
        assertTrue(a.avatar, a.avatar.contains(a.uid + ".png?t="));
        // A key ending in the uid's PNG name in the stub's object store shows the file itself was
        // uploaded.
        assertTrue(server.state.objects.keySet().stream().anyMatch(k -> k.endsWith(a.uid + ".png")));
        TestEnv.waitUntil(() -> a.avatar.equals(UserProfileManager.getInstance().getUserAvatar()));
        assertEquals(profile.getString(R.string.update_avatar_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayIsBoundWithAnApprovedCodeAndUnboundAfterConfirming() {
        State.Account a = loginWithSmsCode("13100000015");
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        // The phone is shown masked: the first three and last four digits are kept.
        assertEquals("131****0015", text(settings, R.id.tv_phone));
        TextView bind = settings.findViewById(R.id.tv_ali_auth);

        // no Alipay app here: nothing changes
        int asked = AuthTask.requests.size();
        bind.performClick();
        TestEnv.waitUntil(() -> AuthTask.requests.size() > asked);
        // This condition never holds, so the call only lets 500 pass. Any bind that arrived late
        // would then show in the null check.
        TestEnv.waitUntil(() -> false, 500);
        assertNull(a.alipayUserId);

        // The code is registered on the stub with an Alipay user id and nickname, and queued in
        // AuthTask.approvals before the tap, so the next bind can use it.
        server.state.alipayAuthCodes.put("g1-acc", new String[]{"2088000000000015", "支付宝昵称"});
        AuthTask.approvals.add("g1-acc");
        bind.performClick();
        // The button reads "解绑" while bound and "绑定" while unbound.
        TestEnv.waitUntil(() -> "解绑".equals(bind.getText().toString()));
        assertEquals("2088000000000015", a.alipayUserId);
        assertEquals("绑定支付宝完成", ShadowToast.getTextOfLatestToast());
        TestEnv.waitUntil(() -> "支付宝昵称".equals(text(settings, R.id.tv_ali_account)));

        bind.performClick();
        // The unbind happens only after confirming in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
        TestEnv.waitUntil(() -> "绑定".equals(bind.getText().toString()));
        assertNull(a.alipayUserId);
        TestEnv.waitUntil(() -> text(settings, R.id.tv_ali_account).isEmpty());

        // an Alipay account that another user has bound is refused
        State.Account other = server.state.newAccount("13100000016");
        // Another account already holds this Alipay id, so the bind below must be refused with a
        // toast and leave this account unbound.
        other.alipayUserId = "2088000000000016";
        server.state.alipayAuthCodes.put("g1-taken", new String[]{"2088000000000016", "别人"});
        AuthTask.approvals.add("g1-taken");
        bind.performClick();
        TestEnv.waitUntil(() -> "该支付宝账号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(a.alipayUserId);
    }

    @Test
    public void deactivatingTheAccountEndsTheSessionForGood() {
        State.Account a = loginWithSmsCode("13100000017");
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        TestEnv.click(settings, R.id.tv_clear_account);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // Cancelling the dialog leaves the account active.
        dialog.findViewById(R.id.rl_cancel).performClick();
        assertFalse(a.deactivated);

        TestEnv.click(settings, R.id.tv_clear_account);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
        // Confirming deactivates the account on the backend and logs out locally. The test waits
        // for both together.
        TestEnv.waitUntil(() -> a.deactivated && !Helper.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
        Intent next = TestEnv.nextStarted(settings);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The cached login user no longer has a token.
        assertNull(UserProfileManager.getInstance().getLoginUserInfo().getToken());

        // the same number signs up afresh
        State.Account again = loginWithSmsCode("13100000017");
        // A different uid shows the deactivated account is not reused.
        assertFalse(again.uid.equals(a.uid));
    }
}
