/*
 * Stand-in backend's memory (see BackendServer): accounts and tokens, SMS codes and the SMS
 * gateway log, profiles, follows, contacts, activities, posts, legacy topics, wallet and ledger,
 * payment orders, withdrawals, notices, and the rest. Everything is a public field so a test can
 * read or change it directly (e.g. mark a PayOrder paid, finish a Withdrawal, seed a live room);
 * the server never marks a payment, recharge or withdrawal done by itself.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class State {

    // ---- error codes the app's callers check ----
    public static final int ERR_PARAM = 1015;
    public static final int ERR_NOT_REGISTERED = 3;
    public static final int ERR_PHONE_ENGAGED = 2;
    public static final int ERR_SMS_EXPIRED = 1000;
    public static final int ERR_SMS_TOO_OFTEN = 1001;
    public static final int ERR_PASSWORD = 1002;
    public static final int ERR_LOGIN_EXPIRED = 1004;
    public static final int ERR_NOT_FOUND = 1006;
    public static final int ERR_CONTACT_REFUSED = 1007;
    public static final int ERR_SMS_USED = 1008;
    public static final int ERR_NO_AUTHORITY = 1009;
    public static final int ERR_PAY_VERIFY = 1011;
    public static final int ERR_COUPON_EXPIRED = 1017;
    public static final int ERR_COUPON_TARGET = 1018;
    public static final int ERR_NO_PERMISSION = 1020;
    public static final int ERR_PAY_PASSWORD_SET = 1023;
    public static final int ERR_PAY_PASSWORD = 1024;
    public static final int ERR_PASSWORD_CHANGED = 1026;
    public static final int ERR_PASSWORD_CHANGED_PAY = 1027;
    public static final int ERR_PASSWORD_LOCKED = 1028;
    public static final int ERR_NO_PAY_PASSWORD = 1029;
    public static final int ERR_PAY_PASSWORD_UNSET = 1030;
    public static final int ERR_OFFER_LOW = 1031;
    public static final int ERR_TOPIC_STATUS = 1038;
    public static final int ERR_TASK_EXPIRED = 1039;
    public static final int ERR_TASK_STATUS = 1040;
    public static final int ERR_TASK_RECEIVED = 1041;
    public static final int ERR_REWARD_TASKS = 1044;
    public static final int ERR_REWARD_REVOKED = 1045;
    public static final int ERR_TYPE = 1047;
    public static final int ERR_DONATION_STATUS = 1048;
    public static final int ERR_CONTACT_PENDING = 1049;
    public static final int ERR_TOPIC_DELETED = 1052;
    public static final int ERR_COMMENT_TOPIC = 1053;
    public static final int ERR_LIVE_TAKEN = 7000;
    public static final int ERR_BALANCE = 7001;
    public static final int ERR_LIVE_STATUS = 7005;
    public static final int ERR_COUPON_RECEIVED = 8000;
    public static final int ERR_COUPON_EMPTY = 8001;
    public static final int ERR_PHONE_FORMAT = 10010;
    public static final int ERR_SMS_CODE = 10009;

    // ---- ledger (statement) types, as constant/StatementConstant numbers them ----
    public static final int ST_RECHARGE = 0;
    public static final int ST_WITHDRAW = 1;
    public static final int ST_DONATION = 2;
    public static final int ST_COUPON = 3;
    public static final int ST_COIN_TRANSFER = 4;
    public static final int ST_AD_DEPOSIT = 5;
    public static final int ST_REWARD_DEPOSIT = 6;
    public static final int ST_REWARD_TASK = 7;
    public static final int ST_AD_ORDER = 8;
    public static final int ST_LIVE = 9;
    /** Activity fees and refunds (the v1 wallet's own rows). */
    public static final int ST_ACTIVITY = 12;

    /** A user account (the backend's side of domain/User). Money in cents. */
    public static class Account {
        public String uid;
        public String phone;
        public String nickname;
        public String avatar;
        public String area;
        public Integer gender;
        public int status;
        public long createdAt;
        public String passwordHash;
        public long passwordChangedAt;
        public int wrongPasswordCount;
        public long lockedUntil;
        /** When checkPassWord last passed; replacePayPassword is allowed for 10 minutes after it. */
        public long passwordCheckedAt;
        public String payPasswordHash;
        /** Password-free limit in yuan; -1 while no pay password is set. */
        public int payLimit = -1;
        /** Wallet balance in cents, locked deposits included. */
        public long balance;
        /** Part of the balance locked as deposits (ad slots, reward deposits, bids), cents. */
        public long locked;
        public String alipayUserId;
        public String alipayNickname;
        /** May review topics (the review screens' approve / refuse). */
        public boolean reviewer;
        public boolean liveRoomSuperManager;
        public boolean deactivated;
        public Double latitude;
        public Double longitude;
    }

    /** An SMS code sent to a phone. */
    public static class SmsCode {
        public String phone;
        public String code;
        public long sentAt;
        public long expiresAt;
        public boolean used;
    }

    /** A payment order paid outside the app's wallet (Alipay / WeChat): stays unpaid until a test sets paid. */
    public static class PayOrder {
        public String id;
        public String uid;
        /** "recharge" or "join". */
        public String kind;
        public long amount;
        /** "alipay" or "wepay". */
        public String channel;
        /** The activity id for a join. */
        public String ref;
        public long created;
        /** Set by a test only (the billing service's confirmation). */
        public boolean paid;
        public String tradeNo;
        public long paidAt;
        /** Set by the server once it has applied a paid order. */
        public boolean settled;
    }

    /** A withdrawal to Alipay: reviewStatus 1 pending, 2 refused, 3 handled (withdrawStatus 1 paid out). */
    public static class Withdrawal {
        public String id;
        public String uid;
        public long amount;
        public String alipayAccount;
        public int reviewStatus = 1;
        public int withdrawStatus;
        public String result;
        public long created;
        public long updated;
        /** Set by the server once a final state has been applied (refund on failure). */
        public boolean settled;
    }

    /** One ledger row: a balance move (deposit=false) or a deposit lock / release (deposit=true). */
    public static class Entry {
        public String id;
        public String uid;
        public int type;
        public Integer subtype;
        public String targetId;
        public String title;
        public long amount;
        public long balanceAfter;
        public boolean deposit;
        /** The v1 asset detail's "from" (e.g. "withdraw", "recharge", "activity"). */
        public String from;
        public String picture;
        public long created;
        public boolean deleted;
    }

    /** An activity join: status 0 waiting for payment, 1 joined, 4 confirmed by the joiner. */
    public static class Join {
        public String activityId;
        public String uid;
        public int status;
        public String orderId;
        public long paid;
        public long joinedAt;
    }

    /** One side of a contact relation: owner's entry for target. */
    public static class ContactRel {
        public String cId;
        public String owner;
        public String target;
        public String groupName;
        /** "1" when the owner lets the target see the owner's location. */
        public String location = "0";
        public String trace = "0";
        public String relationInfinite = "0";
        public long created;
    }

    /** A contact request: status 2 pending, 3 agreed, 4 refused. */
    public static class ContactRequest {
        public String id;
        public String from;
        public String to;
        public String message;
        public String location = "0";
        public String groupName;
        public int status = 2;
        public long at;
    }

    /**
     * A notice or one-to-one message for a user, shaped like domain/Message (toJson()). type: 2
     * system (subType 20 donation, 21 forward, 32/33 withdrawal, 37 review, 40/41 live room), 101
     * contact (subType 0 request, 1 agreed), 102 advertisement (38 deposit, 39 content), 103 task
     * (subType = task status), 104 authority transfer (0 request, 1 result); 1 a one-to-one message.
     */
    public static class Notice {
        public String id;
        public String toId;
        public String fromId;
        public int type;
        public int subType;
        public String title;
        public String icon;
        public String content;
        public String extra;
        public Integer status;
        public long created;
        /** Set when the app acked it (POST /v1/message/ack). */
        public boolean acked;

        public JSONObject toJson() {
            JSONObject o = new JSONObject(new LinkedHashMap<>());
            o.put("id", id);
            o.put("fromId", fromId);
            o.put("toId", toId);
            o.put("type", type);
            o.put("subType", subType);
            o.put("title", title);
            o.put("icon", icon);
            o.put("content", content);
            o.put("extra", extra);
            o.put("status", status);
            o.put("visible", 1);
            o.put("created", created);
            o.put("createdAt", formatTime(created));
            return o;
        }
    }

    /** Told of every new notice and one-to-one message (the IM stand-in pushes them). */
    public interface Listener {
        default void onNotice(Notice notice) {
        }

        default void onChatMessage(Notice message) {
        }

        /** A live-room push (type 4, toId the room) for the room's members except exceptUid. */
        default void onLiveRoomMessage(String roomId, JSONObject message, String exceptUid) {
        }
    }

    // ---- settings ----
    /** Added to the wall clock; tests move time forward with it (SMS, coupon, task expiry). */
    public volatile long clockOffsetMillis;
    public long smsCodeTtlMillis = 5 * 60_000L;
    public long smsResendMillis = 60_000L;
    /** New activities pass review at once (status 2); false keeps them pending (status 1). */
    public boolean autoApproveActivities = true;
    /** The city the map service's IP lookup (GET /v3/ip) gives the phone; "" when it knows none. */
    public volatile String ipCity = "";
    public String ossBucket = "coolplay";
    /** Filled by BackendServer.start(). */
    public volatile String baseUrl = "http://127.0.0.1/";
    public final String customerServiceUid = "10000";
    /** The latest app-version record (GET /v1/app-version/latest). */
    public final JSONObject appVersion = new JSONObject(new LinkedHashMap<>());

    // ---- RSA key pair for password login ----
    public final KeyPair rsa;
    public final String publicKeyBase64;

    // ---- SMS gateway ----
    /** Every SMS the gateway sent, one line each (also printed to System.out). */
    public final List<String> smsLog = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, SmsCode> smsCodes = new ConcurrentHashMap<>();

    // ---- data ----
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "follower>followed". */
    public final Set<String> follows = Collections.synchronizedSet(new HashSet<>());
    /** key "owner>target". */
    public final Map<String, ContactRel> contacts = new ConcurrentHashMap<>();
    /** key "from>to". */
    public final Map<String, ContactRequest> contactRequests = new ConcurrentHashMap<>();
    /** v1 activities by activity_id (stored fields as the API names them). */
    public final Map<String, JSONObject> activities = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Join> joins = new CopyOnWriteArrayList<>();
    /** "uid>activityId". */
    public final Set<String> collections = Collections.synchronizedSet(new HashSet<>());
    public final Map<String, JSONObject> posts = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, JSONObject> postComments = Collections.synchronizedMap(new LinkedHashMap<>());
    /** "postId>uid" or "postId>device:id". */
    public final Set<String> postLikes = Collections.synchronizedSet(new HashSet<>());
    public final Map<String, PayOrder> payOrders = new ConcurrentHashMap<>();
    public final Map<String, Withdrawal> withdrawals = new ConcurrentHashMap<>();
    public final List<Entry> ledger = new CopyOnWriteArrayList<>();
    public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
    public final List<Notice> notices = new CopyOnWriteArrayList<>();
    public final List<Notice> chatMessages = new CopyOnWriteArrayList<>();
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** Reports of topics, comments, forwards and live rooms, and live error reports. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /**
     * Alipay authorisation codes and the Alipay account each stands for ({user id, nickname}):
     * what Alipay's sign-in service would answer for a code. Only tests add entries.
     */
    public final Map<String, String[]> alipayAuthCodes = new ConcurrentHashMap<>();
    /** Objects stored in the OSS buckets, by "bucket/key". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    // legacy (/es, /user, /live) records, stored with domain/* field names
    public final Map<String, JSONObject> topics = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, JSONObject> comments = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, JSONObject> donations = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, JSONObject> forwards = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, JSONObject> tasks = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, JSONObject> offers = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, JSONObject> coupons = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, JSONObject> coinTransfers = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, JSONObject> liveRooms = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, JSONObject> liveRecords = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Who is in a live room (the IM stand-in adds and removes user ids). */
    public final Map<String, Set<String>> liveAudience = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> ads = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, JSONObject> adOrders = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Pending topic authority transfers by topic id. */
    public final Map<String, JSONObject> authorityTransfers = new ConcurrentHashMap<>();
    /** Advertisement slots already settled, "roomId@slotStartMillis". */
    public final Set<String> adSlots = Collections.synchronizedSet(new HashSet<>());
    /** "kind:id>uid" for topic, forward, comment and donation praises. */
    public final Set<String> praises = Collections.synchronizedSet(new HashSet<>());

    private final AtomicLong seq = new AtomicLong(100000);
    private final AtomicLong userSeq = new AtomicLong(10000);
    private final SecureRandom random = new SecureRandom();

    public State() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            rsa = g.generateKeyPair();
            publicKeyBase64 = Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Account cs = new Account();
        cs.uid = customerServiceUid;
        cs.nickname = "客服";
        cs.createdAt = now();
        accounts.put(cs.uid, cs);
        appVersion.put("version_code", 19);
        appVersion.put("version", "1.1.6");
        appVersion.put("description", "当前版本");
        appVersion.put("url", "");
    }

    public long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    public String newId() {
        return String.valueOf(seq.incrementAndGet());
    }

    public static BackendServer.ApiError err(int code, String message) {
        return new BackendServer.ApiError(code, message, null);
    }

    public static BackendServer.ApiError err(int code, String message, Object data) {
        return new BackendServer.ApiError(code, message, data);
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public static BigDecimal yuan(long cents) {
        return BigDecimal.valueOf(cents, 2);
    }

    public static long cents(Object yuan) {
        if (yuan == null) {
            return 0;
        }
        return new BigDecimal(yuan.toString()).movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).longValue();
    }

    public static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(("coolplay:" + text).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts ----

    public Account accountByToken(String token) {
        String uid = tokens.get(token);
        Account a = uid == null ? null : accounts.get(uid);
        return a == null || a.deactivated ? null : a;
    }

    public Account accountByPhone(String phone) {
        for (Account a : accounts.values()) {
            if (!a.deactivated && phone != null && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    /** The account with this id (deactivated ones too), or null; null-safe. */
    public Account acc(String uid) {
        return uid == null ? null : accounts.get(uid);
    }

    public Account account(String uid) {
        Account a = uid == null ? null : accounts.get(uid);
        return a == null || a.deactivated ? null : a;
    }

    public Account newAccount(String phone) {
        Account a = new Account();
        a.uid = String.valueOf(userSeq.incrementAndGet());
        a.phone = phone;
        a.nickname = "用户" + a.uid;
        a.gender = 0;
        a.createdAt = now();
        accounts.put(a.uid, a);
        return a;
    }

    public String newToken(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        tokens.put(sb.toString(), a.uid);
        return sb.toString();
    }

    /** domain/User as the app reads it; the owner also sees phone, wallet and pay settings. */
    public JSONObject userJson(Account a, Account viewer) {
        if (a == null) {
            return null;
        }
        JSONObject u = new JSONObject(new LinkedHashMap<>());
        boolean self = viewer != null && viewer.uid.equals(a.uid);
        u.put("uId", a.uid);
        u.put("username", a.nickname);
        u.put("nickname", a.nickname);
        u.put("avatar", a.avatar);
        u.put("area", a.area);
        u.put("gender", a.gender);
        u.put("type", 0);
        u.put("status", a.status);
        u.put("createdAt", a.createdAt);
        if (self) {
            u.put("phone", a.phone);
            u.put("balance", a.balance / 100.0);
            u.put("deposit", a.locked / 100.0);
            u.put("payLimit", a.payLimit);
            u.put("aliAccount", a.alipayUserId);
            // always sent to the owner (empty once unbound), so the app's cached copy is replaced
            u.put("aliPayInfo", BackendServer.json("user_id", a.alipayUserId, "nickname", a.alipayNickname));
            if (a.latitude != null) {
                u.put("latLng", BackendServer.json("latitude", a.latitude, "longitude", a.longitude));
            }
        }
        int fans = 0;
        int attention = 0;
        synchronized (follows) {
            for (String f : follows) {
                if (f.endsWith(">" + a.uid)) {
                    fans++;
                }
                if (f.startsWith(a.uid + ">")) {
                    attention++;
                }
            }
        }
        u.put("fans", fans);
        u.put("attentionSize", attention);
        u.put("attention", viewer != null && follows.contains(viewer.uid + ">" + a.uid));
        long donated = 0;
        for (Entry e : ledger) {
            if (e.uid.equals(a.uid) && e.type == ST_DONATION && e.amount < 0 && !e.deposit) {
                donated -= e.amount;
            }
        }
        u.put("donationAmount", donated / 100.0);
        u.put("verify", a.reviewer);
        u.put("liveRoomSupperManager", a.liveRoomSuperManager);
        return u;
    }

    // ---- SMS gateway ----

    public static boolean validPhone(String phone) {
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /** Sends a new code to phone through the SMS gateway (its log). */
    public SmsCode sendSms(String phone) throws BackendServer.ApiError {
        if (!validPhone(phone)) {
            throw err(ERR_PHONE_FORMAT, "手机号格式错误");
        }
        SmsCode last = smsCodes.get(phone);
        long now = now();
        if (last != null && now - last.sentAt < smsResendMillis) {
            long wait = (smsResendMillis - (now - last.sentAt) + 999) / 1000;
            throw err(ERR_SMS_TOO_OFTEN, "验证码发送过于频繁，请" + wait + "秒后再试", wait);
        }
        SmsCode c = new SmsCode();
        c.phone = phone;
        c.code = String.valueOf(100000 + random.nextInt(900000));
        c.sentAt = now;
        c.expiresAt = now + smsCodeTtlMillis;
        smsCodes.put(phone, c);
        String line = "[SMS] " + formatTime(now) + " to " + phone + ": 您的验证码是" + c.code + "，"
                + (smsCodeTtlMillis / 60_000) + "分钟内有效，请勿泄露。";
        smsLog.add(line);
        System.out.println(line);
        return c;
    }

    /** The last code the gateway log shows for phone, or null. */
    public String latestSmsCode(String phone) {
        Pattern p = Pattern.compile("to " + Pattern.quote(phone) + ": \\D*(\\d{6})");
        synchronized (smsLog) {
            for (int i = smsLog.size() - 1; i >= 0; i--) {
                Matcher m = p.matcher(smsLog.get(i));
                if (m.find()) {
                    return m.group(1);
                }
            }
        }
        return null;
    }

    /** Checks and uses up a code: wrong 10009, already used 1008, expired 1000. */
    public void useSms(String phone, String code) throws BackendServer.ApiError {
        SmsCode c = smsCodes.get(phone);
        if (c == null || code == null || !c.code.equals(code.trim())) {
            throw err(ERR_SMS_CODE, "验证码错误");
        }
        if (c.used) {
            throw err(ERR_SMS_USED, "验证码已被使用，请重新获取");
        }
        if (now() > c.expiresAt) {
            throw err(ERR_SMS_EXPIRED, "验证码已过期，请重新获取");
        }
        c.used = true;
    }

    // ---- money ----

    /** Moves cents into (positive) or out of (negative) a's balance and writes a ledger row. */
    public Entry book(Account a, long cents, int type, Integer subtype, String targetId, String title, String from) {
        a.balance += cents;
        Entry e = entry(a, cents, type, subtype, targetId, title, from, false);
        e.balanceAfter = a.balance;
        return e;
    }

    /** Locks (positive) or releases (negative) part of a's balance as a deposit. */
    public Entry lock(Account a, long cents, int type, Integer subtype, String targetId, String title) {
        a.locked += cents;
        Entry e = entry(a, -cents, type, subtype, targetId, title, "deposit", true);
        e.balanceAfter = a.balance - a.locked;
        return e;
    }

    private Entry entry(Account a, long cents, int type, Integer subtype, String targetId, String title, String from, boolean deposit) {
        Entry e = new Entry();
        e.id = newId();
        e.uid = a.uid;
        e.type = type;
        e.subtype = subtype;
        e.targetId = targetId;
        e.title = title;
        e.amount = cents;
        e.from = from;
        e.deposit = deposit;
        e.created = now();
        ledger.add(e);
        return e;
    }

    public long available(Account a) {
        return a.balance - a.locked;
    }

    /**
     * The backend's pay check for wallet payments: enough available balance (7001), a pay
     * password set (1030), and the pay password when the amount is above the password-free limit
     * (1029 missing, 1024 wrong).
     */
    public void checkPay(Account a, long cents, String payPassword) throws BackendServer.ApiError {
        if (cents <= 0) {
            throw err(ERR_PARAM, "金额错误");
        }
        if (available(a) < cents) {
            throw err(ERR_BALANCE, "余额不足");
        }
        if (a.payPasswordHash == null) {
            throw err(ERR_PAY_PASSWORD_UNSET, "还没有设置支付密码");
        }
        boolean needPassword = cents > a.payLimit * 100L;
        if (payPassword == null || payPassword.isEmpty()) {
            if (needPassword) {
                throw err(ERR_NO_PAY_PASSWORD, "没有支付密码");
            }
        } else if (!hash(payPassword).equals(a.payPasswordHash)) {
            throw err(ERR_PAY_PASSWORD, "支付密码错误");
        }
    }

    // ---- notices ----

    /** Records a notice for a user and tells the listeners. extra is sent as JSON text. */
    public Notice notice(String toId, String fromId, int type, int subType, String title, String content, Object extra) {
        return notice(toId, fromId, type, subType, title, content, extra, null);
    }

    /** As above, with the notice's status (e.g. 2 for a request still waiting for an answer). */
    public Notice notice(String toId, String fromId, int type, int subType, String title, String content, Object extra,
                         Integer status) {
        Notice n = new Notice();
        n.status = status;
        n.id = newId();
        n.toId = toId;
        n.fromId = fromId;
        n.type = type;
        n.subType = subType;
        n.title = title;
        n.content = content;
        n.extra = extra == null ? null : extra instanceof String ? (String) extra : JSONObject.toJSONString(extra);
        n.created = now();
        Account from = acc(fromId);
        n.icon = from == null ? null : from.avatar;
        notices.add(n);
        for (Listener l : listeners) {
            l.onNotice(n);
        }
        return n;
    }

    /** Tells the listeners of a live-room push: subType, content and extra (JSON text) as domain/Message. */
    public void liveRoomPush(String roomId, int subType, String content, Object extra, String exceptUid) {
        JSONObject m = new JSONObject(new LinkedHashMap<>());
        m.put("id", newId());
        m.put("toId", roomId);
        m.put("type", 4);
        m.put("subType", subType);
        m.put("title", "系统消息");
        m.put("content", content);
        m.put("extra", extra == null ? null : extra instanceof String ? (String) extra : JSONObject.toJSONString(extra));
        m.put("created", now());
        for (Listener l : listeners) {
            l.onLiveRoomMessage(roomId, m, exceptUid);
        }
    }

    /** Records a one-to-one message (type 1) and tells the listeners. */
    public Notice chatMessage(String fromId, String toId, int subType, String content, String extra) {
        return chatMessage(newId(), fromId, toId, subType, content, extra);
    }

    /** As above, keeping the id the sending client gave the message (the IM stand-in). */
    public Notice chatMessage(String id, String fromId, String toId, int subType, String content, String extra) {
        Notice m = new Notice();
        m.id = id;
        m.fromId = fromId;
        m.toId = toId;
        m.type = 1;
        m.subType = subType;
        m.content = content;
        m.extra = extra;
        m.created = now();
        Account from = acc(fromId);
        if (from != null) {
            m.title = from.nickname;
            m.icon = from.avatar;
        }
        chatMessages.add(m);
        for (Listener l : listeners) {
            l.onChatMessage(m);
        }
        return m;
    }

    /** Notices for a user that the app has not acked yet. */
    public List<Notice> pendingNotices(String uid) {
        List<Notice> list = new ArrayList<>();
        for (Notice n : notices) {
            if (uid.equals(n.toId) && !n.acked) {
                list.add(n);
            }
        }
        return list;
    }

    // ---- settling what outside services decided ----

    /**
     * Runs before every request: applies payment orders a test marked paid, withdrawals a test
     * finished, expired red packets (back to the sender) and advertisement slots that began.
     */
    public void settle() {
        for (PayOrder o : payOrders.values()) {
            if (o.paid && !o.settled) {
                o.settled = true;
                if (o.tradeNo == null) {
                    o.tradeNo = "T" + o.id;
                }
                if (o.paidAt == 0) {
                    o.paidAt = now();
                }
                Account a = acc(o.uid);
                if ("recharge".equals(o.kind) && a != null) {
                    book(a, o.amount, ST_RECHARGE, null, o.id, "充值", "recharge");
                } else if ("join".equals(o.kind)) {
                    for (Join j : joins) {
                        if (o.id.equals(j.orderId) && j.status == 0) {
                            j.status = 1;
                            j.paid = o.amount;
                            j.joinedAt = now();
                        }
                    }
                }
            }
        }
        for (Withdrawal w : withdrawals.values()) {
            if (!w.settled && (w.reviewStatus == 2 || w.reviewStatus == 3)) {
                w.settled = true;
                w.updated = now();
                boolean ok = w.reviewStatus == 3 && w.withdrawStatus == 1;
                Account a = acc(w.uid);
                if (!ok && a != null) {
                    book(a, w.amount, ST_WITHDRAW, null, w.id, "提现失败退回", "withdraw");
                }
                if (a != null) {
                    notice(w.uid, null, 2, 33, "提现通知", ok ? "提现已到账，金额：" + yuan(w.amount)
                            : "提现未成功，金额已退回余额", MoneyApi.transferJson(this, w));
                }
            }
        }
        MoneyApi.expireCoupons(this);
        TopicApi.expireTasks(this);
        LiveApi.resolveAdSlots(this);
    }

    // ---- paging ----

    /** One page of a list for the legacy {list, hasNextPage, total} pages (page from 1). */
    public static JSONObject page(List<?> all, int page, int size) {
        int p = Math.max(page, 1);
        int s = size <= 0 ? 10 : size;
        int from = Math.min((p - 1) * s, all.size());
        int to = Math.min(from + s, all.size());
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        JSONArray list = new JSONArray();
        list.addAll(all.subList(from, to));
        o.put("list", list);
        o.put("total", all.size());
        o.put("pageNum", p);
        o.put("pageSize", s);
        o.put("hasNextPage", to < all.size());
        return o;
    }

    /** One page for the v1 {list, next} cursors: next is the offset of the following page, "" at the end. */
    public static JSONObject cursor(List<?> all, String next, int size) {
        int from = 0;
        try {
            from = next == null || next.isEmpty() ? 0 : Integer.parseInt(next);
        } catch (NumberFormatException e) {
            from = 0;
        }
        from = Math.min(Math.max(from, 0), all.size());
        int to = Math.min(from + size, all.size());
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        JSONArray list = new JSONArray();
        list.addAll(all.subList(from, to));
        o.put("list", list);
        o.put("next", to < all.size() ? String.valueOf(to) : "");
        return o;
    }
}
