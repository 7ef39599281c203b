package com.obvinor.puss.groups;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.common.model.GroupModel;
import com.obvinor.puss.common.model.GroupTag;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.ui.GroupInfoActivity;
import com.obvinor.puss.ui.MainTabActivity;
import com.obvinor.puss.ui.MorePlateActivity;
import com.obvinor.puss.ui.PussApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubserver.StubServer;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;

/** J9 group tab and more groups, J10 a group's page, J11 a topic, J12 replies: from the launcher, as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    private StubServer server;
    private Activity next;

    @Before
    public void setUp() throws ReflectiveOperationException {
        server = AppHarness.server();
        // each test is a new process: the account of the test before is not held in memory
        for (Field held : new Field[] {AccountManager.class.getDeclaredField("accountManager"),
                PussApplication.class.getDeclaredField("accountManager")}) {
            held.setAccessible(true);
            held.set(PussApplication.getInstance(), null);
        }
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
        Adapter adapter = ((AdapterView<?>) activity.findViewById(listId)).getAdapter();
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
        AdapterView<?> list = activity.findViewById(listId);
        Adapter adapter = list.getAdapter();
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
        tapText(tabs, "加入更多小组");
        Activity more = awaitNext("more groups");
        assertTrue(more instanceof MorePlateActivity);
        waitUntil("plates", () -> texts(more).contains("未加入的小组(2)"));
        assertTrue(texts(more).contains("已加入的小组(1)"));
        assertTrue(texts(more).contains("猫粮测评"));
        tapItem(more, R.id.group_list_view, o -> o instanceof GroupModel && ((GroupModel) o).id == 3);
        Activity page = awaitNext("group page");
        assertTrue(page instanceof GroupInfoActivity);
        waitUntil("group head", () -> texts(page).contains("猫粮测评") && hasTopic(page, R.id.newest_topic_list_view, "进口猫粮对比"));
        assertTrue(texts(page).contains("0人"));
        click(page, R.id.btn_join_group);
        waitUntil("joined", () -> "加入成功".equals(latestToast()));
        assertTrue(texts(page).contains("1人"));
        assertTrue(server.store.find("plates", p -> p.getLongValue("id") == 3).getJSONArray("memberUids").contains(1L));
    }

    @Test
    public void groupPageShowsNewestAndBestTopicsTagsManagersAndLeaves() {
        Activity tabs = groupTab();
        tapText(tabs, "猫咪健康");
        Activity page = awaitNext("group page");
        waitUntil("topics", () -> hasTopic(page, R.id.newest_topic_list_view, "绝育后的护理经验分享"));
        assertTrue(hasTopic(page, R.id.newest_topic_list_view, "幼猫第一次打疫苗要注意什么"));
        assertTrue(texts(page).contains("2人"));
        // best: the topics that the group's managers marked
        click(page, R.id.tv_compose_right);
        waitUntil("best topics", () -> !hasTopic(page, R.id.newest_topic_list_view, "绝育后的护理经验分享"));
        assertTrue(hasTopic(page, R.id.newest_topic_list_view, "驱虫药怎么选"));
        click(page, R.id.tv_compose_left);
        waitUntil("newest topics", () -> hasTopic(page, R.id.newest_topic_list_view, "绝育后的护理经验分享"));
        // tags: one tag's topics only
        click(page, R.id.group_label);
        waitUntil("tags", () -> texts(page).contains("驱虫"));
        tapItem(page, R.id.group_h_list, o -> "驱虫".equals(((GroupTag) o).name));
        waitUntil("tag's topics", () -> !hasTopic(page, R.id.newest_topic_list_view, "绝育后的护理经验分享"));
        assertTrue(hasTopic(page, R.id.newest_topic_list_view, "驱虫药怎么选"));
        click(page, R.id.group_manager_label);
        assertEquals(1, ((AdapterView<?>) page.findViewById(R.id.group_m_list)).getAdapter().getCount());
        // leave, after saying yes
        click(page, R.id.btn_join_group);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil("left", () -> "退出成功".equals(latestToast()));
        assertTrue(texts(page).contains("1人"));
        assertFalse(server.store.find("plates", p -> p.getLongValue("id") == 1).getJSONArray("memberUids").contains(1));
    }
}
