/*
 * Tests of the chat group screens, run on Robolectric with user 101 logged in through AppHarness
 * and other users acting on the stub server through as(...) before or during a test. Each test
 * drives the screens by clicks and typing, waits with waitUntil for the screen or the server's
 * store to change, then checks both. The helpers build one path, openList from the tabs' hot grid
 * to the full list and openInfo on through a group's chat to its info screen, while find, tapRow
 * and pick locate views by their visible text. The iconUploads list is filled only while a test
 * has this instance registered on EventBus.
 */
package com.obvinor.puss.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.chat.group.ChatGroupCreateActivity;
import com.obvinor.puss.chat.group.ChatGroupEditActivity;
import com.obvinor.puss.chat.group.ChatGroupInfoActivity;
import com.obvinor.puss.chat.group.ChatGroupListActivity;
import com.obvinor.puss.chat.group.ChatGroupNoticeActivity;
import com.obvinor.puss.chat.group.PussTagsActivity;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.ui.ChatGroupSettingActivity;
import com.obvinor.puss.ui.view.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28 chat groups: user 101 (喵喵酱, a member of 猫奴聊天群 owned by 102) logs in on the app; the
 * owner 102 and user 2 act through the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // the info and management screens' headers and members on one screen
public class ChatGroupsTest {
    /**
     * Set before each test from AppHarness.server(); the tests read its store tables (chatGroups,
     * chatMembers, notices) to check what the app sent.
     */
    private StubServer server;
    /**
     * JUnit makes a new instance for each test method, so this starts empty in every test; onEvent
     * adds the mid of each upload event to it.
     */
    private final List<String> iconUploads = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppHarness.server();
    }

    @After
    public void tearDown() {
        settle();
    }

    /** The group tab's hot chat groups, hottest first: a tap on a cell opens the list of all. */
    private Activity openList(Activity tabs) {
        // The grid may not be inflated yet, so the null check comes first; both names must be
        // shown before the grid is used.
        waitUntil("hot chat groups", () -> tabs.findViewById(R.id.hot_grid) != null
                && texts(tabs.findViewById(R.id.hot_grid)).containsAll(Arrays.asList("猫奴聊天群", "布偶猫交流群")));
        // The count shown matches the two groups in the store, which the create test also relies
        // on when it asserts a table size of 2.
        assertTrue(texts(tabs).contains("约有2个群组"));
        GridView hot = tabs.findViewById(R.id.hot_grid);
        // The javadoc says a tap on any cell opens the list of all, so the first cell is enough;
        // up() must then give a ChatGroupListActivity or the next assert fails.
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        Activity list = up();
        assertTrue(list instanceof ChatGroupListActivity);
        waitUntil("groups listed", () -> texts(list).contains("猫奴聊天群") && texts(list).contains("布偶猫交流群"));
        return list;
    }

    /** The view under root showing exactly text (a row of a list, a tag chip). */
    private static View find(View root, String text) {
        // A match needs the exact whole text and a shown view, so a hidden view with the same text
        // is passed over; the search is depth first in child order and returns the first match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing under root matches, which lets callers use find both as a lookup and
        // as a waitUntil condition.
        return null;
    }

    /** Taps the row of the list that shows text. */
    private static void tapRow(ListView list, String text) {
        // Only the rows the list has laid out as children are searched, so a row scrolled out of
        // view is not found and the test fails with the row's text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                // getPositionForView turns the row view into its adapter position, so the click is
                // right even when the first visible row is not position 0.
                list.performItemClick(row, list.getPositionForView(row), 0);
                idle();
                return;
            }
        }
        fail("no row " + text);
    }


    /** From the list, through the group's chat and its 群信息 button, to the group's info. */
    private Activity openInfo(Activity tabs, String group) {
        Activity list = openList(tabs);
        tapRow(list.findViewById(R.id.qun_list_view), group);
        Activity chat = up();
        click(chat, R.id.bar_right);
        Activity info = up();
        // The message names both activities, so a failure shows what opened in place of the info
        // screen.
        assertTrue(chat + " " + info, info instanceof ChatGroupInfoActivity);
        // 黑猫警长 is the owner, user 102, so this waits for the member part of the info as well as
        // the group's name.
        waitUntil("info of " + group, () -> texts(info).contains(group) && texts(info).contains("黑猫警长"));
        return info;
    }

    @Test
    public void groupsAreSearchedByNameAndByTag() {
        Activity list = openList(logIn("13800000101"));
        EditText search = list.findViewById(R.id.searchEditText);
        type(list, R.id.searchEditText, "布偶");
        shadowOf(list).setCurrentFocus(search); // the window's focus, which the shadow keeps apart
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waiting for 猫奴聊天群 to disappear, not only for the result count, makes sure the list was
        // replaced and not appended to.
        waitUntil("search result", () -> !texts(list).contains("猫奴聊天群") && texts(list).contains("共有1个相关群"));
        assertTrue(texts(list).contains("布偶猫交流群"));

        find(list.findViewById(R.id.group_tag_list), "领养").performClick();
        waitUntil("tag result", () -> texts(list).contains("猫奴聊天群") && !texts(list).contains("布偶猫交流群"));

        // a pull on the tag's list reloads that tag's groups, not the search
        ((ChatGroupListActivity) list).onRefresh();
        // The refresh goes through the network, so the asserts only run after settle has given it
        // time.
        settle();
        assertTrue(texts(list).contains("猫奴聊天群"));
        assertFalse(texts(list).contains("布偶猫交流群"));
    }

    @Test
    public void aStrangerSeesTheInfoAndAppliesOnce() {
        Activity list = openList(logIn("13800000101"));
        tapRow(list.findViewById(R.id.qun_list_view), "布偶猫交流群");
        Activity info = up();
        assertTrue(info instanceof ChatGroupInfoActivity);
        waitUntil("info", () -> texts(info).contains("群号：100002") && texts(info).contains("#布偶#"));

        click(info, R.id.btn_add_qun);
        // The button's label changes only after the server answered, and the store must now hold
        // an applied member row for gid 2 and a notice to the owner 102.
        waitUntil("applied", () -> "申请已发送，等待群主同意".equals(latestToast()));
        assertEquals("已申请", ((TextView) info.findViewById(R.id.q_button)).getText().toString());
        assertTrue(server.store.find("chatMembers", m -> m.getLongValue("gid") == 2 && m.getLongValue("uid") == 101).getBooleanValue("applied"));
        assertNotNull(server.store.find("notices", n -> n.getLongValue("muid") == 102 && n.getLongValue("touid") == 101));

        click(info, R.id.btn_add_qun);
        // A second tap still reaches the server, which refuses it by its toast rather than the app
        // blocking it.
        waitUntil("second application refused", () -> "已经申请过了".equals(latestToast()));
    }

    /**
     * EventBus of this library calls methods named onEvent by their parameter type, and only while
     * the instance is registered; flag 99 marks the icon upload whose media id is kept.
     */
    public void onEvent(GroupEvent event) {
        if (event.flag == 99) {
            iconUploads.add(event.mid);
        }
    }

    @Test
    public void aGroupIsCreatedWithTagsAndAnIconButNotWithoutAName() throws IOException {
        Activity list = openList(logIn("13800000101"));
        click(list, R.id.bar_right);
        Activity create = up();
        assertTrue(create instanceof ChatGroupCreateActivity);

        // nothing filled in: the tap sends nothing
        click(create, R.id.createGroup);
        // No activity opened and the table still holds two groups, so the empty form sent nothing.
        assertNull(up());
        assertEquals(2, server.store.table("chatGroups").size());

        click(create, R.id.q_subject_layout);
        Activity tags = up();
        assertTrue(tags instanceof PussTagsActivity);
        waitUntil("tags", () -> find(tags.findViewById(R.id.tags_grid), "橘猫") != null);
        find(tags.findViewById(R.id.tags_grid), "橘猫").performClick();
        find(tags.findViewById(R.id.tags_grid), "领养").performClick();
        click(tags, R.id.bar_right);
        // Confirming the tags closes their screen and returns to the create screen, which shows
        // the names in the order they were tapped.
        assertSame(create, top());
        assertEquals("橘猫,领养", ((TextView) create.findViewById(R.id.q_edit_subject)).getText().toString());

        // the album answers with a picture, which is uploaded as the icon
        click(create, R.id.q_icon);
        // The album intent is taken from the started activities and answered below with
        // receiveResult, as if a picture had been picked; the file only needs to exist.
        Intent album = shadowOf(app()).getNextStartedActivity();
        File picture = new File(app().getCacheDir(), "icon.jpg");
        Files.write(picture.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        // Registering before the result is delivered means the upload's event cannot be missed;
        // unregistering after keeps this instance off the bus for later tests.
        EventBus.getDefault().register(this);
        shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectList", picked));
        waitUntil("icon uploaded", () -> !iconUploads.isEmpty());
        EventBus.getDefault().unregister(this);

        type(create, R.id.q_edit_name, "狸花猫俱乐部");
        type(create, R.id.q_edit_intro, "狸花猫的主人们");
        click(create, R.id.createGroup);
        waitUntil("created", () -> "创建成功".equals(latestToast()));
        JSONObject group = server.store.find("chatGroups", g -> "狸花猫俱乐部".equals(g.getString("name")));
        // The group stores its tags as ids joined by commas, not as the names shown on the screen.
        assertEquals("1,3", group.getString("tags"));
        // The icon is the uploaded file, so the group's head refers to the media id from the
        // upload event.
        assertTrue(group.getString("head").contains(iconUploads.get(0)));
        // The creator's member row gets role 1.
        assertEquals(1, server.store.find("chatMembers", m -> m.getLongValue("gid") == group.getLongValue("gid")).getIntValue("role"));
        assertTrue(up() instanceof ConversationListActivity);
    }

    @Test
    public void aManagerAgreesToAJoinRequestFromTheNotices() throws IOException {
        // The owner 102 calls editMembers for 101, which the test name takes as making 101 a
        // manager, so the later request reaches 101.
        as("13800000102", "/group/editMembers.json", "gid", "1", "touid", "101", "type", "1");
        // asked while 101 was away: the notice waits on the server for 101's offline fetch
        as("13800000002", "/group/askInChat.json", "gid", "1", "type", "1");
        Activity tabs = logIn("13800000101");
        waitUntil("bubble", () -> tabs.findViewById(R.id.bubble).isShown());
        tap(tabs.findViewById(R.id.slideLayout));
        Activity conversations = up();
        waitUntil("notice row", () -> texts(conversations).contains("橘猫大人申请加入猫奴聊天群"));
        tapRow(conversations.findViewById(R.id.mgs_list_view), "橘猫大人申请加入猫奴聊天群");
        Activity notices = up();
        assertTrue(notices instanceof ChatGroupNoticeActivity);
        waitUntil("request", () -> texts(notices).contains("同意"));

        click(notices, R.id.ok);
        waitUntil("agreed", () -> texts(notices).contains("已同意"));
        // Agreeing clears the applied flag of user 2's member row in group 1.
        assertFalse(server.store.find("chatMembers", m -> m.getLongValue("gid") == 1 && m.getLongValue("uid") == 2).getBooleanValue("applied"));
        // what the notices screen reads again next time keeps the decision
        assertEquals(-1, server.store.find("notices", n -> n.getLongValue("muid") == 101 && n.getLongValue("touid") == 2).getIntValue("status"));
    }

    /** Picks the item showing text in the list dialog on the activity. */
    private static void pick(FragmentActivity activity, String text) {
        // Only dialog fragments with a live dialog are searched, in the order the fragment manager
        // lists them.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View root = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                View item = find(root, text);
                if (item != null) {
                    // The matched item's parent is cast to ListView, so a dialog that is not a
                    // list fails here with a ClassCastException.
                    ListView items = (ListView) item.getParent();
                    items.performItemClick(item, items.getPositionForView(item), 0);
                    idle();
                    return;
                }
            }
        }
        fail("no dialog item " + text);
    }

    @Test
    public void aManagerEditsTheTagsAndRemovesAMember() throws IOException {
        // Setup as in the notices test, then the owner accepts user 2, so 橘猫大人 is a member that
        // 101 can remove.
        as("13800000102", "/group/editMembers.json", "gid", "1", "touid", "101", "type", "1");
        as("13800000002", "/group/askInChat.json", "gid", "1", "type", "1");
        as("13800000102", "/group/editAskMembers.json", "gid", "1", "touid", "2", "type", "1");
        Activity info = openInfo(logIn("13800000101"), "猫奴聊天群");
        click(info, R.id.bar_right);
        Activity edit = up();
        assertTrue(edit instanceof ChatGroupEditActivity);
        waitUntil("members", () -> texts(edit).contains("橘猫大人") && texts(edit).contains("#橘猫#,#领养#"));

        edit.findViewById(R.id.subjectLayout).performClick();
        idle();
        Activity tags = up();
        waitUntil("tags", () -> find(tags.findViewById(R.id.tags_grid), "布偶") != null);
        find(tags.findViewById(R.id.tags_grid), "布偶").performClick();
        click(tags, R.id.bar_right);
        assertTrue(texts(edit).contains("#布偶#"));
        // The new choice replaces the old tags, so the stored value becomes the single id 2.
        waitUntil("tags saved", () -> "2".equals(server.store.find("chatGroups", g -> g.getLongValue("gid") == 1).getString("tags")));

        ListView rows = edit.findViewById(R.id.puss_list_view);
        View row = find(rows, "橘猫大人");
        ((View) row.getParent()).findViewById(R.id.more).performClick();
        idle();
        pick((FragmentActivity) edit, "踢出群");
        // Removing the member deletes the row from chatMembers instead of flagging it.
        waitUntil("removed", () -> server.store.find("chatMembers", m -> m.getLongValue("gid") == 1 && m.getLongValue("uid") == 2) == null);
        waitUntil("row gone", () -> !texts(edit).contains("橘猫大人"));
    }

    @Test
    public void theGroupsNotificationSwitchIsSavedAndComesBack() {
        Activity info = openInfo(logIn("13800000101"), "猫奴聊天群");
        click(info, R.id.setLayout);
        Activity setting = up();
        assertTrue(setting instanceof ChatGroupSettingActivity);
        SwitchButton notify = setting.findViewById(R.id.sb_ios);
        // The switch starts off; turning it on stores notify 0, so the checked state stands for
        // notify 0.
        assertFalse(notify.isChecked());

        notify.performClick();
        waitUntil("saved", () -> server.store.find("chatMembers", m -> m.getLongValue("gid") == 1 && m.getLongValue("uid") == 101).getIntValue("notify") == 0);
        setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // The back key closes the settings screen and returns to the same info activity.
        assertSame(info, top());

        click(info, R.id.setLayout);
        // Reopening reads the setting back, so the switch is checked again.
        assertTrue(((SwitchButton) up().findViewById(R.id.sb_ios)).isChecked());
    }
}
