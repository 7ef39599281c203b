/*
 * Stub server: sign-up by mobile (verification codes, nickname check, tags and their groups to
 * join), password reset, binding a mobile or Weibo, and third-party log-in and sign-up. No SMS
 * goes out: the code issued for a number is kept in the "sms_codes" table and checked there. The
 * "social_accounts" table stands for what QQ, WeChat and Weibo know of the test identities that
 * the sign-in stand-ins hand out (their tokens, codes and profiles).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

class RegisterApi {
    /** Code types as the app sends them: sign-up, binding a mobile, password reset. */
    private static final String TYPE_REGISTER = "0";
    private static final String TYPE_BIND = "1";
    private static final String TYPE_RESET = "2";

    private static final Random random = new Random();

    static void register(StubServer server) {
        server.route("/user/getVerifyCode.json", RegisterApi::getVerifyCode);
        server.route("/user/checkInfo.json", RegisterApi::checkNick);
        server.route("/user/registByMobile.json", RegisterApi::registByMobile);
        server.route("/user/thirdRegist.json", RegisterApi::thirdRegist);
        server.route("/user/bindByMobile.json", AccountApi.signedIn(RegisterApi::bindByMobile));
        server.route("/reset/verifycode.json", (call, store) -> checkCode(store, call, TYPE_RESET) ? StubServer.ok(new JSONObject())
                : StubServer.error(403, "验证码错误"));
        server.route("/reset/resetpwd.json", RegisterApi::resetPassword);
        server.route("/tag/listTagsForReg.json", RegisterApi::tagsForReg);
        server.route("/plate/joinPlates.json", RegisterApi::joinPlates);
        server.route("/login/qqLogin.json", (call, store) -> thirdLogin(store, identity(store, "qq", "token", call.get("oauth_token"))));
        server.route("/login/sinaLogin.json", (call, store) -> thirdLogin(store, weibo(store, call)));
        server.route("/login/webchatLogin.json", (call, store) -> thirdLogin(store, identity(store, "wechat", "code", call.get("code"))));
        server.route("/bind/sinaBind.json", AccountApi.signedIn(RegisterApi::bindWeibo));
    }

    private static Object getVerifyCode(StubServer.Call call, Store store) {
        String mobile = call.get("mobile");
        String type = call.get("type");
        if (!mobile.matches("\\d{11}")) {
            return StubServer.error(400, "手机号格式错误");
        }
        JSONObject owner = store.find("users", u -> mobile.equals(u.getString("mobile")));
        if (TYPE_BIND.equals(type) && AccountApi.user(call, store) == null) {
            return StubServer.error(401, "token invalid");
        }
        if (TYPE_RESET.equals(type)) {
            if (owner == null) {
                return StubServer.error(404, "该手机号未注册");
            }
        } else if (owner != null) {
            return StubServer.error(409, "该手机号已被使用");
        }
        store.table("sms_codes").removeIf(row -> mobile.equals(((JSONObject) row).getString("mobile")));
        JSONObject sms = new JSONObject();
        sms.put("mobile", mobile);
        sms.put("type", type);
        sms.put("code", String.format("%06d", random.nextInt(1000000)));
        store.insert("sms_codes", sms);
        return StubServer.ok(new JSONObject());
    }

    /** Whether the call's code is the one last issued for its mobile with that type. */
    private static boolean checkCode(Store store, StubServer.Call call, String type) {
        return !call.get("code").isEmpty() && store.find("sms_codes", row -> call.get("mobile").equals(row.getString("mobile"))
                && type.equals(row.getString("type")) && call.get("code").equals(row.getString("code"))) != null;
    }

    private static void useCode(Store store, String mobile) {
        store.table("sms_codes").removeIf(row -> mobile.equals(((JSONObject) row).getString("mobile")));
    }

    private static boolean nickUsed(Store store, String nick) {
        return store.find("users", u -> !u.getBooleanValue("visitor") && nick.equals(u.getString("nick"))) != null;
    }

    private static Object checkNick(StubServer.Call call, Store store) {
        if (call.get("nick").trim().isEmpty()) {
            return StubServer.error(400, "昵称不能为空");
        }
        JSONObject check = new JSONObject();
        check.put("isUsed", nickUsed(store, call.get("nick")) ? 1 : 0);
        return StubServer.ok(check);
    }

    /**
     * The visitor row of the call's uid becomes the new user, so that the groups it joined on the
     * first step stay its own; a call from no visitor gets a new row.
     */
    private static JSONObject newUser(Store store, StubServer.Call call) {
        JSONObject user = store.find("users", u -> u.getBooleanValue("visitor") && u.getLongValue("uid") == call.getLong("uid"));
        if (user == null) {
            user = new JSONObject();
            user.put("uid", store.nextId("users", "uid"));
            store.insert("users", user);
        }
        user.remove("visitor");
        user.put("nick", call.get("nick"));
        user.put("birthday", call.get("birthday"));
        user.put("head", "");
        user.put("level", 1);
        user.put("status", 0);
        return user;
    }

    private static Object registByMobile(StubServer.Call call, Store store) {
        String mobile = call.get("mobile");
        if (call.get("nick").isEmpty() || call.get("password").isEmpty() || mobile.isEmpty()) {
            return StubServer.error(400, "信息不完整");
        }
        if (!checkCode(store, call, TYPE_REGISTER)) {
            return StubServer.error(403, "验证码错误");
        }
        if (store.find("users", u -> mobile.equals(u.getString("mobile"))) != null) {
            return StubServer.error(409, "该手机号已注册");
        }
        if (nickUsed(store, call.get("nick"))) {
            return StubServer.error(409, "昵称已存在");
        }
        useCode(store, mobile);
        JSONObject user = newUser(store, call);
        user.put("mobile", mobile);
        user.put("pwd", call.get("password"));
        user.put("gender", (int) call.getLong("gender"));
        return AccountApi.signIn(user);
    }

    /** The platform's identity that holds this value under that key, or null. */
    private static JSONObject identity(Store store, String platform, String key, String value) {
        return value.isEmpty() ? null : store.find("social_accounts", s -> platform.equals(s.getString("platform")) && value.equals(s.getString(key)));
    }

    private static JSONObject weibo(Store store, StubServer.Call call) {
        JSONObject identity = identity(store, "weibo", "token", call.get("sinaToken"));
        return identity != null && identity.getString("openid").equals(call.get("sinaUid")) ? identity : null;
    }

    /** The user column that links a platform's openid. */
    private static String link(JSONObject identity) {
        return identity.getString("platform") + "Openid";
    }

    private static JSONObject linkedUser(Store store, JSONObject identity) {
        return store.find("users", u -> identity.getString("openid").equals(u.getString(link(identity))));
    }

    /**
     * A linked user signs in (ThirdLogin with user and token); an identity with no user yet gets
     * its profile and tokens back, for the sign-up that follows.
     */
    private static Object thirdLogin(Store store, JSONObject identity) {
        if (identity == null) {
            return StubServer.error(403, "授权无效,请重新授权");
        }
        JSONObject user = linkedUser(store, identity);
        JSONObject third = new JSONObject();
        if (user != null) {
            JSONObject wrap = AccountApi.signIn(user).getJSONObject("attachment");
            third.put("user", wrap.get("user"));
            third.put("token", wrap.get("token"));
            return StubServer.ok(third);
        }
        for (String key : new String[]{"nick", "birthday", "head", "type", "openid", "access_token", "refresh_token"}) {
            third.put(key, identity.get(key));
        }
        return StubServer.ok(third);
    }

    private static Object thirdRegist(StubServer.Call call, Store store) {
        JSONObject identity;
        switch (call.get("type")) {
            case "3":
                identity = identity(store, "qq", "token", call.get("qqToken"));
                break;
            case "1":
                identity = weibo(store, call);
                break;
            case "4":
                identity = identity(store, "wechat", "access_token", call.get("access_token"));
                break;
            default:
                identity = null;
        }
        if (identity == null) {
            return StubServer.error(403, "授权无效,请重新授权");
        }
        if (linkedUser(store, identity) != null) {
            return AccountApi.signIn(linkedUser(store, identity));
        }
        if (call.get("nick").isEmpty()) {
            return StubServer.error(400, "昵称不能为空");
        }
        if (nickUsed(store, call.get("nick"))) {
            return StubServer.error(409, "昵称已存在");
        }
        JSONObject user = newUser(store, call);
        user.put(link(identity), identity.getString("openid"));
        user.put("head", identity.getString("head"));
        user.put("gender", identity.getIntValue("gender"));
        user.put("hassina", "weibo".equals(identity.getString("platform")) ? 1 : 0);
        return AccountApi.signIn(user);
    }

    private static Object bindByMobile(StubServer.Call call, Store store, JSONObject user) {
        if (!checkCode(store, call, TYPE_BIND)) {
            return StubServer.error(403, "验证码错误");
        }
        if (store.find("users", u -> call.get("mobile").equals(u.getString("mobile"))) != null) {
            return StubServer.error(409, "该手机号已被使用");
        }
        useCode(store, call.get("mobile"));
        user.put("mobile", call.get("mobile"));
        return StubServer.ok(new JSONObject());
    }

    private static Object resetPassword(StubServer.Call call, Store store) {
        if (call.get("password").isEmpty()) {
            return StubServer.error(400, "新密码不能为空");
        }
        JSONObject user = store.find("users", u -> call.get("mobile").equals(u.getString("mobile")));
        if (user == null || !checkCode(store, call, TYPE_RESET)) {
            return StubServer.error(403, "验证码错误");
        }
        useCode(store, call.get("mobile"));
        user.put("pwd", call.get("password"));
        return StubServer.ok(new JSONObject());
    }

    private static Object bindWeibo(StubServer.Call call, Store store, JSONObject user) {
        JSONObject identity = weibo(store, call);
        if (identity == null) {
            return StubServer.error(403, "授权无效,请重新授权");
        }
        JSONObject linked = linkedUser(store, identity);
        if (linked != null && linked != user) {
            return StubServer.error(409, "该微博已绑定其他账号");
        }
        user.put(link(identity), identity.getString("openid"));
        user.put("hassina", 1);
        return StubServer.ok(new JSONObject());
    }

    /** The tags to choose from at sign-up, and for each tag (by id) the groups it suggests. */
    private static Object tagsForReg(StubServer.Call call, Store store) {
        JSONArray tags = new JSONArray();
        JSONObject plateMap = new JSONObject();
        for (JSONObject tag : store.all("reg_tags", t -> true)) {
            JSONObject pussTag = (JSONObject) tag.clone();
            pussTag.remove("plates");
            tags.add(pussTag);
            JSONArray plates = new JSONArray();
            for (Object pid : tag.getJSONArray("plates")) {
                JSONObject plate = store.find("plates", p -> p.getLongValue("id") == ((Number) pid).longValue());
                JSONObject model = (JSONObject) plate.clone();
                model.put("memberNum", plate.getJSONArray("members").size());
                plates.add(model);
            }
            plateMap.put(tag.getString("id"), plates);
        }
        JSONObject tagList = new JSONObject();
        tagList.put("tagList", tags);
        tagList.put("plateMap", plateMap);
        return StubServer.ok(tagList);
    }

    /** Joins the uid to each group of pids ("12,34,"). */
    private static Object joinPlates(StubServer.Call call, Store store) {
        long uid = call.getLong("uid");
        if (store.find("users", u -> u.getLongValue("uid") == uid) == null) {
            return StubServer.error(404, "用户不存在");
        }
        for (String pid : call.get("pids").split(",")) {
            if (pid.trim().isEmpty()) {
                continue;
            }
            long id = Long.parseLong(pid.trim());
            if (store.find("plates", p -> p.getLongValue("id") == id) == null) {
                return StubServer.error(404, "小组不存在");
            }
            JSONArray members = store.find("plates", p -> p.getLongValue("id") == id).getJSONArray("members");
            if (!GroupApi.has(store.find("plates", p -> p.getLongValue("id") == id), "members", uid)) {
                members.add(uid);
            }
        }
        return StubServer.ok(new JSONObject());
    }
}
