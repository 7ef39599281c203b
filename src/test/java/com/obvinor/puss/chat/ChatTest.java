package com.obvinor.puss.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.ui.LocalAlbumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import stubserver.StubServer;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J27 conversations, J28 chat groups, J29 group chat, J30 letters: user 101 (喵喵酱) logs in on the
 * app; user 102 (黑猫警长) acts through the stub server, whose messages reach the app over XMPP.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHarness.server();
    }

    @After
    public void tearDown() {
        settle();
    }

    /** A call of user 102 (黑猫警长) to the stub server; returns the answer. */
    private JSONObject other(String path, String... params) throws IOException {
        return as("13800000102", path, params);
    }

    @Test
    public void letterFromAnotherUserCountsOnTheBubbleAndOpensFromTheList() throws IOException {
        Activity tabs = logIn("13800000101");
        View bubble = tabs.findViewById(R.id.bubble);
        // the offline job brings the group message and the assistant's letter that were waiting
        waitUntil("offline messages counted", () -> bubble.isShown() && "2".equals(((android.widget.TextView) bubble).getText().toString()));

        other("/ptpmsg/sendMsg.json", "touid", "101", "type", "1", "content", "你家猫叫什么");
        waitUntil("pushed letter counted", () -> "3".equals(((android.widget.TextView) bubble).getText().toString()));

        tap(tabs.findViewById(R.id.slideLayout));
        Activity list = next();
        assertTrue(list instanceof ConversationListActivity);
        waitUntil("rows", () -> texts(list).contains("你家猫叫什么"));
        assertTrue(texts(list).toString(), texts(list).contains("今晚八点晒猫"));
    }

    /** Opens the conversation list from the bubble, once it counts, and there the row showing text. */
    private Activity openConversation(Activity tabs, String text) {
        waitUntil("bubble", () -> tabs.findViewById(R.id.bubble).isShown());
        tap(tabs.findViewById(R.id.slideLayout));
        Activity list = next();
        waitUntil("row " + text, () -> texts(list).contains(text));
        android.widget.ListView rows = list.findViewById(R.id.mgs_list_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView content = rows.getChildAt(i).findViewById(R.id.content);
            if (content != null && text.equals(content.getText().toString())) {
                rows.performItemClick(rows.getChildAt(i), i + rows.getFirstVisiblePosition(), 0);
            }
        }
        idle();
        return next();
    }

    @Test
    public void lettersGoBothWaysAndAnEmptyOneIsRefused() throws IOException {
        Activity tabs = logIn("13800000101");
        other("/ptpmsg/sendMsg.json", "touid", "101", "type", "1", "content", "在吗");
        Activity chat = openConversation(tabs, "在吗");
        assertTrue(chat instanceof com.obvinor.puss.chat.whisper.ChatPrivateLetterActivity);
        waitUntil("letter shown", () -> texts(chat).contains("在吗"));

        type(chat, R.id.editText, "   ");
        click(chat, R.id.chatting_send);
        assertEquals("还没有输入内容！", latestToast());

        type(chat, R.id.editText, "在的，猫刚睡醒");
        click(chat, R.id.chatting_send);
        waitUntil("letter stored by the server", () -> server.store.find("letters",
                l -> "在的，猫刚睡醒".equals(l.getString("c")) && l.getLongValue("touid") == 102) != null);
        assertTrue(texts(chat).contains("在的，猫刚睡醒"));

        // the other user answers while the chat is open: it shows at once and is not counted
        // (the two unread left are the offline group message and the assistant's letter)
        other("/ptpmsg/sendMsg.json", "touid", "101", "type", "1", "content", "发张照片看看");
        waitUntil("answer shown", () -> texts(chat).contains("发张照片看看"));
        assertEquals(2, com.obvinor.puss.db.DbListMsg.getNoReadTotalCount(101));

        sendPictureAndGoBackToTheAlbum(chat);
        waitUntil("picture letter stored by the server", () -> server.store.find("letters",
                l -> l.getLongValue("touid") == 102 && l.getIntValue("tp") == 2) != null);
    }

    @Test
    public void groupMessagesGoBothWays() throws IOException {
        // the owner and user 2 sign up for the group's event
        other("/act/actApply.json", "aid", "101");
        as("13800000002", "/act/actApply.json", "aid", "101");
        Activity tabs = logIn("13800000101");
        Activity chat = openConversation(tabs, "今晚八点晒猫");
        assertTrue(chat instanceof com.obvinor.puss.chat.group.ChatGroupMessageActivity);
        waitUntil("offline message shown", () -> texts(chat).contains("今晚八点晒猫"));
        // the group's events: the meeting button, and the banner of who signed up (its timer's first
        // tick, at once, goes on to the second)
        android.widget.TextSwitcher banner = chat.findViewById(R.id.actContent);
        waitUntil("sign-up banner", () -> chat.findViewById(R.id.btn_meeting).isShown() && banner.isShown()
                && java.util.stream.IntStream.range(0, banner.getChildCount()).anyMatch(i ->
                "橘猫大人报名了组团玻尿酸体验".equals(((android.widget.TextView) banner.getChildAt(i)).getText().toString())));

        type(chat, R.id.editText, "我家橘猫八点准时到");
        click(chat, R.id.chatting_send);
        waitUntil("message stored by the server", () -> server.store.find("groupMessages",
                m -> "我家橘猫八点准时到".equals(m.getString("c")) && m.getLongValue("uid") == 101) != null);

        other("/group/sendChat.json", "gid", "1", "type", "1", "content", "欢迎欢迎");
        waitUntil("pushed message shown", () -> texts(chat).contains("欢迎欢迎"));
        JSONObject refused = post("/group/sendChat.json", "", "gid", "2", "type", "1", "content", "x");
        assertEquals(401, refused.getIntValue("status"));

        click(chat, R.id.btn_meeting);
        Activity events = up();
        assertTrue(events instanceof com.obvinor.puss.chat.experience.GroupExperienceActivity);
        waitUntil("the group's events", () -> texts(events).contains("组团玻尿酸体验") && texts(events).contains("限时特惠水光针"));
    }

    /**
     * From the input's plugin panel, 相册 opens the album, whose answer is sent as a picture; while
     * it uploads the user opens the album again, so the chat is stopped when the upload ends.
     */
    private void sendPictureAndGoBackToTheAlbum(Activity chat) throws IOException {
        click(chat, R.id.chatting_mode_pic);
        waitUntil("plugin grid", () -> chat.findViewById(R.id.myGridView) != null && texts(chat).contains("相册"));
        android.widget.GridView grid = chat.findViewById(R.id.myGridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent album = shadowOf(app()).getNextStartedActivity();
        assertEquals(LocalAlbumActivity.class.getName(), album.getComponent().getClassName());
        File picture = new File(app().getCacheDir(), "cat.jpg");
        Files.write(picture.toPath(), "jpeg of a cat".getBytes(StandardCharsets.UTF_8));
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        synchronized (server.store) {
            shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectList", picked));
            idle();
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            assertTrue(next() instanceof LocalAlbumActivity);
        }
    }

    @Test
    public void aPictureFromTheAlbumIsUploadedAndSentToTheGroup() throws IOException {
        Activity tabs = logIn("13800000101");
        Activity chat = openConversation(tabs, "今晚八点晒猫");
        waitUntil("offline message shown", () -> texts(chat).contains("今晚八点晒猫"));

        sendPictureAndGoBackToTheAlbum(chat);
        waitUntil("picture message stored by the server", () -> server.store.find("groupMessages",
                m -> m.getLongValue("uid") == 101 && m.getIntValue("tp") == 2) != null);
        JSONObject sent = server.store.find("groupMessages", m -> m.getLongValue("uid") == 101 && m.getIntValue("tp") == 2);
        // the message names its picture by the upload's media id
        long mid = JSONObject.parseObject(sent.getString("exc")).getLongValue("mid");
        JSONObject media = server.store.find("media", m -> m.getLongValue("mid") == mid);
        assertNotNull(sent.toJSONString(), media);
        assertArrayEquals("jpeg of a cat".getBytes(StandardCharsets.UTF_8), (byte[]) media.get("data"));
    }
}
