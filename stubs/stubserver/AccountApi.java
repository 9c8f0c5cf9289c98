/*
 * Stand-in backend (see BackendServer): accounts and login (SMS code, RSA-encrypted password,
 * Alipay authorisation), profile, passwords and pay password, follows, contacts and their
 * requests, the v1 wallet (balance, detail, withdrawals), app version, feedback, customer
 * service, message acks and the OSS config.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;
import stubserver.State.Account;
import stubserver.State.ContactRel;
import stubserver.State.ContactRequest;
import stubserver.State.Entry;
import stubserver.State.Withdrawal;

import static stubserver.BackendServer.json;
import static stubserver.State.err;

final class AccountApi {
    /**
     * Milliseconds in 24 hours. It sets the 24-hour block after a login-password change and, times
     * five, the five-day block after a refused contact request.
     */
    private static final long DAY = 24 * 3600_000L;
    /**
     * verifyPassword subtracts the wrong-try count from this. With 5, the fifth wrong password
     * still gets the plain wrong-password error with 0 tries left, and the sixth one locks the
     * account.
     */
    private static final int MAX_PASSWORD_TRIES = 5;

    private AccountApi() {
    }

    /**
     * Binds each path and method to a handler on s. A handler takes the Req and either returns the
     * response data (null where nothing comes back) or throws an ApiError made by err. Path parts
     * in braces are read back with r.var.
     */
    static void register(BackendServer s) {
        // SMS and login
        s.route("GET", "/v1/sms/send/{phone}", r -> {
            // The phone from the path goes straight to sendSms, with neither the format nor the
            // registration checks that /user/sendMobileCode_1 makes.
            r.st.sendSms(r.var("phone"));
            return null;
        });
        s.route("POST", "/user/sendMobileCode_1", r -> {
            // The phone comes from r.id(), the same reader that the getUserInfo routes use for a
            // user id.
            String phone = r.id();
            if (!State.validPhone(phone)) {
                throw err(State.ERR_PHONE_FORMAT, "手机号格式错误");
            }
            // On this route, only a phone that already has an account gets a code.
            if (r.st.accountByPhone(phone) == null) {
                throw err(State.ERR_NOT_REGISTERED, "该手机号码尚未注册");
            }
            r.st.sendSms(phone);
            return null;
        });
        s.route("POST", "/v1/passport/user/login/smscode", AccountApi::smsLogin);
        s.route("POST", "/user/register", AccountApi::register);
        s.route("POST", "/user/sendBindingMobileCode", r -> {
            // The account that r.me() returns is not used here; only the call is. The phone is
            // read from r.id() without a format check, and bindPhone checks it later.
            r.me();
            r.st.sendSms(r.id());
            return null;
        });
        s.route("POST", "/user/userBindAccount", AccountApi::bindPhone);
        s.route("POST", "/v1/passport/user/login/phone", AccountApi::passwordLogin);
        s.route("GET", "/v1/passport/oauth/alipay", r -> {
            // Each call gets a fresh target_id from newId(). This route only builds the string and
            // puts nothing into alipayAuthCodes, which alipayLogin and updateInfo read.
            String info = "apiname=com.alipay.account.auth&method=alipay.open.auth.sdk.code.get"
                    + "&auth_type=AUTHACCOUNT&scope=kuaijie&target_id=" + r.st.newId();
            // Logged in (account binding) the app reads {auth_info}; at login it reads the bare string.
            return r.meOrNull() == null ? info : json("auth_info", info);
        });
        s.route("POST", "/user/aliAuthLogin", AccountApi::alipayLogin);
        s.route("GET", "/v1/passport/validate/token", r -> {
            Account a = r.me();
            return json("uid", a.uid, "serviceTime", r.st.now());
        });
        // profile
        s.route("GET", "/v1/passport/user/info/{userId}", r -> user(r, r.var("userId")));
        s.route("POST", "/user/getUserInfo", r -> user(r, r.id()));
        s.route("POST", "/user/getUserInfo_v1", r -> user(r, r.id()));
        // The caller's own account, seen by itself as the viewer.
        s.route("POST", "/user/syncUserInfo", r -> json("userInfo", r.st.userJson(r.me(), r.me())));
        s.route("PUT", "/v1/passport/user/update/info", AccountApi::updateInfo);
        s.route("POST", "/v1/passport/user/deactivate", r -> {
            // The account to deactivate is named by the body's user_id and checked against the
            // caller through meAs.
            Account a = r.meAs(r.obj().getString("user_id"));
            a.deactivated = true;
            // Removing through the values view drops every token entry that maps to this uid, so
            // all of the account's stored tokens go, not just the one used for this call.
            r.st.tokens.values().removeIf(uid -> uid.equals(a.uid));
            return null;
        });
        // passwords
        s.route("POST", "/user/modifyPassword", AccountApi::resetPassword);
        s.route("POST", "/user/modifyPhoneNumber", AccountApi::modifyPhone);
        s.route("POST", "/user/checkPassWord", AccountApi::checkPassword);
        s.route("POST", "/user/setPayPassword", r -> {
            Account a = r.me();
            // A first pay password only; when one is already set, changes go through
            // modifyPayPassword or replacePayPassword.
            if (a.payPasswordHash != null) {
                throw err(State.ERR_PAY_PASSWORD_SET, "已经设置过支付密码了");
            }
            JSONObject b = r.obj();
            // payPassword throws unless the value is exactly six digits, so only a well-formed
            // value is hashed.
            a.payPasswordHash = State.hash(payPassword(b.getString("payPassword")));
            a.payLimit = payLimit(b.getInteger("payLimit"));
            return null;
        });
        s.route("POST", "/user/modifyPayPassword", r -> {
            Account a = r.me();
            JSONObject b = r.obj();
            // The old pay password must match before the new one is stored.
            checkPayPassword(a, b.getString("oldPayPassword"));
            a.payPasswordHash = State.hash(payPassword(b.getString("newPayPassword")));
            return null;
        });
        s.route("POST", "/user/replacePayPassword", r -> {
            Account a = r.me();
            // This needs a successful checkPassword within the last 600,000 ms. For example, a
            // check at time t allows a replacement up to t + 600,000.
            if (r.st.now() - a.passwordCheckedAt > 10 * 60_000L) {
                throw err(State.ERR_NO_PERMISSION, "请先验证登录密码");
            }
            JSONObject b = r.obj();
            a.payPasswordHash = State.hash(payPassword(b.getString("payPassword")));
            // Unlike setPayPassword, where a missing payLimit throws, here the limit is optional
            // and stays as it was when absent.
            if (b.getInteger("payLimit") != null) {
                a.payLimit = payLimit(b.getInteger("payLimit"));
            }
            // Clears the check time that the ten-minute test above compares against, so the next
            // replacement needs its own checkPassword.
            a.passwordCheckedAt = 0;
            return null;
        });
        s.route("POST", "/user/setPasswordFreePaymentLimit", r -> {
            Account a = r.me();
            JSONObject b = r.obj();
            // Changing the password-free payment limit needs the current pay password.
            checkPayPassword(a, b.getString("payPassword"));
            a.payLimit = payLimit(b.getInteger("payLimit"));
            return null;
        });
        // follows
        s.route("POST", "/user/addAttention", r -> {
            Account a = r.me();
            // target throws not-found for an unknown uid before the self-follow check runs.
            Account t = target(r, r.obj().getString("targetUid"));
            if (t.uid.equals(a.uid)) {
                throw err(State.ERR_PARAM, "不能关注自己");
            }
            // A follow is stored as the string "follower>followed", for example "u1>u2" when u1
            // follows u2.
            r.st.follows.add(a.uid + ">" + t.uid);
            return null;
        });
        s.route("POST", "/user/removeAttention", r -> {
            Account a = r.me();
            // the user card sends targetUid, the follower list's button followUId
            String t = r.obj().getString("targetUid");
            // If targetUid is absent, followUId gives the key. If both are absent, the key ends in
            // "null".
            r.st.follows.remove(a.uid + ">" + (t != null ? t : r.obj().getString("followUId")));
            return null;
        });
        // one page of a user's followers (isShowFans) or of the users they follow
        s.route("POST", "/user/loadFollowFansList", r -> {
            Account me = r.me();
            JSONObject b = r.obj();
            Account u = target(r, b.getString("uId"));
            // When isShowFans is missing or false, the route lists the users whom u follows.
            boolean fans = Boolean.TRUE.equals(b.getBoolean("isShowFans"));
            List<JSONObject> list = new ArrayList<>();
            // The loop over follows holds that collection's lock for as long as it runs.
            synchronized (r.st.follows) {
                for (String f : r.st.follows) {
                    // Each follow entry is split at ">". For the entry "u1>u2" and u = u2, fans
                    // mode adds u1. For u = u1, the other mode adds u2. Sides that account() no
                    // longer resolves are skipped.
                    String[] ab = f.split(">");
                    Account x = r.st.account(fans ? ab[0] : ab[1]);
                    if (x != null && (fans ? ab[1] : ab[0]).equals(u.uid)) {
                        // Each row is built with the caller as the viewer, not u.
                        list.add(r.st.userJson(x, me));
                    }
                }
            }
            // Missing page and size default to 1 and 10, and State.page cuts the list to that
            // page.
            int page = b.getInteger("page") == null ? 1 : b.getInteger("page");
            int size = b.getInteger("size") == null ? 10 : b.getInteger("size");
            return State.page(list, page, size);
        });
        // contacts
        s.route("POST", "/user/searchContact", r -> {
            // No login is needed here; when there is no caller, the viewer is null.
            Account me = r.meOrNull();
            String phone = r.id();
            if (!State.validPhone(phone)) {
                throw err(State.ERR_PHONE_FORMAT, "手机号格式错误");
            }
            Account t = r.st.accountByPhone(phone);
            // An account with status 1 is answered exactly like a phone with no account.
            if (t == null || t.status == 1) {
                throw err(State.ERR_NOT_FOUND, "没有对应的用户信息");
            }
            return r.st.userJson(t, me);
        });
        s.route("POST", "/user/sendInviteMessage", AccountApi::invite);
        s.route("POST", "/user/addContact", AccountApi::acceptContact);
        s.route("POST", "/user/refuseAddContact", r -> {
            Account a = r.me();
            // The key is "tId>caller", the request that the other user sent to the caller.
            ContactRequest q = r.st.contactRequests.get(r.obj().getString("tId") + ">" + a.uid);
            if (q == null) {
                throw err(State.ERR_NOT_FOUND, "好友请求不存在");
            }
            // Status 4 means refused, and at becomes the refusal time. invite reads both for its
            // five-day block.
            q.status = 4;
            q.at = r.st.now();
            // The matching friend-request notices get the same status 4 before the refusal notice
            // goes back to the sender.
            answered(r.st, q);
            r.st.notice(q.from, a.uid, 101, 2, a.nickname, "对方已经拒绝您的联系人添加请求", null);
            return null;
        });
        s.route("POST", "/user/deleteContact", r -> {
            Account a = r.me();
            ContactRel rel = myContact(r, a, r.obj());
            // Both directions are removed, so the other user also loses the caller from their
            // contacts.
            r.st.contacts.remove(a.uid + ">" + rel.target);
            r.st.contacts.remove(rel.target + ">" + a.uid);
            return null;
        });
        s.route("POST", "/user/updateContact", r -> {
            Account a = r.me();
            JSONObject ct = r.obj();
            ContactRel rel = myContact(r, a, ct);
            // Only the fields present in the body are overwritten. The answer is rebuilt from the
            // relation, so it also shows the other side's current flags.
            if (ct.getString("groupName") != null) {
                rel.groupName = ct.getString("groupName");
            }
            if (ct.getString("location") != null) {
                rel.location = ct.getString("location");
            }
            if (ct.getString("trace") != null) {
                rel.trace = ct.getString("trace");
            }
            if (ct.getString("relationInfinite") != null) {
                rel.relationInfinite = ct.getString("relationInfinite");
            }
            return contactJson(r.st, rel);
        });
        s.route("POST", "/user/location", r -> {
            Account a = r.me();
            ContactRel mine = myContact(r, a, r.obj());
            // Permission comes from the other user's relation to the caller. Only their location
            // flag "1" allows the request, which then reaches them as a 101/13 notice with the
            // caller's cId.
            ContactRel theirs = r.st.contacts.get(mine.target + ">" + a.uid);
            if (theirs == null || !"1".equals(theirs.location)) {
                throw err(State.ERR_NO_AUTHORITY, "对方未授权查看位置");
            }
            r.st.notice(mine.target, a.uid, 101, 13, a.nickname, a.nickname + "请求查看你的位置", json("cId", mine.cId));
            return null;
        });
        // service records
        s.route("GET", "/user/customerService", r -> r.st.userJson(r.st.acc(r.st.customerServiceUid), null));
        s.route("GET", "/v1/app-version/latest", r -> r.st.appVersion);
        s.route("POST", "/v1/feedback", r -> {
            JSONObject b = r.obj();
            Account a = r.me();
            String desc = b.getString("desc");
            JSONArray pictures = b.getJSONArray("pictures");
            // Feedback needs either non-blank text or at least one picture; either one alone is
            // enough.
            if ((desc == null || desc.trim().isEmpty()) && (pictures == null || pictures.isEmpty())) {
                throw err(State.ERR_PARAM, "请填写反馈内容");
            }
            // Stored with the caller's uid, a new id and the formatted current time.
            JSONObject f = json("id", r.st.newId(), "uid", a.uid, "type", b.get("type"), "desc", desc,
                    "phone", b.getString("phone"), "pictures", pictures, "created_at", State.formatTime(r.st.now()));
            r.st.feedback.add(f);
            return null;
        });
        s.route("POST", "/v1/message/ack", r -> {
            Account a = r.me();
            // When ids is absent, nothing changes. Only notices and chat messages addressed to the
            // caller are marked, so ids that belong to other users are ignored.
            JSONArray ids = r.obj().getJSONArray("ids");
            if (ids != null) {
                for (State.Notice n : r.st.notices) {
                    if (a.uid.equals(n.toId) && ids.contains(n.id)) {
                        n.acked = true;
                    }
                }
                for (State.Notice n : r.st.chatMessages) {
                    if (a.uid.equals(n.toId) && ids.contains(n.id)) {
                        n.acked = true;
                    }
                }
            }
            return null;
        });
        s.route("GET", "/v1/file/oss/config", r -> json(
                "access_key_id", "local-stand-in",
                "access_key_secret", "local-stand-in",
                // with its scheme: the OSS client would take https for a bare address, and refuses
                // https to an IP
                "end_point", r.st.baseUrl.replaceFirst("/$", ""),
                "bucket_name", r.st.ossBucket,
                "path", json("push_activity", "activity", "post", "post", "user_avatar", "avatar",
                        "feedback_other", "feedback")));
        // v1 wallet
        s.route("GET", "/v1/asset/detail", r -> {
            // The account is named by the query uid and checked through meAs. Deposit and deleted
            // entries are left out. A non-negative amount gives type 1 and a negative one gives
            // type 2, with the amount made positive, so -500 is listed as type 2, 500.
            Account a = r.meAs(r.query.get("uid"));
            List<JSONObject> rows = new ArrayList<>();
            for (Entry e : r.st.ledger) {
                if (e.uid.equals(a.uid) && !e.deposit && !e.deleted) {
                    rows.add(json("id", e.id, "type", e.amount >= 0 ? 1 : 2, "amount", Math.abs(e.amount),
                            "name", e.title, "total_amount", e.balanceAfter, "created_at", State.formatTime(e.created),
                            "from", e.from, "extra", e.targetId));
                }
            }
            // Reversing puts the last ledger entries first before cursor paging.
            Collections.reverse(rows);
            // The query's next value picks the page, 20 rows at a time.
            return State.cursor(rows, r.query.get("next"), 20);
        });
        s.route("GET", "/v1/asset/withdraw/{id}", r -> {
            Account a = r.me();
            Withdrawal w = r.st.withdrawals.get(r.var("id"));
            // Another user's withdrawal is answered like a missing id.
            if (w == null || !w.uid.equals(a.uid)) {
                throw err(State.ERR_NOT_FOUND, "提现记录不存在");
            }
            return withdrawJson(w);
        });
        s.route("POST", "/v1/asset/withdraw", AccountApi::withdraw);
        s.route("GET", "/v1/asset/{uid}", r -> {
            Account a = r.meAs(r.var("uid"));
            long pending = 0;
            // The amounts of the account's unsettled withdrawals are added to total and disable.
            // With balance 1000, locked 200 and one unsettled withdrawal of 300, total is 1300 and
            // disable is 500, while enable comes from available().
            for (Withdrawal w : r.st.withdrawals.values()) {
                if (w.uid.equals(a.uid) && !w.settled) {
                    pending += w.amount;
                }
            }
            // The sums are sent as doubles.
            return json("total", (double) (a.balance + pending), "enable", (double) r.st.available(a),
                    "disable", (double) (a.locked + pending));
        });
    }

    // ---- login ----

    private static Object smsLogin(Req r) throws ApiError {
        JSONObject b = r.obj();
        String phone = b.getString("phone");
        if (!State.validPhone(phone)) {
            throw err(State.ERR_PHONE_FORMAT, "手机号格式错误");
        }
        // The SMS code is used before the account lookup, and an unknown phone gets a new account,
        // so this route also serves as sign-up.
        r.st.useSms(phone, b.getString("sms_code"));
        Account a = r.st.accountByPhone(phone);
        if (a == null) {
            a = r.st.newAccount(phone);
        }
        return loginData(r.st, a);
    }

    private static Object passwordLogin(Req r) throws ApiError {
        JSONObject b = r.obj();
        String phone = b.getString("phone");
        if (!State.validPhone(phone)) {
            throw err(State.ERR_PHONE_FORMAT, "手机号格式错误");
        }
        Account a = r.st.accountByPhone(phone);
        if (a == null) {
            throw err(State.ERR_NOT_REGISTERED, "该手机号码尚未注册");
        }
        String password;
        try {
            // The password arrives RSA-encrypted with PKCS#1 padding and in Base64, and the MIME
            // decoder skips line breaks. Any failure here, a missing password included, gives the
            // wrong-password error without going through verifyPassword, so it does not count as a
            // wrong try.
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, r.st.rsa.getPrivate());
            password = new String(c.doFinal(Base64.getMimeDecoder().decode(b.getString("password"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw err(State.ERR_PASSWORD, "密码错误");
        }
        verifyPassword(r.st, a, password);
        return loginData(r.st, a);
    }

    private static Object alipayLogin(Req r) throws ApiError {
        // Removing the entry makes an auth code single-use; String.valueOf turns a missing code
        // into the key "null". ali[0] is the Alipay user id and ali[1], when present, is the
        // Alipay nickname.
        String[] ali = r.st.alipayAuthCodes.remove(String.valueOf(r.obj().getString("auth_code")));
        if (ali == null) {
            throw err(State.ERR_PARAM, "支付宝授权失败");
        }
        Account a = null;
        // The loop does not stop at a match, so if several active accounts carry the same Alipay
        // id, the last one found wins.
        for (Account x : r.st.accounts.values()) {
            if (!x.deactivated && ali[0].equals(x.alipayUserId)) {
                a = x;
            }
        }
        if (a == null) {
            // An unknown Alipay user gets a new account with no phone.
            a = r.st.newAccount(null);
            a.alipayUserId = ali[0];
            a.alipayNickname = ali.length > 1 ? ali[1] : null;
        }
        return loginData(r.st, a);
    }

    /** The legacy registration: phone, SMS code (query mobileCode), password, name, area, avatar. */
    private static Object register(Req r) throws ApiError {
        JSONObject u = r.obj();
        String phone = u.getString("phone");
        if (!State.validPhone(phone)) {
            throw err(State.ERR_PHONE_FORMAT, "手机号格式错误");
        }
        // A phone that is already registered is turned away before useSms runs.
        if (r.st.accountByPhone(phone) != null) {
            throw err(State.ERR_PHONE_ENGAGED, "该手机号码已被注册");
        }
        // Here the SMS code comes from the query string, not from the body.
        r.st.useSms(phone, r.query.get("mobileCode"));
        String password = u.getString("password");
        // At least six characters; no upper bound is checked.
        if (password == null || password.length() < 6) {
            throw err(State.ERR_PARAM, "密码长度不足6位");
        }
        Account a = r.st.newAccount(phone);
        a.passwordHash = State.hash(password);
        if (u.getString("username") != null && !u.getString("username").trim().isEmpty()) {
            a.nickname = u.getString("username").trim();
        }
        a.area = u.getString("area");
        a.avatar = u.getString("avatar");
        // Reshapes loginData for the old client: the token goes into the user object as "token",
        // and the stored contact list is left out, so only the customer-service "contact" is
        // returned.
        JSONObject data = loginData(r.st, a);
        JSONObject user = data.getJSONObject("base");
        user.put("token", data.getJSONObject("session").getString("token"));
        return json("userInfo", user, "contact", data.get("contact"), "serviceTime", data.get("serviceTime"),
                "topic_image_pre", data.get("topic_image_pre"), "topic_video_pre", data.get("topic_video_pre"));
    }

    /**
     * Binds a phone (with password and name) to the caller's account; a phone that already has an
     * account signs in to that account instead (its token and contacts come back).
     */
    private static Object bindPhone(Req r) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        // A missing userInfo is read as an empty object.
        JSONObject u = b.getJSONObject("userInfo") == null ? new JSONObject() : b.getJSONObject("userInfo");
        String phone = u.getString("phone");
        if (!State.validPhone(phone)) {
            throw err(State.ERR_PHONE_FORMAT, "手机号格式错误");
        }
        r.st.useSms(phone, b.getString("mobileCode"));
        Account owner = r.st.accountByPhone(phone);
        // A phone owned by another account logs the caller into that account on the SMS code
        // alone, with no password, and leaves the caller's own account unchanged.
        if (owner != null && owner != me) {
            JSONObject data = loginData(r.st, owner);
            return json("userInfo", data.get("base"), "token", data.getJSONObject("session").getString("token"),
                    "contacts", data.get("contacts"));
        }
        String password = u.getString("password");
        if (password == null || password.length() < 6) {
            throw err(State.ERR_PARAM, "密码长度不足6位");
        }
        // The phone is free or already the caller's, so it is bound together with the new
        // password.
        me.phone = phone;
        me.passwordHash = State.hash(password);
        if (u.getString("username") != null && !u.getString("username").trim().isEmpty()) {
            me.nickname = u.getString("username").trim();
        }
        return json("userInfo", r.st.userJson(me, me));
    }

    /** What the three login calls answer: base user, session token, contacts, OSS prefixes. */
    static JSONObject loginData(State st, Account a) {
        // Each login makes a new token through newToken. Only relations owned by a whose target
        // still resolves through account() go into the list.
        String token = st.newToken(a);
        JSONArray contacts = new JSONArray();
        for (ContactRel rel : st.contacts.values()) {
            if (rel.owner.equals(a.uid) && st.account(rel.target) != null) {
                contacts.add(contactJson(st, rel));
            }
        }
        // The customer-service relation is built for each login and is not put into st.contacts.
        // Its cId is "cs" plus the user's uid.
        ContactRel cs = new ContactRel();
        cs.cId = "cs" + a.uid;
        cs.owner = a.uid;
        cs.target = st.customerServiceUid;
        cs.groupName = "客服";
        // The media prefix is baseUrl, then the bucket, then "/"; a baseUrl "…/" and a bucket "b"
        // give "…/b/".
        String prefix = st.baseUrl + st.ossBucket + "/";
        return json("base", st.userJson(a, a),
                "session", json("token", token, "uid", a.uid),
                "contact", contactJson(st, cs),
                "contacts", contacts,
                "serviceTime", st.now(),
                "topic_image_pre", prefix,
                "topic_video_pre", prefix);
    }

    /** Login password check with lock-out: 1002 (data: tries left), 1028 (data: minutes locked). */
    private static void verifyPassword(State st, Account a, String password) throws ApiError {
        long now = st.now();
        if (a.lockedUntil > now) {
            // The minutes left are rounded up: with 61,000 ms left, (61,000 + 59,999) / 60,000 =
            // 2.
            throw err(State.ERR_PASSWORD_LOCKED, "密码错误次数过多，账户已锁定", (int) ((a.lockedUntil - now + 59_999) / 60_000));
        }
        // An account without a login password counts a wrong try too, with its own message.
        if (a.passwordHash == null || !a.passwordHash.equals(State.hash(password))) {
            a.wrongPasswordCount++;
            int left = MAX_PASSWORD_TRIES - a.wrongPasswordCount;
            // With five tries, the counts go 1→4 left, …, 5→0 left, and at 6 left is -1. The
            // account is then locked for three hours, the counter is reset, and the error carries
            // 180 minutes.
            if (left < 0) {
                a.lockedUntil = now + 3 * 3600_000L;
                a.wrongPasswordCount = 0;
                throw err(State.ERR_PASSWORD_LOCKED, "密码错误次数过多，账户已锁定", 180);
            }
            throw err(State.ERR_PASSWORD, a.passwordHash == null ? "该账号还没有设置登录密码" : "密码错误", left);
        }
        // Any correct password clears the counter, so only consecutive wrong tries lead to the
        // lock.
        a.wrongPasswordCount = 0;
    }

    // ---- profile ----

    private static Object user(Req r, String uid) throws ApiError {
        // The viewer is the caller when there is one, else null.
        Account a = r.st.account(uid);
        if (a == null) {
            throw err(State.ERR_NOT_FOUND, "用户不存在");
        }
        return r.st.userJson(a, r.meOrNull());
    }

    private static Account target(Req r, String uid) throws ApiError {
        Account t = r.st.account(uid);
        if (t == null) {
            throw err(State.ERR_NOT_FOUND, "用户不存在");
        }
        return t;
    }

    private static Object updateInfo(Req r) throws ApiError {
        JSONObject b = r.obj();
        // The account is named by uid, or by uId when uid is absent, and checked through meAs.
        Account a = r.meAs(b.getString("uid") != null ? b.getString("uid") : b.getString("uId"));
        // alipay_operate "F" unbinds Alipay. Any other value binds through a single-use
        // alipay_code, and the code is refused if another active account already has that Alipay
        // id.
        if (b.containsKey("alipay_operate")) {
            if ("F".equals(b.getString("alipay_operate"))) {
                a.alipayUserId = null;
                a.alipayNickname = null;
            } else {
                String[] ali = r.st.alipayAuthCodes.remove(String.valueOf(b.getString("alipay_code")));
                if (ali == null) {
                    throw err(State.ERR_PARAM, "支付宝授权失败");
                }
                for (Account x : r.st.accounts.values()) {
                    if (x != a && !x.deactivated && ali[0].equals(x.alipayUserId)) {
                        // Error 201 is given as a literal number here, not as a State constant.
                        throw err(201, "该支付宝账号已绑定其他账号");
                    }
                }
                a.alipayUserId = ali[0];
                a.alipayNickname = ali.length > 1 ? ali[1] : null;
            }
        }
        // The name comes from nickname, else username, and is trimmed. Its length is counted in
        // UTF-16 units after trimming, so "  ab " is stored as "ab", while a blank name or one of
        // 21 units throws.
        String nick = b.getString("nickname") != null ? b.getString("nickname") : b.getString("username");
        if (nick != null) {
            if (nick.trim().isEmpty() || nick.trim().length() > 20) {
                throw err(State.ERR_PARAM, "昵称长度应为1到20个字");
            }
            a.nickname = nick.trim();
        }
        if (b.getString("avatar") != null) {
            a.avatar = b.getString("avatar");
        }
        // Fields absent from the body keep their old values.
        if (b.getInteger("gender") != null) {
            a.gender = b.getInteger("gender");
        }
        if (b.getString("area") != null) {
            a.area = b.getString("area");
        }
        return r.st.userJson(a, a);
    }

    /**
     * Works without a login, on the phone and SMS code alone. It clears the lock and the wrong-try
     * counter and stamps passwordChangedAt, which starts the 24-hour blocks in modifyPhone and
     * checkPassword.
     */
    private static Object resetPassword(Req r) throws ApiError {
        JSONObject b = r.obj();
        String phone = b.getString("phoneNumber");
        Account a = r.st.accountByPhone(phone);
        if (a == null) {
            throw err(State.ERR_NOT_REGISTERED, "该手机号码尚未注册");
        }
        r.st.useSms(phone, b.getString("mobileCode"));
        String password = b.getString("password");
        if (password == null || password.length() < 6) {
            throw err(State.ERR_PARAM, "密码长度不足6位");
        }
        a.passwordHash = State.hash(password);
        a.passwordChangedAt = r.st.now();
        a.wrongPasswordCount = 0;
        a.lockedUntil = 0;
        return null;
    }

    private static Object modifyPhone(Req r) throws ApiError {
        Account a = r.me();
        JSONObject b = r.obj();
        JSONObject info = b.getJSONObject("userInfo") == null ? new JSONObject() : b.getJSONObject("userInfo");
        String phone = info.getString("phone");
        if (!State.validPhone(phone)) {
            throw err(State.ERR_PHONE_FORMAT, "手机号格式错误");
        }
        // A password changed at time t blocks phone changes until t + 24 h.
        if (r.st.now() - a.passwordChangedAt < DAY) {
            throw err(State.ERR_PASSWORD_CHANGED, "该账户24小时内修改过登录密码，禁止更换手机号");
        }
        // A password is asked for only when the account has one. A missing one becomes "null" and
        // counts as a wrong try.
        if (a.passwordHash != null) {
            verifyPassword(r.st, a, String.valueOf(info.getString("password")));
        }
        // The new phone must be free or already the caller's before the SMS code is used.
        Account other = r.st.accountByPhone(phone);
        if (other != null && other != a) {
            throw err(State.ERR_PHONE_ENGAGED, "该手机号码已被注册");
        }
        r.st.useSms(phone, b.getString("mobileCode"));
        a.phone = phone;
        return null;
    }

    private static Object checkPassword(Req r) throws ApiError {
        Account a = r.me();
        // The same 24-hour block applies here. Success stamps passwordCheckedAt, which opens the
        // ten-minute window of replacePayPassword.
        if (r.st.now() - a.passwordChangedAt < DAY) {
            throw err(State.ERR_PASSWORD_CHANGED_PAY, "该账户在24小时内修改过登录密码");
        }
        verifyPassword(r.st, a, String.valueOf(r.obj().getString("password")));
        a.passwordCheckedAt = r.st.now();
        return null;
    }

    private static String payPassword(String p) throws ApiError {
        // Exactly six ASCII digits: "123456" passes, while "12345" and "12345a" throw.
        if (p == null || !p.matches("\\d{6}")) {
            throw err(State.ERR_PARAM, "支付密码必须是6位数字");
        }
        return p;
    }

    private static int payLimit(Integer limit) throws ApiError {
        // A missing or negative limit throws; a limit of 0 is accepted.
        if (limit == null || limit < 0) {
            throw err(State.ERR_PARAM, "免密额度错误");
        }
        return limit;
    }

    /**
     * Unlike verifyPassword, no tries are counted here and there is no lock, so each wrong pay
     * password only throws.
     */
    static void checkPayPassword(Account a, String p) throws ApiError {
        if (a.payPasswordHash == null) {
            throw err(State.ERR_PAY_PASSWORD_UNSET, "还没有设置支付密码");
        }
        if (p == null || !State.hash(p).equals(a.payPasswordHash)) {
            throw err(State.ERR_PAY_PASSWORD, "支付密码错误");
        }
    }

    // ---- contacts ----

    /** domain/Contact for the owner's side of a relation (targetUser is the other user). */
    static JSONObject contactJson(State st, ContactRel rel) {
        // back is the other user's relation to the owner. Its flags appear as the tLocation,
        // tTrace and tRelationInfinite fields, each "0" when that relation does not exist. status
        // and type are fixed values.
        ContactRel back = st.contacts.get(rel.target + ">" + rel.owner);
        return json("cId", rel.cId, "mId", rel.owner, "tId", rel.target, "status", "0", "type", 0,
                "groupName", rel.groupName, "location", rel.location, "tLocation", back == null ? "0" : back.location,
                "trace", rel.trace, "tTrace", back == null ? "0" : back.trace,
                "relationInfinite", rel.relationInfinite, "tRelationInfinite", back == null ? "0" : back.relationInfinite,
                "targetUser", st.userJson(st.acc(rel.target), null));
    }

    private static ContactRel myContact(Req r, Account a, JSONObject ct) throws ApiError {
        String cId = ct.getString("cId");
        String tId = ct.getString("tId");
        for (ContactRel rel : r.st.contacts.values()) {
            // Only the caller's own relations match. A given cId decides the match; without one,
            // the tId of the other user does.
            if (rel.owner.equals(a.uid) && ((cId != null && cId.equals(rel.cId)) || (cId == null && rel.target.equals(tId)))) {
                return rel;
            }
        }
        throw err(State.ERR_NOT_FOUND, "联系人不存在");
    }

    /**
     * An insert-or-update keyed "owner>target": created is set only for a new relation and cId is
     * always overwritten. Location and group are overwritten only when they are non-null.
     */
    private static ContactRel relate(State st, String owner, String target, String cId, String location, String group) {
        ContactRel rel = st.contacts.get(owner + ">" + target);
        if (rel == null) {
            rel = new ContactRel();
            rel.owner = owner;
            rel.target = target;
            rel.created = st.now();
            st.contacts.put(owner + ">" + target, rel);
        }
        rel.cId = cId;
        if (location != null) {
            rel.location = location;
        }
        if (group != null) {
            rel.groupName = group;
        }
        return rel;
    }

    private static Object invite(Req r) throws ApiError {
        Account a = r.me();
        JSONObject ct = r.obj();
        Account t = target(r, ct.getString("tId"));
        if (t.uid.equals(a.uid)) {
            throw err(State.ERR_PARAM, "不能添加自己为联系人");
        }
        // If the target already lists the caller, the caller's relation is made at once with the
        // target's cId, so both sides share one cId and no request is sent.
        ContactRel theirs = r.st.contacts.get(t.uid + ">" + a.uid);
        if (theirs != null) {
            // already in the other user's contacts: no confirmation needed
            ContactRel mine = relate(r.st, a.uid, t.uid, theirs.cId, ct.getString("tLocation"), ct.getString("groupName"));
            return contactJson(r.st, mine);
        }
        String key = a.uid + ">" + t.uid;
        ContactRequest q = r.st.contactRequests.get(key);
        long now = r.st.now();
        // A refusal blocks new requests for five days, reported in whole days rounded up. Refused
        // 1.5 days ago, 3.5 days remain and the error carries 4.
        if (q != null && q.status == 4 && now - q.at < 5 * DAY) {
            long days = (5 * DAY - (now - q.at) + DAY - 1) / DAY;
            throw err(State.ERR_CONTACT_REFUSED, "对方已经拒绝您的添加联系人请求", days);
        }
        // A request in status 2 blocks a repeat. Any other stored request, such as a refusal older
        // than five days, is replaced below.
        if (q != null && q.status == 2) {
            throw err(State.ERR_CONTACT_PENDING, "好友请求已经发起了");
        }
        q = new ContactRequest();
        q.id = r.st.newId();
        q.from = a.uid;
        q.to = t.uid;
        q.message = ct.getString("inviteMessage");
        // A request without tLocation stores "0".
        q.location = ct.getString("tLocation") == null ? "0" : ct.getString("tLocation");
        q.groupName = ct.getString("groupName");
        q.at = now;
        r.st.contactRequests.put(key, q);
        // The 101/0 notice carries the sender's card. answered() finds it again by that type and
        // subType.
        r.st.notice(t.uid, a.uid, 101, 0, a.nickname, q.message, r.st.userJson(a, null), 2);
        return null;
    }

    /** Marks the request's notice with the answer (3 agreed, 4 refused). */
    private static void answered(State st, ContactRequest q) {
        // Every matching notice between the pair gets the status, those from earlier requests
        // included.
        for (State.Notice n : st.notices) {
            if (n.type == 101 && n.subType == 0 && q.from.equals(n.fromId) && q.to.equals(n.toId)) {
                n.status = q.status;
            }
        }
    }

    private static Object acceptContact(Req r) throws ApiError {
        Account a = r.me();
        JSONObject ct = r.obj();
        String from = ct.getString("tId");
        ContactRequest q = r.st.contactRequests.get(from + ">" + a.uid);
        // Only missing or refused requests are rejected here, so an agreed request (status 3) can
        // be accepted again.
        if (q == null || q.status == 4) {
            throw err(State.ERR_NOT_FOUND, "好友请求不存在");
        }
        if (r.st.account(from) == null) {
            throw err(State.ERR_NOT_FOUND, "用户不存在");
        }
        q.status = 3;
        q.at = r.st.now();
        answered(r.st, q);
        // Both relations get the same new cId, replacing any cId they had.
        String cId = r.st.newId();
        // The requester's side takes the location and group saved with the request; the caller's
        // side takes them from this body.
        ContactRel theirs = relate(r.st, from, a.uid, cId, q.location, q.groupName);
        ContactRel mine = relate(r.st, a.uid, from, cId, ct.getString("tLocation"), ct.getString("groupName"));
        // the requester's app stores the Contact it carries (its targetUser is the new contact)
        r.st.notice(from, a.uid, 101, 1, a.nickname, a.nickname + "已同意添加你为联系人", contactJson(r.st, theirs));
        return contactJson(r.st, mine);
    }

    // ---- wallet ----

    static JSONObject withdrawJson(Withdrawal w) {
        // An updated time of 0 means no update yet, so the created time is shown instead.
        return json("id", w.id, "amount", w.amount, "alipay_account", w.alipayAccount, "we_account", null,
                "review_status", w.reviewStatus, "withdraw_status", w.withdrawStatus, "result", w.result,
                "updated_at", State.formatTime(w.updated == 0 ? w.created : w.updated));
    }

    private static Object withdraw(Req r) throws ApiError {
        JSONObject b = r.obj();
        Account a = r.meAs(b.getString("uid"));
        // Withdrawing needs a bound Alipay account and an amount above 0 and no more than
        // available(), the same figure that GET /v1/asset/{uid} returns as enable.
        if (a.alipayUserId == null) {
            throw err(State.ERR_PARAM, "提现请先绑定支付宝");
        }
        Long amount = b.getLong("amount");
        if (amount == null || amount <= 0) {
            throw err(State.ERR_PARAM, "可提现金额必须大于0");
        }
        if (amount > r.st.available(a)) {
            throw err(State.ERR_BALANCE, "余额不足");
        }
        Withdrawal w = new Withdrawal();
        w.id = r.st.newId();
        w.uid = a.uid;
        w.amount = amount;
        // The account shown on the record is the Alipay nickname, or the Alipay user id when there
        // is no nickname.
        w.alipayAccount = a.alipayNickname != null ? a.alipayNickname : a.alipayUserId;
        w.created = r.st.now();
        r.st.withdrawals.put(w.id, w);
        // The ledger gets -amount under the withdraw state with the withdrawal id as its target.
        // Then a type 2/32 notice with the amount in yuan goes to the caller.
        r.st.book(a, -amount, State.ST_WITHDRAW, null, w.id, "提现", "withdraw");
        r.st.notice(a.uid, null, 2, 32, "提现申请", "提现申请已提交，金额：" + State.yuan(amount),
                MoneyApi.transferJson(r.st, w));
        return withdrawJson(w);
    }
}
