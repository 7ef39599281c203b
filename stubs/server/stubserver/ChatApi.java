/*
 * Stub server: chat. Chat groups (list, search, tags, info, create, edit, members, joining and
 * leaving, notices, settings), group messages, private letters and the offline summary that
 * chat/OfflineJob reads. A message reaches its receivers through Push (XMPP) in the JSON that
 * push/PushParseTask reads; one that cannot go out (the receiver never signed in) is kept in
 * the "chatOffline" table until the receiver's OfflineJob fetches it.
 *
 * Tables: chatGroups (the groups, in the app's PussGroupInfo keys, plus "tags" and "pid"),
 * chatMembers ({gid, uid, role, notify}; role 1 owner, 2 manager, 10 member or applicant with
 * "applied"), chatTags, groupMessages, letters, notices (GroupNotice's keys: "muid" is the
 * receiver, "touid" the user it is about), chatOffline ({uid, f, msg}).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ChatApi {
    static void register(StubServer server) {
        Push.store = server.store;
        server.route("/group/listGroups.json", (call, store) -> signedIn(call, store, u -> page(call, store, u,
                store.all("chatGroups", g -> g.getString("name").contains(call.get("content"))))));
        server.route("/tag/listGroups.json", (call, store) -> signedIn(call, store, u -> page(call, store, u,
                store.all("chatGroups", g -> ids(g.getString("tags")).contains(call.getLong("tagId"))))));
        server.route("/plate/listOwnGroups.json", (call, store) -> signedIn(call, store, u -> page(call, store, u,
                store.all("chatGroups", g -> g.getLongValue("pid") == call.getLong("pid")))));
        server.route("/group/myGroups.json", (call, store) -> signedIn(call, store, u -> StubServer.ok(joinedGroups(store, uid(u)))));
        server.route("/group/getGroupInfo.json", (call, store) -> inGroup(call, store, 0, (u, g) -> StubServer.ok(info(store, g, uid(u)))));
        server.route("/group/creatQua.json", (call, store) -> signedIn(call, store, u -> {
            JSONObject qua = new JSONObject();
            boolean may = !u.getBooleanValue("visitor");
            qua.put("qua", may ? 1 : 0);
            qua.put("content", may ? "可以创建猫群" : "游客不能创建猫群，请先登录");
            return StubServer.ok(qua);
        }));
        server.route("/group/createGroup.json", ChatApi::create);
        server.route("/group/editGroupInfo.json", (call, store) -> inGroup(call, store, 2, (u, g) -> {
            String[][] keys = {{"name", "name"}, {"notice", "notice"}, {"intro", "intro"}, {"tags", "tags"}, {"mid", "head"}};
            for (String[] key : keys) {
                if (!call.get(key[0]).isEmpty()) {
                    g.put(key[1], key[0].equals("mid") ? picture(call.get("mid")) : call.get(key[0]));
                }
            }
            return StubServer.ok(info(store, g, uid(u)));
        }));
        server.route("/group/dissolveGroup.json", (call, store) -> inGroup(call, store, 1, (u, g) -> {
            long gid = g.getLongValue("gid");
            for (JSONObject m : store.all("chatMembers", m -> m.getLongValue("gid") == gid)) {
                if (m.getLongValue("uid") != uid(u)) {
                    notice(store, m.getLongValue("uid"), g, u, 10, g.getString("name") + "已被群主解散");
                }
            }
            store.table("chatMembers").removeIf(m -> ((JSONObject) m).getLongValue("gid") == gid);
            store.table("chatGroups").remove(g);
            return StubServer.ok(new JSONObject());
        }));
        server.route("/group/psersonset.json", (call, store) -> inGroup(call, store, 10, (u, g) -> {
            member(store, g.getLongValue("gid"), uid(u)).put("notify", (int) call.getLong("notify"));
            return StubServer.ok(new JSONObject());
        }));
        server.route("/group/getMembers.json", (call, store) -> inGroup(call, store, 0, (u, g) -> {
            List<JSONObject> members = store.all("chatMembers", m -> m.getLongValue("gid") == g.getLongValue("gid") && !m.getBooleanValue("applied"));
            members.sort((a, b) -> Integer.compare(a.getIntValue("role"), b.getIntValue("role")));
            JSONArray page = new JSONArray();
            int start = (int) call.getLong("start");
            int size = call.getLong("size") > 0 ? (int) call.getLong("size") : 25;
            for (int i = start; i < Math.min(members.size(), start + size); i++) {
                JSONObject user = user(store, members.get(i).getLongValue("uid"));
                user.put("role", members.get(i).getIntValue("role"));
                page.add(user);
            }
            JSONObject list = new JSONObject();
            list.put("members", page);
            list.put("users", page);
            list.put("total", members.size());
            return StubServer.ok(list);
        }));
        server.route("/group/getCMembers.json", (call, store) -> signedIn(call, store, u -> StubServer.ok(users(store, call.get("uids")))));
        server.route("/user/getUserInfo.json", (call, store) -> signedIn(call, store, u -> StubServer.ok(users(store, call.get("touids")))));
        server.route("/group/askInChat.json", ChatApi::askInChat);
        server.route("/group/editAskMembers.json", (call, store) -> inGroup(call, store, 2, (u, g) -> {
            JSONObject asker = member(store, g.getLongValue("gid"), call.getLong("touid"));
            if (asker == null || !asker.getBooleanValue("applied")) {
                return StubServer.error(404, "没有这个申请");
            }
            boolean yes = call.getLong("type") == 1;
            if (yes) {
                asker.remove("applied");
                g.put("mnum", g.getIntValue("mnum") + 1);
            } else {
                store.table("chatMembers").remove(asker);
            }
            for (JSONObject n : store.all("notices", n -> n.getLongValue("gid") == g.getLongValue("gid")
                    && n.getLongValue("touid") == call.getLong("touid") && n.getIntValue("type") == 0)) {
                n.put("isdo", yes ? -1 : -2);
                n.put("status", yes ? -1 : -2);
            }
            notice(store, call.getLong("touid"), g, u, yes ? 1 : 2, (yes ? "同意你加入" : "拒绝你加入") + g.getString("name"));
            return StubServer.ok(new JSONObject());
        }));
        server.route("/group/editMembers.json", (call, store) -> inGroup(call, store, 2, (u, g) -> {
            JSONObject m = member(store, g.getLongValue("gid"), call.getLong("touid"));
            if (m == null || m.getIntValue("role") == 1) {
                return StubServer.error(403, "不能管理这个成员");
            }
            int type = (int) call.getLong("type");
            if (type == 3) {
                store.table("chatMembers").remove(m);
                g.put("mnum", g.getIntValue("mnum") - 1);
                notice(store, call.getLong("touid"), g, u, 5, "你已被移出" + g.getString("name"));
            } else if (role(store, g.getLongValue("gid"), uid(u)) == 1) {
                m.put("role", type == 1 ? 2 : 10);
            } else {
                return StubServer.error(403, "只有群主能设置管理员");
            }
            return StubServer.ok(new JSONObject());
        }));
        server.route("/group/getGMessage.json", (call, store) -> signedIn(call, store, u -> {
            List<JSONObject> notices = store.all("notices", n -> n.getLongValue("muid") == uid(u));
            JSONObject list = new JSONObject();
            list.put("datas", notices);
            list.put("total", notices.size());
            return StubServer.ok(list);
        }));
        server.route("/group/sendChat.json", ChatApi::sendChat);
        server.route("/group/getChat.json", (call, store) -> inGroup(call, store, 10, (u, g) -> {
            long msgid = call.getLong("msgid");
            boolean older = call.getLong("direction") == 1;
            List<JSONObject> chats = store.all("groupMessages", m -> m.getLongValue("gid") == g.getLongValue("gid")
                    && (older ? m.getLongValue("id") < msgid : m.getLongValue("id") > msgid));
            if (older && chats.size() > 20) {
                chats = chats.subList(chats.size() - 20, chats.size());
            }
            JSONArray users = new JSONArray();
            for (JSONObject m : chats) {
                users.add(user(store, m.getLongValue("uid")));
            }
            JSONObject list = new JSONObject();
            list.put("chats", chats);
            list.put("users", users);
            return StubServer.ok(list);
        }));
        server.route("/group/actWarns.json", (call, store) -> signedIn(call, store, u -> {
            // the group's events (the meeting button), and who signed up for each (the banner)
            List<JSONObject> acts = EventApi.groupActs(store, call.getLong("gid"));
            JSONArray warns = new JSONArray();
            for (JSONObject act : acts) {
                for (Object applied : EventApi.applys(store, act.getLongValue("aid"))) {
                    JSONObject warn = (JSONObject) applied;
                    warn.put("content", warn.getString("nick") + "报名了<font color='#FF7159'>" + act.getString("title") + "</font>");
                    warns.add(warn);
                }
            }
            JSONObject list = new JSONObject();
            list.put("onoff", acts.isEmpty() ? 0 : 1);
            list.put("warns", warns);
            return StubServer.ok(list);
        }));
        server.route("/group/chatHeart.json", (call, store) -> signedIn(call, store, u -> StubServer.ok(new JSONObject())));
        server.route("/group/outChat.json", (call, store) -> signedIn(call, store, u -> StubServer.ok(new JSONObject())));
        server.route("/ptpmsg/sendMsg.json", ChatApi::sendLetter);
        server.route("/ptpmsg/getOfflineMessage.json", ChatApi::offline);
        server.route("/ptpmsg/getMsg.json", (call, store) -> signedIn(call, store, u -> {
            JSONObject offline = new JSONObject();
            offline.put("datas", takeOffline(store, uid(u), 200));
            return StubServer.ok(offline);
        }));
    }

    interface UserHandler {
        Object handle(JSONObject user);
    }

    interface GroupHandler {
        Object handle(JSONObject user, JSONObject group);
    }

    private static Object signedIn(StubServer.Call call, Store store, UserHandler handler) {
        return AccountApi.signedIn((c, s, user) -> handler.handle(user)).handle(call, store);
    }

    /**
     * The signed-in user and the group of "gid", for a user whose role is at least that asked for
     * (0: anyone, 10: a member, 2: a manager, 1: the owner).
     */
    private static Object inGroup(StubServer.Call call, Store store, int needed, GroupHandler handler) {
        return signedIn(call, store, u -> {
            JSONObject group = store.find("chatGroups", g -> g.getLongValue("gid") == call.getLong("gid"));
            if (group == null) {
                return StubServer.error(404, "群不存在");
            }
            int role = role(store, call.getLong("gid"), uid(u));
            if (needed != 0 && (role == 0 || role > needed)) {
                return StubServer.error(403, role == 0 ? "你不是群成员" : "没有权限");
            }
            return handler.handle(u, group);
        });
    }

    static long uid(JSONObject user) {
        return user.getLongValue("uid");
    }

    private static JSONObject member(Store store, long gid, long uid) {
        return store.find("chatMembers", m -> m.getLongValue("gid") == gid && m.getLongValue("uid") == uid);
    }

    /** The user's role in the group: 0 for none or a pending application. */
    private static int role(Store store, long gid, long uid) {
        JSONObject m = member(store, gid, uid);
        return m == null ? 0 : m.getBooleanValue("applied") ? 0 : m.getIntValue("role");
    }

    private static List<Long> ids(String list) {
        List<Long> ids = new ArrayList<>();
        for (String id : (list == null ? "" : list).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.parseLong(id.trim()));
            }
        }
        return ids;
    }

    private static String picture(String mid) {
        return "http://127.0.0.1/pic/" + mid + ".jpg";
    }

    /** The groups that the user is a member of, as PussGroupInfo rows. */
    static JSONArray joinedGroups(Store store, long uid) {
        JSONArray mine = new JSONArray();
        for (JSONObject g : store.all("chatGroups", g -> role(store, g.getLongValue("gid"), uid) != 0)) {
            mine.add(info(store, g, uid));
        }
        return mine;
    }

    /** The group as the app's PussGroupInfo reads it, with the caller's role and the tags. */
    static JSONObject info(Store store, JSONObject group, long uid) {
        JSONObject info = (JSONObject) group.clone();
        JSONObject m = member(store, group.getLongValue("gid"), uid);
        info.put("role", m == null ? 0 : m.getBooleanValue("applied") ? 10 : m.getIntValue("role"));
        info.put("notify", m == null ? 0 : m.getIntValue("notify"));
        info.put("muid", uid);
        JSONArray tags = new JSONArray();
        for (long id : ids(group.getString("tags"))) {
            JSONObject tag = store.find("chatTags", t -> t.getLongValue("id") == id);
            if (tag != null) {
                tags.add(tag);
            }
        }
        info.put("tagList", tags);
        JSONObject lord = store.find("users", u -> u.getLongValue("uid") == group.getLongValue("uid"));
        info.put("lordNick", lord == null ? "" : lord.getString("nick"));
        return info;
    }

    private static Object page(StubServer.Call call, Store store, JSONObject user, List<JSONObject> groups) {
        int start = (int) call.getLong("start");
        int size = call.getLong("size") > 0 ? (int) call.getLong("size") : 25;
        JSONArray datas = new JSONArray();
        for (int i = start; i < Math.min(groups.size(), start + size); i++) {
            datas.add(info(store, groups.get(i), uid(user)));
        }
        JSONObject list = new JSONObject();
        list.put("total", groups.size());
        list.put("datas", datas);
        return StubServer.ok(list);
    }

    /** A user's public profile, in PussUser's keys. */
    private static JSONObject user(Store store, long uid) {
        JSONObject row = store.find("users", u -> u.getLongValue("uid") == uid);
        JSONObject user = new JSONObject();
        user.put("uid", uid);
        if (row != null) {
            for (String key : Arrays.asList("nick", "head", "gender", "level", "city")) {
                user.put(key, row.get(key));
            }
        }
        return user;
    }

    private static JSONArray users(Store store, String uids) {
        JSONArray users = new JSONArray();
        for (long uid : ids(uids)) {
            if (store.find("users", u -> u.getLongValue("uid") == uid) != null) {
                users.add(user(store, uid));
            }
        }
        return users;
    }

    private static Object create(StubServer.Call call, Store store) {
        return signedIn(call, store, u -> {
            if (call.get("name").trim().isEmpty() || call.get("tags").isEmpty()) {
                return StubServer.error(400, "群名称和主题不能为空");
            }
            if (u.getBooleanValue("visitor")) {
                return StubServer.error(403, "游客不能创建猫群，请先登录");
            }
            JSONObject group = new JSONObject();
            long gid = store.nextId("chatGroups", "gid");
            group.put("gid", gid);
            group.put("gnum", 100000 + gid);
            group.put("uid", uid(u));
            group.put("name", call.get("name").trim());
            group.put("notice", call.get("notice"));
            group.put("intro", call.get("intro"));
            group.put("tags", call.get("tags"));
            group.put("head", call.get("mid").isEmpty() ? "" : picture(call.get("mid")));
            group.put("top", 200);
            group.put("mnum", 1);
            group.put("ct", System.currentTimeMillis());
            store.insert("chatGroups", group);
            JSONObject owner = new JSONObject();
            owner.put("gid", gid);
            owner.put("uid", uid(u));
            owner.put("role", 1);
            owner.put("notify", 1);
            store.insert("chatMembers", owner);
            JSONObject answer = StubServer.ok(info(store, group, uid(u)));
            answer.put("message", "创建成功");
            return answer;
        });
    }

    /** type 1: apply to join (the managers get a notice), 2: leave. */
    private static Object askInChat(StubServer.Call call, Store store) {
        return inGroup(call, store, 0, (u, g) -> {
            long gid = g.getLongValue("gid");
            JSONObject m = member(store, gid, uid(u));
            if (call.getLong("type") == 1) {
                if (m != null) {
                    return StubServer.error(409, m.getBooleanValue("applied") ? "已经申请过了" : "你已经是群成员");
                }
                m = new JSONObject();
                m.put("gid", gid);
                m.put("uid", uid(u));
                m.put("role", 10);
                m.put("notify", 1);
                m.put("applied", true);
                store.insert("chatMembers", m);
                for (JSONObject manager : store.all("chatMembers", x -> x.getLongValue("gid") == gid
                        && x.getIntValue("role") <= 2 && !x.getBooleanValue("applied"))) {
                    notice(store, manager.getLongValue("uid"), g, u, 0, u.getString("nick") + "申请加入" + g.getString("name"));
                }
                JSONObject answer = StubServer.ok(new JSONObject());
                answer.put("message", "申请已发送，等待群主同意");
                return answer;
            }
            if (m == null) {
                return StubServer.error(404, "你不是群成员");
            }
            if (m.getIntValue("role") == 1) {
                return StubServer.error(403, "群主不能退出，请解散猫群");
            }
            store.table("chatMembers").remove(m);
            if (!m.getBooleanValue("applied")) {
                g.put("mnum", g.getIntValue("mnum") - 1);
            }
            JSONObject answer = StubServer.ok(new JSONObject());
            answer.put("message", "已退出");
            return answer;
        });
    }

    /** Stores a notice (GroupNotice's keys) for the user and pushes it (f 101). */
    private static void notice(Store store, long touid, JSONObject group, JSONObject from, int type, String content) {
        JSONObject n = new JSONObject();
        n.put("id", store.nextId("notices", "id"));
        n.put("muid", touid);
        n.put("touid", uid(from));
        n.put("tonick", from.getString("nick"));
        n.put("thead", from.getString("head"));
        n.put("status", 0);
        n.put("content", content);
        n.put("ct", System.currentTimeMillis());
        n.put("type", type);
        n.put("gid", group.getLongValue("gid"));
        n.put("gname", group.getString("name"));
        n.put("gpic", group.getString("head"));
        n.put("isdo", 0);
        store.insert("notices", n);
        deliver(store, touid, 101, n);
    }

    /**
     * Pushes the message with its "f"; kept offline for a receiver that has no XMPP account yet
     * (never signed in) or that the XMPP server cannot reach.
     */
    static void deliver(Store store, long touid, int f, JSONObject message) {
        JSONObject pushed = (JSONObject) message.clone();
        pushed.put("f", f);
        JSONObject receiver = store.find("users", u -> u.getLongValue("uid") == touid);
        boolean signedIn = receiver != null && receiver.getString("token") != null;
        if (!signedIn || !Push.send(touid, pushed)) {
            JSONObject row = new JSONObject();
            row.put("uid", touid);
            row.put("f", f);
            row.put("msg", pushed);
            store.insert("chatOffline", row);
        }
    }

    private static List<JSONObject> takeOffline(Store store, long uid, int f) {
        List<JSONObject> messages = new ArrayList<>();
        for (JSONObject row : store.all("chatOffline", r -> r.getLongValue("uid") == uid && r.getIntValue("f") == f)) {
            messages.add(row.getJSONObject("msg"));
            store.table("chatOffline").remove(row);
        }
        return messages;
    }

    private static Object sendChat(StubServer.Call call, Store store) {
        return inGroup(call, store, 10, (u, g) -> {
            if (call.get("content").trim().isEmpty() && call.get("excontent").isEmpty()) {
                return StubServer.error(400, "消息不能为空");
            }
            long gid = g.getLongValue("gid");
            JSONObject msg = new JSONObject();
            msg.put("id", store.nextId("groupMessages", "id"));
            msg.put("gid", gid);
            msg.put("msid", store.all("groupMessages", m -> m.getLongValue("gid") == gid).size() + 1);
            msg.put("uid", uid(u));
            msg.put("c", call.get("content"));
            msg.put("exc", media(call));
            msg.put("tp", (int) call.getLong("type"));
            msg.put("ct", System.currentTimeMillis());
            msg.put("all", 1);
            msg.put("f", 100);
            store.insert("groupMessages", msg);
            for (JSONObject m : store.all("chatMembers", m -> m.getLongValue("gid") == gid && !m.getBooleanValue("applied"))) {
                if (m.getLongValue("uid") != uid(u)) {
                    deliver(store, m.getLongValue("uid"), 100, msg);
                }
            }
            return StubServer.ok(msg);
        });
    }

    /**
     * The extra content of a picture (type 2, SubImage's keys) or a voice (3, VoiceModel's): the
     * uploaded file's addresses, from its upload id in "excontent".
     */
    private static String media(StubServer.Call call) {
        String mid = call.get("excontent");
        if (mid.isEmpty()) {
            return "";
        }
        JSONObject exc = new JSONObject();
        exc.put("mid", Long.parseLong(mid));
        if (call.getLong("type") == 3) {
            exc.put("url", "http://127.0.0.1/voice/" + mid + ".amr");
        } else {
            exc.put("big", picture(mid));
            exc.put("small", picture(mid));
        }
        return exc.toJSONString();
    }

    private static Object sendLetter(StubServer.Call call, Store store) {
        return signedIn(call, store, u -> {
            JSONObject to = store.find("users", x -> x.getLongValue("uid") == call.getLong("touid"));
            if (to == null || call.getLong("touid") == uid(u)) {
                return StubServer.error(404, "收信人不存在");
            }
            if (call.get("content").trim().isEmpty() && call.get("excontent").isEmpty()) {
                return StubServer.error(400, "消息不能为空");
            }
            JSONObject msg = new JSONObject();
            msg.put("msgid", store.nextId("letters", "msgid"));
            msg.put("uid", uid(u));
            msg.put("touid", call.getLong("touid"));
            msg.put("c", call.get("content"));
            msg.put("exc", media(call));
            msg.put("tp", (int) call.getLong("type"));
            msg.put("ct", System.currentTimeMillis());
            msg.put("f", 200);
            store.insert("letters", msg);
            deliver(store, call.getLong("touid"), 200, msg);
            return StubServer.ok(msg);
        });
    }

    /** The offline summary: letters waiting (fetched by getMsg), group messages and a notice. */
    private static Object offline(StubServer.Call call, Store store) {
        return signedIn(call, store, u -> {
            JSONObject offline = new JSONObject();
            offline.put("ptpmsgtotal", store.all("chatOffline", r -> r.getLongValue("uid") == uid(u) && r.getIntValue("f") == 200).size());
            JSONObject chats = new JSONObject();
            chats.put("have", takeOffline(store, uid(u), 100));
            List<JSONObject> notices = takeOffline(store, uid(u), 101);
            if (!notices.isEmpty()) {
                chats.put("message", notices.get(notices.size() - 1));
            }
            offline.put("chats", chats);
            // counts pushed while the user had no XMPP account, and the cathouse tab's counts
            offline.put("tpreply", takeOffline(store, uid(u), 300).stream().mapToInt(m -> m.getIntValue("num")).sum());
            offline.put("tpraise", takeOffline(store, uid(u), 301).stream().mapToInt(m -> m.getIntValue("num")).sum());
            MeApi.counts(store, u, offline);
            offline.put("offline", 0);
            return StubServer.ok(offline);
        });
    }
}
