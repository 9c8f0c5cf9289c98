/*
 * Exercises sign-in, session restore, password reset, registration, Alipay sign-in and phone
 * binding across the login screens under Robolectric. The backend state from TestEnv.server() is
 * read for issued SMS codes and changed directly for accounts, tokens and the server clock. Most
 * tests act through the UI and then poll with TestEnv.waitUntil, because the app's requests finish
 * asynchronously. Helpers at the end clear singletons to mimic a cold start, push the server clock
 * past the SMS resend pause, and reach into the password fragment of the two-mode login screen.
 * Login state is checked through the Helper and UserProfileManager singletons.
 */
package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.snackbars;
import static com.ralneria.coolplay.TestEnv.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.AuthTask;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.LoginActivity_v1;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.RegisterActivity;
import com.ralneria.coolplay.activity.ReplacePassWordActivity;
import com.ralneria.coolplay.activity.UpdateUserInfoActivity;
import com.ralneria.coolplay.fragment.PasswordLoginFragment;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.easeui.widget.MyTitleBar;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;
import stubserver.State;

public class LoginTest extends AppTest {

    /**
     * Fetched once per test instance; JUnit 4 builds a fresh instance for each test method.
     */
    private final BackendServer server = TestEnv.server();

    @Test
    public void smsCodeFromTheGatewayLogLogsInFromTheMeTab() {
        String phone = "13100000001";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Me tab is opened first so its login button can be checked both before and after
        // signing in.
        TestEnv.click(main, R.id.ll_profile);
        TextView loginButton = main.findViewById(R.id.tv_login);
        assertEquals(View.VISIBLE, loginButton.getVisibility());
        TestEnv.click(main, R.id.tv_login);
        LoginActivity login = start(main, LoginActivity.class);

        TestEnv.type(login, R.id.et_phone, phone);
        TestEnv.click(login, R.id.tv_sent_code);
        TextView sendCode = login.findViewById(R.id.tv_sent_code);
        // "60" on the button shows that the resend countdown has begun, and a non-null code shows
        // that the server logged it.
        TestEnv.waitUntil(() -> server.state.latestSmsCode(phone) != null && "60".contentEquals(sendCode.getText()));
        assertFalse(sendCode.isClickable());
        TestEnv.type(login, R.id.password, server.state.latestSmsCode(phone));
        // The protocol box must be ticked before logging in; the next test shows the refusal
        // without it.
        TestEnv.click(login, R.id.ll_protocol);
        TestEnv.click(login, R.id.btn_login);
        TestEnv.waitUntil(login::isFinishing);

        assertTrue(Helper.getInstance().isLoggedIn());
        String uid = server.state.accountByPhone(phone).uid;
        assertEquals(uid, UserProfileManager.getInstance().getUserID());
        assertEquals(View.GONE, loginButton.getVisibility());
        // A new account's nickname is the prefix followed by its uid.
        assertEquals("用户" + uid, ((TextView) main.findViewById(R.id.tv_user_nick)).getText().toString());
    }

    @Test
    public void smsLoginNeedsTheAgreementAndTheRightFreshCode() {
        String phone = "13100000002";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("toMainActivity", false)).setup().get();
        TestEnv.type(login, R.id.et_phone, phone);
        TestEnv.click(login, R.id.tv_sent_code);
        TestEnv.waitUntil(() -> server.state.latestSmsCode(phone) != null);
        String code = server.state.latestSmsCode(phone);

        TestEnv.type(login, R.id.password, code);
        TestEnv.click(login, R.id.btn_login);
        // The missing-agreement refusal comes at once, with no request, so it is checked straight
        // after the click without waiting.
        assertEquals("请阅读并同意用户协议及隐私政策", ShadowToast.getTextOfLatestToast());

