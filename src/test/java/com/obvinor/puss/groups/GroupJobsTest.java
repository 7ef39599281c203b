package com.obvinor.puss.groups;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.common.model.GroupModel;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.ui.GroupInfoActivity;
import com.obvinor.puss.ui.MainTabActivity;
import com.obvinor.puss.ui.MorePlateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubserver.StubServer;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;

/** J9 group tab and more groups, J10 a group's page, J11 a topic, J12 replies: from the launcher, as a user goes. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class GroupJobsTest {
    private StubServer server;
    private Activity next;

    @Before
    public void setUp() {
        server = AppHarness.server();
    }

    /** Logs in as user 1 (猫小咪) and waits for the group tab to fill. */
    private Activity groupTab() {
        launch();
        Activity guide = next();
        click(guide, R.id.btn_login);
        Activity login = next();
        type(login, R.id.et_user_name, "13800000001");
        type(login, R.id.et_password, "secret123");
        click(login, R.id.btn_login_with_bb);
        Activity tabs = awaitNext("main tabs");
        assertTrue(tabs instanceof MainTabActivity);
        waitUntil("group tab", () -> texts(tabs).contains("我加入的小组(1)"));
        return tabs;
    }

    /** The rows of the list, as its adapter holds them. */
    private static List<Object> items(Activity activity, int listId) {
        ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    private static boolean hasTopic(Activity activity, int listId, String title) {
        return items(activity, listId).stream().anyMatch(o -> o instanceof Topic && title.equals(((Topic) o).title));
    }

    /** Taps the first row of the list whose item passes the test. */
    private static void tapItem(Activity activity, int listId, Predicate<Object> which) {
        ListView list = activity.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (which.test(adapter.getItem(i))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("no such row");
    }

    /** Taps the text shown: the view that takes the tap is the text's nearest clickable ancestor. */
    private static void tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("not shown: " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Starts the activity that the app asks for next. The server answers only once it is up (as
     * a phone's network is slower than an activity's start): the screens that ask in onCreate
     * and subscribe in onStart miss an answer that comes between.
     */
    private Activity awaitNext(String what) {
        waitUntil(what, () -> {
            synchronized (server.store) {
                next = next();
            }
            return next != null;
        });
        return next;
    }

    private JSONObject row(String table, long id) {
        return server.store.find(table, r -> r.getLongValue("id") == id);
    }

    @Test
    public void groupTabShowsJoinedGroupsHeadlinesAndHotTopicsAndMoreGroups() {
        Activity tabs = groupTab();
        assertTrue(texts(tabs).contains("猫咪健康"));
        assertTrue(hasTopic(tabs, R.id.group_list_view, "幼猫第一次打疫苗要注意什么"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        try { savePng(tabs, new java.io.File("/tmp/shots/tab.png")); } catch (Exception e) { }
        System.out.println("TEXTS " + texts(tabs));
        tapText(tabs, "加入更多小组");
        Activity more = awaitNext("more groups");
        assertTrue(more instanceof MorePlateActivity);
        try { waitUntil("plates", () -> texts(more).contains("未加入的小组(2)")); } finally { System.out.println("MORE " + texts(more)); }
        assertTrue(texts(more).contains("已加入的小组(1)"));
        assertTrue(texts(more).contains("猫粮测评"));
        tapItem(more, R.id.group_list_view, o -> o instanceof GroupModel && ((GroupModel) o).id == 3);
        assertTrue(awaitNext("group page") instanceof GroupInfoActivity);
    }
}
