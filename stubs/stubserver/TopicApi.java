/*
 * Stand-in backend (see BackendServer): the legacy topic service (/es/...): topics (detail,
 * praise, report, review, management, edits, deletion, search by text, place and popularity), their
 * comments and replies, donations (also to the app's makers) and donation forwards (/user/...),
 * reward tasks and their life cycle, auction bids and the user's uploaded files. Topics are
 * records in State.topics with the field names of domain/Topic_1 (money in yuan); no reachable
 * screen creates them.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;
import stubserver.State.Account;

import static stubserver.BackendServer.json;
import static stubserver.State.err;

final class TopicApi {
    static final long TASK_WAIT = 3 * 24 * 3600_000L;
    /** Task states still waiting for one side. */
    private static final List<Integer> ACTIVE_TASK = java.util.Arrays.asList(0, 21, 22, 23, 24, 25, 26);

    private TopicApi() {
    }

    static void register(BackendServer s) {
        // topic views
        s.route("POST", "/es/get_v0", r -> json("topic", topicJson(r, topic(r, r.id(), false))));
        s.route("POST", "/es/get", r -> topicJson(r, topic(r, r.id(), false)));
        s.route("POST", "/es/get_v1", r -> {
            JSONObject t = topicJson(r, topic(r, r.id(), true));
            JSONObject o = new JSONObject(new LinkedHashMap<>(t));
            o.put("topic", t);
            return o;
        });
        s.route("POST", "/es/get_v3", r -> topicJson(r, topic(r, r.id(), false)));
        s.route("POST", "/es/get_v4", r -> topicJson(r, topic(r, r.id(), false)));
        s.route("POST", "/es/comment/addTopicPraise", r -> praise(r, "topic:" + praised(r), true));
        s.route("POST", "/es/comment/removeTopicPraise", r -> praise(r, "topic:" + praised(r), false));
        s.route("POST", "/es/accusationTopic", r -> report(r, "topic", r.obj().getString("topicId")));
        s.route("POST", "/es/verify_success_v1", r -> verify(r, r.id(), true, null, 42));
        s.route("POST", "/es/verifySuccess", r -> verify(r, r.id(), true, null, 37));
        s.route("POST", "/es/verify_fail_v1", r -> verify(r, r.obj().getString("id"), false, r.obj().getString("extra"), 42));
        s.route("POST", "/es/verifyFail", r -> verify(r, r.obj().getString("id"), false, r.obj().getString("extra"), 37));
        s.route("POST", "/es/delete_v1", TopicApi::delete);
        s.route("POST", "/es/update", r -> topicJson(r, update(r, r.obj())));
        s.route("POST", "/es/update_v2", r -> topicJson(r, update(r, r.obj())));
        s.route("POST", "/es/update_v1", TopicApi::updateReward);
        s.route("POST", "/es/applyForManager", r -> {
            Account me = r.me();
            JSONObject t = topic(r, r.id(), true);
            if (t.getString("managerId") != null) {
                throw err(State.ERR_TOPIC_STATUS, "该主题已有管理员");
            }
            t.put("managerId", me.uid);
            return null;
        });
        s.route("POST", "/es/giveUpManager", r -> {
            Account me = r.me();
            JSONObject t = topic(r, r.id(), true);
            if (t.getString("managerId") == null) {
                throw err(State.ERR_TOPIC_STATUS, "该主题目前管理员空缺");
            }
            if (!me.uid.equals(t.getString("managerId"))) {
                throw err(State.ERR_NO_AUTHORITY, "你不是管理员,权限不足");
            }
            t.remove("managerId");
            return null;
        });
        s.route("POST", "/es/transfer_authority", TopicApi::transferAuthority);
        s.route("POST", "/es/revokeReward", TopicApi::revokeReward);
        s.route("POST", "/es/accept_authority", r -> {
            Account me = r.me();
            JSONObject t = topic(r, r.id(), false);
            JSONObject x = r.st.authorityTransfers.get(t.getString("id"));
            if (x == null || x.getIntValue("status") != 2 || !me.uid.equals(x.getString("to"))) {
                throw err(State.ERR_NO_PERMISSION, "权限不足");
            }
            x.put("status", 3);
            t.put("managerId", me.uid);
            r.st.notice(x.getString("from"), me.uid, 104, 1, me.nickname,
                    me.nickname + "接受了主题「" + t.getString("title") + "」的管理权限", topicJson(r.st, t, null), 3);
            return null;
        });
        // lists and search
        s.route("POST", "/es/search", TopicApi::search);
        s.route("POST", "/es/nearbySearch", r -> {
            JSONObject b = r.obj();
            return hits(near(r, b.getDoubleValue("lat"), b.getDoubleValue("lon"), b.getDoubleValue("distance")),
                    b.getIntValue("page"), b.getIntValue("size"));
        });
        s.route("POST", "/es/autoSearch", r -> {
            JSONObject b = r.obj();
            if (b.containsKey("lat")) {
                // the map home asks with a point and radius and reads {hits, total}
                return hits(near(r, b.getDoubleValue("lat"), b.getDoubleValue("lon"), b.getDoubleValue("distance")), 1, 50);
            }
            // the map fragment asks for pushed topics (nearest first when a location is given) as an array
            List<JSONObject> list = normalTopics(r);
            JSONObject loc = b.getJSONObject("location");
            if (loc != null) {
                list = near(r, loc.getDoubleValue("latitude"), loc.getDoubleValue("longitude"), 20000);
            }
            return State.page(list, b.getIntValue("page"), b.getIntValue("size")).getJSONArray("list");
        });
        s.route("POST", "/es/nearbySearch_v1", r -> {
            JSONObject b = r.obj();
            double top = b.getDoubleValue("tl_lat"), left = b.getDoubleValue("tl_lon");
            double bottom = b.getDoubleValue("br_lat"), right = b.getDoubleValue("br_lon");
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject t : normalTopics(r)) {
                double[] p = point(t);
                if (p != null && p[0] <= top && p[0] >= bottom && p[1] >= left && p[1] <= right) {
                    hits.add(t);
                }
            }
            return hits(hits, 1, 100);
        });
        s.route("POST", "/es/nearbySearch_v2", r -> {
            JSONArray poly = r.body instanceof JSONArray ? (JSONArray) r.body : new JSONArray();
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject t : normalTopics(r)) {
                double[] p = point(t);
                if (p != null && poly.size() >= 3 && inPolygon(poly, p[0], p[1])) {
                    hits.add(t);
                }
            }
            return hits(hits, 1, 100);
        });
        s.route("POST", "/es/queryHottestTopic", r -> {
            List<JSONObject> list = normalTopics(r);
            list.sort(Comparator.comparingDouble(TopicApi::heat).reversed());
            JSONObject b = r.obj();
            return State.page(list, b.getIntValue("page"), b.getIntValue("size")).getJSONArray("list");
        });
        s.route("POST", "/es/query_topic_v2", r -> {
            JSONObject b = r.obj();
            String uid = b.getString("uId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : normalTopics(r)) {
                if (uid != null && (uid.equals(t.getString("managerId")) || uid.equals(t.getString("uId")))) {
                    list.add(t);
                }
            }
            return State.page(list, b.getIntValue("page"), b.getIntValue("size"));
        });
        s.route("POST", "/es/query_topic_v3", r -> {
            // the caller's own topics (published or managed) in any state but deleted
            Account me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : new ArrayList<>(r.st.topics.values())) {
                if (t.getIntValue("status") != 0 && (me.uid.equals(t.getString("uId")) || me.uid.equals(t.getString("managerId")))) {
                    list.add(topicJson(r.st, t, me));
                }
            }
            Collections.reverse(list);
            JSONObject b = r.obj();
            return State.page(list, b.getIntValue("page"), b.getIntValue("size"));
        });
        s.route("POST", "/es/query_topic", r -> reviewList(r, 6, 8));
        s.route("POST", "/es/query_topic_v1", r -> reviewList(r, 7, 9));
        s.route("POST", "/es/queryMyFile", TopicApi::myFiles);
        // comments
        s.route("POST", "/es/comment/get", TopicApi::comments);
        s.route("POST", "/es/comment/create", r -> createComment(r, false, false));
        s.route("POST", "/es/comment/createComment_v1", r -> createComment(r, true, false));
        s.route("POST", "/es/comment/createChildComment", r -> createComment(r, false, true));
        s.route("POST", "/es/comment/createChildComment_v1", r -> createComment(r, true, true));
        s.route("POST", "/es/comment/commentPraise", r -> praise(r, "comment:" + r.obj().getString("commentId"), true));
        s.route("POST", "/es/comment/removeCommentPraise", r -> praise(r, "comment:" + r.obj().getString("commentId"), false));
        s.route("POST", "/es/comment/accusationComment", r -> report(r, "comment", r.id()));
        // donations and forwards
        s.route("POST", "/user/donationToTopic", r -> donate(r, "topic"));
        s.route("POST", "/user/donationToExposure", r -> donate(r, "exposure"));
        s.route("POST", "/user/donationToPerson", r -> donate(r, "person"));
        s.route("POST", "/user/queryDonation", r -> {
            Account me = r.me();
            JSONObject d = r.st.donations.get(r.id());
            if (d == null) {
                throw err(State.ERR_NOT_FOUND, "捐赠记录不存在");
            }
            JSONObject out = donationJson(r.st, d, me);
            out.put("targetUser", r.st.userJson(r.st.acc(receiver(r.st, d)), me));
            JSONObject t = d.getString("oId") == null ? null : r.st.topics.get(d.getString("oId"));
            out.put("attachTopic", t == null ? null : topicJson(r.st, t, me));
            return json("donation", out, "sendUser", r.st.userJson(r.st.acc(d.getString("mId")), me));
        });
        s.route("POST", "/user/queryTopicDonations", r -> donations(r, "oId", r.obj().getString("topicId")));
        s.route("POST", "/user/queryForwardDonations", r -> donations(r, "fId", r.obj().getString("forwardId")));
        s.route("POST", "/user/revokeDonation", TopicApi::revokeDonation);
        s.route("POST", "/user/querySentDonations", TopicApi::sentDonations);
        s.route("POST", "/user/queryReceivedDonations", TopicApi::receivedDonations);
        s.route("POST", "/user/loadForwardRecords", r -> {
            Account me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject f : r.st.forwards.values()) {
                if (me.uid.equals(f.getString("tId"))) {
                    JSONObject o = forwardJson(r.st, f, me);
                    JSONObject t = r.st.topics.get(f.getString("oId"));
                    o.put("attachTopic", t == null ? null : topicJson(r.st, t, me));
                    list.add(o);
                }
            }
            Collections.reverse(list);
            JSONObject b = r.obj();
            return State.page(list, b.getIntValue("page"), b.getIntValue("size"));
        });
        s.route("POST", "/user/donationPraise", r -> praise(r, "donation:" + r.id(), true));
        s.route("POST", "/user/removeDonationPraise", r -> praise(r, "donation:" + r.id(), false));
        s.route("POST", "/user/forwardDonation", TopicApi::forward);
        s.route("POST", "/user/donationSupportUs", TopicApi::donateToUs);
        s.route("POST", "/user/queryServiceDonations", r -> {
            Account me = r.me();
            List<JSONObject> list = new ArrayList<>();
            long total = 0;
            for (JSONObject d : r.st.donations.values()) {
                if ("us".equals(d.getString("to"))) {
                    list.add(donationJson(r.st, d, me));
                    total += State.cents(d.get("amount"));
                }
            }
            list.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("updated")).reversed());
            JSONObject b = r.obj();
            return json("pageInfo", State.page(list, b.getIntValue("page"), b.getIntValue("size")), "totalAmount", State.yuan(total));
        });
        s.route("POST", "/user/getForwardInfo_v1", r -> {
            JSONObject f = r.st.forwards.get(r.id());
            if (f == null) {
                throw err(State.ERR_NOT_FOUND, "转赠记录不存在");
            }
            return forwardJson(r.st, f, r.meOrNull());
        });
        s.route("POST", "/user/accusationForward", r -> report(r, "forward", r.id()));
        // tasks
        s.route("POST", "/es/generateTask", r -> generateTask(r, false));
        s.route("POST", "/es/generate_task_v1", r -> generateTask(r, true));
        s.route("POST", "/es/getTaskInfo", r -> taskJson(r.st, task(r, r.id())));
        s.route("POST", "/es/getTaskInfo_v1", r -> {
            Account me = r.me();
            JSONObject mine = null;
            for (JSONObject t : r.st.tasks.values()) {
                if (r.id().equals(t.getString("tId")) && me.uid.equals(t.getString("uId"))) {
                    mine = t;
                }
            }
            return mine == null ? null : taskJson(r.st, mine);
        });
        s.route("POST", "/es/get_t_v3", r -> {
            JSONObject b = r.obj();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : r.st.tasks.values()) {
                if (t.getString("tId").equals(b.getString("topicId"))) {
                    list.add(taskJson(r.st, t));
                }
            }
            Collections.reverse(list);
            return State.page(list, b.getIntValue("page"), b.getIntValue("size"));
        });
        s.route("POST", "/es/get_t_v1", r -> myTasks(r, "uId"));
        s.route("POST", "/es/get_t_v2", r -> myTasks(r, "employerId"));
        s.route("POST", "/es/delete", r -> {
            Account me = r.me();
            JSONObject k = r.st.tasks.get(r.id());
            if (k == null) {
                // a topic of the caller's own (the goods list deletes these)
                JSONObject t = topic(r, r.id(), false);
                if (!me.uid.equals(t.getString("uId"))) {
                    throw err(State.ERR_NO_AUTHORITY, "权限不足");
                }
                t.put("status", 0);
                return null;
            }
            if (!me.uid.equals(k.getString("uId")) && !me.uid.equals(k.getString("employerId"))) {
                throw err(State.ERR_NO_AUTHORITY, "权限不足");
            }
            if (k.getIntValue("status") >= 21) {
                throw err(State.ERR_TASK_STATUS, "任务处于执行中，不能删除");
            }
            // the record leaves this user's list only
            JSONArray hidden = k.getJSONArray("hiddenFor") == null ? new JSONArray() : k.getJSONArray("hiddenFor");
            hidden.add(me.uid);
            k.put("hiddenFor", hidden);
            return null;
        });
        s.route("POST", "/es/confirmTask", r -> taskStep(r, r.id(), true, new int[]{0}, 21, "任务已确认", 0));
        s.route("POST", "/es/applyFinishTask", r -> taskStep(r, r.obj().getString("id"), false, new int[]{21, 23, 25}, 24, "申请完成任务", TASK_WAIT));
        s.route("POST", "/es/refuseApplyFinish", r -> taskStep(r, r.obj().getString("id"), true, new int[]{24}, 25, "拒绝完成申请", 0));
        s.route("POST", "/es/cancelTask", r -> taskStep(r, r.id(), false, new int[]{0, 21, 23, 25}, 2, "取消任务", 0));
        s.route("POST", "/es/agreeCancelTask", r -> taskStep(r, r.id(), false, new int[]{22}, 3, "同意取消任务", 0));
        s.route("POST", "/es/refuseCancelTask", r -> taskStep(r, r.obj().getString("id"), false, new int[]{22}, 23, "拒绝取消任务", 0));
        s.route("POST", "/es/cancel_task_v1", r -> {
            JSONObject t = task(r, r.obj().getString("id"));
            if (t.getIntValue("status") == 0) {
                return taskStep(r, t.getString("id"), true, new int[]{0}, 1, "拒绝任务申请", 0);
            }
            return taskStep(r, t.getString("id"), true, new int[]{21, 23, 24, 25}, 22, "申请取消任务", TASK_WAIT);
        });
        s.route("POST", "/es/confirmTaskFinish", TopicApi::confirmFinish);
        // auction bids
        s.route("POST", "/es/offerToTopic", TopicApi::offer);
        s.route("POST", "/es/queryTopicOffer", r -> {
            JSONObject b = r.obj();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : r.st.offers.values()) {
                if (o.getString("tId").equals(b.getString("topicId"))) {
                    JSONObject x = new JSONObject(new LinkedHashMap<>(o));
                    x.put("user", r.st.userJson(r.st.acc(o.getString("uId")), null));
                    list.add(x);
                }
            }
            list.sort(Comparator.comparingDouble((JSONObject o) -> o.getDoubleValue("amount")).reversed());
            return State.page(list, b.getIntValue("page"), b.getIntValue("size"));
        });
    }

    // ---- topics ----

    static JSONObject topic(Req r, String id, boolean deletedCode) throws ApiError {
        JSONObject t = id == null ? null : r.st.topics.get(id);
        if (t == null) {
            throw err(State.ERR_NOT_FOUND, "主题不存在");
        }
        if (t.getIntValue("status") == 0) {
            throw err(deletedCode ? State.ERR_TOPIC_DELETED : State.ERR_NOT_FOUND, "当前主题已被删除");
        }
        return t;
    }

    private static String owner(JSONObject t) {
        return t.getString("managerId") != null ? t.getString("managerId") : t.getString("uId");
    }

    private static int count(State st, java.util.Map<String, JSONObject> map, String field, String value) {
        int n = 0;
        for (JSONObject o : map.values()) {
            if (value.equals(o.getString(field))) {
                n++;
            }
        }
        return n;
    }

    private static int praises(State st, String key) {
        int n = 0;
        synchronized (st.praises) {
            for (String p : st.praises) {
                if (p.startsWith(key + ">")) {
                    n++;
                }
            }
        }
        return n;
    }

    /** domain/Topic_1 with counts, the manager and the viewer's praise / task state filled in. */
    static JSONObject topicJson(Req r, JSONObject t) throws ApiError {
        return topicJson(r.st, t, r.meOrNull());
    }

    static JSONObject topicJson(State st, JSONObject t, Account viewer) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(t));
        String id = t.getString("id");
        o.put("manager", st.userJson(st.acc(t.getString("managerId")), null));
        o.put("commentSize", count(st, st.comments, "post_id", id));
        o.put("praiseSize", praises(st, "topic:" + id));
        o.put("hadPraise", viewer != null && st.praises.contains("topic:" + id + ">" + viewer.uid));
        o.put("forwardSize", count(st, st.forwards, "oId", id));
        o.put("donationSize", (double) count(st, st.donations, "oId", id));
        int received = 0, confirmed = 0, finished = 0;
        boolean hadReceive = false;
        for (JSONObject k : st.tasks.values()) {
            if (!id.equals(k.getString("tId"))) {
                continue;
            }
            received++;
            int s = k.getIntValue("status");
            if (s != 0 && s != 1 && s != 2 && s != 5) {
                confirmed++;
            }
            if (s == 4 || s == 6) {
                finished++;
            }
            hadReceive |= viewer != null && viewer.uid.equals(k.getString("uId"));
        }
        o.put("receiveTaskSize", received);
        o.put("confirmTaskSize", confirmed);
        o.put("finishTaskSize", finished);
        o.put("hadReceive", hadReceive);
        for (JSONObject c : st.coupons.values()) {
            if (id.equals(c.getString("topicId")) && c.getString("parentId") == null && c.getIntValue("status") == 0) {
                o.put("coupon", MoneyApi.couponJson(st, c, c.getString("uId")));
            }
        }
        return o;
    }

    private static List<JSONObject> normalTopics(Req r) throws ApiError {
        Account me = r.meOrNull();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : new ArrayList<>(r.st.topics.values())) {
            if (t.getIntValue("status") == 1) {
                list.add(topicJson(r.st, t, me));
            }
        }
        Collections.reverse(list);
        return list;
    }

    private static boolean has(JSONObject t, String field, String q) {
        String v = t.getString(field);
        return v != null && v.contains(q);
    }

    /** Full-text search over title, content and address, newest first, a page from "from"; total is {value, relation}. */
    private static Object search(Req r) throws ApiError {
        JSONObject b = r.obj();
        String q = b.getString("queryContent");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject t : normalTopics(r)) {
            if (q != null && !q.isEmpty() && (has(t, "title", q) || has(t, "content", q) || has(t, "address", q))) {
                hits.add(t);
            }
        }
        int size = b.getIntValue("size") <= 0 ? 50 : b.getIntValue("size");
        int from = Math.min(Math.max(b.getIntValue("from"), 0), hits.size());
        JSONArray list = new JSONArray();
        list.addAll(hits.subList(from, Math.min(from + size, hits.size())));
        return json("hits", list, "total", json("value", hits.size(), "relation", "eq"));
    }

    private static double[] point(JSONObject t) {
        JSONObject l = t.getJSONObject("location");
        return l == null ? null : new double[]{l.getDoubleValue("latitude"), l.getDoubleValue("longitude")};
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Normal topics within distance km of a point, nearest first. */
    private static List<JSONObject> near(Req r, double lat, double lon, double distance) throws ApiError {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : normalTopics(r)) {
            double[] p = point(t);
            if (p != null && km(lat, lon, p[0], p[1]) <= distance) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingDouble(t -> km(lat, lon, point(t)[0], point(t)[1])));
        return list;
    }

    private static boolean inPolygon(JSONArray poly, double lat, double lon) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            double yi = poly.getJSONObject(i).getDoubleValue("latitude"), xi = poly.getJSONObject(i).getDoubleValue("longitude");
            double yj = poly.getJSONObject(j).getDoubleValue("latitude"), xj = poly.getJSONObject(j).getDoubleValue("longitude");
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    private static double heat(JSONObject t) {
        return t.getIntValue("praiseSize") + 2 * t.getIntValue("commentSize") + t.getDoubleValue("donationSize");
    }

    /** The {hits, total: {value, relation}} answer of the search calls, one page of it. */
    private static JSONObject hits(List<JSONObject> all, int page, int size) {
        JSONObject p = State.page(all, page, size);
        return json("hits", p.getJSONArray("list"), "total", json("value", all.size(), "relation", "eq"));
    }

    private static String praised(Req r) throws ApiError {
        String id = r.id();
        if (r.st.topics.get(id) == null && r.st.forwards.get(id) == null) {
            throw err(State.ERR_NOT_FOUND, "主题不存在");
        }
        return id;
    }

    private static Object praise(Req r, String key, boolean add) throws ApiError {
        Account me = r.me();
        if (add) {
            r.st.praises.add(key + ">" + me.uid);
        } else {
            r.st.praises.remove(key + ">" + me.uid);
        }
        return null;
    }

    static Object report(Req r, String kind, String id) throws ApiError {
        Account me = r.me();
        if (id == null || id.isEmpty()) {
            throw err(State.ERR_PARAM, "参数错误");
        }
        r.st.reports.add(json("kind", kind, "id", id, "uid", me.uid, "body", r.body, "created", r.st.now()));
        return null;
    }

    private static Object verify(Req r, String id, boolean pass, String reason, int subType) throws ApiError {
        Account me = r.me();
        if (!me.reviewer) {
            throw err(State.ERR_NO_PERMISSION, "权限不足");
        }
        JSONObject t = topic(r, id, false);
        int status = t.getIntValue("status");
        if (status != 6 && status != 8) {
            throw err(State.ERR_TOPIC_STATUS, "主题当前不需要审核");
        }
        t.put("status", pass ? 1 : status == 6 ? 7 : 9);
        if (!pass) {
            t.put("extra", reason);
        }
        r.st.notice(owner(t), me.uid, 2, subType, "审核结果",
                "主题「" + t.getString("title") + "」" + (pass ? "审核已通过" : "未通过审核"), topicJson(r.st, t, null));
        return null;
    }

    /** For reviewers: topics waiting for review (6, 8) or refused (7, 9), newest first. */
    private static Object reviewList(Req r, int published, int updated) throws ApiError {
        Account me = r.me();
        if (!me.reviewer) {
            throw err(State.ERR_NO_PERMISSION, "权限不足");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : new ArrayList<>(r.st.topics.values())) {
            int status = t.getIntValue("status");
            if (status == published || status == updated) {
                list.add(topicJson(r.st, t, me));
            }
        }
        Collections.reverse(list);
        JSONObject b = r.obj();
        return State.page(list, b.getIntValue("page"), b.getIntValue("size"));
    }

    private static Object delete(Req r) throws ApiError {
        Account me = r.me();
        JSONObject t = topic(r, r.id(), true);
        if (!me.uid.equals(owner(t)) && !me.uid.equals(t.getString("uId"))) {
            throw err(State.ERR_NO_AUTHORITY, "权限不足");
        }
        if (activeTasks(r.st, t.getString("id")) > 0) {
            throw err(State.ERR_TOPIC_STATUS, "主题状态错误，不能删除");
        }
        t.put("status", 0);
        return null;
    }

    private static Object transferAuthority(Req r) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        JSONObject t = topic(r, b.getString("topicId"), false);
        if (!me.uid.equals(t.getString("managerId"))) {
            throw err(State.ERR_NO_PERMISSION, "权限不足");
        }
        Account to = r.st.account(b.getString("newManagerId"));
        if (to == null || to == me) {
            throw err(State.ERR_NOT_FOUND, "没有对应的用户信息");
        }
        r.st.authorityTransfers.put(t.getString("id"), json("topicId", t.getString("id"), "from", me.uid,
                "to", to.uid, "status", 2, "created", r.st.now()));
        r.st.notice(to.uid, me.uid, 104, 0, me.nickname,
                me.nickname + "请求将主题「" + t.getString("title") + "」的管理权限移交给你", topicJson(r.st, t, null), 2);
        return null;
    }

    private static Object revokeReward(Req r) throws ApiError {
        Account me = r.me();
        JSONObject t = topic(r, r.id(), true);
        if (!me.uid.equals(t.getString("uId")) && !me.uid.equals(t.getString("managerId"))) {
            throw err(State.ERR_NO_AUTHORITY, "权限不足");
        }
        if (t.getIntValue("rewardStatus") == 4) {
            throw err(State.ERR_REWARD_REVOKED, "主题已经撤回,不可重复撤回");
        }
        if (activeTasks(r.st, t.getString("id")) > 0) {
            throw err(State.ERR_REWARD_TASKS, "还有任务没有处理,不能撤回");
        }
        Account publisher = r.st.acc(t.getString("uId"));
        long deposit = State.cents(t.get("deposit"));
        if (publisher != null && deposit > 0) {
            r.st.lock(publisher, -Math.min(deposit, publisher.locked), State.ST_REWARD_DEPOSIT, 1, t.getString("id"), "悬赏取消返还押金");
        }
        t.put("deposit", 0.0);
        t.put("rewardStatus", 4);
        return State.yuan(publisher == null ? 0 : publisher.locked);
    }

    /**
     * The publisher's or manager's edit of a topic (domain/Topic_1 as sent): title, text, place,
     * sale price and the media of myFileList. A refused topic goes back to review (7 to 6, 9 to 8).
     */
    private static JSONObject update(Req r, JSONObject b) throws ApiError {
        Account me = r.me();
        JSONObject t = topic(r, b.getString("id"), true);
        if (!me.uid.equals(owner(t)) && !me.uid.equals(t.getString("uId"))) {
            throw err(State.ERR_NO_AUTHORITY, "权限不足");
        }
        String title = b.getString("title");
        JSONObject media = media(b);
        if (title == null || title.trim().isEmpty() || media.getJSONArray("pictures").isEmpty() && media.get("video") == null) {
            throw err(State.ERR_PARAM, "参数错误");
        }
        t.put("title", title.trim());
        t.put("content", b.getString("content"));
        t.put("address", b.getString("address"));
        if (b.get("location") != null) {
            t.put("location", b.getJSONObject("location"));
        }
        if (t.getIntValue("type") == 7) {
            t.put("price", b.getDouble("price"));
        }
        t.putAll(media);
        t.put("updated", r.st.now());
        int status = t.getIntValue("status");
        if (status == 7 || status == 9) {
            t.put("status", status - 1);
        }
        JSONObject room = r.st.liveRooms.get(t.getString("id"));
        if (room != null) {
            room.put("title", t.getString("title"));
        }
        return t;
    }

    /**
     * The uploaded files of myFileList (domain/MyFile): the pictures' urls, and the video (type 1)
     * with its cover.
     */
    static JSONObject media(JSONObject b) {
        JSONArray pictures = new JSONArray();
        JSONObject media = json("pictures", pictures, "video", null, "videoCover", null);
        JSONArray files = b.getJSONArray("myFileList");
        for (int i = 0; files != null && i < files.size(); i++) {
            JSONObject f = files.getJSONObject(i);
            if (f.getIntValue("type") == 1) {
                media.put("video", f.getString("url"));
                media.put("videoCover", f.getString("videoCover"));
            } else {
                pictures.add(f.getString("url"));
            }
        }
        return media;
    }

    /**
     * A reward's edit ({topic, payPassword}): a raised reward locks the difference from the
     * payer's balance after the pay check, a lowered one releases it after the pay password.
     * Answered with the payer's locked deposits.
     */
    private static Object updateReward(Req r) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        JSONObject in = b.getJSONObject("topic") == null ? new JSONObject() : b.getJSONObject("topic");
        JSONObject t = topic(r, in.getString("id"), true);
        long diff = State.cents(in.get("price")) - State.cents(t.get("price"));
        if (t.getIntValue("type") != 1 || t.getIntValue("rewardStatus") >= 3
                || diff != 0 && activeTasks(r.st, t.getString("id")) > 0) {
            throw err(State.ERR_TOPIC_STATUS, "状态有误，不能做编辑操作");
        }
        String payPassword = b.getString("payPassword");
        if (diff > 0) {
            r.st.checkPay(me, diff, payPassword);
        } else if (diff < 0) {
            AccountApi.checkPayPassword(me, payPassword);
        }
        update(r, in);
        if (diff != 0) {
            long cents = diff > 0 ? diff : -Math.min(-diff, me.locked);
            r.st.lock(me, cents, State.ST_REWARD_DEPOSIT, diff > 0 ? 0 : 1, t.getString("id"),
                    diff > 0 ? "修改悬赏，增加押金" : "修改悬赏，退回押金");
            t.put("price", State.yuan(State.cents(in.get("price"))).doubleValue());
            t.put("deposit", State.yuan(State.cents(t.get("deposit")) + cents).doubleValue());
        }
        return State.yuan(me.locked);
    }

    private static Object myFiles(Req r) throws ApiError {
        Account me = r.me();
        List<String> urls = new ArrayList<>();
        for (JSONObject p : r.st.posts.values()) {
            if (me.uid.equals(p.getString("uid")) && p.getJSONArray("pictures") != null) {
                urls.addAll(p.getJSONArray("pictures").toJavaList(String.class));
            }
        }
        for (JSONObject a : r.st.activities.values()) {
            if (me.uid.equals(a.getString("uid")) && a.getJSONArray("picture") != null) {
                urls.addAll(a.getJSONArray("picture").toJavaList(String.class));
            }
        }
        for (JSONObject t : r.st.topics.values()) {
            if (me.uid.equals(t.getString("uId")) && t.getJSONArray("pictures") != null) {
                urls.addAll(t.getJSONArray("pictures").toJavaList(String.class));
            }
        }
        List<JSONObject> files = new ArrayList<>();
        for (String u : new java.util.LinkedHashSet<>(urls)) {
            boolean video = u.toLowerCase().endsWith(".mp4");
            files.add(json("id", BackendServer.md5Hex(u.getBytes(java.nio.charset.StandardCharsets.UTF_8)), "url", u,
                    "type", video ? 1 : 0, "status", 2));
        }
        Collections.reverse(files);
        JSONObject b = r.obj();
        return State.page(files, b.getIntValue("page"), b.getIntValue("size"));
    }

    // ---- comments ----

    private static JSONObject commentJson(State st, JSONObject c, Account viewer) {
        Account u = st.acc(c.getString("uid"));
        Account to = c.getString("toUid") == null ? null : st.acc(c.getString("toUid"));
        String id = c.getString("id");
        JSONObject o = json("id", id, "post_id", c.getString("post_id"), "parentId", c.getString("parentId"),
                "uid", c.getString("uid"), "nickname", u == null ? null : u.nickname, "avatar", u == null ? null : u.avatar,
                "content", c.getString("content"), "type", c.getIntValue("type"),
                "toUid", c.getString("toUid"), "parent_user_name", to == null ? null : to.nickname,
                "parent_user_avatar", to == null ? null : to.avatar,
                "praiseSize", praises(st, "comment:" + id),
                "hadPraise", viewer != null && st.praises.contains("comment:" + id + ">" + viewer.uid),
                "created", c.getLongValue("created"), "created_at", State.formatTime(c.getLongValue("created")));
        if (c.getString("parentId") == null) {
            JSONArray children = new JSONArray();
            for (JSONObject x : st.comments.values()) {
                if (id.equals(x.getString("parentId"))) {
                    children.add(commentJson(st, x, viewer));
                }
            }
            o.put("reply_count", children.size());
            o.put("childCommentList", children);
        }
        return o;
    }

    private static Object comments(Req r) throws ApiError {
        JSONObject b = r.obj();
        String topicId = b.getString("topicId");
        Account viewer = r.meOrNull();
        List<JSONObject> list = new ArrayList<>();
        JSONObject praised = new JSONObject();
        JSONObject sizes = new JSONObject();
        for (JSONObject c : r.st.comments.values()) {
            if (topicId != null && topicId.equals(c.getString("post_id")) && c.getString("parentId") == null) {
                JSONObject o = commentJson(r.st, c, viewer);
                list.add(o);
                sizes.put(o.getString("id"), o.getIntValue("praiseSize"));
                if (o.getBooleanValue("hadPraise")) {
                    praised.put(o.getString("id"), true);
                }
            }
        }
        Collections.reverse(list);
        return json("comments", State.page(list, b.getIntValue("page"), b.getIntValue("size")),
                "praiseRecord", praised, "commentPraiseSize", sizes);
    }

    private static Object createComment(Req r, boolean onForward, boolean child) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        String target = b.getString("post_id") != null ? b.getString("post_id") : b.getString("topicId");
        JSONObject on = target == null ? null : onForward ? r.st.forwards.get(target) : r.st.topics.get(target);
        if (on == null || (!onForward && on.getIntValue("status") == 0)) {
            throw err(State.ERR_COMMENT_TOPIC, "评论失败！该主题可能已被删除");
        }
        String content = b.getString("content");
        if (content == null || content.trim().isEmpty()) {
            throw err(State.ERR_PARAM, "评论内容不能为空");
        }
        String parentId = null;
        String toUid = null;
        int type = 0;
        if (child) {
            JSONObject parent = r.st.comments.get(b.getString("parentId"));
            if (parent == null || parent.getString("parentId") != null || !target.equals(parent.getString("post_id"))) {
                throw err(State.ERR_NOT_FOUND, "评论不存在");
            }
            parentId = parent.getString("id");
            toUid = b.getString("toUid");
            type = toUid == null ? 1 : 2;
        }
        JSONObject c = json("id", r.st.newId(), "post_id", target, "parentId", parentId, "uid", me.uid,
                "content", content.trim(), "type", type, "toUid", toUid, "created", r.st.now());
        r.st.comments.put(c.getString("id"), c);
        return c.getString("id");
    }

    // ---- donations ----

    /** Who holds the money of a donation: the person it went to, else the topic's manager. */
    private static String receiver(State st, JSONObject d) {
        if (d.getString("tId") != null) {
            return d.getString("tId");
        }
        JSONObject t = st.topics.get(d.getString("oId"));
        return t == null ? null : owner(t);
    }

    /** domain/Donation as the record lists show it (targetUser is the donor there). */
    private static JSONObject donationJson(State st, JSONObject d, Account viewer) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(d));
        String id = d.getString("id");
        o.put("targetUser", st.userJson(st.acc(d.getString("mId")), null));
        o.put("praiseSize", praises(st, "donation:" + id));
        o.put("hasPraise", viewer != null && st.praises.contains("donation:" + id + ">" + viewer.uid));
        return o;
    }

    private static Object donations(Req r, String field, String value) throws ApiError {
        Account viewer = r.meOrNull();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : r.st.donations.values()) {
            // a topic donation that a forward passed on (status 3) carries its fId but was not given to it
            if (value != null && value.equals(d.getString(field)) && d.getIntValue("status") != 2
                    && !("fId".equals(field) && d.getIntValue("status") == 3)) {
                list.add(donationJson(r.st, d, viewer));
            }
        }
        Collections.reverse(list);
        JSONObject b = r.obj();
        return State.page(list, b.getIntValue("page"), b.getIntValue("size"));
    }

    private static int donationSubtype(int topicType) {
        switch (topicType) {
            case 8:
                return 0;
            case 10:
                return 1;
            case 9:
                return 2;
            case 3:
                return 3;
            default:
                return 4;
        }
    }

    private static Object donate(Req r, String kind) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        JSONObject in = b.getJSONObject("donation") == null ? new JSONObject() : b.getJSONObject("donation");
        long cents = State.cents(in.get("amount"));
        JSONObject d = json("id", r.st.newId(), "mId", me.uid, "amount", State.yuan(cents).doubleValue(),
                "extra", in.getString("extra"), "created", r.st.now(), "updated", r.st.now());
        Account to = null;
        String title;
        if ("person".equals(kind)) {
            JSONObject f = r.st.forwards.get(in.getString("fId"));
            if (f == null) {
                throw err(State.ERR_NOT_FOUND, "转赠记录不存在");
            }
            to = r.st.account(f.getString("tId"));
            d.put("fId", f.getString("fId"));
            d.put("tId", f.getString("tId"));
            d.put("oId", f.getString("oId"));
            d.put("type", 30);
            d.put("status", 0);
            title = "捐赠给个人";
        } else {
            JSONObject t = topic(r, in.getString("oId"), false);
            if (t.getIntValue("status") != 1 || (t.getIntValue("type") == 1 && t.getIntValue("rewardStatus") >= 3)) {
                throw err(State.ERR_TOPIC_STATUS, "该主题已结束，不能捐赠");
            }
            d.put("oId", t.getString("id"));
            d.put("type", t.getIntValue("type"));
            title = "捐赠：" + t.getString("title");
            if ("exposure".equals(kind)) {
                to = r.st.account(in.getString("tId") != null ? in.getString("tId") : t.getString("uId"));
                d.put("tId", to == null ? null : to.uid);
                d.put("status", 0);
            } else {
                d.put("status", 1);
                t.put("donationBalance", State.yuan(State.cents(t.get("donationBalance")) + cents).doubleValue());
                t.put("donationReceived", State.yuan(State.cents(t.get("donationReceived")) + cents).doubleValue());
            }
        }
        if (!"topic".equals(kind) && (to == null || to == me)) {
            throw err(State.ERR_PARAM, "不能捐赠给自己");
        }
        r.st.checkPay(me, cents, b.getString("payPassword"));
        String id = d.getString("id");
        int subtype = "person".equals(kind) ? 5 : donationSubtype(d.getIntValue("type"));
        r.st.book(me, -cents, State.ST_DONATION, subtype, id, title, "donation");
        if (to != null) {
            r.st.book(to, cents, State.ST_DONATION, 6, id, "收到" + me.nickname + "的捐赠", "donation");
        }
        r.st.donations.put(id, d);
        String notify = to != null ? to.uid : receiver(r.st, d);
        if (notify != null && !notify.equals(me.uid)) {
            r.st.notice(notify, me.uid, 2, 20, "捐赠通知", "收到" + me.nickname + "的捐赠，金额：" + State.yuan(cents),
                    donationJson(r.st, d, null));
        }
        return json("balance", State.yuan(me.balance), "donationId", id);
    }

    /**
     * A donation to the app's makers (type 30, to "us"): one record per donor, a later donation
     * adds to it and is answered with that record as historyDonation.
     */
    private static Object donateToUs(Req r) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        JSONObject in = b.getJSONObject("donation") == null ? new JSONObject() : b.getJSONObject("donation");
        long cents = State.cents(in.get("amount"));
        r.st.checkPay(me, cents, b.getString("payPassword"));
        JSONObject d = null;
        for (JSONObject x : r.st.donations.values()) {
            if ("us".equals(x.getString("to")) && me.uid.equals(x.getString("mId"))) {
                d = x;
            }
        }
        boolean again = d != null;
        if (!again) {
            d = json("id", r.st.newId(), "mId", me.uid, "to", "us", "type", 30, "status", 1, "amount", 0.0,
                    "created", r.st.now());
            r.st.donations.put(d.getString("id"), d);
        }
        d.put("amount", State.yuan(State.cents(d.get("amount")) + cents).doubleValue());
        d.put("extra", in.getString("extra"));
        d.put("updated", r.st.now());
        r.st.book(me, -cents, State.ST_DONATION, 4, d.getString("id"), "支持我们", "donation");
        JSONObject out = json("balance", State.yuan(me.balance));
        if (again) {
            out.put("historyDonation", donationJson(r.st, d, me));
        } else {
            out.put("donationId", d.getString("id"));
        }
        return out;
    }

    /** The caller's own donations, newest first; targetUser is the person they went to. */
    private static Object sentDonations(Req r) throws ApiError {
        Account me = r.me();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : r.st.donations.values()) {
            if (me.uid.equals(d.getString("mId"))) {
                JSONObject o = donationJson(r.st, d, me);
                o.put("targetUser", r.st.userJson(r.st.acc(d.getString("tId")), null));
                JSONObject t = d.getString("oId") == null ? null : r.st.topics.get(d.getString("oId"));
                o.put("attachTopic", t == null ? null : topicJson(r.st, t, me));
                list.add(o);
            }
        }
        Collections.reverse(list);
        JSONObject b = r.obj();
        return State.page(list, b.getIntValue("page"), b.getIntValue("size"));
    }

    /**
     * Money the caller received: direct donations to them, and forwards of topic donations as
     * rows with the forward's id in fId; targetUser is the giver.
     */
    private static Object receivedDonations(Req r) throws ApiError {
        Account me = r.me();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : r.st.donations.values()) {
            if (me.uid.equals(d.getString("tId")) && d.getString("fId") == null) {
                list.add(donationJson(r.st, d, me));
            }
        }
        for (JSONObject f : r.st.forwards.values()) {
            if (me.uid.equals(f.getString("tId"))) {
                JSONObject t = r.st.topics.get(f.getString("oId"));
                list.add(json("id", f.getString("fId"), "fId", f.getString("fId"), "oId", f.getString("oId"),
                        "mId", f.getString("mId"), "tId", me.uid, "amount", f.get("amount"),
                        "type", t == null ? null : t.getInteger("type"), "status", 3, "extra", f.getString("reason"),
                        "targetUser", r.st.userJson(r.st.acc(f.getString("mId")), null),
                        "praiseSize", praises(r.st, "donation:" + f.getString("fId")), "hasPraise", false,
                        "created", f.getLongValue("created")));
            }
        }
        list.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("created")).reversed());
        JSONObject b = r.obj();
        return State.page(list, b.getIntValue("page"), b.getIntValue("size"));
    }

    private static Object revokeDonation(Req r) throws ApiError {
        Account me = r.me();
        JSONObject d = r.st.donations.get(r.obj().getString("id"));
        if (d == null) {
            throw err(State.ERR_NOT_FOUND, "捐赠记录不存在");
        }
        if (!me.uid.equals(d.getString("mId"))) {
            throw err(State.ERR_NO_AUTHORITY, "你没有权限拆回该笔捐赠");
        }
        JSONObject t = r.st.topics.get(d.getString("oId"));
        long cents = State.cents(d.get("amount"));
        if (d.getIntValue("status") != 1 || t == null || State.cents(t.get("donationBalance")) < cents) {
            throw err(State.ERR_DONATION_STATUS, "该笔捐赠不能拆回", donationJson(r.st, d, me));
        }
        t.put("donationBalance", State.yuan(State.cents(t.get("donationBalance")) - cents).doubleValue());
        t.put("donationReceived", State.yuan(State.cents(t.get("donationReceived")) - cents).doubleValue());
        d.put("status", 2);
        d.put("updated", r.st.now());
        r.st.book(me, cents, State.ST_DONATION, 8, d.getString("id"), "拆回捐赠", "donation");
        return State.yuan(me.balance);
    }

    // ---- forwards ----

    static JSONObject forwardJson(State st, JSONObject f, Account viewer) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(f));
        String id = f.getString("fId");
        o.put("managerUser", st.userJson(st.acc(f.getString("mId")), null));
        o.put("targetUser", st.userJson(st.acc(f.getString("tId")), null));
        o.put("commentSize", count(st, st.comments, "post_id", id));
        o.put("praiseSize", praises(st, "topic:" + id));
        o.put("hadPraise", viewer != null && st.praises.contains("topic:" + id + ">" + viewer.uid));
        long donated = 0;
        for (JSONObject d : st.donations.values()) {
            if (id.equals(d.getString("fId")) && d.getIntValue("status") != 3) {
                donated += State.cents(d.get("amount"));
            }
        }
        o.put("donationAmount", State.yuan(donated).doubleValue());
        return o;
    }

    private static Object forward(Req r) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        JSONObject t = topic(r, b.getString("oId"), false);
        if (!me.uid.equals(owner(t))) {
            throw err(State.ERR_NO_PERMISSION, "权限不足");
        }
        Account to = r.st.account(b.getString("tId"));
        if (to == null) {
            throw err(State.ERR_NOT_FOUND, "没有对应的用户信息");
        }
        long cents = State.cents(b.get("amount"));
        if (cents <= 0) {
            throw err(State.ERR_PARAM, "金额错误");
        }
        long balance = State.cents(t.get("donationBalance"));
        if (cents > balance) {
            throw err(State.ERR_BALANCE, "余额不足");
        }
        t.put("donationBalance", State.yuan(balance - cents).doubleValue());
        String id = r.st.newId();
        for (JSONObject d : r.st.donations.values()) {
            if (t.getString("id").equals(d.getString("oId")) && d.getIntValue("status") == 1) {
                d.put("status", 3);
                d.put("fId", id);
            }
        }
        // the app sends its uploaded files in myFileList: pictures (type 0) and a video
        JSONArray pictures = new JSONArray();
        String video = null;
        String videoCover = null;
        JSONArray files = b.getJSONArray("myFileList");
        for (int i = 0; files != null && i < files.size(); i++) {
            JSONObject file = files.getJSONObject(i);
            if (file.getIntValue("type") == 0) {
                pictures.add(file.getString("url"));
            } else {
                video = file.getString("url");
                videoCover = file.getString("videoCover");
            }
        }
        JSONObject f = json("fId", id, "tId", to.uid, "oId", t.getString("id"), "mId", me.uid,
                "reason", b.getString("reason"), "address", b.getString("address"), "location", b.get("location"),
                "amount", State.yuan(cents).doubleValue(), "receipt", b.getString("receipt"), "pictures", pictures,
                "video", video, "videoCover", videoCover, "created", r.st.now());
        r.st.forwards.put(id, f);
        r.st.book(to, cents, State.ST_DONATION, 7, id, "收到焦点转发捐赠：" + t.getString("title"), "donation");
        r.st.notice(to.uid, me.uid, 2, 21, "转赠通知", "收到一笔转赠，金额：" + State.yuan(cents), forwardJson(r.st, f, null));
        return json("donationBalance", State.yuan(balance - cents), "forwardId", id);
    }

    // ---- tasks ----

    private static int activeTasks(State st, String topicId) {
        int n = 0;
        for (JSONObject k : st.tasks.values()) {
            if (topicId.equals(k.getString("tId")) && ACTIVE_TASK.contains(k.getIntValue("status"))) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject task(Req r, String id) throws ApiError {
        JSONObject t = id == null ? null : r.st.tasks.get(id);
        if (t == null) {
            throw err(State.ERR_NOT_FOUND, "任务不存在");
        }
        return t;
    }

    /** The caller's tasks, as taker (uId) or as employer (employerId), newest first. */
    private static Object myTasks(Req r, String side) throws ApiError {
        Account me = r.me();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject k : r.st.tasks.values()) {
            JSONArray hidden = k.getJSONArray("hiddenFor");
            if (me.uid.equals(k.getString(side)) && (hidden == null || !hidden.contains(me.uid))) {
                list.add(taskJson(r.st, k));
            }
        }
        Collections.reverse(list);
        JSONObject b = r.obj();
        return State.page(list, b.getIntValue("page"), b.getIntValue("size"));
    }

    /** domain/Task; targetUser is the user who took the task. */
    static JSONObject taskJson(State st, JSONObject t) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(t));
        o.put("targetUser", st.userJson(st.acc(t.getString("uId")), null));
        return o;
    }

    private static void trace(State st, JSONObject t, int status, JSONObject given, Account who) {
        JSONArray list = t.getJSONArray("traceList");
        if (list == null) {
            list = new JSONArray();
            t.put("traceList", list);
        }
        JSONObject tr = json("name", who == null ? null : who.nickname, "status", status, "date", st.now());
        if (given != null) {
            tr.put("reason", given.getString("reason"));
            tr.put("pictures", given.get("pictures"));
        }
        list.add(tr);
        t.put("status", status);
        t.put("updated", st.now());
    }

    private static Object generateTask(Req r, boolean autoConfirm) throws ApiError {
        Account me = r.me();
        JSONObject t = topic(r, r.id(), false);
        if (t.getIntValue("type") != 1) {
            throw err(State.ERR_TYPE, "主题类型错误");
        }
        if (t.getIntValue("status") != 1 || t.getIntValue("rewardStatus") >= 3) {
            throw err(State.ERR_TOPIC_STATUS, "悬赏任务已经结束");
        }
        if (me.uid.equals(t.getString("uId"))) {
            throw err(State.ERR_PARAM, "不能领取自己发布的悬赏任务");
        }
        int taken = 0;
        for (JSONObject k : r.st.tasks.values()) {
            if (t.getString("id").equals(k.getString("tId"))) {
                int s = k.getIntValue("status");
                if (me.uid.equals(k.getString("uId")) && s != 1 && s != 2 && s != 3 && s != 5) {
                    throw err(State.ERR_TASK_RECEIVED, "已经领取过该任务");
                }
                if (s != 1 && s != 2 && s != 3 && s != 5) {
                    taken++;
                }
            }
        }
        Integer size = t.getInteger("taskSize");
        if (size != null && size > 0 && taken >= size) {
            throw err(State.ERR_TOPIC_STATUS, "任务名额已满");
        }
        JSONObject k = json("id", r.st.newId(), "uId", me.uid, "tId", t.getString("id"), "employerId", t.getString("uId"),
                "title", t.getString("title"), "amount", t.get("price"), "donationAmount", 0.0,
                "expiryDate", r.st.now() + TASK_WAIT, "created", r.st.now());
        trace(r.st, k, 0, null, me);
        if (autoConfirm) {
            trace(r.st, k, 21, null, me);
        }
        r.st.tasks.put(k.getString("id"), k);
        t.put("rewardStatus", 2);
        r.st.notice(t.getString("uId"), me.uid, 103, k.getIntValue("status"), "任务通知",
                me.nickname + "领取了悬赏任务「" + t.getString("title") + "」", taskJson(r.st, k));
        return taskJson(r.st, k);
    }

    /**
     * One step of a task: the employer (byEmployer) or the taker moves it from one of the given
     * states to the next; waits set a new deadline, returned to the app as epoch millis.
     */
    private static Object taskStep(Req r, String id, boolean byEmployer, int[] from, int to, String what, long wait) throws ApiError {
        Account me = r.me();
        JSONObject k = task(r, id);
        String actor = byEmployer ? k.getString("employerId") : k.getString("uId");
        if (!me.uid.equals(actor)) {
            throw err(State.ERR_NO_PERMISSION, "权限不足");
        }
        expireTask(r.st, k);
        int status = k.getIntValue("status");
        boolean ok = false;
        for (int f : from) {
            ok |= f == status;
        }
        if (!ok) {
            throw err(status == 5 || status == 6 ? State.ERR_TASK_EXPIRED : State.ERR_TASK_STATUS,
                    status == 5 || status == 6 ? "任务已经失效或者过期" : "任务状态有误");
        }
        JSONArray traces = r.obj().getJSONArray("traceList");
        trace(r.st, k, to, traces == null || traces.isEmpty() ? null : traces.getJSONObject(0), me);
        if (wait > 0) {
            k.put("expiryDate", r.st.now() + wait);
        }
        String other = byEmployer ? k.getString("uId") : k.getString("employerId");
        r.st.notice(other, me.uid, 103, to, "任务通知", me.nickname + what + "：" + k.getString("title"), taskJson(r.st, k));
        return wait > 0 ? k.getLong("expiryDate") : null;
    }

    /** Pays the taker from the publisher's reward deposit. */
    private static void pay(State st, JSONObject k) throws ApiError {
        Account employer = st.acc(k.getString("employerId"));
        Account taker = st.acc(k.getString("uId"));
        long cents = State.cents(k.get("amount"));
        if (employer == null || taker == null || cents <= 0) {
            return;
        }
        if (employer.locked < cents || employer.balance < cents) {
            throw err(State.ERR_BALANCE, "悬赏押金不足");
        }
        st.lock(employer, -cents, State.ST_REWARD_DEPOSIT, 4, k.getString("tId"), "悬赏完成，押金支付");
        st.book(employer, -cents, State.ST_REWARD_TASK, 1, k.getString("id"), "悬赏任务扣款：" + k.getString("title"), "reward");
        st.book(taker, cents, State.ST_REWARD_TASK, 0, k.getString("id"), "悬赏任务进账：" + k.getString("title"), "reward");
        JSONObject t = st.topics.get(k.getString("tId"));
        if (t != null) {
            t.put("deposit", State.yuan(Math.max(0, State.cents(t.get("deposit")) - cents)).doubleValue());
        }
    }

    private static Object confirmFinish(Req r) throws ApiError {
        Account me = r.me();
        JSONObject k = task(r, r.id());
        if (!me.uid.equals(k.getString("employerId"))) {
            throw err(State.ERR_NO_PERMISSION, "权限不足");
        }
        JSONObject t = r.st.topics.get(k.getString("tId"));
        if (t == null || t.getIntValue("rewardStatus") == 4) {
            throw err(State.ERR_TOPIC_STATUS, "悬赏任务已经结束了", r.st.now());
        }
        expireTask(r.st, k);
        int status = k.getIntValue("status");
        if (status != 24 && status != 21) {
            throw err(status == 6 ? State.ERR_TASK_EXPIRED : State.ERR_TASK_STATUS, "任务状态有误");
        }
        pay(r.st, k);
        trace(r.st, k, 4, null, me);
        r.st.notice(k.getString("uId"), me.uid, 103, 4, "任务通知", "任务「" + k.getString("title") + "」已验收，赏金已入账",
                taskJson(r.st, k));
        return r.st.userJson(me, me);
    }

    /** Deadlines: an unanswered application cancels, a finish request settles, a cancel request is agreed. */
    static void expireTask(State st, JSONObject k) {
        Long until = k.getLong("expiryDate");
        if (until == null || st.now() <= until) {
            return;
        }
        int status = k.getIntValue("status");
        try {
            if (status == 0) {
                trace(st, k, 5, null, null);
            } else if (status == 24) {
                pay(st, k);
                trace(st, k, 6, null, null);
            } else if (status == 22) {
                trace(st, k, 3, null, null);
            } else {
                return;
            }
        } catch (ApiError e) {
            return;
        }
        k.remove("expiryDate");
        st.notice(k.getString("uId"), null, 103, k.getIntValue("status"), "任务通知",
                "任务「" + k.getString("title") + "」已到期自动处理", taskJson(st, k));
    }

    static void expireTasks(State st) {
        for (JSONObject k : new ArrayList<>(st.tasks.values())) {
            expireTask(st, k);
        }
    }

    // ---- auction bids ----

    private static Object offer(Req r) throws ApiError {
        Account me = r.me();
        JSONObject b = r.obj();
        JSONObject in = b.getJSONObject("orders") == null ? new JSONObject() : b.getJSONObject("orders");
        JSONObject t = topic(r, in.getString("tId"), false);
        if (t.getIntValue("type") != 6 || t.getIntValue("status") != 1) {
            throw err(State.ERR_TYPE, "该主题不能出价");
        }
        if (me.uid.equals(t.getString("uId"))) {
            throw err(State.ERR_PARAM, "不能对自己的拍卖出价");
        }
        long amount = State.cents(in.get("amount"));
        long highest = 0;
        JSONObject mine = null;
        for (JSONObject o : r.st.offers.values()) {
            if (t.getString("id").equals(o.getString("tId"))) {
                highest = Math.max(highest, State.cents(o.get("amount")));
                if (me.uid.equals(o.getString("uId"))) {
                    mine = o;
                }
            }
        }
        long min = highest == 0 ? State.cents(t.get("auctionPrice")) : highest + State.cents(t.get("bidIncrement"));
        if (amount <= 0 || amount < min) {
            throw err(State.ERR_OFFER_LOW, "出价低于当前价格");
        }
        long deposit = State.cents(t.get("deposit"));
        if (mine == null && deposit > 0) {
            r.st.checkPay(me, deposit, b.getString("payPassword"));
            r.st.lock(me, deposit, 11, null, t.getString("id"), "竞拍保证金：" + t.getString("title"));
        }
        if (mine == null) {
            mine = json("id", r.st.newId(), "uId", me.uid, "tId", t.getString("id"), "offerCount", 0, "status", 0);
            r.st.offers.put(mine.getString("id"), mine);
        }
        mine.put("amount", State.yuan(amount).doubleValue());
        mine.put("offerCount", mine.getIntValue("offerCount") + 1);
        mine.put("created", r.st.now());
        return json("deposit", me.locked / 100.0, "offerCount", mine.getIntValue("offerCount"));
    }
}
