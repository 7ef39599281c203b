package com.obvinor.puss.chat;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;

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

    /** Logs user 101 in from the launcher, as StartTest does, and returns the main tabs. */
    private Activity logIn() {
        launch();
        Activity guide = next();
        click(guide, R.id.btn_login);
        Activity login = next();
        type(login, R.id.et_user_name, "13800000101");
        type(login, R.id.et_password, "secret123");
        click(login, R.id.btn_login_with_bb);
        waitUntil("main tabs", () -> top() instanceof MainTabActivity || next() != null);
        return top();
    }

    /** A call of user 102 to the stub server; returns the answer's attachment. */
    private JSONObject other(String path, String... params) throws IOException {
        String token = post("/login/uLoginByMobile.json", "", "mobile", "13800000102",
                "pwd", "5d7845ac6ee7cfffafc5fe5f35cf666d").getJSONObject("attachment").getString("token");
        return post(path, token, params);
    }

    private JSONObject post(String path, String token, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void letterFromAnotherUserCountsOnTheBubbleAndOpensFromTheList() throws IOException {
        Activity tabs = logIn();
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
}
