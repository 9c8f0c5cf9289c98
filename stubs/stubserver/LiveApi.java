/*
 * Stand-in backend (see BackendServer): live rooms (/live/...: room detail, audience, start and
 * stop, manager stop, forbid and open, reports, gifts and fines paid from the wallet, profit
 * settlement) and the advertisement slots sold in them (bids with locked deposits, content, offer
 * and time changes, deposit top-up and release; each hour slot that begins goes to the highest
 * covered bid and becomes an order). Rooms are records in State.liveRooms with domain/LiveRoom
 * field names; only CreateLiveRoomActivity (no launcher) creates them (/es/check_create_authority,
 * /es/publish_v1). Room events go to the room's members as live-room pushes (State.liveRoomPush,
 * subType 1 start, 2 stop, 3 gift, 4 fine, 13 forbid, 14 open).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;
import stubserver.State.Account;

import static stubserver.BackendServer.json;
import static stubserver.State.err;

final class LiveApi {
    private static final long HOUR = 3600_000L;
    /** The caller already manages a room (the message is that room's title). */
    private static final int ERR_ALREADY_MANAGER = 1054;

    private LiveApi() {
    }

    static void register(BackendServer s) {
        // creating a room: one room per manager; the room's topic waits for review (status 6)
        s.route("POST", "/es/check_create_authority", r -> {
            Account me = r.me();
            for (JSONObject room : r.st.liveRooms.values()) {
                if (me.uid.equals(room.getString("managerId"))) {
                    throw err(ERR_ALREADY_MANAGER, room.getString("title"));
                }
            }
            return null;
        });
        s.route("POST", "/es/publish_v1", LiveApi::createRoom);
        s.route("POST", "/live/queryLiveRoom", r -> roomJson(r.st, room(r, r.id())));
        s.route("POST", "/live/get_channel_user_info", r -> {
            JSONObject b = r.obj();
            JSONObject room = room(r, b.getString("liveRoomId"));
            Set<String> ids = new LinkedHashSet<>();
            if (room.getString("managerId") != null) {
                ids.add(room.getString("managerId"));
            }
            if (room.getString("anchorId") != null) {
                ids.add(room.getString("anchorId"));
            }
            ids.addAll(audience(r.st, room.getString("id")));
            List<JSONObject> users = new ArrayList<>();
            for (String id : ids) {
                Account a = r.st.account(id);
                if (a != null) {
                    users.add(r.st.userJson(a, null));
                }
            }
            JSONObject page = State.page(users, b.getIntValue("page"), 20);
            return json("userList", page.getJSONArray("list"), "audienceSize", audience(r.st, room.getString("id")).size());
        });
        s.route("POST", "/live/startLive", LiveApi::startLive);
        s.route("POST", "/live/stopLive", r -> {
            Account me = r.me();
            JSONObject room = room(r, r.obj().getString("id"));
            if (!me.uid.equals(room.getString("anchorId"))) {
                throw err(State.ERR_NO_PERMISSION, "权限不足");
            }
            JSONObject record = stop(r.st, room);
            r.st.liveRoomPush(room.getString("id"), 2, "直播结束", null, me.uid);
            return recordJson(record);
        });
        s.route("POST", "/live/managerStopLive", r -> {
            Account me = r.me();
            JSONObject room = manage(r, r.obj().getString("id"), me);
            JSONObject record = stop(r.st, room);
            r.st.liveRoomPush(room.getString("id"), 2, "直播被管理员关闭", null, me.uid);
            return recordJson(record);
        });
        s.route("POST", "/live/forbid_live", r -> {
            JSONObject room = manage(r, r.id(), r.me());
            if (room.getIntValue("status") == 1 || room.getIntValue("status") == 2) {
                stop(r.st, room);
                r.st.liveRoomPush(room.getString("id"), 2, "直播被管理员关闭", null, null);
            }
            room.put("status", -1);
            r.st.liveRoomPush(room.getString("id"), 13, "禁止直播", null, null);
            return null;
        });
        s.route("POST", "/live/open_live", r -> {
            JSONObject room = manage(r, r.id(), r.me());
            if (room.getIntValue("status") == -1) {
                room.put("status", 0);
                r.st.liveRoomPush(room.getString("id"), 14, "开放直播", null, null);
            }
            return null;
        });
        s.route("POST", "/live/live_accusation", r -> TopicApi.report(r, "live", room(r, r.id()).getString("id")));
        s.route("POST", "/live/live_error_report", r -> TopicApi.report(r, "live_error", room(r, r.id()).getString("id")));
        s.route("POST", "/live/reward", r -> pay(r, "reward", 0, "直播打赏"));
        s.route("POST", "/live/mulct", r -> pay(r, "mulct", 1, "直播处罚"));
        s.route("POST", "/live/handleLiveProfit", LiveApi::settleProfit);
        // advertisement slots
        s.route("POST", "/live/queryAdvertisement_v1", r -> {
            JSONObject b = r.obj();
            String roomId = b.getString("liveRoomId");
            JSONObject max = new JSONObject(new LinkedHashMap<>());
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject ad : r.st.ads.values()) {
                if (!ad.getString("rId").equals(roomId)) {
                    continue;
                }
                list.add(adJson(r.st, ad));
                if (ad.getIntValue("status") == 0) {
                    for (Object h : ad.getJSONArray("time")) {
                        String k = String.valueOf(h);
                        if (max.getDouble(k) == null || max.getDouble(k) < ad.getDoubleValue("amount")) {
                            max.put(k, ad.getDoubleValue("amount"));
                        }
                    }
                }
            }
            Collections.reverse(list);
            return json("maxPriceRecord", max, "pageInfo", State.page(list, b.getIntValue("page"), b.getIntValue("size")));
        });
        s.route("POST", "/live/queryAdvertisementById", r -> adJson(r.st, ad(r, r.id())));
        s.route("POST", "/live/putAdvertisement", LiveApi::putAd);
        s.route("POST", "/live/setAdvertisement", r -> {
            JSONObject b = r.obj();
            JSONObject ad = myAd(r, b.getString("id"));
            for (String k : new String[]{"picture", "video", "forwardUrl", "forwardTopicId"}) {
                if (b.containsKey(k)) {
                    ad.put(k, b.get(k));
                }
            }
            // the content itself comes as myFile (type 0 picture, 1 video with its cover)
            JSONObject file = b.getJSONObject("myFile");
            if (file != null && file.getString("url") != null) {
                boolean video = file.getIntValue("type") == 1;
                ad.put("video", video ? file.getString("url") : null);
                ad.put("picture", video ? file.getString("videoCover") : file.getString("url"));
            }
            ad.put("updateCount", ad.getIntValue("updateCount") + 1);
            ad.put("updated", r.st.now());
            return null;
        });
        s.route("POST", "/live/changeOffer", r -> {
            JSONObject b = r.obj();
            JSONObject ad = myAd(r, b.getString("id"));
            long amount = State.cents(b.get("amount"));
            if (amount <= 0 || amount > State.cents(ad.get("deposit"))) {
                throw err(State.ERR_PARAM, "出价不能高于剩余的保证金");
            }
            ad.put("amount", State.yuan(amount).doubleValue());
            ad.put("updated", r.st.now());
            return null;
        });
        s.route("POST", "/live/changeTimes", r -> {
            JSONObject b = r.obj();
            JSONObject ad = myAd(r, b.getString("id"));
            ad.put("time", hours(b.getJSONArray("time")));
            ad.put("updated", r.st.now());
            return null;
        });
        s.route("POST", "/live/incrementDeposit", r -> {
            JSONObject b = r.obj();
            Account me = r.me();
            JSONObject ad = myAd(r, b.getString("advertisementId"));
            long cents = State.cents(b.get("deposit"));
            r.st.checkPay(me, cents, b.getString("payPassword"));
            r.st.lock(me, cents, State.ST_AD_DEPOSIT, 1, ad.getString("id"), "广告位保证金追加：" + ad.getString("title"));
            ad.put("deposit", State.yuan(State.cents(ad.get("deposit")) + cents).doubleValue());
            ad.put("status", 0);
            return json("advertisementDeposit", ad.getDoubleValue("deposit"), "userDeposit", me.locked / 100.0);
        });
        s.route("POST", "/live/revokeDeposit", r -> {
            Account me = r.me();
            JSONObject ad = myAd(r, r.id());
            long cents = State.cents(ad.get("deposit"));
            if (cents <= 0) {
                throw err(State.ERR_PARAM, "保证金已经没有了");
            }
            r.st.lock(me, -Math.min(cents, me.locked), State.ST_AD_DEPOSIT, 2, ad.getString("id"), "广告位保证金撤回：" + ad.getString("title"));
            ad.put("deposit", 0.0);
            ad.put("status", 1);
            return State.yuan(me.locked);
        });
        s.route("POST", "/live/queryAdvertisementOrders", r -> {
            Account me = r.me();
            JSONObject ad = ad(r, r.id());
            JSONArray list = new JSONArray();
            for (JSONObject o : r.st.adOrders.values()) {
                if (ad.getString("id").equals(o.getString("aId")) && me.uid.equals(o.getString("uId")) && !o.getBooleanValue("deleted")) {
                    list.add(o);
                }
            }
            return list;
        });
        s.route("POST", "/live/getOrder", r -> myOrder(r, r.id()));
        s.route("POST", "/live/deleteOrder", r -> {
            myOrder(r, r.id()).put("deleted", true);
            return null;
        });
    }

    // ---- rooms ----

    /** A new room and its legacy topic (domain/Topic_1 with its uploaded files in myFileList). */
    private static Object createRoom(Req r) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        String title = b.getString("title");
        if (title == null || title.trim().isEmpty()) {
            throw err(State.ERR_PARAM, "标题没设置");
        }
        JSONObject media = TopicApi.media(b);
        JSONArray pictures = media.getJSONArray("pictures");
        String video = media.getString("video");
        String videoCover = media.getString("videoCover");
        if (pictures.isEmpty() && video == null) {
            throw err(State.ERR_PARAM, "图片和视频至少设置一样");
        }
        String id = r.st.newId();
        r.st.topics.put(id, json("id", id, "uId", me.uid, "managerId", me.uid, "title", title.trim(),
                "content", b.getString("content"), "type", b.getInteger("type"), "status", 6, "pictures", pictures,
                "video", video, "videoCover", videoCover, "location", b.getJSONObject("location"),
                "address", b.getString("address"), "created", r.st.now()));
        r.st.liveRooms.put(id, json("id", id, "chatId", id, "title", title.trim(),
                "cover", pictures.isEmpty() ? videoCover : pictures.getString(0), "video", video,
                "managerId", me.uid, "status", 0, "liveId", r.st.newId(), "created", r.st.now()));
        return id;
    }

    private static JSONObject room(Req r, String id) throws ApiError {
        JSONObject room = id == null ? null : r.st.liveRooms.get(id);
        if (room == null) {
            throw err(State.ERR_NOT_FOUND, "直播间不存在");
        }
        return room;
    }

    private static JSONObject manage(Req r, String id, Account me) throws ApiError {
        JSONObject room = room(r, id);
        if (!me.uid.equals(room.getString("managerId")) && !me.liveRoomSuperManager) {
            throw err(State.ERR_NO_PERMISSION, "权限不足");
        }
        return room;
    }

    private static Set<String> audience(State st, String roomId) {
        Set<String> a = st.liveAudience.get(roomId);
        return a == null ? Collections.emptySet() : a;
    }

    /** domain/LiveRoom with its anchor, live record, current advertisement and open red packets. */
    static JSONObject roomJson(State st, JSONObject room) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(room));
        String id = room.getString("id");
        o.put("anchor", st.userJson(st.acc(room.getString("anchorId")), null));
        o.put("audienceSize", audience(st, id).size());
        int status = room.getIntValue("status");
        JSONObject record = status == 1 || status == 2 ? st.liveRecords.get(room.getString("rId")) : null;
        o.put("liveRecord", record == null ? null : recordJson(record));
        JSONObject current = null;
        long now = st.now();
        for (JSONObject order : st.adOrders.values()) {
            if (id.equals(order.getString("rId")) && order.getLongValue("startDate") <= now && now < order.getLongValue("endDate")) {
                current = st.ads.get(order.getString("aId"));
            }
        }
        o.put("advertisement", current == null ? null : adJson(st, current));
        JSONArray coupons = new JSONArray();
        for (JSONObject c : st.coupons.values()) {
            if (id.equals(c.getString("liveRoomId")) && c.getIntValue("status") == 0) {
                coupons.add(MoneyApi.couponJson(st, c, c.getString("uId")));
            }
        }
        o.put("coupons", coupons);
        o.put("coupon", coupons.isEmpty() ? null : coupons.get(0));
        return o;
    }

    static JSONObject recordJson(JSONObject record) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(record));
        o.remove("settled");
        return o;
    }

    private static Object startLive(Req r) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        JSONObject room = room(r, b.getString("id"));
        int status = room.getIntValue("status");
        if (status == -1) {
            throw err(State.ERR_LIVE_STATUS, "当前焦点状态有误，不能开启直播");
        }
        if (status == 1 || status == 2) {
            throw err(State.ERR_LIVE_TAKEN, "已经有人在直播了");
        }
        String id = r.st.newId();
        JSONObject record = json("id", id, "rId", room.getString("id"), "anchorId", me.uid, "audienceSize", 0,
                "duration", 600, "progress", 0, "mulct", 0.0, "userProfit", 0.0, "donationAmount", 0.0,
                "created", r.st.now(), "settled", false);
        r.st.liveRecords.put(id, record);
        room.put("status", 1);
        room.put("anchorId", me.uid);
        room.put("rId", id);
        if (b.getString("liveId") != null) {
            room.put("liveId", b.getString("liveId"));
        }
        r.st.liveRoomPush(room.getString("id"), 1, "开始直播", roomJson(r.st, room), null);
        return recordJson(record);
    }

    private static JSONObject stop(State st, JSONObject room) throws ApiError {
        JSONObject record = st.liveRecords.get(room.getString("rId"));
        if (room.getIntValue("status") == 1 || room.getIntValue("status") == 2) {
            room.put("status", 0);
        }
        room.remove("anchorId");
        if (record == null) {
            throw err(State.ERR_LIVE_STATUS, "当前并非直播状态");
        }
        record.put("audienceSize", audience(st, room.getString("id")).size());
        record.put("duration", (int) ((st.now() - record.getLongValue("created")) / 1000));
        return record;
    }

    /** A gift (adds to the anchor's profit and the progress) or a fine (lowers the progress), paid from the wallet. */
    private static Object pay(Req r, String kind, int subtype, String title) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        JSONObject in = b.getJSONObject(kind) == null ? new JSONObject() : b.getJSONObject(kind);
        JSONObject record = r.st.liveRecords.get(in.getString("rId"));
        JSONObject room = record == null ? null : r.st.liveRooms.get(record.getString("rId"));
        if (room == null || !record.getString("id").equals(room.getString("rId")) || room.getIntValue("status") != 1) {
            throw err(State.ERR_LIVE_STATUS, "当前并非直播状态");
        }
        long cents = State.cents(in.get("amount"));
        r.st.checkPay(me, cents, b.getString("payPassword"));
        r.st.book(me, -cents, State.ST_LIVE, subtype, record.getString("id"), title, "live");
        int step = (int) Math.max(1, cents / 100);
        if ("reward".equals(kind)) {
            record.put("userProfit", State.yuan(State.cents(record.get("userProfit")) + cents).doubleValue());
            record.put("progress", record.getIntValue("progress") + step);
        } else {
            record.put("mulct", State.yuan(State.cents(record.get("mulct")) + cents).doubleValue());
            record.put("progress", record.getIntValue("progress") - step);
        }
        in.put("user", r.st.userJson(me, null));
        r.st.liveRoomPush(room.getString("id"), "reward".equals(kind) ? 3 : 4, title, json(kind, in,
                "progress", record.getIntValue("progress")), me.uid);
        return json("progress", record.getIntValue("progress"), "balance", State.yuan(me.balance));
    }

    private static Object settleProfit(Req r) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        JSONObject record = r.st.liveRecords.get(b.getString("id"));
        if (record == null) {
            throw err(State.ERR_NOT_FOUND, "直播记录不存在");
        }
        if (!me.uid.equals(record.getString("anchorId"))) {
            throw err(State.ERR_NO_PERMISSION, "权限不足");
        }
        if (record.getBooleanValue("settled")) {
            throw err(State.ERR_TOPIC_STATUS, "该场直播已经结算");
        }
        long profit = State.cents(record.get("userProfit"));
        long donation = Math.min(profit, Math.max(0, State.cents(b.get("donationAmount"))));
        JSONObject room = r.st.liveRooms.get(record.getString("rId"));
        Account manager = room == null ? null : r.st.account(room.getString("managerId"));
        if (manager == null || manager == me) {
            donation = 0;
        }
        record.put("settled", true);
        record.put("donationAmount", State.yuan(donation).doubleValue());
        if (profit - donation > 0) {
            r.st.book(me, profit - donation, State.ST_LIVE, 2, record.getString("id"), "直播收益", "live");
        }
        if (donation > 0) {
            r.st.book(manager, donation, State.ST_DONATION, 6, record.getString("id"), "收到" + me.nickname + "的直播收益捐赠", "donation");
        }
        return State.yuan(me.balance);
    }

    // ---- advertisement slots ----

    private static JSONObject ad(Req r, String id) throws ApiError {
        JSONObject ad = id == null ? null : r.st.ads.get(id);
        if (ad == null) {
            throw err(State.ERR_NOT_FOUND, "广告不存在");
        }
        return ad;
    }

    private static JSONObject myAd(Req r, String id) throws ApiError {
        Account me = r.me();
        JSONObject ad = ad(r, id);
        if (!me.uid.equals(ad.getString("uId"))) {
            throw err(State.ERR_NO_PERMISSION, "权限不足");
        }
        return ad;
    }

    private static JSONObject myOrder(Req r, String id) throws ApiError {
        Account me = r.me();
        JSONObject o = id == null ? null : r.st.adOrders.get(id);
        if (o == null || !me.uid.equals(o.getString("uId"))) {
            throw err(State.ERR_NOT_FOUND, "订单不存在");
        }
        return o;
    }

    static JSONObject adJson(State st, JSONObject ad) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(ad));
        JSONObject room = st.liveRooms.get(ad.getString("rId"));
        o.put("liveRoom", room == null ? null : new JSONObject(new LinkedHashMap<>(room)));
        return o;
    }

    private static JSONArray hours(JSONArray time) throws ApiError {
        JSONArray h = new JSONArray();
        if (time != null) {
            for (Object t : time) {
                int x = Integer.parseInt(String.valueOf(t));
                if (x < 0 || x > 23) {
                    throw err(State.ERR_TYPE, "投放时段错误");
                }
                if (!h.contains(x)) {
                    h.add(x);
                }
            }
        }
        if (h.isEmpty()) {
            throw err(State.ERR_TYPE, "请选择投放时段");
        }
        return h;
    }

    private static Object putAd(Req r) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        JSONObject in = b.getJSONObject("advertisement") == null ? new JSONObject() : b.getJSONObject("advertisement");
        JSONObject room = room(r, in.getString("rId"));
        long amount = State.cents(in.get("amount"));
        long deposit = State.cents(in.get("deposit"));
        if (amount <= 0) {
            throw err(State.ERR_TYPE, "出价必须大于0");
        }
        if (deposit < amount) {
            throw err(State.ERR_TYPE, "保证金不能少于出价");
        }
        JSONArray time = hours(in.getJSONArray("time"));
        r.st.checkPay(me, deposit, b.getString("payPassword"));
        String id = r.st.newId();
        JSONObject ad = json("id", id, "uId", me.uid, "rId", room.getString("id"),
                "title", in.getString("title") != null ? in.getString("title") : room.getString("title"),
                "amount", State.yuan(amount).doubleValue(), "deposit", State.yuan(deposit).doubleValue(), "status", 0,
                "time", time, "updateCount", 0, "created", r.st.now(), "updated", r.st.now());
        r.st.ads.put(id, ad);
        r.st.lock(me, deposit, State.ST_AD_DEPOSIT, 0, id, "广告位投放：" + ad.getString("title"));
        return json("deposit", me.locked / 100.0, "advertisementId", id);
    }

    /**
     * Settles every hour slot (today and yesterday) that has begun: the highest bid of an active
     * advertisement placed before the slot, covering its hour and backed by enough deposit, wins;
     * its deposit pays the order, which goes to the room's manager.
     */
    static void resolveAdSlots(State st) {
        if (st.ads.isEmpty()) {
            return;
        }
        long now = st.now();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis();
        Set<String> rooms = new LinkedHashSet<>();
        for (JSONObject ad : st.ads.values()) {
            rooms.add(ad.getString("rId"));
        }
        for (long day : new long[]{today - 24 * HOUR, today}) {
            for (int h = 0; h < 24; h++) {
                long start = day + h * HOUR;
                if (start > now) {
                    break;
                }
                for (String room : rooms) {
                    if (!st.adSlots.add(room + "@" + start)) {
                        continue;
                    }
                    JSONObject win = null;
                    for (JSONObject ad : st.ads.values()) {
                        if (room.equals(ad.getString("rId")) && ad.getIntValue("status") == 0
                                && ad.getLongValue("created") < start && ad.getJSONArray("time").contains(h)
                                && State.cents(ad.get("deposit")) >= State.cents(ad.get("amount"))
                                && (win == null || ad.getDoubleValue("amount") > win.getDoubleValue("amount"))) {
                            win = ad;
                        }
                    }
                    if (win != null) {
                        sell(st, win, start);
                    }
                }
            }
        }
    }

    private static void sell(State st, JSONObject ad, long start) {
        Account owner = st.acc(ad.getString("uId"));
        long cents = State.cents(ad.get("amount"));
        if (owner == null || owner.locked < cents) {
            return;
        }
        String id = st.newId();
        JSONObject order = json("id", id, "aId", ad.getString("id"), "rId", ad.getString("rId"), "uId", owner.uid,
                "title", ad.getString("title"), "amount", State.yuan(cents).doubleValue(),
                "startDate", start, "endDate", start + HOUR);
        st.adOrders.put(id, order);
        st.lock(owner, -cents, State.ST_AD_DEPOSIT, 3, ad.getString("id"), "广告位竞价成功，保证金扣除");
        st.book(owner, -cents, State.ST_AD_ORDER, null, id, "广告位订单：" + ad.getString("title"), "advertisement");
        ad.put("deposit", State.yuan(State.cents(ad.get("deposit")) - cents).doubleValue());
        ad.put("oId", id);
        JSONObject room = st.liveRooms.get(ad.getString("rId"));
        Account manager = room == null ? null : st.account(room.getString("managerId"));
        if (manager != null) {
            st.book(manager, cents, State.ST_AD_ORDER, null, id, "广告位收入：" + ad.getString("title"), "advertisement");
        }
        if (ad.getString("picture") == null && ad.getString("video") == null) {
            st.notice(owner.uid, null, 102, 39, "广告通知", "广告位展示内容未设置", adJson(st, ad));
        }
        if (State.cents(ad.get("deposit")) < cents) {
            st.notice(owner.uid, null, 102, 38, "广告通知", "广告位保证金不足，将不再参加后续时段的竞价投放", adJson(st, ad));
        }
    }
}
