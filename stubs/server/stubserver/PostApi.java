/*
 * Stub server: posting. Topics and diaries written with the pictures that ngpupload.UploadService
 * uploaded (through PushApi's upload socket), the lists that show them (my diaries, one diary's entries),
 * the groups a user may post in and a group's tags, and the post notices (replies and praises).
 *
 * Topics, diaries and diary entries share the table "topics": type 0 a topic, type 1 a diary (its
 * head, listed in its group), type 2 an entry of the diary whose id is its pdid.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.List;

class PostApi {
    static void register(StubServer server) {
        server.route("/topic/createOrUpdate.json", AccountApi.signedIn((call, store, user) -> createOrUpdate(call, store, user, server.baseUrl())));
        server.route("/topic/myDiary.json", AccountApi.signedIn(PostApi::myDiaries));
        server.route("/topic/findDiarylist.json", AccountApi.signedIn(PostApi::diary));
        server.route("/topic/getOwnRepliedList.json", AccountApi.signedIn((call, store, user) -> notices(call, store, user, "reply")));
        server.route("/topic/getOwnPraisedList.json", AccountApi.signedIn((call, store, user) -> notices(call, store, user, "praise")));
        server.route("/plate/postable.json", AccountApi.signedIn(PostApi::postable));
    }

    /**
     * Writes a topic (type 0) in group pid, a new diary (type 1: its head in group pid and a first
     * entry), or an entry (type 2) of the user's diary pdid; with an id, updates that post of the
     * user. The pictures are the uploaded media of mids. Answers the post as "topic" and, for
     * diaries, the diary's head as "topicHead".
     */
    private static Object createOrUpdate(StubServer.Call call, Store store, JSONObject user, String baseUrl) {
        int type = (int) call.getLong("type");
        if (call.get("content").trim().isEmpty()) {
            return StubServer.error(400, "内容不能为空");
        }
        long now = System.currentTimeMillis();
        JSONArray imgs = new JSONArray();
        for (String mid : call.get("mids").split(",")) {
            JSONObject media = mid.trim().isEmpty() ? null
                    : store.find("media", m -> m.getString("mid").equals(mid.trim()) && m.getBooleanValue("whole"));
            if (media != null) {
                JSONObject pic = new JSONObject();
                pic.put("mid", media.getLongValue("mid"));
                pic.put("img", baseUrl + "/media/get.json?mid=" + media.getLongValue("mid"));
                imgs.add(pic);
            }
        }
        JSONObject post;
        JSONObject head = null;
        if (call.getLong("id") > 0) {
            post = store.find("topics", t -> t.getLongValue("id") == call.getLong("id") && t.getLongValue("uid") == user.getLongValue("uid"));
            if (post == null) {
                return StubServer.error(404, "帖子不存在");
            }
            if (post.getIntValue("type") != 2 || !call.get("title").isEmpty()) {
                post.put("title", call.get("title"));
            }
            post.put("content", call.get("content"));
            post.put("imgs", imgs);
            post.put("tagList", tags(call, store));
            post.put("utime", now);
            if (post.getIntValue("type") == 2) {
                head = store.find("topics", t -> t.getLongValue("id") == post.getLongValue("pdid"));
            }
        } else if (type == 2) {
            head = store.find("topics", t -> t.getLongValue("id") == call.getLong("pdid") && t.getIntValue("type") == 1
                    && t.getLongValue("uid") == user.getLongValue("uid"));
            if (head == null) {
                return StubServer.error(404, "日记不存在");
            }
            post = newPost(store, user, 2, call.get("title"), call.get("content"), head.getLongValue("pid"), imgs, now);
            post.put("pdid", head.getLongValue("id"));
        } else {
            if (call.get("title").trim().isEmpty()) {
                return StubServer.error(400, "标题不能为空");
            }
            if (store.find("plates", p -> p.getLongValue("id") == call.getLong("pid")) == null) {
                return StubServer.error(400, "请选择小组");
            }
            if (type == 1) {
                head = newPost(store, user, 1, call.get("title"), call.get("content"), call.getLong("pid"), new JSONArray(), now);
                head.put("tagList", tags(call, store));
                post = newPost(store, user, 2, "", call.get("content"), call.getLong("pid"), imgs, now);
                post.put("pdid", head.getLongValue("id"));
            } else {
                post = newPost(store, user, 0, call.get("title"), call.get("content"), call.getLong("pid"), imgs, now);
                post.put("tagList", tags(call, store));
            }
        }
        if (head != null) {
            head.put("utime", now);
            if (!imgs.isEmpty()) {
                head.put("img", imgs.getJSONObject(0).getString("img"));
                head.put("imgs", imgs);
            }
        }
        JSONObject attachment = new JSONObject();
        attachment.put("topic", post);
        attachment.put("topicHead", head);
        JSONObject answer = StubServer.ok(attachment);
        answer.put("message", "发布成功");
        return answer;
    }

    private static JSONObject newPost(Store store, JSONObject user, int type, String title, String content, long pid,
                                      JSONArray imgs, long now) {
        JSONObject post = new JSONObject();
        post.put("id", store.nextId("topics", "id"));
        post.put("type", type);
        post.put("uid", user.getLongValue("uid"));
        post.put("nick", user.getString("nick"));
        post.put("head", user.getString("head"));
        post.put("title", title);
        post.put("content", content);
        post.put("pid", pid);
        post.put("imgs", imgs);
        post.put("tagList", new JSONArray());
        post.put("ctime", now);
        post.put("utime", now);
        return store.insert("topics", post);
    }

    /** The group's tags named by the comma-ended id list of "tags". */
    private static JSONArray tags(StubServer.Call call, Store store) {
        JSONArray tags = new JSONArray();
        for (String id : call.get("tags").split(",")) {
            JSONObject tag = store.find("tags", t -> t.getString("id").equals(id.trim()));
            if (tag != null) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /** The user's diaries, the last written first. */
    private static Object myDiaries(StubServer.Call call, Store store, JSONObject user) {
        List<JSONObject> diaries = store.all("topics", t -> t.getIntValue("type") == 1 && t.getLongValue("uid") == user.getLongValue("uid"));
        diaries.sort(Comparator.comparingLong((JSONObject t) -> t.getLongValue("utime")).reversed());
        JSONObject set = new JSONObject();
        set.put("diaryList", GroupApi.page(diaries, call));
        return StubServer.ok(set);
    }

    /** One diary: its title and writer, and its entries in the order written. */
    private static Object diary(StubServer.Call call, Store store, JSONObject user) {
        JSONObject head = store.find("topics", t -> t.getLongValue("id") == call.getLong("pdid") && t.getIntValue("type") == 1);
        if (head == null) {
            return StubServer.error(404, "日记不存在");
        }
        List<JSONObject> entries = store.all("topics", t -> t.getIntValue("type") == 2 && t.getLongValue("pdid") == head.getLongValue("id"));
        entries.sort(Comparator.comparingLong((JSONObject t) -> t.getLongValue("ctime")));
        JSONObject set = new JSONObject();
        set.put("title", head.getString("title"));
        set.put("nick", head.getString("nick"));
        set.put("head", head.getString("head"));
        set.put("utime", head.getLongValue("utime"));
        set.put("dutime", head.getLongValue("ctime"));
        set.put("usefulnum", head.getIntValue("usefulnum"));
        set.put("diaryList", GroupApi.page(entries, call));
        set.put("replyList", new JSONArray());
        set.put("usefulReply", GroupApi.usefulReplies(store, head.getLongValue("id")));
        return StubServer.ok(set);
    }

    /** The user's post notices of one kind (replies to the user's posts, or praises), newest first. */
    private static Object notices(StubServer.Call call, Store store, JSONObject user, String kind) {
        List<JSONObject> notices = store.all("post_notices", n -> kind.equals(n.getString("kind")) && n.getLongValue("touid") == user.getLongValue("uid"));
        notices.sort(Comparator.comparingLong((JSONObject n) -> n.getLongValue("ct")).reversed());
        for (JSONObject notice : notices) {
            JSONObject from = store.find("users", u -> u.getLongValue("uid") == notice.getLongValue("fromuid"));
            JSONObject writer = new JSONObject();
            writer.put("uid", notice.getLongValue("fromuid"));
            writer.put("nick", from == null ? "" : from.getString("nick"));
            writer.put("head", from == null ? "" : from.getString("head"));
            notice.put("user", writer);
        }
        return StubServer.ok(GroupApi.page(notices, call));
    }

    /** The groups that the user has joined, where the user may post. */
    private static Object postable(StubServer.Call call, Store store, JSONObject user) {
        return StubServer.ok(store.all("plates", p -> GroupApi.has(p, "members", user.getLongValue("uid"))));
    }
}
