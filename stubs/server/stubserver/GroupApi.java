/*
 * Stub server: the group tab (home feed of plates, headlines and hot topics), plates and joining
 * them, a plate's tags and topics, a topic with its replies, praise, favourites, reports, replies,
 * and deleting a topic or a reply.
 *
 * Tables (seed.json):
 *   plates:    {id, icon, name, desc, members:[uid], managers:[{img, uid}]}
 *   tags:      {id, name, pid}
 *   topics:    {id, pid, uid, type, title, content, ctime, utime, imgs:[{img, mid, w, h}], top, best,
 *               tagList:[{id, name}], praisedBy:[uid], favoredBy:[uid]}
 *   replies:   {id, topicId, parentId (0: a reply to the topic), uid, touid, content, ct, excontent,
 *               praisedBy:[uid]}
 *   headlines: {position, content, itemType, itemValue, hot (1: the scrolling hot line)}
 *   reports:   {id, uid, info, type, reason}
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class GroupApi {
    /** How many replies to a reply the topic page shows under it; the rest are behind "more". */
    private static final int SUB_REPLIES_SHOWN = 5;

    static void register(StubServer server) {
        server.route("/apphome/apphome.json", GroupApi::home);
        server.route("/plate/otherlist", GroupApi::morePlates);
        server.route("/plate/join.json", AccountApi.signedIn(GroupApi::join));
        server.route("/tag/list.json", GroupApi::tags);
        server.route("/topic/findlist.json", GroupApi::topics);
        server.route("/topic/getTopicInfo.json", GroupApi::topicInfo);
        server.route("/topic/moreReply.json", GroupApi::moreReplies);
        server.route("/topic/praise.json", AccountApi.signedIn(GroupApi::praise));
        server.route("/topic/favorTopic.json", AccountApi.signedIn(GroupApi::favour));
        server.route("/append/inform.json", AccountApi.signedIn(GroupApi::report));
        server.route("/topic/reply.json", AccountApi.signedIn(GroupApi::reply));
        server.route("/topic/deleteTopic.json", AccountApi.signedIn(GroupApi::deleteTopic));
        server.route("/topic/delReply.json", AccountApi.signedIn(GroupApi::deleteReply));
    }

    /** The caller's uid: the token's user, else the uid sent (reads only). */
    private static long uid(StubServer.Call call, Store store) {
        JSONObject user = AccountApi.user(call, store);
        return user != null ? user.getLongValue("uid") : call.getLong("uid");
    }

    private static int size(StubServer.Call call, int otherwise) {
        int size = (int) call.getLong("size");
        return size > 0 ? size : otherwise;
    }

    /** The rows from "start", at most "size" of them (20 when not given). */
    static <T> List<T> page(List<T> rows, StubServer.Call call) {
        int start = (int) Math.min(Math.max(call.getLong("start"), 0), rows.size());
        return new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + size(call, 20))));
    }

    /** The row's list of ids (an empty one where the row has none). */
    private static JSONArray ids(JSONObject row, String list) {
        JSONArray ids = row.getJSONArray(list);
        return ids == null ? new JSONArray() : ids;
    }

    static boolean has(JSONObject row, String list, long id) {
        return ids(row, list).stream().anyMatch(x -> ((Number) x).longValue() == id);
    }

    /** Adds or takes away the id in the row's list; false when it was so already. */
    private static boolean mark(JSONObject row, String list, long id, boolean on) {
        JSONArray ids = row.getJSONArray(list);
        if (ids == null) {
            ids = new JSONArray();
            row.put(list, ids);
        }
        if (has(row, list, id) == on) {
            return false;
        }
        if (on) {
            ids.add(id);
        } else {
            ids.removeIf(x -> ((Number) x).longValue() == id);
        }
        return true;
    }

    private static int count(JSONObject row, String list) {
        return ids(row, list).size();
    }

    private static JSONObject account(Store store, long uid) {
        JSONObject user = store.find("users", u -> u.getLongValue("uid") == uid);
        JSONObject account = new JSONObject();
        account.put("uid", uid);
        account.put("nick", user == null ? "" : user.getString("nick"));
        account.put("head", user == null ? "" : user.getString("head"));
        return account;
    }

    /** A plate as GroupModel: with its member count and the heads of members that have one. */
    private static JSONObject plate(Store store, JSONObject plate) {
        JSONObject model = new JSONObject();
        model.put("id", plate.getLongValue("id"));
        model.put("icon", plate.getString("icon"));
        model.put("name", plate.getString("name"));
        model.put("desc", plate.getString("desc"));
        model.put("memberNum", count(plate, "members"));
        JSONArray heads = new JSONArray();
        for (Object uid : ids(plate, "members")) {
            String head = account(store, ((Number) uid).longValue()).getString("head");
            if (head != null && !head.isEmpty()) {
                heads.add(head);
            }
        }
        model.put("imgs", heads);
        return model;
    }

    private static JSONObject findPlate(Store store, long pid) {
        return store.find("plates", p -> p.getLongValue("id") == pid);
    }

    private static JSONObject findTopic(Store store, long id) {
        return store.find("topics", t -> t.getLongValue("id") == id);
    }

    private static List<JSONObject> replies(Store store, long topicId, long parentId) {
        List<JSONObject> rows = store.all("replies", r -> r.getLongValue("topicId") == topicId
                && r.getLongValue("parentId") == parentId);
        rows.sort(Comparator.comparingLong(r -> r.getLongValue("ct")));
        return rows;
    }

    /** A topic as the lists and the topic page read it, seen by the user uid. */
    private static JSONObject topic(Store store, JSONObject row, long uid) {
        JSONObject topic = new JSONObject();
        for (String key : new String[] {"id", "pid", "uid", "type", "title", "content", "ctime", "utime", "imgs", "top"}) {
            topic.put(key, row.get(key));
        }
        JSONObject author = account(store, row.getLongValue("uid"));
        topic.put("nick", author.getString("nick"));
        topic.put("head", author.getString("head"));
        JSONObject plate = findPlate(store, row.getLongValue("pid"));
        topic.put("platename", plate == null ? "" : plate.getString("name"));
        topic.put("plateid", row.getLongValue("pid"));
        topic.put("tagList", ids(row, "tagList"));
        topic.put("usefulnum", count(row, "praisedBy"));
        topic.put("replynum", store.all("replies", r -> r.getLongValue("topicId") == row.getLongValue("id")).size());
        topic.put("isPraised", has(row, "praisedBy", uid) ? 1 : 0);
        topic.put("isFavor", has(row, "favoredBy", uid) ? 1 : 0);
        JSONArray heads = new JSONArray();
        for (Object who : ids(row, "praisedBy")) {
            heads.add(account(store, ((Number) who).longValue()).getString("head"));
        }
        topic.put("usefulHeads", heads);
        return topic;
    }

    /** A reply as TopicComment; a reply to the topic carries its first replies. */
    private static JSONObject comment(Store store, JSONObject row, long uid) {
        JSONObject comment = new JSONObject();
        comment.put("id", row.getLongValue("id"));
        comment.put("content", row.getString("content"));
        comment.put("ct", row.getLongValue("ct"));
        comment.put("excontent", row.getString("excontent"));
        comment.put("user", account(store, row.getLongValue("uid")));
        comment.put("touser", account(store, row.getLongValue("touid")));
        comment.put("praiseNum", count(row, "praisedBy"));
        comment.put("isPraised", has(row, "praisedBy", uid) ? 1 : 0);
        if (row.getLongValue("parentId") == 0) {
            List<JSONObject> subs = replies(store, row.getLongValue("topicId"), row.getLongValue("id"));
            JSONArray shown = new JSONArray();
            for (JSONObject sub : subs.subList(0, Math.min(SUB_REPLIES_SHOWN, subs.size()))) {
                shown.add(comment(store, sub, uid));
            }
            comment.put("replyList", shown);
            comment.put("secondReplyTotal", subs.size());
        }
        return comment;
    }

    private static JSONObject withAttachment(JSONObject error, Object attachment) {
        error.put("attachment", attachment);
        return error;
    }

    private static Comparator<JSONObject> newest() {
        return Comparator.comparingLong((JSONObject t) -> t.getLongValue("ctime")).reversed();
    }

    /** The group tab: joined plates, headlines, hot diaries and topics (paged). */
    private static Object home(StubServer.Call call, Store store) {
        long uid = uid(call, store);
        JSONObject main = new JSONObject();
        JSONArray joined = new JSONArray();
        for (JSONObject plate : store.all("plates", p -> has(p, "members", uid))) {
            joined.add(plate(store, plate));
        }
        main.put("joinPlates", joined);
        main.put("hamListTop", store.all("headlines", h -> h.getIntValue("hot") == 0));
        main.put("hamListHot", store.all("headlines", h -> h.getIntValue("hot") == 1));
        Comparator<JSONObject> hot = Comparator.comparingInt((JSONObject t) -> count(t, "praisedBy")
                + store.all("replies", r -> r.getLongValue("topicId") == t.getLongValue("id")).size()).reversed()
                .thenComparing(newest());
        for (int type = 0; type <= 1; type++) {
            final int kind = type;
            List<JSONObject> rows = store.all("topics", t -> t.getIntValue("type") == kind);
            rows.sort(hot);
            JSONArray topics = new JSONArray();
            for (JSONObject row : page(rows, call)) {
                topics.add(topic(store, row, uid));
            }
            main.put(kind == 0 ? "hottopic" : "hotdiary", topics);
        }
        List<JSONObject> groups = store.all("chatGroups", g -> true);
        groups.sort(Comparator.comparingInt((JSONObject g) -> g.getIntValue("top")).reversed());
        JSONArray hotgroups = new JSONArray();
        for (JSONObject group : groups) {
            hotgroups.add(ChatApi.info(store, group, uid));
        }
        main.put("hotgroups", hotgroups);
        main.put("groupnum", groups.size());
        return StubServer.ok(main);
    }

    /** More plates: the ones not joined and the joined ones (one page). */
    private static Object morePlates(StubServer.Call call, Store store) {
        long uid = uid(call, store);
        JSONObject lists = new JSONObject();
        JSONArray other = new JSONArray();
        JSONArray joined = new JSONArray();
        if (call.getLong("start") == 0) {
            for (JSONObject plate : store.all("plates", p -> true)) {
                (has(plate, "members", uid) ? joined : other).add(plate(store, plate));
            }
        }
        lists.put("otherList", other);
        lists.put("joinList", joined);
        return StubServer.ok(lists);
    }

    /** Joins (type 1) or leaves (type 0) a plate. */
    private static Object join(StubServer.Call call, Store store, JSONObject user) {
        JSONObject plate = findPlate(store, call.getLong("pid"));
        if (plate == null) {
            return StubServer.error(404, "小组不存在");
        }
        boolean joining = call.getLong("type") == 1;
        if (!mark(plate, "members", user.getLongValue("uid"), joining)) {
            return StubServer.error(400, joining ? "你已经加入该小组" : "你还没有加入该小组");
        }
        return StubServer.ok(new JSONObject());
    }

    /** A plate's tags (idType 0: itemId is the plate). */
    /** A group's tags (idType 0), or the tags that chat groups take (idType 1). */
    private static Object tags(StubServer.Call call, Store store) {
        if (call.getLong("idType") == 1) {
            return AccountApi.user(call, store) == null ? StubServer.error(401, "token invalid") : StubServer.ok(store.table("chatTags"));
        }
        return StubServer.ok(store.all("tags", t -> t.getLongValue("pid") == call.getLong("itemId")));
    }

    /** A plate's page: its info, managers and topics, newest (ishot 0) or best, of one tag or all. */
    private static Object topics(StubServer.Call call, Store store) {
        long uid = uid(call, store);
        JSONObject plate = findPlate(store, call.getLong("pid"));
        if (plate == null) {
            return StubServer.error(404, "小组不存在");
        }
        long tagId = call.getLong("tagId");
        boolean best = "1".equals(call.get("ishot"));
        List<JSONObject> rows = store.all("topics", t -> t.getLongValue("pid") == plate.getLongValue("id")
                && (tagId == 0 || ids(t, "tagList").stream().anyMatch(tag -> ((JSONObject) tag).getLongValue("id") == tagId)) && (!best || t.getIntValue("best") == 1));
        rows.sort(Comparator.comparingInt((JSONObject t) -> t.getIntValue("top")).reversed().thenComparing(newest()));
        JSONObject topics = new JSONObject();
        topics.put("name", plate.getString("name"));
        topics.put("desc", plate.getString("desc"));
        topics.put("icon", plate.getString("icon"));
        topics.put("members", count(plate, "members"));
        topics.put("join", has(plate, "members", uid) ? 1 : 0);
        topics.put("managers", plate.getJSONArray("managers"));
        topics.put("chatGroup", store.all("chatGroups", g -> g.getLongValue("pid") == plate.getLongValue("id")).size());
        JSONArray list = new JSONArray();
        for (JSONObject row : page(rows, call)) {
            list.add(topic(store, row, uid));
        }
        topics.put("topiclist", list);
        return StubServer.ok(topics);
    }

    /** A topic with one page of its replies. */
    private static Object topicInfo(StubServer.Call call, Store store) {
        long uid = uid(call, store);
        JSONObject row = findTopic(store, call.getLong("topicid"));
        if (row == null) {
            // the topic page tells a server's message only with an attachment (else it is a network error)
            return withAttachment(StubServer.error(404, "话题不存在或已被删除"), new JSONObject());
        }
        JSONObject topic = topic(store, row, uid);
        List<JSONObject> all = replies(store, row.getLongValue("id"), 0);
        JSONArray replyList = new JSONArray();
        for (JSONObject reply : page(all, call)) {
            replyList.add(comment(store, reply, uid));
        }
        topic.put("replyList", replyList);
        JSONObject wrap = new JSONObject();
        wrap.put("topic", topic);
        wrap.put("usefulReply", usefulReplies(store, row.getLongValue("id")));
        wrap.put("replyCount", all.size());
        return StubServer.ok(wrap);
    }

    /** What a notice or a reply's row shows of its topic: the title, or the text of an untitled entry. */
    static String heading(JSONObject topic) {
        String title = topic.getString("title");
        return title == null || title.isEmpty() ? topic.getString("content") : title;
    }

    /** The topic's replies that were praised, the most praised first, as DiaryQA rows. */
    static JSONArray usefulReplies(Store store, long topicId) {
        List<JSONObject> praised = store.all("replies", r -> r.getLongValue("topicId") == topicId && count(r, "praisedBy") > 0);
        praised.sort(Comparator.comparingInt((JSONObject r) -> count(r, "praisedBy")).reversed());
        JSONArray useful = new JSONArray();
        for (JSONObject reply : praised) {
            JSONObject qa = MeApi.qa(store, reply);
            qa.put("praiseNum", count(reply, "praisedBy"));
            qa.put("parentId", reply.getLongValue("parentId"));
            useful.add(qa);
        }
        return useful;
    }

    /**
     * A post notice for the author of the topic that another user replied to (kind "reply", its id
     * the reply's, which the notice's reply button answers) or praised ("praise"), pushed to the
     * author as a count (f 300 or 301).
     */
    private static void notice(Store store, JSONObject topic, JSONObject from, String kind, JSONObject reply) {
        long touid = topic.getLongValue("uid");
        if (touid == from.getLongValue("uid")) {
            return;
        }
        JSONObject notice = new JSONObject();
        notice.put("kind", kind);
        notice.put("id", reply != null ? reply.getLongValue("id") : store.nextId("post_notices", "id"));
        notice.put("type", topic.getIntValue("type"));
        notice.put("touid", touid);
        notice.put("fromuid", from.getLongValue("uid"));
        notice.put("ct", System.currentTimeMillis());
        notice.put("topicId", topic.getLongValue("id"));
        notice.put("replyId", reply != null ? reply.getLongValue("id") : 0);
        notice.put("content", reply != null ? reply.getString("content") : topic.getIntValue("type") == 0 ? "赞了你的帖子" : "赞了你的日记");
        notice.put("tocontent", heading(topic));
        store.insert("post_notices", notice);
        JSONObject count = new JSONObject();
        count.put("num", 1);
        ChatApi.deliver(store, touid, reply != null ? 300 : 301, count);
    }

    /** One page of the replies to a reply. */
    private static Object moreReplies(StubServer.Call call, Store store) {
        long uid = uid(call, store);
        JSONObject parent = store.find("replies", r -> r.getLongValue("id") == call.getLong("parentId"));
        if (parent == null) {
            return withAttachment(StubServer.error(404, "回帖不存在或已被删除"), new JSONArray());
        }
        JSONArray list = new JSONArray();
        for (JSONObject reply : page(replies(store, parent.getLongValue("topicId"), parent.getLongValue("id")), call)) {
            list.add(comment(store, reply, uid));
        }
        return StubServer.ok(list);
    }

    /** Praises (status 1) or takes back the praise (0) of a topic (type 0) or a reply (type 1). */
    private static Object praise(StubServer.Call call, Store store, JSONObject user) {
        long id = call.getLong("itemId");
        JSONObject row = call.getLong("type") == 0 ? findTopic(store, id)
                : store.find("replies", r -> r.getLongValue("id") == id);
        if (row == null) {
            return StubServer.error(404, "内容不存在或已被删除");
        }
        boolean on = call.getLong("status") == 1;
        if (!mark(row, "praisedBy", user.getLongValue("uid"), on)) {
            return StubServer.error(400, on ? "你已经赞过了" : "你还没有赞过");
        }
        if (on && call.getLong("type") == 0) {
            notice(store, row, user, "praise", null);
        }
        return StubServer.ok(new JSONObject());
    }

    /** Favours (type 1) or unfavours (0) a topic. */
    private static Object favour(StubServer.Call call, Store store, JSONObject user) {
        JSONObject row = findTopic(store, call.getLong("topicId"));
        if (row == null) {
            return StubServer.error(404, "话题不存在或已被删除");
        }
        boolean on = call.getLong("type") == 1;
        if (!mark(row, "favoredBy", user.getLongValue("uid"), on)) {
            return StubServer.error(400, on ? "已经收藏过了" : "还没有收藏");
        }
        return StubServer.ok(new JSONObject());
    }

    /** Keeps a report of a topic, diary or user. */
    private static Object report(StubServer.Call call, Store store, JSONObject user) {
        if (call.get("reason").trim().isEmpty() || call.getLong("info") == 0) {
            return StubServer.error(400, "请输入举报原因");
        }
        JSONObject report = new JSONObject();
        report.put("id", store.nextId("reports", "id"));
        report.put("uid", user.getLongValue("uid"));
        report.put("info", call.getLong("info"));
        report.put("type", call.getLong("type"));
        report.put("reason", call.get("reason"));
        store.insert("reports", report);
        return StubServer.ok(new JSONObject());
    }

    /** A reply to a topic (replyId 0) or to a reply; answers with the new reply. */
    private static Object reply(StubServer.Call call, Store store, JSONObject user) {
        JSONObject topic = findTopic(store, call.getLong("topicId"));
        if (topic == null) {
            return StubServer.error(404, "话题不存在或已被删除");
        }
        if (call.get("content").trim().isEmpty()) {
            return StubServer.error(400, "回复内容不能为空");
        }
        long parentId = 0;
        long touid = topic.getLongValue("uid");
        if (call.getLong("replyId") != 0) {
            JSONObject to = store.find("replies", r -> r.getLongValue("id") == call.getLong("replyId")
                    && r.getLongValue("topicId") == topic.getLongValue("id"));
            if (to == null) {
                return StubServer.error(404, "回帖不存在或已被删除");
            }
            // a reply to a reply of a reply stays under the reply to the topic
            parentId = to.getLongValue("parentId") == 0 ? to.getLongValue("id") : to.getLongValue("parentId");
            touid = to.getLongValue("uid");
        }
        JSONObject row = new JSONObject();
        row.put("id", store.nextId("replies", "id"));
        row.put("topicId", topic.getLongValue("id"));
        row.put("parentId", parentId);
        row.put("uid", user.getLongValue("uid"));
        row.put("touid", touid);
        row.put("content", call.get("content"));
        row.put("ct", System.currentTimeMillis());
        row.put("praisedBy", new JSONArray());
        store.insert("replies", row);
        topic.put("utime", row.getLongValue("ct"));
        notice(store, topic, user, "reply", row);
        return StubServer.ok(comment(store, row, user.getLongValue("uid")));
    }

    /** Deletes the caller's own topic with its replies. */
    private static Object deleteTopic(StubServer.Call call, Store store, JSONObject user) {
        JSONObject topic = findTopic(store, call.getLong("tid"));
        if (topic == null) {
            return StubServer.error(404, "话题不存在或已被删除");
        }
        if (topic.getLongValue("uid") != user.getLongValue("uid")) {
            return StubServer.error(403, "只能删除自己的话题");
        }
        store.table("topics").remove(topic);
        store.table("replies").removeIf(r -> ((JSONObject) r).getLongValue("topicId") == topic.getLongValue("id"));
        return StubServer.ok(new JSONObject());
    }

    /** Deletes the caller's own reply with the replies to it. */
    private static Object deleteReply(StubServer.Call call, Store store, JSONObject user) {
        JSONObject reply = store.find("replies", r -> r.getLongValue("id") == call.getLong("replyId"));
        if (reply == null) {
            return StubServer.error(404, "回帖不存在或已被删除");
        }
        if (reply.getLongValue("uid") != user.getLongValue("uid")) {
            return StubServer.error(403, "只能删除自己的回帖");
        }
        store.table("replies").removeIf(r -> r == reply || ((JSONObject) r).getLongValue("parentId") == reply.getLongValue("id"));
        return StubServer.ok(new JSONObject());
    }
}
