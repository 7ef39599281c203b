/*
 * Stub server: the user's own pages: the cathouse summary and a user's home page, the profile and
 * its edits, my topics, replies and favourites, levels, red packets, promises, feedback, block
 * and report.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class MeApi {
    static void register(StubServer server) {
        server.route("/home/myhome.json", signedIn(MeApi::myHome));
        server.route("/home/home.json", signedIn(MeApi::home));
        server.route("/user/getMyUserInfo.json", signedIn((call, store, me) -> withUser(AccountApi.account(me))));
        server.route("/user/updateUserInfo.json", signedIn(MeApi::updateInfo));
        server.route("/home/setHomeBackImg.json", signedIn(MeApi::setBack));
        server.route("/append/addBlack.json", signedIn(MeApi::block));
        server.route("/topic/getOwnTopics.json", signedIn((call, store, me) -> StubServer.ok(page(call, topics(store, me, -1)))));
        server.route("/topic/myAllReplyList.json", signedIn(MeApi::myReplies));
        server.route("/topic/getFavorTopics.json", signedIn(MeApi::favourites));
        server.route("/user/levelInfo.json", signedIn(MeApi::levels));
        server.route("/bonus/bonusList.json", signedIn(MeApi::newPackets));
        server.route("/bonus/bonusInfo.json", signedIn(MeApi::packetRecord));
        server.route("/promotion/wordList.json", signedIn(MeApi::promiseWords));
        server.route("/promotion/referInfo.json", signedIn(MeApi::promise));
        server.route("/append/advise.json", signedIn(MeApi::advise));
    }

    static final long LATENCY_MS = 200;

    /**
     * A call without a valid token gets 401, which the app turns into the token-invalid screen.
     * Each answer comes after a mobile network's delay: these screens ask in onCreate and listen
     * to the bus from onStart, as they do on a phone.
     */
    private static StubServer.Handler signedIn(AccountApi.SignedIn handler) {
        return (call, store) -> {
            try {
                Thread.sleep(LATENCY_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return AccountApi.signedIn(handler).handle(call, store);
        };
    }

    private static JSONObject ok(String message, Object attachment) {
        JSONObject answer = StubServer.ok(attachment);
        answer.put("message", message);
        return answer;
    }

    private static JSONObject withUser(JSONObject user) {
        JSONObject home = new JSONObject();
        home.put("user", user);
        return StubServer.ok(home);
    }

    /** What others see of a user: the row less its password, token and device. */
    private static JSONObject profile(JSONObject user) {
        JSONObject profile = AccountApi.account(user);
        profile.remove("token");
        profile.remove("device");
        return profile;
    }

    /** The user's topics, newest first; type -1 takes every type. */
    private static List<JSONObject> topics(Store store, JSONObject user, int type) {
        long uid = user.getLongValue("uid");
        List<JSONObject> rows = store.all("topics", t -> t.getLongValue("uid") == uid && (type < 0 || t.getIntValue("type") == type));
        rows.sort(Comparator.comparingLong((JSONObject t) -> t.getLongValue("ctime")).reversed());
        return rows;
    }

    private static <T> List<T> page(StubServer.Call call, List<T> rows) {
        int start = (int) Math.min(call.getLong("start"), rows.size());
        int size = call.params.containsKey("size") ? (int) call.getLong("size") : rows.size();
        return new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + Math.max(size, 0))));
    }

    /**
     * The cathouse tab's counts, in the keys of its summary and of the offline answer: new red
     * packets, group events signed up for, limited-time bookings.
     */
    static void counts(Store store, JSONObject me, JSONObject into) {
        long uid = me.getLongValue("uid");
        into.put("bonus", store.all("bonus", b -> b.getLongValue("uid") == uid && !b.getBooleanValue("read")).size());
        into.put("acteam", EventApi.signUps(store, uid, true).size());
        into.put("nrorder", EventApi.signUps(store, uid, false).size());
    }

    /** The cathouse summary: the user, the new red packets, the last diary. */
    private static Object myHome(StubServer.Call call, Store store, JSONObject me) {
        JSONObject home = new JSONObject();
        home.put("user", AccountApi.account(me));
        counts(store, me, home);
        List<JSONObject> diaries = topics(store, me, 1);
        if (!diaries.isEmpty()) {
            JSONObject diary = (JSONObject) diaries.get(0).clone();
            JSONArray imgs = diary.getJSONArray("imgs");
            diary.put("img", imgs != null && !imgs.isEmpty() ? imgs.getJSONObject(0).getString("url") : "");
            home.put("lastDiary", diary);
        }
        return StubServer.ok(home);
    }

    /** A user's home page: profile, groups, diaries, posts and one page of replies. */
    private static Object home(StubServer.Call call, Store store, JSONObject me) {
        long touid = call.getLong("touid");
        JSONObject user = store.find("users", u -> u.getLongValue("uid") == touid && !u.getBooleanValue("visitor"));
        if (user == null) {
            return StubServer.error(404, "用户不存在");
        }
        JSONObject home = new JSONObject();
        home.put("user", touid == me.getLongValue("uid") ? AccountApi.account(user) : profile(user));
        List<JSONObject> plates = new ArrayList<>();
        for (JSONObject plate : store.all("plates", p -> GroupApi.has(p, "members", touid))) {
            plate = (JSONObject) plate.clone();
            plate.put("memberNum", plate.getJSONArray("members").size());
            plates.add(plate);
        }
        home.put("joinPlates", plates);
        home.put("diarylist", topics(store, user, 1));
        home.put("topic", topics(store, user, 0));
        home.put("reply", page(call, replies(store, user)));
        home.put("activity", EventApi.joinedTeamActs(store, touid));
        home.put("joinGroups", ChatApi.joinedGroups(store, touid));
        return StubServer.ok(home);
    }

    /** The user's replies, newest first, each with its topic's text, as DiaryQA rows. */
    private static List<JSONObject> replies(Store store, JSONObject user) {
        long uid = user.getLongValue("uid");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject reply : store.all("replies", r -> r.getLongValue("uid") == uid)) {
            rows.add(qa(store, reply));
        }
        rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("ct")).reversed());
        return rows;
    }

    /** A reply as a DiaryQA row: its writer, and its topic's text and author as what it answers. */
    static JSONObject qa(Store store, JSONObject reply) {
        JSONObject topic = store.find("topics", t -> t.getLongValue("id") == reply.getLongValue("topicId"));
        JSONObject writer = store.find("users", u -> u.getLongValue("uid") == reply.getLongValue("uid"));
        JSONObject qa = new JSONObject();
        qa.put("id", reply.getLongValue("id"));
        qa.put("itemId", reply.getLongValue("topicId"));
        qa.put("content", reply.getString("content"));
        qa.put("ct", reply.getLongValue("ct"));
        qa.put("user", writer == null ? new JSONObject() : profile(writer));
        if (topic != null) {
            qa.put("type", topic.getIntValue("type"));
            qa.put("tocontent", GroupApi.heading(topic));
            JSONObject author = store.find("users", u -> u.getLongValue("uid") == topic.getLongValue("uid"));
            qa.put("touser", author == null ? new JSONObject() : profile(author));
        }
        return qa;
    }

    private static Object myReplies(StubServer.Call call, Store store, JSONObject me) {
        JSONObject wrap = new JSONObject();
        wrap.put("reply", page(call, replies(store, me)));
        return StubServer.ok(wrap);
    }

    private static Object favourites(StubServer.Call call, Store store, JSONObject me) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject favourite : store.all("favorites", f -> f.getLongValue("uid") == me.getLongValue("uid"))) {
            JSONObject topic = store.find("topics", t -> t.getLongValue("id") == favourite.getLongValue("topicId"));
            if (topic != null) {
                list.add(topic);
            }
        }
        JSONObject wrap = new JSONObject();
        wrap.put("total", list.size());
        wrap.put("list", page(call, list));
        return StubServer.ok(wrap);
    }

    /** Changes the fields sent non-empty; a birthday sets the age. */
    private static Object updateInfo(StubServer.Call call, Store store, JSONObject me) {
        boolean changed = false;
        for (String key : new String[]{"head", "city", "nick", "birthday"}) {
            String value = call.get(key).trim();
            if (value.isEmpty()) {
                continue;
            }
            if (key.equals("birthday")) {
                try {
                    int age = Period.between(LocalDate.parse(value), LocalDate.now()).getYears();
                    if (age < 0) {
                        return StubServer.error(400, "生日不能晚于今天");
                    }
                    me.put("age", age);
                } catch (DateTimeParseException e) {
                    return StubServer.error(400, "生日格式不对");
                }
            }
            me.put(key, value);
            changed = true;
        }
        if (!changed) {
            return StubServer.error(400, "没有要修改的资料");
        }
        return withUser(AccountApi.account(me));
    }

    private static Object setBack(StubServer.Call call, Store store, JSONObject me) {
        if (call.get("mid").isEmpty()) {
            return StubServer.error(400, "没有背景图");
        }
        me.put("backUrl", call.get("mid"));
        return StubServer.ok(new JSONObject());
    }

    private static Object block(StubServer.Call call, Store store, JSONObject me) {
        long uid = me.getLongValue("uid");
        long touid = call.getLong("touid");
        if (touid == uid || store.find("users", u -> u.getLongValue("uid") == touid) == null) {
            return StubServer.error(400, "不能拉黑该用户");
        }
        if (store.find("blacklist", b -> b.getLongValue("uid") == uid && b.getLongValue("touid") == touid) != null) {
            return StubServer.error(400, "已经拉黑过了");
        }
        JSONObject row = new JSONObject();
        row.put("uid", uid);
        row.put("touid", touid);
        store.insert("blacklist", row);
        return ok("拉黑成功", new JSONObject());
    }

    /** A report of a topic (type 1), a user (type 2) or another item: what and why. */
    private static Object levels(StubServer.Call call, Store store, JSONObject me) {
        JSONObject level = new JSONObject();
        level.put("user", AccountApi.account(me));
        level.put("level", store.all("levels", l -> l.getIntValue("type") == 0));
        level.put("starlevel", store.all("levels", l -> l.getIntValue("type") == 1));
        level.put("content", "当前等级 <b>LV" + me.getIntValue("level") + "</b>，发帖、回复可以升级");
        return StubServer.ok(level);
    }

    private static List<JSONObject> packets(Store store, JSONObject me, boolean onlyNew) {
        List<JSONObject> rows = store.all("bonus", b -> b.getLongValue("uid") == me.getLongValue("uid") && !(onlyNew && b.getBooleanValue("read")));
        rows.sort(Comparator.comparingLong((JSONObject b) -> b.getLongValue("ct")).reversed());
        return rows;
    }

    private static double sum(List<JSONObject> packets) {
        double sum = 0;
        for (JSONObject packet : packets) {
            sum += packet.getDoubleValue("amount");
        }
        return sum;
    }

    /** The packets not seen yet, which are seen from now on. */
    private static Object newPackets(StubServer.Call call, Store store, JSONObject me) {
        List<JSONObject> fresh = packets(store, me, true);
        JSONObject answer = new JSONObject();
        answer.put("giveMoney", Math.round(sum(fresh)));
        answer.put("bonus", page(call, fresh));
        for (JSONObject packet : fresh) {
            packet.put("read", true);
        }
        return StubServer.ok(answer);
    }

    private static Object packetRecord(StubServer.Call call, Store store, JSONObject me) {
        List<JSONObject> all = packets(store, me, false);
        JSONObject answer = new JSONObject();
        answer.put("bonusSum", "共获得红包 <font color='#FF7159'>" + Math.round(sum(all)) + "</font> 元");
        answer.put("bonus", page(call, all));
        return StubServer.ok(answer);
    }

    private static Object promiseWords(StubServer.Call call, Store store, JSONObject me) {
        JSONObject words = new JSONObject();
        words.put("sList", new JSONArray());
        words.put("tList", new JSONArray());
        for (JSONObject word : store.all("promise_words", w -> true)) {
            words.getJSONArray(word.getIntValue("type") == 0 ? "sList" : "tList").add(word.getString("word"));
        }
        return StubServer.ok(words);
    }

    /** With rid: that promise; else a new promise of the user from nick, goal and effect. */
    private static Object promise(StubServer.Call call, Store store, JSONObject me) {
        JSONObject promise;
        if (call.params.containsKey("rid")) {
            promise = store.find("promises", p -> p.getLongValue("id") == call.getLong("rid"));
            if (promise == null) {
                return StubServer.error(404, "契约不存在");
            }
        } else {
            if (call.get("nick").trim().isEmpty() || call.get("goal").trim().isEmpty() || call.get("effect").trim().isEmpty()) {
                return StubServer.error(400, "昵称、契约和惩罚都不能为空");
            }
            promise = new JSONObject();
            promise.put("id", store.nextId("promises", "id"));
            promise.put("uid", me.getLongValue("uid"));
            promise.put("nick", call.get("nick"));
            promise.put("goal", call.get("goal"));
            promise.put("effect", call.get("effect"));
            store.insert("promises", promise);
        }
        JSONObject wrap = new JSONObject();
        wrap.put("urModel", promise);
        wrap.put("surl", "http://share.example/promise.php?rid=" + promise.getLongValue("id"));
        wrap.put("sinfo", promise.getString("nick") + "立下了美颜契约，快来见证！");
        return StubServer.ok(wrap);
    }

    private static Object advise(StubServer.Call call, Store store, JSONObject me) {
        if (call.get("content").trim().isEmpty()) {
            return StubServer.error(400, "反馈内容不能为空");
        }
        JSONObject row = new JSONObject();
        row.put("id", store.nextId("feedback", "id"));
        row.put("uid", me.getLongValue("uid"));
        row.put("type", call.getLong("type"));
        row.put("contact", call.get("contact"));
        row.put("content", call.get("content"));
        store.insert("feedback", row);
        return ok("反馈已收到，谢谢您的支持！", new JSONObject());
    }
}
