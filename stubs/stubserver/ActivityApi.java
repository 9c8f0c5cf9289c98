/*
 * Stand-in backend (see BackendServer): the v1 activities (publish, list by city and cursor,
 * detail, join with Alipay / WeChat pay orders that stay unpaid, quit with refund info, confirm,
 * favourites, joiners, my lists) and posts (publish, list, detail, delete, comments, replies,
 * likes).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;
import stubserver.State.Account;
import stubserver.State.Join;
import stubserver.State.PayOrder;

import static stubserver.BackendServer.json;
import static stubserver.State.err;

/**
 * Registers the activity and post routes on a BackendServer and keeps every record in the shared
 * State: activities as JSON maps by id, joins as a list, favourites and post likes as
 * "owner>target" strings. Status 1 is pending, 2 passed, 4 cancelled, and 11 (expired) is worked
 * out when read, never stored. A paid join is stored with status 0 and its pay order id, and
 * status 0 joins are skipped by every count and lookup here. Refunds are booked back to the
 * balance through State.book.
 */
final class ActivityApi {
    static final int PENDING = 1;
    static final int PASS = 2;
    static final int CANCEL = 4;
    static final int EXPIRED = 11;

    private ActivityApi() {
    }

    static void register(BackendServer s) {
        s.route("POST", "/v1/push/activities", ActivityApi::publish);
        s.route("GET", "/v1/push/activities", ActivityApi::list);
        s.route("GET", "/v1/push/activities/{activity_id}", r -> {
            Account me = r.meOrNull();
            JSONObject a = activity(r, r.var("activity_id"));
            // Pending or cancelled activities stay readable by their publisher only.
            if (!visible(r.st, a) && (me == null || !me.uid.equals(a.getString("uid")))) {
                throw err(State.ERR_NOT_FOUND, "活动不存在");
            }
            return activityJson(r.st, a, null);
        });
        s.route("PUT", "/v1/push/activities/{activity_id}", ActivityApi::update);
        // the map service's city-by-IP lookup (coolplay.amap.ipUrl), which the home tab reads as a bare object
        s.routeRaw("GET", "/v3/ip", r -> json("status", "1", "info", "OK", "city", r.st.ipCity));
        s.route("GET", "/v1/push/users/{user_id}/activities", r -> {
            String uid = r.var("user_id");
            boolean mine = "me".equals(r.query.get("from"));
            if (mine) {
                r.meAs(uid);
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : activities(r.st)) {
                // With from=me the caller must be that user, and then activities that are not
                // visible are listed too.
                if (uid.equals(a.getString("uid")) && (mine || visible(r.st, a))) {
                    list.add(activityJson(r.st, a, null));
                }
            }
            return json("list", list, "next", "");
        });
        s.route("POST", "/v1/join/users/{user_id}/activities/{activity_id}", ActivityApi::join);
        s.route("PUT", "/v1/join/users/{user_id}/activities/{activity_id}", r -> {
            Account me = r.meAs(r.var("user_id"));
            JSONObject a = activity(r, r.var("activity_id"));
            Join j = joined(r.st, a.getString("activity_id"), me.uid);
            if (j == null) {
                throw err(State.ERR_NOT_FOUND, "未参加该活动");
            }
            Integer status = r.obj().getInteger("status");
            // Only status 4 (the joiner's confirmation) is accepted, and only once the start time
            // has passed.
            if (status == null || status != 4) {
                throw err(State.ERR_PARAM, "参数错误");
            }
            if (r.st.now() < startMillis(a)) {
                throw err(State.ERR_TOPIC_STATUS, "活动还未开始，不能认可");
            }
            j.status = 4;
            return null;
        });
        s.route("GET", "/v1/join/users/{user_id}/activities", r -> {
            Account me = r.meAs(r.var("user_id"));
            List<JSONObject> list = new ArrayList<>();
            for (Join j : r.st.joins) {
                JSONObject a = r.st.activities.get(j.activityId);
                if (a != null && j.uid.equals(me.uid) && j.status != 0) {
                    list.add(activityJson(r.st, a, j));
                }
            }
            // Joins are appended in order, so reversing lists the newest first.
            Collections.reverse(list);
            return json("list", list, "next", "");
        });
        s.route("GET", "/v1/join/users/{user_id}/activities/{activity_id}/refundInfo", r -> {
            Account me = r.meAs(r.var("user_id"));
            JSONObject a = activity(r, r.var("activity_id"));
            Join j = quittable(r, a, me);
            return json("total_fee", j.paid, "refund_fee", j.paid);
        });
        s.route("DELETE", "/v1/join/cancel/users/{user_id}/activities/{activity_id}", r -> {
            Account me = r.meAs(r.var("user_id"));
            JSONObject a = activity(r, r.var("activity_id"));
            Join j = quittable(r, a, me);
            // Removing the join frees the place; the whole paid amount is returned, matching
            // refund_fee in refundInfo.
            r.st.joins.remove(j);
            if (j.paid > 0) {
                r.st.book(me, j.paid, State.ST_ACTIVITY, null, a.getString("activity_id"),
                        "退出活动退款：" + a.getString("title"), "activity");
            }
            return null;
        });
        s.route("GET", "/v1/activities/validate/{user_id}/{activity_id}", r -> {
            Account me = r.meAs(r.var("user_id"));
            String id = r.var("activity_id");
            return json("join", joined(r.st, id, me.uid) != null, "collect", r.st.collections.contains(me.uid + ">" + id));
        });
        s.route("GET", "/v1/join/activities/users", r -> {
            Account me = r.me();
            JSONObject a = activity(r, r.query.get("activity_id"));
            if (!me.uid.equals(a.getString("uid"))) {
                throw err(State.ERR_NO_PERMISSION, "权限不足");
            }
            List<JSONObject> list = new ArrayList<>();
            for (Join j : r.st.joins) {
                Account u = r.st.acc(j.uid);
                if (j.activityId.equals(a.getString("activity_id")) && j.status != 0 && u != null) {
                    list.add(json("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "phone", u.phone,
                            "joined_at", State.formatTime(j.joinedAt)));
                }
            }
            return State.cursor(list, r.query.get("next"), 20);
        });
        s.route("POST", "/v1/collection/users/{user_id}/activities/{activity_id}", r -> {
            Account me = r.meAs(r.var("user_id"));
            activity(r, r.var("activity_id"));
            r.st.collections.add(me.uid + ">" + r.var("activity_id"));
            return null;
        });
        s.route("DELETE", "/v1/collection/users/{user_id}/activities/{activity_id}", r -> {
            Account me = r.meAs(r.var("user_id"));
            r.st.collections.remove(me.uid + ">" + r.var("activity_id"));
            return null;
        });
        s.route("GET", "/v1/collection/users/{user_id}/activities", r -> {
            Account me = r.meAs(r.var("user_id"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : activities(r.st)) {
                if (r.st.collections.contains(me.uid + ">" + a.getString("activity_id"))) {
                    list.add(activityJson(r.st, a, null));
                }
            }
            return json("list", list, "next", "");
        });
        // posts
        s.route("POST", "/v1/posts", ActivityApi::publishPost);
        s.route("GET", "/v1/posts", r -> {
            String uid = r.query.get("uid");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : new ArrayList<>(r.st.posts.values())) {
                if (uid == null || uid.isEmpty() || uid.equals(p.getString("uid"))) {
                    list.add(postJson(r.st, p));
                }
            }
            Collections.reverse(list);
            return State.cursor(list, r.query.get("next"), 10);
        });
        s.route("GET", "/v1/posts/{post_id}", r -> postJson(r.st, post(r, r.var("post_id"))));
        s.route("DELETE", "/v1/posts/{post_id}", r -> {
            Account me = r.me();
            JSONObject p = post(r, r.var("post_id"));
            if (!me.uid.equals(p.getString("uid"))) {
                throw err(State.ERR_NO_PERMISSION, "只能删除自己的帖子");
            }
            String id = p.getString("id");
            r.st.posts.remove(id);
            r.st.postComments.values().removeIf(c -> id.equals(c.getString("post_id")));
            r.st.postLikes.removeIf(k -> k.startsWith(id + ">"));
            return null;
        });
        s.route("POST", "/v1/posts/{post_id}/comments", r -> {
            Account me = r.me();
            JSONObject p = post(r, r.var("post_id"));
            return commentJson(r.st, addComment(r, me, p, null, null));
        });
        s.route("GET", "/v1/posts/{post_id}/comments", ActivityApi::comments);
        s.route("POST", "/v1/posts/comments/reply", r -> {
            Account me = r.me();
            JSONObject b = r.obj();
            JSONObject p = post(r, b.getString("post_id"));
            JSONObject top = r.st.postComments.get(b.getString("top_comment_id"));
            if (top == null || top.getString("top_comment_id") != null || !p.getString("id").equals(top.getString("post_id"))) {
                throw err(State.ERR_NOT_FOUND, "评论不存在");
            }
            JSONObject parent = null;
            String parentId = b.getString("parent_comment_id");
            if (parentId != null && !parentId.isEmpty() && !parentId.equals(top.getString("id"))) {
                parent = r.st.postComments.get(parentId);
                if (parent == null || !top.getString("id").equals(parent.getString("top_comment_id"))) {
                    throw err(State.ERR_NOT_FOUND, "评论不存在");
                }
            }
            return commentJson(r.st, addComment(r, me, p, top, parent));
        });
        s.route("POST", "/v1/posts/likes", r -> {
            JSONObject b = r.obj();
            JSONObject p = post(r, b.getString("post_id"));
            String key = p.getString("id") + ">" + liker(r, b);
            if ("T".equals(b.getString("action"))) {
                r.st.postLikes.add(key);
            } else if ("F".equals(b.getString("action"))) {
                r.st.postLikes.remove(key);
            } else {
                throw err(State.ERR_PARAM, "参数错误");
            }
            return json("like_count", likes(r.st, p.getString("id")));
        });
        s.route("POST", "/v1/posts/likes/status", r -> {
            JSONObject b = r.obj();
            JSONObject p = post(r, b.getString("post_id"));
            return json("result", r.st.postLikes.contains(p.getString("id") + ">" + liker(r, b)));
        });
    }

