/*
 * Stub server: the welfare tab's events. Group events (table team_acts, kind 0 sale, 1 group, 2
 * theme bucket) and limited-time events (time_acts) with their hospitals; sign-ups, bookings with
 * their deposit order and booking code, share reports, shares into chat groups, and the events of
 * a chat group. Prices are in thousandths of a yuan, as GroupUtils.parseMoney reads them.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;

class EventApi {
    static void register(StubServer server) {
        server.route("/act/actIndex.json", EventApi::index);
        server.route("/act/teamactInfo.json", EventApi::teamInfo);
        server.route("/act/timeactInfo.json", EventApi::timeInfo);
        server.route("/act/hospitalInfo.json", EventApi::hospitalInfo);
        server.route("/act/tmactInfo1523.json", EventApi::bucket);
        server.route("/act/actApply.json", AccountApi.signedIn(EventApi::apply));
        server.route("/act/myteamActs.json", EventApi::myTeamActs);
        server.route("/act/myActOrders.json", EventApi::myOrders);
        server.route("/act/groupActs.json", EventApi::groupActs);
        server.route("/pay/timeActEarnest.json", AccountApi.signedIn(EventApi::earnest));
        server.route("/pay/timeActOrder.json", AccountApi.signedIn(EventApi::payOrder));
        server.route("/pay/getTimeActCode.json", EventApi::resendCode);
        server.route("/share/shareInfo.json", AccountApi.signedIn(EventApi::shareReport));
        server.route("/share/shareAct.json", AccountApi.signedIn(EventApi::shareToChatGroups));
    }

    /** Order states, as my bookings lists them: 1 waiting for its deposit, 2 booked (with its code), 3 used. */
    static final int ORDER_PENDING = 1;
    static final int ORDER_BOOKED = 2;

    private static JSONObject act(Store store, long aid) {
        JSONObject team = store.find("team_acts", a -> a.getLongValue("aid") == aid);
        return team != null ? team : store.find("time_acts", a -> a.getLongValue("aid") == aid);
    }

    private static boolean isTeam(JSONObject act) {
        return act.containsKey("kind");
    }

    private static JSONObject order(Store store, long uid, long aid) {
        return store.find("event_orders", o -> o.getLongValue("uid") == uid && o.getLongValue("aid") == aid
                && o.getIntValue("state") != ORDER_PENDING);
    }

    private static JSONObject pending(Store store, long uid, JSONObject act) {
        return store.find("event_orders", o -> o.getLongValue("uid") == uid
                && o.getLongValue("aid") == act.getLongValue("aid") && o.getIntValue("state") == ORDER_PENDING);
    }

    /** The users signed up for an event, as the list rows show them. */
    static JSONArray applys(Store store, long aid) {
        JSONArray applys = new JSONArray();
        for (JSONObject o : store.all("event_orders", o -> o.getLongValue("aid") == aid && o.getIntValue("state") != ORDER_PENDING)) {
            JSONObject user = store.find("users", u -> u.getLongValue("uid") == o.getLongValue("uid"));
            JSONObject account = new JSONObject();
            account.put("uid", user.getLongValue("uid"));
            account.put("nick", user.getString("nick"));
            account.put("head", user.getString("head"));
            applys.add(account);
        }
        return applys;
    }

    /** A group event as a list row (GroupingPlastic, EventsAllInOne). */
    private static JSONObject teamRow(Store store, JSONObject act) {
        JSONObject row = pick(act, "aid", "title", "img", "color", "tcolor", "intro", "tprice", "yprice", "et", "status");
        row.put("type", act.getIntValue("kind"));
        row.put("applys", applys(store, act.getLongValue("aid")));
        return row;
    }

    /** A limited-time event as a list row; type 0, the sale kind that the lists lay out. */
    private static JSONObject timeRow(Store store, JSONObject act, long uid) {
        JSONObject row = pick(act, "aid", "title", "img", "tprice", "yprice", "et", "hospital");
        row.put("hospital", hospital(store, act).getString("name"));
        row.put("type", 0);
        row.put("nt", System.currentTimeMillis());
        return row;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject row = new JSONObject();
        for (String key : keys) {
            if (from.containsKey(key)) {
                row.put(key, from.get(key));
            }
        }
        return row;
    }

    private static JSONObject hospital(Store store, JSONObject act) {
        return store.find("hospitals", h -> h.getLongValue("id") == act.getLongValue("hid"));
    }

    /** The other events, as recommendations: {team} or {time} each. */
    private static JSONArray recommend(Store store, long aid, long uid) {
        JSONArray pact = new JSONArray();
        for (JSONObject a : store.all("team_acts", a -> a.getLongValue("aid") != aid)) {
            JSONObject r = new JSONObject();
            r.put("type", 2);
            r.put("team", teamRow(store, a));
            pact.add(r);
        }
        for (JSONObject a : store.all("time_acts", a -> a.getLongValue("aid") != aid)) {
            JSONObject r = new JSONObject();
            r.put("type", 1);
            r.put("time", timeRow(store, a, uid));
            pact.add(r);
        }
        return pact;
    }

    private static Object index(StubServer.Call call, Store store) {
        long uid = call.getLong("uid");
        JSONObject events = new JSONObject();
        JSONArray teams = new JSONArray();
        for (JSONObject a : store.all("team_acts", a -> true)) {
            teams.add(teamRow(store, a));
        }
        JSONArray times = new JSONArray();
        List<JSONObject> all = store.all("time_acts", a -> true);
        int start = (int) call.getLong("start");
        int size = call.get("size").isEmpty() ? 20 : (int) call.getLong("size");
        for (int i = start; i < all.size() && i < start + size; i++) {
            times.add(timeRow(store, all.get(i), uid));
        }
        events.put("teamacts", teams);
        events.put("timeacts", times);
        return StubServer.ok(events);
    }

    /** The fields that both detail pages have. */
    private static JSONObject detail(Store store, JSONObject act, long uid) {
        JSONObject detail = new JSONObject(new LinkedHashMap<>(act));
        detail.remove("kind");
        detail.remove("hid");
        detail.remove("gid");
        long aid = act.getLongValue("aid");
        detail.put("hospital", hospital(store, act));
        detail.put("applys", applys(store, aid));
        detail.put("apply", order(store, uid, aid) == null ? 0 : 1);
        detail.put("pact", recommend(store, aid, uid));
        detail.put("topics", new JSONArray());
        detail.put("shareurl", "http://share.puss.example/act/" + aid);
        return detail;
    }

    private static Object teamInfo(StubServer.Call call, Store store) {
        JSONObject act = store.find("team_acts", a -> a.getLongValue("aid") == call.getLong("aid"));
        if (act == null) {
            return StubServer.error(404, "活动不存在");
        }
        JSONObject detail = detail(store, act, call.getLong("uid"));
        JSONObject leader = store.find("users", u -> u.getLongValue("uid") == act.getLongValue("leader"));
        detail.remove("leader");
        if (leader != null) {
            detail.put("leader", pick(leader, "uid", "nick", "head"));
        }
        return StubServer.ok(detail);
    }

    private static Object timeInfo(StubServer.Call call, Store store) {
        JSONObject act = store.find("time_acts", a -> a.getLongValue("aid") == call.getLong("aid"));
        if (act == null) {
            return StubServer.error(404, "活动不存在");
        }
        JSONObject detail = detail(store, act, call.getLong("uid"));
        detail.put("nt", System.currentTimeMillis());
        return StubServer.ok(detail);
    }

    private static Object hospitalInfo(StubServer.Call call, Store store) {
        JSONObject hospital = store.find("hospitals", h -> h.getLongValue("id") == call.getLong("hid"));
        if (hospital == null) {
            return StubServer.error(404, "医院不存在");
        }
        JSONArray acts = new JSONArray();
        for (JSONObject a : store.all("time_acts", a -> a.getLongValue("hid") == hospital.getLongValue("id"))) {
            JSONObject r = new JSONObject();
            r.put("type", 1);
            r.put("time", timeRow(store, a, call.getLong("uid")));
            acts.add(r);
        }
        JSONObject detail = new JSONObject();
        detail.put("hospital", hospital);
        detail.put("acts", acts);
        return StubServer.ok(detail);
    }

    /** A theme event's own events, a page of them. */
    private static Object bucket(StubServer.Call call, Store store) {
        JSONObject theme = store.find("team_acts", a -> a.getLongValue("aid") == call.getLong("aid") && a.getIntValue("kind") == 2);
        if (theme == null) {
            return StubServer.error(404, "活动不存在");
        }
        JSONArray acts = new JSONArray();
        JSONArray members = theme.getJSONArray("acts");
        int start = (int) call.getLong("start");
        for (int i = start; members != null && i < members.size() && i < start + 20; i++) {
            JSONObject a = act(store, members.getLongValue(i));
            JSONObject card = pick(a, "aid", "title", "img", "et", "tprice", "yprice", "intro", "mobile");
            card.put("type", isTeam(a) ? 1 : 0);
            JSONObject hospital = hospital(store, a);
            card.put("hospital", hospital == null ? "" : hospital.getString("name"));
            acts.add(card);
        }
        JSONObject bucket = new JSONObject();
        bucket.put("tminfo", pick(theme, "aid", "title", "img", "intro"));
        bucket.put("acts", acts);
        return StubServer.ok(bucket);
    }

    private static String bookingCode(Store store) {
        return String.format("%06d", 100000 + store.table("event_orders").size() * 7919 % 900000);
    }

    /**
     * Signs the user up for an event that needs no deposit: a booked order with its code. The
     * answer serves both readers: act (the event) and orderpwd (the code).
     */
    private static Object apply(StubServer.Call call, Store store, JSONObject user) {
        long uid = user.getLongValue("uid");
        JSONObject act = act(store, call.getLong("aid"));
        if (act == null) {
            return StubServer.error(404, "活动不存在");
        }
        if (order(store, uid, act.getLongValue("aid")) != null) {
            return StubServer.error(409, "已经报名过了");
        }
        if (act.getIntValue("earnest") > 0) {
            return StubServer.error(402, "请先支付定金");
        }
        JSONObject order = pending(store, uid, act);
        if (order == null) {
            order = newOrder(store, uid, act, ORDER_BOOKED);
        }
        order.put("state", ORDER_BOOKED);
        order.put("orderpwd", bookingCode(store));
        JSONObject answer = new JSONObject();
        JSONObject signed = pick(act, "aid", "title", "tprice", "yprice", "et", "reachway", "earnest", "mobile");
        if (signed.getString("mobile") == null) {
            signed.put("mobile", user.getString("mobile"));
        }
        answer.put("act", signed);
        answer.put("orderpwd", order.getString("orderpwd"));
        return StubServer.ok(answer);
    }

    private static JSONObject newOrder(Store store, long uid, JSONObject act, int state) {
        JSONObject order = new JSONObject();
        order.put("orderno", "P" + store.nextId("event_orders", "id") + "A" + act.getLongValue("aid"));
        order.put("id", store.nextId("event_orders", "id"));
        order.put("uid", uid);
        order.put("aid", act.getLongValue("aid"));
        order.put("state", state);
        order.put("orderpwd", "");
        return store.insert("event_orders", order);
    }

    /** The deposit of a booking: the event, the order to pay (made once) and the pay channels. */
    private static Object earnest(StubServer.Call call, Store store, JSONObject user) {
        long uid = user.getLongValue("uid");
        JSONObject act = act(store, call.getLong("aid"));
        if (act == null) {
            return StubServer.error(404, "活动不存在");
        }
        if (order(store, uid, act.getLongValue("aid")) != null) {
            return StubServer.error(409, "已经预约过了");
        }
        JSONObject order = pending(store, uid, act);
        if (order == null && act.getIntValue("earnest") > 0) {
            order = newOrder(store, uid, act, ORDER_PENDING);
        }
        JSONObject product = pick(act, "aid", "title", "img", "et", "mobile", "tprice", "yprice", "intro");
        product.put("type", isTeam(act) ? 1 : 0);
        JSONObject pct = new JSONObject();
        pct.put("productid", act.getLongValue("aid"));
        pct.put("price", act.getIntValue("earnest"));
        pct.put("bonus", user.getIntValue("bonus"));
        pct.put("orderno", order == null ? "" : order.getString("orderno"));
        JSONObject wrap = new JSONObject();
        wrap.put("act", product);
        wrap.put("pct", pct);
        wrap.put("payInfos", store.table("pay_infos"));
        return StubServer.ok(wrap);
    }

    /**
     * The app's word that the deposit of an order is settled. Without a payment notice from
     * Alipay here, only a deposit that the user's bonus covers counts as paid; the answer is the
     * booking code.
     */
    private static Object payOrder(StubServer.Call call, Store store, JSONObject user) {
        JSONObject order = store.find("event_orders", o -> o.getString("orderno").equals(call.get("orderNO"))
                && o.getLongValue("uid") == user.getLongValue("uid"));
        if (order == null) {
            return StubServer.error(404, "订单不存在");
        }
        if (order.getIntValue("state") == ORDER_PENDING) {
            int price = act(store, order.getLongValue("aid")).getIntValue("earnest");
            int bonuscost = (int) call.getLong("bonuscost");
            if (bonuscost < price || bonuscost > user.getIntValue("bonus")) {
                return StubServer.error(402, "订单未支付");
            }
            user.put("bonus", user.getIntValue("bonus") - bonuscost);
            order.put("state", ORDER_BOOKED);
            order.put("orderpwd", bookingCode(store));
        }
        return StubServer.ok(order.getString("orderpwd"));
    }

    private static Object resendCode(StubServer.Call call, Store store) {
        JSONObject order = order(store, call.getLong("uid"), call.getLong("aid"));
        return order == null ? StubServer.error(404, "没有预约记录") : StubServer.ok(new JSONObject());
    }

    /** The user's sign-ups (not waiting for a deposit) for group events (team) or limited-time ones. */
    static List<JSONObject> signUps(Store store, long uid, boolean team) {
        return store.all("event_orders", o -> {
            JSONObject act = act(store, o.getLongValue("aid"));
            return o.getLongValue("uid") == uid && o.getIntValue("state") != ORDER_PENDING && act != null && isTeam(act) == team;
        });
    }

    /** The group events that the user signed up for, as list rows (GroupingPlastic). */
    static JSONArray joinedTeamActs(Store store, long uid) {
        JSONArray acts = new JSONArray();
        for (JSONObject o : signUps(store, uid, true)) {
            acts.add(teamRow(store, act(store, o.getLongValue("aid"))));
        }
        return acts;
    }

    /** The group events that the user signed up for; status 1 while they run. */
    private static Object myTeamActs(StubServer.Call call, Store store) {
        JSONArray acts = joinedTeamActs(store, call.getLong("uid"));
        JSONObject wrap = new JSONObject();
        wrap.put("total", acts.size());
        wrap.put("acts", acts);
        return StubServer.ok(wrap);
    }

    /** The user's orders in one state (type 1 to pay, 2 booked, 3 used), each with its code. */
    private static Object myOrders(StubServer.Call call, Store store) {
        long uid = call.getLong("uid");
        int type = (int) call.getLong("type");
        JSONArray orders = new JSONArray();
        for (JSONObject o : store.all("event_orders", o -> o.getLongValue("uid") == uid && o.getIntValue("state") == type)) {
            JSONObject act = act(store, o.getLongValue("aid"));
            JSONObject r = new JSONObject();
            r.put("orderpwd", o.getString("orderpwd"));
            if (isTeam(act)) {
                r.put("type", 2);
                r.put("team", teamRow(store, act));
            } else {
                r.put("type", 1);
                r.put("time", timeRow(store, act, uid));
            }
            orders.add(r);
        }
        JSONObject wrap = new JSONObject();
        wrap.put("total", orders.size());
        wrap.put("orders", orders);
        return StubServer.ok(wrap);
    }

    /** The events of a chat group: its group events, then the limited-time ones. */
    static List<JSONObject> groupActs(Store store, long gid) {
        List<JSONObject> acts = store.all("team_acts", a -> a.getLongValue("gid") == gid);
        acts.addAll(store.all("time_acts", a -> a.getLongValue("gid") == gid));
        return acts;
    }

    /** The events of a chat group (gid) as rows: {team} or {time} each. */
    private static Object groupActs(StubServer.Call call, Store store) {
        JSONArray groupact = new JSONArray();
        for (JSONObject a : groupActs(store, call.getLong("gid"))) {
            JSONObject r = new JSONObject();
            r.put("type", isTeam(a) ? 2 : 1);
            r.put(isTeam(a) ? "team" : "time", isTeam(a) ? teamRow(store, a) : timeRow(store, a, call.getLong("uid")));
            groupact.add(r);
        }
        JSONObject list = new JSONObject();
        list.put("groupact", groupact);
        return StubServer.ok(list);
    }

    /** A share that the user made (content: channel_source_id, e.g. qq_act_201), counted. */
    private static Object shareReport(StubServer.Call call, Store store, JSONObject user) {
        if (call.get("content").isEmpty()) {
            return StubServer.error(400, "content missing");
        }
        JSONObject report = new JSONObject();
        report.put("uid", call.getLong("uid"));
        report.put("content", call.get("content"));
        store.insert("share_reports", report);
        return StubServer.ok(new JSONObject());
    }

    /** Shares an event (type 0, 2) or a topic (type 1) into the chat groups gids (comma-separated). */
    private static Object shareToChatGroups(StubServer.Call call, Store store, JSONObject user) {
        if (call.get("gids").isEmpty()) {
            return StubServer.error(400, "请选择要分享的群组");
        }
        if (call.getLong("type") != 1 && act(store, call.getLong("aid")) == null) {
            return StubServer.error(404, "活动不存在");
        }
        for (String gid : call.get("gids").split(",")) {
            JSONObject share = new JSONObject();
            share.put("uid", call.getLong("uid"));
            share.put("aid", call.getLong("aid"));
            share.put("gid", Long.parseLong(gid.trim()));
            share.put("type", call.getLong("type"));
            store.insert("chat_group_shares", share);
        }
        return StubServer.ok(new JSONObject());
    }
}