        TestEnv.click(login, R.id.ll_protocol);
        // Chooses a code that cannot equal the real one: if the issued code is 111111 it types
        // 222222, otherwise 111111.
        TestEnv.type(login, R.id.password, code.equals("111111") ? "222222" : "111111");
        TestEnv.click(login, R.id.btn_login);
        TestEnv.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Moves the server clock one second past the code's lifetime, so the right code now fails
        // as expired rather than wrong.
        server.state.clockOffsetMillis += server.state.smsCodeTtlMillis + 1000;
        TestEnv.type(login, R.id.password, code);
        TestEnv.click(login, R.id.btn_login);
        TestEnv.waitUntil(() -> "验证码已过期，请重新获取".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Helper.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
        // The failed SMS logins must not have created an account for the phone.
        assertNull(server.state.accountByPhone(phone));
    }

    @Test
    public void codeLoginFormOfTheTwoModeScreenOpensTheMainScreen() {
        String phone = "13100000010";
        LoginActivity_v1 login = Robolectric.buildActivity(LoginActivity_v1.class).setup().get();
        // The screen opens in code mode, so its title-bar switch offers password login.
        assertEquals("密码登录", ((TextView) login.findViewById(R.id.right_title)).getText().toString());
        TestEnv.type(login, R.id.et_phone, phone);
        TestEnv.click(login, R.id.tv_send_mobile_code);
        TestEnv.waitUntil(() -> server.state.latestSmsCode(phone) != null);
        TestEnv.type(login, R.id.et_mobile_code, server.state.latestSmsCode(phone));
        TestEnv.click(login, R.id.btn_login);
        // This screen reports through snackbars rather than toasts.
        assertTrue(snackbars(login).contains("请选阅读用户协议和隐私协议"));

        login.findViewById(R.id.cb_agreement).performClick();
        // A malformed code must end in the same wrong-code snackbar.
        TestEnv.type(login, R.id.et_mobile_code, "12345a");
        TestEnv.click(login, R.id.btn_login);
        TestEnv.waitSnackbar(login, "验证码错误");
        TestEnv.type(login, R.id.et_mobile_code, server.state.latestSmsCode(phone));
        TestEnv.click(login, R.id.btn_login);
        TestEnv.waitUntil(login::isFinishing);
        // Unlike LoginActivity opened with toMainActivity false, this screen starts MainActivity
        // on success.
        assertEquals(MainActivity.class.getName(), TestEnv.nextStarted(login).getComponent().getClassName());
        assertEquals(server.state.accountByPhone(phone).uid, UserProfileManager.getInstance().getUserID());
    }

    @Test
    public void storedTokenRestoresTheSessionAtStartAndLoadsTheLatestProfile() throws Exception {
        String phone = "13100000003";
        TestEnv.loginWithSmsCode(phone);
        // The nickname changes only on the server, so seeing it after the restart shows that the
        // profile was fetched again.
        server.state.accountByPhone(phone).nickname = "改过的名字";

        // Opened before the restart so the auto-login broadcast has a login screen to close.
        LoginActivity openLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        restartProcess();
        // Straight after init the session is not yet restored; restoring completes asynchronously.
        assertFalse(Helper.getInstance().isLoggedIn());
        TestEnv.waitUntil(() -> "改过的名字".equals(UserProfileManager.getInstance().getLoginUserInfo().getNickname()));
        assertTrue(Helper.getInstance().isLoggedIn());
        // A restored session leaves status 2, whereas the expired-token test waits for 3.
        assertEquals(2, Helper.getInstance().getLoginStatus());
        // the auto-login broadcast takes an open login screen to the main screen
        assertTrue(openLogin.isFinishing());
        assertEquals(MainActivity.class.getName(), TestEnv.nextStarted(openLogin).getComponent().getClassName());
        // and a few seconds later the IM connection
        TestEnv.waitUntil(() -> IMSClientBootstrap.getInstance().isActive());
    }

