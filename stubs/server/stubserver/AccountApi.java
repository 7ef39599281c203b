/*
 * Stub server: visitor tokens, log-in, the user's info with the XMPP server, the app version.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

class AccountApi {
    static void register(StubServer server) {
        server.route("/login/visitorLogin.json", AccountApi::visitorLogin);
        server.route("/login/uLoginByMobile.json", (call, store) -> login(store, "mobile", call.get("mobile"), call.get("pwd")));
        // this log-in sends the password as typed; the users keep its MD5, as the mobile log-in sends it
        server.route("/login/userLogin.json", (call, store) -> login(store, "email", call.get("email"),
                call.get("pwd").isEmpty() ? "" : md5(call.get("pwd"))));
        server.route("/user/info.json", signedIn(AccountApi::info));
        server.route("/user/bindPushInfo.json", signedIn((call, store, user) -> StubServer.ok(new JSONObject())));
        server.route("/versionupdateinfo.json", (call, store) -> {
            JSONObject version = (JSONObject) store.table("version").getJSONObject(0).clone();
            version.put("url", version.getString("file").isEmpty() ? "" : server.baseUrl() + "/download/" + version.remove("file"));
            version.remove("apk");
            return StubServer.ok(version);
        });
        server.route("/download/*", (call, store) -> {
            JSONObject version = store.find("version", v -> call.get("file").equals(v.getString("file")));
            return version == null ? StubServer.error(404, "no such file") : version.getString("apk").getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The signed-in user that the call's token names, or null. */
    static JSONObject user(StubServer.Call call, Store store) {
        String token = call.token != null && !call.token.isEmpty() ? call.token : call.get("token");
        return token.isEmpty() ? null : store.find("users", u -> token.equals(u.getString("token")));
    }

    interface SignedIn {
        Object handle(StubServer.Call call, Store store, JSONObject user);
    }

    /**
     * A handler for the signed-in user: a call without a valid token gets 401, which the app turns
     * into the token-invalid screen.
     */
    static StubServer.Handler signedIn(SignedIn handler) {
        return (call, store) -> {
            JSONObject user = user(call, store);
            return user == null ? StubServer.error(401, "token invalid") : handler.handle(call, store, user);
        };
    }

    /** What the app keeps of a user: the row less its password. */
    static JSONObject account(JSONObject user) {
        JSONObject account = (JSONObject) user.clone();
        account.remove("pwd");
        return account;
    }

    private static Object visitorLogin(StubServer.Call call, Store store) {
        if (call.get("device").isEmpty()) {
            return StubServer.error(400, "device missing");
        }
        JSONObject visitor = store.find("users", u -> call.get("device").equals(u.getString("device")) && u.getBooleanValue("visitor"));
        if (visitor == null) {
            visitor = new JSONObject();
            visitor.put("uid", store.nextId("users", "uid"));
            visitor.put("nick", call.get("name"));
            visitor.put("device", call.get("device"));
            visitor.put("visitor", true);
            store.insert("users", visitor);
        }
        return signIn(visitor);
    }

    private static Object login(Store store, String key, String name, String pwd) {
        if (name.isEmpty() || pwd.isEmpty()) {
            return StubServer.error(400, "请输入账号和密码");
        }
        JSONObject user = store.find("users", u -> name.equals(u.getString(key)));
        if (user == null || !pwd.equals(user.getString("pwd"))) {
            return StubServer.error(403, key.equals("mobile") ? "手机号或密码错误" : "邮箱或密码错误");
        }
        return signIn(user);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives the user a new token and answers with the account wrap. */
    static JSONObject signIn(JSONObject user) {
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        Push.account(user.getLongValue("uid"), user.getString("token"));
        JSONObject wrap = new JSONObject();
        wrap.put("token", user.getString("token"));
        wrap.put("hassina", user.getIntValue("hassina"));
        wrap.put("user", account(user));
        return StubServer.ok(wrap);
    }

    private static Object info(StubServer.Call call, Store store, JSONObject user) {
        JSONObject info = new JSONObject();
        info.put("xmpp", store.table("xmpp").getJSONObject(0));
        info.put("nt", System.currentTimeMillis());
        return StubServer.ok(info);
    }
}