    // ---- activities ----

    static long startMillis(JSONObject a) {
        // A missing or unparsable start time gives Long.MAX_VALUE, so such an activity never
        // counts as started.
        return parseTime(a.getString("start_time"), Long.MAX_VALUE);
    }

    static long parseTime(String text, long fallback) {
        if (text == null) {
            return fallback;
        }
        // Patterns go from most to least precise with lenient parsing off; text with minutes but
        // no seconds fails the first pattern and parses with the second.
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f);
                fmt.setLenient(false);
                return fmt.parse(text.trim()).getTime();
            } catch (ParseException e) {
                // next format
            }
        }
        return fallback;
    }

    /** Stored status, with a passed activity shown as expired (11) once it has started. */
    static int status(State st, JSONObject a) {
        int status = a.getIntValue("status");
        // Only passed activities turn expired; a cancelled or pending one keeps its stored status
        // after the start.
        if (status == PASS && st.now() >= startMillis(a)) {
            return EXPIRED;
        }
        return status;
    }

    static boolean visible(State st, JSONObject a) {
        int s = status(st, a);
        return s == PASS || s == EXPIRED;
    }

    static List<JSONObject> activities(State st) {
        List<JSONObject> list = new ArrayList<>(st.activities.values());
        Collections.reverse(list);
        return list;
    }

    private static JSONObject activity(Req r, String id) throws ApiError {
        JSONObject a = id == null ? null : r.st.activities.get(id);
        if (a == null) {
            throw err(State.ERR_NOT_FOUND, "活动不存在");
        }
        return a;
    }

    static int joinCount(State st, String id) {
        int n = 0;
        for (Join j : st.joins) {
            if (j.activityId.equals(id) && j.status != 0) {
                n++;
            }
        }
        return n;
    }

    static Join joined(State st, String id, String uid) {
        for (Join j : st.joins) {
            if (j.activityId.equals(id) && j.uid.equals(uid) && j.status != 0) {
                return j;
            }
        }
        return null;
    }

    /** domain/Topic as the app reads it; for "my joined" lists join is given (status 4 = confirmed). */
    static JSONObject activityJson(State st, JSONObject a, Join join) {
        // Works on a copy so the added display fields never reach the stored activity.
        JSONObject o = new JSONObject(new java.util.LinkedHashMap<>(a));
        o.put("status", join != null && join.status == 4 ? 4 : status(st, a));
        o.put("number_of_join", joinCount(st, a.getString("activity_id")));
        o.put("user", st.userJson(st.acc(a.getString("uid")), null));
        if (o.get("picture") == null) {
            o.put("picture", new JSONArray());
        }
        if (join != null) {
            o.put("join_at", State.formatTime(join.joinedAt));
        }
        return o;
    }

    private static Object publish(Req r) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        String title = b.getString("title");
        if (title == null || title.trim().isEmpty()) {
            throw err(State.ERR_PARAM, "请输入活动标题");
        }
        long start = parseTime(b.getString("start_time"), -1);
        if (start < 0) {
            throw err(State.ERR_PARAM, "请设置活动开始时间");
        }
        if (start <= r.st.now()) {
            throw err(State.ERR_PARAM, "活动开始时间必须晚于当前时间");
        }
        String exit = b.getString("forbid_exit_at");
        // No deadline is allowed, but an unparsable one becomes Long.MAX_VALUE and is rejected as
        // later than the start.
        if (exit != null && parseTime(exit, Long.MAX_VALUE) > start) {
            throw err(State.ERR_PARAM, "退出截止时间不能晚于活动开始时间");
        }
        if (b.getIntValue("limit_of_number") <= 0) {
            throw err(State.ERR_PARAM, "请输入活动人数");
        }
        if (b.getIntValue("cost") < 0) {
            throw err(State.ERR_PARAM, "活动费用错误");
        }
        JSONObject a = new JSONObject(new java.util.LinkedHashMap<>());
        String id = r.st.newId();
        a.put("activity_id", id);
        a.put("uid", me.uid);
        for (String k : new String[]{"type", "title", "description", "picture", "tag", "address", "locate",
                "address_info", "latitude", "longitude", "start_time", "duration", "cost", "limit_of_number",
                "forbid_exit_at"}) {
            if (b.get(k) != null) {
                a.put(k, b.get(k));
            }
        }
        a.put("title", title.trim());
        a.put("status", r.st.autoApproveActivities ? PASS : PENDING);
        a.put("created_at", State.formatTime(r.st.now()));
        r.st.activities.put(id, a);
        return activityJson(r.st, a, null);
    }

    private static Object list(Req r) throws ApiError {
        String city = r.query.get("city");
        String key = r.query.get("key");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : activities(r.st)) {
            if (!visible(r.st, a)) {
                continue;
            }
            if (city != null && !city.isEmpty() && !inCity(a, city)) {
                continue;
            }
            if (key != null && !key.isEmpty() && !(contains(a, "title", key) || contains(a, "description", key)
                    || contains(a, "address", key) || contains(a, "locate", key))) {
                continue;
            }
            list.add(activityJson(r.st, a, null));
        }
        return State.cursor(list, r.query.get("next"), 10);
    }

    private static boolean contains(JSONObject a, String field, String key) {
        String v = a.getString(field);
        return v != null && v.contains(key);
    }

    private static boolean inCity(JSONObject a, String city) {
        // A trailing city suffix is dropped; a stored address_info.city alone decides by prefix,
        // else the province prefix or the address text.
        String c = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        JSONObject info = a.getJSONObject("address_info");
        String ac = info == null ? null : info.getString("city");
        if (ac != null && !ac.isEmpty()) {
            return ac.startsWith(c);
        }
        String province = info == null ? null : info.getString("province");
        return (province != null && province.startsWith(c)) || contains(a, "address", c);
    }

    private static Object update(Req r) throws ApiError {
        Account me = r.me();
        JSONObject a = activity(r, r.var("activity_id"));
        if (!me.uid.equals(a.getString("uid"))) {
            throw err(State.ERR_NO_PERMISSION, "权限不足");
        }
        Integer status = r.obj().getInteger("status");
        if (status == null || status != CANCEL) {
            throw err(State.ERR_NO_PERMISSION, "权限不足");
        }
        int now = status(r.st, a);
        if (now != PASS && now != PENDING) {
            throw err(State.ERR_TOPIC_STATUS, "活动当前状态不能取消");
        }
        a.put("status", CANCEL);
        // Loops over a copy because joins are removed inside; unpaid status 0 joins are dropped
        // with no refund or notice.
        for (Join j : new ArrayList<>(r.st.joins)) {
            if (!j.activityId.equals(a.getString("activity_id"))) {
                continue;
            }
            Account u = r.st.acc(j.uid);
            if (j.status != 0 && u != null) {
                if (j.paid > 0) {
                    r.st.book(u, j.paid, State.ST_ACTIVITY, null, a.getString("activity_id"),
                            "活动取消退款：" + a.getString("title"), "activity");
                }
                r.st.notice(u.uid, me.uid, 2, 0, "活动取消", "你参加的活动「" + a.getString("title") + "」已被发布者取消"
                        + (j.paid > 0 ? "，报名费用已退回余额" : ""), null);
            }
            r.st.joins.remove(j);
        }
        return null;
    }

    private static Object join(Req r) throws ApiError {
        Account me = r.meAs(r.var("user_id"));
        JSONObject a = activity(r, r.var("activity_id"));
        String id = a.getString("activity_id");
        int status = status(r.st, a);
        if (status == EXPIRED) {
            throw err(State.ERR_TOPIC_STATUS, "活动已过期");
        }
        if (status != PASS) {
            throw err(State.ERR_TOPIC_STATUS, "活动当前不能参加");
        }
        if (me.uid.equals(a.getString("uid"))) {
            throw err(State.ERR_PARAM, "不能参加自己发布的活动");
        }
        if (joined(r.st, id, me.uid) != null) {
            throw err(State.ERR_PARAM, "你已经参加了该活动");
        }
        // Unpaid status 0 joins do not hold a place, so several unpaid orders can be open for the
        // last seat.
        if (joinCount(r.st, id) >= a.getIntValue("limit_of_number")) {
            throw err(State.ERR_TOPIC_STATUS, "活动人数已满");
        }
        // Drops this user's earlier unpaid join so at most one entry per user remains.
        r.st.joins.removeIf(j -> j.activityId.equals(id) && j.uid.equals(me.uid));
        Join j = new Join();
        j.activityId = id;
        j.uid = me.uid;
        long cost = a.getLongValue("cost");
        if (cost <= 0) {
            j.status = 1;
            j.joinedAt = r.st.now();
            r.st.joins.add(j);
            return json("not_pay", true);
        }
        String method = r.obj().getString("pay_method");
        if (!"alipay".equals(method) && !"wepay".equals(method)) {
            throw err(State.ERR_PARAM, "不支持的支付方式");
        }
        PayOrder o = new PayOrder();
        o.id = r.st.newId();
        o.uid = me.uid;
        o.kind = "join";
        o.amount = cost;
        o.channel = method;
        o.ref = id;
        o.created = r.st.now();
        r.st.payOrders.put(o.id, o);
        j.status = 0;
        j.orderId = o.id;
        r.st.joins.add(j);
        return MoneyApi.payParams(r.st, o, "报名：" + a.getString("title"));
    }

    /** The caller's join that may still be left: before the exit deadline and the start. */
    private static Join quittable(Req r, JSONObject a, Account me) throws ApiError {
        Join j = joined(r.st, a.getString("activity_id"), me.uid);
        if (j == null) {
            throw err(State.ERR_NOT_FOUND, "未参加该活动");
        }
        if (j.status == 4) {
            throw err(State.ERR_TOPIC_STATUS, "已认可的活动不能退出");
        }
        long now = r.st.now();
        if (now >= parseTime(a.getString("forbid_exit_at"), Long.MAX_VALUE)) {
            throw err(State.ERR_TOPIC_STATUS, "已过退出截止时间，不能退出活动");
        }
        if (now >= startMillis(a)) {
            throw err(State.ERR_TOPIC_STATUS, "活动已开始，不能退出");
        }
        return j;
    }

    // ---- posts ----

    private static JSONObject post(Req r, String id) throws ApiError {
        JSONObject p = id == null ? null : r.st.posts.get(id);
        if (p == null) {
            throw err(State.ERR_NOT_FOUND, "帖子不存在");
        }
        return p;
    }

    private static int likes(State st, String postId) {
        int n = 0;
        synchronized (st.postLikes) {
            for (String k : st.postLikes) {
                if (k.startsWith(postId + ">")) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Signed-in callers like as their uid; others need a device_id and like as "device:" plus it.
     */
    private static String liker(Req r, JSONObject b) throws ApiError {
        Account me = r.meOrNull();
        if (me != null) {
            return me.uid;
        }
        String device = b.getString("device_id");
        if (device == null || device.isEmpty()) {
            throw err(State.ERR_PARAM, "参数错误");
        }
        return "device:" + device;
    }

    /** domain/Post as the app reads it. */
    static JSONObject postJson(State st, JSONObject p) {
        Account u = st.acc(p.getString("uid"));
        String id = p.getString("id");
        int comments = 0;
        for (JSONObject c : st.postComments.values()) {
            if (id.equals(c.getString("post_id"))) {
                comments++;
            }
        }
        return json("id", id, "uid", Integer.valueOf(p.getString("uid")), "nickname", u == null ? null : u.nickname,
                "avatar", u == null ? null : u.avatar, "content", p.getString("content"), "pictures", p.get("pictures"),
                "like_count", likes(st, id), "comment_count", comments, "created_at", p.getString("created_at"),
                "isVerify", u != null && u.reviewer);
    }

    private static Object publishPost(Req r) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        String content = b.getString("content");
        JSONArray pictures = b.getJSONArray("pictures");
        if ((content == null || content.trim().isEmpty()) && (pictures == null || pictures.isEmpty())) {
            throw err(State.ERR_PARAM, "请输入文字内容或者选择图片");
        }
        JSONObject p = json("id", r.st.newId(), "uid", me.uid, "content", content == null ? "" : content.trim(),
                "pictures", pictures == null ? new JSONArray() : pictures, "created_at", State.formatTime(r.st.now()));
        r.st.posts.put(p.getString("id"), p);
        return postJson(r.st, p);
    }

    private static JSONObject addComment(Req r, Account me, JSONObject p, JSONObject top, JSONObject parent) throws ApiError {
        String content = r.obj().getString("content");
        if (content == null || content.trim().isEmpty()) {
            throw err(State.ERR_PARAM, "评论内容不能为空");
        }
        JSONObject c = json("id", r.st.newId(), "post_id", p.getString("id"), "uid", me.uid, "content", content.trim(),
                "top_comment_id", top == null ? null : top.getString("id"),
                "parent_uid", parent == null ? null : parent.getString("uid"),
                "created_at", State.formatTime(r.st.now()));
        r.st.postComments.put(c.getString("id"), c);
        return c;
    }

    /** domain/Comment for a post comment; a reply to a reply names the replied user. */
    static JSONObject commentJson(State st, JSONObject c) {
        Account u = st.acc(c.getString("uid"));
        Account to = c.getString("parent_uid") == null ? null : st.acc(c.getString("parent_uid"));
        String id = c.getString("id");
        int replies = 0;
        for (JSONObject x : st.postComments.values()) {
            if (id.equals(x.getString("top_comment_id"))) {
                replies++;
            }
        }
        String top = c.getString("top_comment_id");
        return json("id", id, "post_id", c.getString("post_id"), "uid", c.getString("uid"),
                "nickname", u == null ? null : u.nickname, "avatar", u == null ? null : u.avatar,
                "content", c.getString("content"), "type", top == null ? 0 : to == null ? 1 : 2,
                "parentId", top, "reply_count", replies,
                "toUid", to == null ? null : to.uid,
                "parent_user_name", to == null ? null : to.nickname,
                "parent_user_avatar", to == null ? null : to.avatar,
                "created_at", c.getString("created_at"));
    }

    private static Object comments(Req r) throws ApiError {
        JSONObject p = post(r, r.var("post_id"));
        String top = r.query.get("top_comment_id");
        int limit = 20;
        try {
            limit = Integer.parseInt(r.query.getOrDefault("limit", "20"));
        } catch (NumberFormatException e) {
            limit = 20;
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : r.st.postComments.values()) {
            if (!p.getString("id").equals(c.getString("post_id"))) {
                continue;
            }
            String t = c.getString("top_comment_id");
            // Without top_comment_id only top-level comments are listed (newest first); with it,
            // that comment's replies in stored order.
            if ((top == null || top.isEmpty()) ? t == null : top.equals(t)) {
                list.add(commentJson(r.st, c));
            }
        }
        if (top == null || top.isEmpty()) {
            Collections.reverse(list);
        }
        return State.cursor(list, r.query.get("next"), Math.max(1, limit));
    }
}