    @Test
    public void expiredTokenAtStartGivesUpAfterThreeTries() throws Exception {
        String phone = "13100000004";
        TestEnv.loginWithSmsCode(phone);
        String uid = server.state.accountByPhone(phone).uid;
        // Removes every server token mapped to this uid, so the token kept on the device no longer
        // matches any.
        server.state.tokens.values().removeIf(uid::equals);

        restartProcess();
        TestEnv.waitUntil(() -> Helper.getInstance().getLoginStatus() == 3);
        assertFalse(Helper.getInstance().isLoggedIn());
    }

    @Test
    public void aStartWithoutNetworkLogsInWhenTheNetworkComesBack() throws Exception {
        TestEnv.loginWithSmsCode("13100000098");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be put back after the offline start.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network at init, the user stays logged out after the restart.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        restartProcess();
        assertFalse(Helper.getInstance().isLoggedIn());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the shadow network alone notifies nobody; the connectivity broadcast is what
        // leads the app to retry.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestEnv.waitUntil(() -> Helper.getInstance().isLoggedIn());
        // and a few seconds later the IM connection
        TestEnv.waitUntil(() -> IMSClientBootstrap.getInstance().isActive());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCodeAndThenLogsIn() {
        String phone = "13100000005";
        TestEnv.loginWithSmsCode(phone);
        // Logging out clears the session but keeps the account created by the SMS login.
        Helper.getInstance().logout();

        LoginActivity_v1 login = Robolectric.buildActivity(LoginActivity_v1.class).setup().get();
        ((MyTitleBar) login.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // Idling the main looper lets the mode switch's fragment change finish before passwordForm
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        View form = passwordForm(login);
        assertEquals("短信登录", ((TextView) login.findViewById(R.id.right_title)).getText().toString());
        form.findViewById(R.id.tv_forget_pass_word).performClick();
        ReplacePassWordActivity reset = start(login, ReplacePassWordActivity.class);

        TestEnv.type(reset, R.id.et_phone, phone);
        // The earlier login already sent this phone a code, so the server clock must pass the
        // resend pause; afterwards two SMS log lines mention the phone.
        waitOutTheResendPause();
        TestEnv.click(reset, R.id.btn_send_mobile_code);
        TestEnv.waitUntil(() -> server.state.smsLog.stream().filter(l -> l.contains(phone)).count() == 2);
        TestEnv.type(reset, R.id.et_mobile_code, server.state.latestSmsCode(phone));
        TestEnv.type(reset, R.id.et_password, "secret88");
        TestEnv.click(reset, R.id.btn_replace_pwd);
        TestEnv.waitUntil(() -> snackbars(reset).contains("密码重置完成"));
        // The reset screen finishes after a delay; idling the main looper for 1.5 s runs that
        // delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(reset.isFinishing());

        // The password form of the login screen is still alive underneath and is filled through
        // its views directly.
        typeInto(form, R.id.et_phone, phone);
        typeInto(form, R.id.password, "secret88");
        form.findViewById(R.id.btn_login).performClick();
        TestEnv.waitUntil(login::isFinishing);
        assertEquals(server.state.accountByPhone(phone).uid, UserProfileManager.getInstance().getUserID());
        MainActivity main = start(login, MainActivity.class);
        TestEnv.click(main, R.id.ll_profile);
        // The Me tab must show the account's nickname as stored on the server.
        assertEquals(server.state.accountByPhone(phone).nickname, TestEnv.text(main, R.id.tv_user_nick));
        TestEnv.waitUntil(() -> IMSClientBootstrap.getInstance().isActive());
    }

    @Test
    public void loginScreensOfferANewerVersionAndSayNothingWhenCurrent() {
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("toMainActivity", false)).setup();
        // Waits for Helper's log that the version check has finished; no dialog then means the
        // current version raised no prompt.
        TestEnv.waitUntil(() -> ShadowLog.getLogsForTag("Helper").stream().anyMatch(l -> l.msg.startsWith("获取版本信息完成")));
        assertNull(ShadowDialog.getLatestDialog());

        // Raising the server's version to 20 makes the next screen see a newer build; the finally
        // block puts 19 back so later tests see the current version again.
        server.state.appVersion.put("version_code", 20);
        server.state.appVersion.put("description", "修复了一些问题");
        server.state.appVersion.put("url", server.baseUrl() + "coolplay/app-20.apk");
        try {
            Robolectric.buildActivity(LoginActivity_v1.class).setup();
            TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
            assertEquals("修复了一些问题", TestEnv.dialogText());
        } finally {
            server.state.appVersion.put("version_code", 19);
        }
    }

    @Test
    public void passwordResetRefusesUnknownPhonesAndWrongCodes() {
        String phone = "13100000006";
        TestEnv.loginWithSmsCode(phone);
        Helper.getInstance().logout();
        ReplacePassWordActivity reset = Robolectric.buildActivity(ReplacePassWordActivity.class).setup().get();

        // An unregistered number must get a toast and have no code stored for it.
        TestEnv.type(reset, R.id.et_phone, "13100000096");
        TestEnv.click(reset, R.id.btn_send_mobile_code);
        TestEnv.waitUntil(() -> "该手机号码尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.state.latestSmsCode("13100000096"));

        TestEnv.type(reset, R.id.et_phone, phone);
        // The resend pause is waited out because the earlier SMS login sent this phone a code.
        waitOutTheResendPause();
        TestEnv.click(reset, R.id.btn_send_mobile_code);
        TestEnv.waitUntil(() -> snackbars(reset).contains(reset.getString(R.string.SMScode_sended)));
        TestEnv.type(reset, R.id.et_mobile_code, "000000");
        TestEnv.type(reset, R.id.et_password, "secret88");
        TestEnv.click(reset, R.id.btn_replace_pwd);
        TestEnv.waitUntil(() -> snackbars(reset).contains(reset.getString(R.string.mobile_code_error)));
        // A still-null passwordHash shows that the wrong code left the password unset.
        assertNull(server.state.accountByPhone(phone).passwordHash);
        assertFalse(reset.isFinishing());
    }

    @Test
    public void wrongPasswordsAreCountedAndLockTheAccount() {
        String phone = "13100000007";
        TestEnv.loginWithSmsCode(phone);
        Helper.getInstance().logout();
        // The password is set on the server with State.hash, the same hashing the registration
        // test compares against.
        server.state.accountByPhone(phone).passwordHash = State.hash("secret88");

        LoginActivity_v1 login = Robolectric.buildActivity(LoginActivity_v1.class).setup().get();
        ((MyTitleBar) login.findViewById(R.id.title_bar)).getRightLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = passwordForm(login);
        // An unregistered number is tried first and must be refused before any password check.
        typeInto(form, R.id.et_phone, "13100000097");
        typeInto(form, R.id.password, "secret88");
        form.findViewById(R.id.btn_login).performClick();
        TestEnv.waitUntil(() -> snackbars(login).contains("该手机号码尚未注册"));

        typeInto(form, R.id.et_phone, phone);
        // Six wrong tries; after try 3, for example, the wait ends once the count is 3 or a lock
        // is set, and the progress bar is hidden again.
        for (int i = 1; i <= 6; i++) {
            typeInto(form, R.id.password, "wrong" + i + "x");
            form.findViewById(R.id.btn_login).performClick();
            int tries = i;
            // each answer is shown before the next try, so a late answer cannot cover the lock-out message
            TestEnv.waitUntil(() -> (server.state.accountByPhone(phone).wrongPasswordCount == tries
                    || server.state.accountByPhone(phone).lockedUntil > 0)
                    && View.GONE == form.findViewById(R.id.progress_bar).getVisibility());
        }
        TestEnv.waitSnackbar(login, "密码错误次数过多，账户已锁定");
        // Even the right password must not sign in while the account is locked.
        typeInto(form, R.id.password, "secret88");
        form.findViewById(R.id.btn_login).performClick();
        TestEnv.waitUntil(() -> View.GONE == form.findViewById(R.id.progress_bar).getVisibility());
        assertFalse(Helper.getInstance().isLoggedIn());
    }

    @Test
    public void alipayLoginStopsWhereAlipayCannotAnswerAndSignsInWithAnApprovedCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("toMainActivity", false)).setup().get();
        // Remembers how many auth requests exist so the one this click sends can be read by index.
        int asked = AuthTask.requests.size();
        TestEnv.click(login, R.id.btn_ali_login);
        // No approval is queued, so this attempt ends with the network-error toast.
        TestEnv.waitUntil(() -> "网络连接出错".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AuthTask.requests.get(asked).contains("apiname=com.alipay.account.auth"));
        assertFalse(Helper.getInstance().isLoggedIn());

        // approved in Alipay, but the backend never issued this code
        AuthTask.approvals.add("forged-code");
        TestEnv.click(login, R.id.btn_ali_login);
        // The queued approval must be used up and the login button enabled again, with no session
        // created.
        TestEnv.waitUntil(() -> AuthTask.approvals.isEmpty() && login.findViewById(R.id.btn_login).isEnabled());
        assertFalse(Helper.getInstance().isLoggedIn());

        // Registers the code with the server, pairing an Alipay user id with a nickname.
        server.state.alipayAuthCodes.put("g1-code", new String[]{"2088000000000001", "阿里用户"});
        AuthTask.approvals.add("g1-code");
        TestEnv.click(login, R.id.btn_ali_login);
        TestEnv.waitUntil(login::isFinishing);
        assertTrue(Helper.getInstance().isLoggedIn());
        State.Account a = server.state.account(UserProfileManager.getInstance().getUserID());
        assertEquals("2088000000000001", a.alipayUserId);
        // An account made through Alipay carries no phone number.
        assertNull(a.phone);
    }

