/*
 * Stand-in backend (see BackendServer): the legacy wallet calls: Alipay recharge orders (created
 * unpaid; only a test marks a State.PayOrder paid), Alipay's own order query that the cashier
 * stand-in (com.alipay.sdk.app.PayTask) asks, recharge records, balance and deposit
 * statements, withdrawal details, red packets (coupons: single and group, expiry back to the
 * sender) and coin transfers between users. Amounts here are yuan, as the app sends them.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;
import stubserver.State.Account;
import stubserver.State.Entry;
import stubserver.State.PayOrder;
import stubserver.State.Withdrawal;

import static stubserver.BackendServer.json;
import static stubserver.State.err;

final class MoneyApi {
    static final long COUPON_LIFE = 24 * 3600_000L;

    private MoneyApi() {
    }

    static void register(BackendServer s) {
        // recharge through Alipay
        s.route("POST", "/user/alipayUrl", r -> {
            Account me = r.me();
            long cents = State.cents(r.obj().get("total_amount"));
            if (cents <= 0 || cents > 10_000_000L) {
                throw err(State.ERR_PARAM, "充值金额错误");
            }
            PayOrder o = order(r.st, me, "recharge", cents, "alipay", null);
            return alipayOrder(r.st, o, r.obj().getString("subject") == null ? "充值" : r.obj().getString("subject"));
        });
        s.route("POST", "/user/alipayValidateSign", r -> {
            Account me = r.me();
            String content = r.obj().getString("content");
            String outTradeNo = null;
            if (content != null && content.trim().startsWith("{")) {
                outTradeNo = JSONObject.parseObject(content).getString("out_trade_no");
            }
            PayOrder o = outTradeNo == null ? null : r.st.payOrders.get(outTradeNo);
            if (outTradeNo == null) {
                for (PayOrder x : r.st.payOrders.values()) {
                    if (x.uid.equals(me.uid) && "recharge".equals(x.kind) && (o == null || x.created >= o.created)) {
                        o = x;
                    }
                }
            }
            if (o == null || !o.uid.equals(me.uid) || !"recharge".equals(o.kind) || !o.paid) {
                throw err(State.ERR_PAY_VERIFY, "支付验证出错，请联系客服");
            }
            return State.yuan(me.balance);
        });
        // Alipay's own gateway (alipay.trade.query), asked by the cashier stand-in (PayTask)
        s.routeRaw("GET", "/alipay/trade/query", r -> {
            PayOrder o = r.st.payOrders.get(String.valueOf(r.query.get("out_trade_no")));
            JSONObject q = o == null || !"alipay".equals(o.channel)
                    ? json("code", "40004", "msg", "Business Failed", "sub_code", "ACQ.TRADE_NOT_EXIST")
                    : json("code", "10000", "msg", "Success", "out_trade_no", o.id, "trade_no", o.tradeNo,
                    "trade_status", o.paid ? "TRADE_SUCCESS" : "WAIT_BUYER_PAY",
                    "total_amount", State.yuan(o.amount).toPlainString());
            // The query answer's sign is an MD5 hex digest of the response JSON text, while
            // Alipay's gateway signs its responses with RSA2, an RSA-SHA256 signature in Base64.
            return json("alipay_trade_query_response", q,
                    "sign", BackendServer.md5Hex(q.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        });
        s.route("POST", "/user/getRecharge", r -> {
            Account me = r.me();
            PayOrder o = r.st.payOrders.get(r.id());
            if (o == null || !o.uid.equals(me.uid) || !"recharge".equals(o.kind)) {
                throw err(State.ERR_NOT_FOUND, "充值记录不存在");
            }
            return rechargeJson(o);
        });
        s.route("POST", "/user/getRechargeRecord", r -> {
            Account me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (PayOrder o : r.st.payOrders.values()) {
                if (o.uid.equals(me.uid) && "recharge".equals(o.kind)) {
                    list.add(rechargeJson(o));
                }
            }
            list.sort((a, b) -> b.getString("id").compareTo(a.getString("id")));
            JSONObject b = r.obj();
            return State.page(list, b.getIntValue("page"), b.getIntValue("size"));
        });
        // statements
        s.route("POST", "/user/queryStatement", r -> statements(r, false));
        s.route("POST", "/user/queryStatement_v1", r -> statements(r, true));
        s.route("POST", "/user/deleteStatement", r -> {
            Account me = r.me();
            String id = r.id();
            for (Entry e : r.st.ledger) {
                if (e.id.equals(id) && e.uid.equals(me.uid)) {
                    e.deleted = true;
                    return null;
                }
            }
            throw err(State.ERR_NOT_FOUND, "记录不存在");
        });
        s.route("POST", "/user/get_transfer_info", r -> {
            Account me = r.me();
            Withdrawal w = r.st.withdrawals.get(r.id());
            if (w == null || !w.uid.equals(me.uid)) {
                throw err(State.ERR_NOT_FOUND, "提现记录不存在");
            }
            return transferJson(r.st, w);
        });
        // red packets
        s.route("POST", "/user/sendSingleCoupon", r -> sendCoupon(r, true));
        s.route("POST", "/user/sendMultipleCoupon", r -> sendCoupon(r, false));
        s.route("POST", "/user/receiveSingleCoupon", MoneyApi::receiveSingle);
        s.route("POST", "/user/receiveMultipleCoupon", MoneyApi::receiveMultiple);
        s.route("POST", "/user/getCoupon", r -> {
            r.me();
            JSONObject c = coupon(r, r.id());
            return couponJson(r.st, c, c.getString("tId"));
        });
        s.route("POST", "/user/getCoupon_v1", r -> {
            r.me();
            JSONObject c = coupon(r, r.id());
            return couponJson(r.st, c, c.getString("uId"));
        });
        s.route("POST", "/user/getMultipleCouponReceivedRecord", r -> {
            r.me();
            JSONObject b = r.obj();
            JSONObject parent = coupon(r, b.getString("couponId"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : r.st.coupons.values()) {
                if (parent.getString("id").equals(c.getString("parentId"))) {
                    list.add(couponJson(r.st, c, c.getString("tId")));
                }
            }
            return json("parentCoupon", couponJson(r.st, parent, parent.getString("uId")),
                    "pageInfo", State.page(list, b.getIntValue("page"), b.getIntValue("size")));
        });
        s.route("POST", "/user/getSendCouponRecord", r -> {
            Account me = r.me();
            List<JSONObject> list = new ArrayList<>();
            long total = 0;
            for (JSONObject c : r.st.coupons.values()) {
                if (me.uid.equals(c.getString("uId")) && c.getString("parentId") == null) {
                    list.add(couponJson(r.st, c, c.getString("tId")));
                    total += State.cents(c.get("amount"));
                }
            }
            Collections.reverse(list);
            JSONObject b = r.obj();
            return json("totalAmount", State.yuan(total), "pageInfo", State.page(list, b.getIntValue("page"), b.getIntValue("size")));
        });
        s.route("POST", "/user/getReceiveCouponRecord", r -> {
            Account me = r.me();
            List<JSONObject> list = new ArrayList<>();
            long total = 0;
            for (JSONObject c : r.st.coupons.values()) {
                boolean single = c.getIntValue("type") == 1 && c.getIntValue("status") == 1;
                boolean child = c.getString("parentId") != null;
                if (me.uid.equals(c.getString("tId")) && (single || child)) {
                    list.add(couponJson(r.st, c, c.getString("uId")));
                    total += State.cents(c.get("amount"));
                }
            }
            Collections.reverse(list);
            JSONObject b = r.obj();
            return json("totalAmount", State.yuan(total), "pageInfo", State.page(list, b.getIntValue("page"), b.getIntValue("size")));
        });
        // coin transfers
        s.route("POST", "/user/coinTransfer", r -> {
            Account me = r.me();
            JSONObject b = r.obj();
            JSONObject in = b.getJSONObject("coinTransfer") == null ? new JSONObject() : b.getJSONObject("coinTransfer");
            Account to = r.st.account(in.getString("tId"));
            if (to == null || to == me) {
                throw err(State.ERR_PARAM, "转账对象错误");
            }
            long cents = State.cents(in.get("amount"));
            r.st.checkPay(me, cents, b.getString("payPassword"));
            String id = r.st.newId();
            r.st.book(me, -cents, State.ST_COIN_TRANSFER, null, id, "转账给" + to.nickname, "transfer");
            r.st.book(to, cents, State.ST_COIN_TRANSFER, null, id, "收到" + me.nickname + "的转账", "transfer");
            r.st.coinTransfers.put(id, json("id", id, "uId", me.uid, "tId", to.uid,
                    "amount", State.yuan(cents).doubleValue(), "created", r.st.now()));
            return State.yuan(me.balance);
        });
        s.route("POST", "/user/queryTransfer", r -> {
            Account me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : r.st.coinTransfers.values()) {
                boolean out = me.uid.equals(t.getString("uId"));
                if (out || me.uid.equals(t.getString("tId"))) {
                    JSONObject o = new JSONObject(new LinkedHashMap<>(t));
                    o.put("targetUser", r.st.userJson(r.st.acc(out ? t.getString("tId") : t.getString("uId")), null));
                    list.add(o);
                }
            }
            Collections.reverse(list);
            JSONObject b = r.obj();
            return State.page(list, b.getIntValue("page"), b.getIntValue("size"));
        });
    }

    // ---- payment orders ----

    static PayOrder order(State st, Account me, String kind, long cents, String channel, String ref) {
        PayOrder o = new PayOrder();
        o.id = st.newId();
        o.uid = me.uid;
        o.kind = kind;
        o.amount = cents;
        o.channel = channel;
        o.ref = ref;
        o.created = st.now();
        st.payOrders.put(o.id, o);
        return o;
    }

    /** The order string the Alipay SDK is handed (out_trade_no is the PayOrder id). */
    static String alipayOrder(State st, PayOrder o, String subject) {
        try {
            String biz = json("out_trade_no", o.id, "total_amount", State.yuan(o.amount).toPlainString(),
                    "subject", subject, "product_code", "QUICK_MSECURITY_PAY", "timeout_express", "30m").toJSONString();
            String text = "biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + URLEncoder.encode(State.formatTime(o.created), "UTF-8") + "&version=1.0";
            // The sign is an MD5 hex digest of the encoded string as built, even though the string
            // says sign_type=RSA2; Alipay expects an RSA-SHA256 signature made with the merchant's
            // private key over the sorted parameters. Its order string also requires app_id, which
            // this one does not carry.
            return text + "&sign=" + BackendServer.md5Hex(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What joinActivity answers for a priced activity: Alipay's order string or WeChat's pay request. */
    static JSONObject payParams(State st, PayOrder o, String subject) {
        if ("alipay".equals(o.channel)) {
            return json("pay_url", alipayOrder(st, o, subject), "order_id", o.id);
        }
        String nonce = Long.toHexString(ThreadLocalRandom.current().nextLong());
        String ts = String.valueOf(o.created / 1000);
        String prepay = "prepay" + o.id;
        // This MD5 covers only noncestr, package, prepayid and timestamp, with no merchant key.
        // WeChat's app pay sign also covers appid and partnerid, appends the merchant's API key,
        // and is upper-case hex.
        String sign = BackendServer.md5Hex(("noncestr=" + nonce + "&package=Sign=WXPay&prepayid=" + prepay
                + "&timestamp=" + ts).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return json("appid", "stand-in", "partnerid", "stand-in", "prepayid", prepay, "noncestr", nonce,
                "timestamp", ts, "package", "Sign=WXPay", "sign", sign, "order_id", o.id);
    }

    /** domain/Recharge: status 0 unpaid, 1 paid. */
    static JSONObject rechargeJson(PayOrder o) {
        return json("id", o.id, "tradeNo", o.settled ? o.tradeNo : null, "amount", State.yuan(o.amount).doubleValue(),
                "status", o.settled ? 1 : 0, "gmtPayment", o.settled ? o.paidAt : null);
    }

    /** domain/Transfer for a withdrawal: status 1 applied, 2 failed, 3 paid out. */
    static JSONObject transferJson(State st, Withdrawal w) {
        boolean ok = w.reviewStatus == 3 && w.withdrawStatus == 1;
        int status = w.reviewStatus == 1 ? 1 : ok ? 3 : 2;
        return json("id", w.id, "uId", w.uid, "orderId", ok ? "T" + w.id : null, "aliAccount", w.alipayAccount,
                "amount", State.yuan(w.amount).doubleValue(), "status", status,
                "targetUser", st.userJson(st.acc(w.uid), null), "createDate", w.created,
                "payDate", w.settled ? w.updated : null);
    }

    private static Object statements(Req r, boolean deposits) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        Integer type = b.getInteger("type");
        boolean all = type == null || type == 10 || type == 11;
        List<JSONObject> list = new ArrayList<>();
        for (Entry e : r.st.ledger) {
            if (!e.uid.equals(me.uid) || e.deleted || e.deposit != deposits || (!all && e.type != type)) {
                continue;
            }
            list.add(json("id", e.id, "targetId", e.targetId, "title", e.title, "type", e.type, "subtype", e.subtype,
                    "amount", State.yuan(e.amount), "picture", e.picture, "created", e.created));
        }
        Collections.reverse(list);
        return State.page(list, b.getIntValue("page"), b.getIntValue("size"));
    }

    // ---- red packets ----

    private static JSONObject coupon(Req r, String id) throws ApiError {
        JSONObject c = id == null ? null : r.st.coupons.get(id);
        if (c == null) {
            throw err(State.ERR_NOT_FOUND, "红包不存在");
        }
        return c;
    }

    /** domain/Coupon with targetUser set to the given user (receiver or sender, as asked). */
    static JSONObject couponJson(State st, JSONObject c, String targetUid) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(c));
        o.remove("receivers");
        o.put("targetUser", st.userJson(targetUid == null ? null : st.acc(targetUid), null));
        return o;
    }

    private static Object sendCoupon(Req r, boolean single) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        JSONObject in = b.getJSONObject("coupon") == null ? new JSONObject() : b.getJSONObject("coupon");
        long cents = State.cents(in.get("amount"));
        int count = single ? 1 : in.getIntValue("totalCount");
        int type = single ? 1 : in.getIntValue("type");
        String target = null;
        if (single) {
            Account t = r.st.account(in.getString("tId"));
            if (t == null || t == me) {
                throw err(State.ERR_PARAM, "红包对象错误");
            }
            target = t.uid;
        } else if ((type != 2 && type != 3) || count < 1 || count > 500) {
            throw err(State.ERR_PARAM, "红包个数错误");
        }
        if (cents < count) {
            throw err(State.ERR_PARAM, "单个红包金额不能少于0.01元");
        }
        r.st.checkPay(me, cents, b.getString("payPassword"));
        String id = r.st.newId();
        long expiry = r.st.now() + COUPON_LIFE;
        JSONObject c = json("id", id, "uId", me.uid, "tId", target, "amount", State.yuan(cents).doubleValue(),
                "totalCount", count, "receivedCount", 0, "balance", State.yuan(cents).doubleValue(), "type", type,
                "status", 0, "greeting", in.getString("greeting"), "chatType", in.getIntValue("chatType"),
                "liveRoomId", in.getString("liveRoomId"), "topicId", in.getString("topicId"),
                "expiryDate", expiry, "created", r.st.now(), "updated", r.st.now());
        r.st.coupons.put(id, c);
        r.st.book(me, -cents, State.ST_COUPON, single ? 0 : 1, id, "发红包", "coupon");
        return json("balance", State.yuan(me.balance), "couponId", id, "expiryDate", expiry);
    }

    private static void checkOpen(State st, JSONObject c) throws ApiError {
        if (c.getIntValue("status") == -1 || st.now() > c.getLongValue("expiryDate")) {
            throw err(State.ERR_COUPON_EXPIRED, "红包已过期");
        }
    }

    private static Object receiveSingle(Req r) throws ApiError {
        Account me = r.me();
        JSONObject c = coupon(r, r.obj().getString("id"));
        if (c.getIntValue("type") != 1) {
            throw err(State.ERR_PARAM, "红包类型错误");
        }
        if (!me.uid.equals(c.getString("tId"))) {
            throw err(State.ERR_COUPON_TARGET, "该红包不是发给你的");
        }
        if (c.getIntValue("status") == 1) {
            throw err(State.ERR_COUPON_RECEIVED, "红包已领取");
        }
        checkOpen(r.st, c);
        long cents = State.cents(c.get("amount"));
        c.put("status", 1);
        c.put("receivedCount", 1);
        c.put("balance", 0.0);
        c.put("updated", r.st.now());
        Account sender = r.st.acc(c.getString("uId"));
        r.st.book(me, cents, State.ST_COUPON, 4, c.getString("id"), "收到" + (sender == null ? "" : sender.nickname) + "的红包", "coupon");
        return State.yuan(me.balance);
    }

    private static Object receiveMultiple(Req r) throws ApiError {
        Account me = r.me();
        JSONObject c = coupon(r, r.obj().getString("id"));
        int type = c.getIntValue("type");
        if (type != 2 && type != 3) {
            throw err(State.ERR_PARAM, "红包类型错误");
        }
        List<String> receivers = c.getJSONArray("receivers") == null ? new ArrayList<>()
                : c.getJSONArray("receivers").toJavaList(String.class);
        if (receivers.contains(me.uid)) {
            throw err(State.ERR_COUPON_RECEIVED, "红包已领取");
        }
        checkOpen(r.st, c);
        int left = c.getIntValue("totalCount") - c.getIntValue("receivedCount");
        long remaining = State.cents(c.get("balance"));
        if (left <= 0 || remaining <= 0) {
            throw err(State.ERR_COUPON_EMPTY, "红包已领完");
        }
        long share;
        if (left == 1) {
            share = remaining;
        } else if (type == 2) {
            share = State.cents(c.get("amount")) / c.getIntValue("totalCount");
        } else {
            long upper = Math.max(1, Math.min(2 * remaining / left, remaining - (left - 1)));
            share = ThreadLocalRandom.current().nextLong(1, upper + 1);
        }
        receivers.add(me.uid);
        c.put("receivers", receivers);
        c.put("receivedCount", c.getIntValue("receivedCount") + 1);
        c.put("balance", State.yuan(remaining - share).doubleValue());
        c.put("updated", r.st.now());
        boolean empty = left == 1;
        if (empty) {
            c.put("status", 2);
        }
        JSONObject child = json("id", r.st.newId(), "uId", c.getString("uId"), "tId", me.uid, "parentId", c.getString("id"),
                "amount", State.yuan(share).doubleValue(), "totalCount", 1, "receivedCount", 1, "balance", 0.0,
                "type", type == 3 ? 4 : 5, "status", 1, "greeting", c.getString("greeting"), "created", r.st.now());
        r.st.coupons.put(child.getString("id"), child);
        r.st.book(me, share, State.ST_COUPON, 5, c.getString("id"), "收红包", "coupon");
        return json("balance", State.yuan(me.balance), "childCoupon", couponJson(r.st, child, me.uid), "isEmpty", empty);
    }

    /** Red packets past their expiry go back to the sender. */
    static void expireCoupons(State st) {
        for (JSONObject c : new ArrayList<>(st.coupons.values())) {
            if (c.getString("parentId") != null || c.getIntValue("status") != 0 || st.now() <= c.getLongValue("expiryDate")) {
                continue;
            }
            c.put("status", -1);
            long left = State.cents(c.get("balance"));
            c.put("balance", 0.0);
            Account sender = st.acc(c.getString("uId"));
            if (left > 0 && sender != null) {
                st.book(sender, left, State.ST_COUPON, c.getIntValue("type") == 1 ? 2 : 3, c.getString("id"), "红包过期退回", "coupon");
            }
        }
    }
}