    @Test
    public void alipayLoginThatTheBackendDoesNotAnswerInTimeGivesTheButtonBack() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("toMainActivity", false)).setup().get();
        int asked = AuthTask.requests.size();
        AuthTask.approvals.add("slow-code");
        // a slow backend: once Alipay has answered, the sign-in call waits past the app's 10 s timeout
        Thread slow = new Thread(() -> {
            while (AuthTask.requests.size() == asked) Thread.onSpinWait();
            // Sleeping while holding the state's lock keeps any server code that locks the same
            // object waiting 12 s, 2 s past the 10 s timeout.
            synchronized (server.state) {
                try {
                    Thread.sleep(12000);
                } catch (InterruptedException ignored) {
                }
            }
        });
        // A daemon thread cannot keep the JVM alive, and the join at the end makes sure the lock
        // is released before the test returns.
        slow.setDaemon(true);
        slow.start();
        TestEnv.click(login, R.id.btn_ali_login);
        // Up to 20 s is allowed, which covers the 10 s timeout with room to spare.
        assertTrue(TestEnv.waitUntil(() -> login.findViewById(R.id.btn_login).isEnabled(), 20000));
        assertEquals(login.getString(R.string.system_busy), ShadowToast.getTextOfLatestToast());
        slow.join();
    }

    @Test
    public void registerScreenCreatesAnAccountWithPasswordAndRefusesTakenNumbers() {
        String phone = "13100000008";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TestEnv.type(register, R.id.et_name, "新用户");
        TestEnv.type(register, R.id.et_phone, phone);
        TestEnv.click(register, R.id.btn_send_mobile_code);
        TestEnv.waitUntil(() -> server.state.latestSmsCode(phone) != null);
        TestEnv.type(register, R.id.et_mobile_code, server.state.latestSmsCode(phone));
        TestEnv.type(register, R.id.et_password, "secret88");
        TestEnv.click(register, R.id.btn_register);
        // Registration starts MainActivity directly on success.
        Intent next = TestEnv.nextStarted(register);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        State.Account a = server.state.accountByPhone(phone);
        assertEquals("新用户", a.nickname);
        assertEquals(State.hash("secret88"), a.passwordHash);
        assertEquals(a.uid, UserProfileManager.getInstance().getUserID());

        // A second registration with the same phone, using a code never sent, must be refused with
        // the phone-taken message in a ConfirmDialog, and the forgot-password link must become
        // visible.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TestEnv.type(again, R.id.et_name, "再来");
        TestEnv.type(again, R.id.et_phone, phone);
        TestEnv.type(again, R.id.et_mobile_code, "123456");
        TestEnv.type(again, R.id.et_password, "secret99");
        TestEnv.click(again, R.id.btn_register);
        TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals(again.getString(R.string.phone_number_engaged), message.getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_forget_pass_word).getVisibility());
    }

    @Test
    public void accountWithoutPhoneBindsOneWithAnSmsCode() {
        server.state.alipayAuthCodes.put("g1-bind", new String[]{"2088000000000002", "阿里用户二"});
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("toMainActivity", false)).setup().get();
        AuthTask.approvals.add("g1-bind");
        TestEnv.click(login, R.id.btn_ali_login);
        TestEnv.waitUntil(login::isFinishing);
        String uid = UserProfileManager.getInstance().getUserID();

        String phone = "13100000009";
        UpdateUserInfoActivity bind = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
        // an avatar picked in the album goes to the crop
        Photo photo = new Photo("a.jpg", Uri.parse("content://media/external/images/media/7"), "/sdcard/a.jpg", "image/jpeg", 1, 1);
        shadowOf(bind).callOnActivityResult(EaseConstant.REQUEST_CODE_PICK_AVATAR, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, new ArrayList<>(List.of(photo))));
        // Feeding an album result as if a photo had been picked must start the crop activity next.
        assertEquals(UCropActivity.class.getName(), TestEnv.nextStarted(bind).getComponent().getClassName());
        TestEnv.type(bind, R.id.et_name, "绑定用户");
        TestEnv.type(bind, R.id.et_phone, phone);
        TestEnv.click(bind, R.id.btn_send_mobile_code);
        TestEnv.waitUntil(() -> server.state.latestSmsCode(phone) != null);
        TestEnv.type(bind, R.id.et_mobile_code, server.state.latestSmsCode(phone));
        TestEnv.type(bind, R.id.et_password, "secret88");
        TestEnv.click(bind, R.id.btn_register);
        // The server's account is checked first, then the locally cached profile.
        TestEnv.waitUntil(() -> phone.equals(server.state.account(uid).phone));
        TestEnv.waitUntil(() -> phone.equals(UserProfileManager.getInstance().getLoginUserInfo().getPhone()));
        // Runs the screen's delayed finish, as after the password reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(bind.isFinishing());
        assertEquals("绑定用户", server.state.account(uid).nickname);
    }

    // ---- helpers ----

    /** The SMS gateway sends one code a minute per phone: the stand-in's clock moves on a minute. */
    private void waitOutTheResendPause() {
        // Shifts the server clock by exactly the resend interval instead of sleeping.
        server.state.clockOffsetMillis += server.state.smsResendMillis;
    }

    /** As after the process is killed: fresh singletons, then the application's Helper.init. */
    private static void restartProcess() throws Exception {
        // The IM client is logged out first; then the static instance fields of Helper and
        // UserProfileManager are cleared by reflection so the next getInstance call builds fresh
        // objects.
        IMSClientBootstrap.getInstance().logout();
        for (Class<?> c : new Class<?>[]{Helper.class, UserProfileManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Helper.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static View passwordForm(LoginActivity_v1 login) {
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof PasswordLoginFragment) {
                // The form must be the visible mode; a hidden fragment means the mode switch did
                // not take effect.
                assertFalse(f.isHidden());
                return f.getView();
            }
        }
        throw new AssertionError("no password form");
    }

    /**
     * Sets the text directly, with no focus or key events, on a view found under root rather than
     * the activity.
     */
    private static void typeInto(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
