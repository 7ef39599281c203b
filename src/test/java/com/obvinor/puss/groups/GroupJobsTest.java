/*
 * Robolectric tests that drive the app from its launcher through login into the group tab, a
 * group's page, a topic and its replies, against a stub server whose store they read afterwards to
 * check what each tap changed. Setup registers the test on the app's event bus and clears the
 * account fields held in memory, so each test starts logged out. The helpers find list rows by the
 * adapter's items and tap them, or find a shown text in the window and tap its nearest clickable
 * ancestor. awaitNext holds the store's lock while it picks up the next activity and lets its
 * fragments start. The delete test calls the delete jobs directly and reads their outcome from two
 * fields that the subscriber methods at the end set.
 */
package com.obvinor.puss.groups;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.common.model.DiaryQA;
import com.obvinor.puss.common.model.GroupModel;
import com.obvinor.puss.common.model.GroupTag;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.model.TopicComment;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.events.BaseDeleteReplyFailureEvent;
import com.obvinor.puss.events.BaseDeleteReplySuccessEvent;
import com.obvinor.puss.job.DeleteReplyJob;
import com.obvinor.puss.job.DeleteTopicJob;
import com.obvinor.puss.ui.GroupTopicInfoActivity;
import com.obvinor.puss.ui.ReplayAllInOne2Activity;
import com.obvinor.puss.ui.ReplyAllInOneActivity;
import com.obvinor.puss.ui.ViewMoreReplyActivity;
import com.squareup.otto.Subscribe;
import com.obvinor.puss.ui.GroupInfoActivity;
import com.obvinor.puss.ui.MainTabActivity;
import com.obvinor.puss.ui.MorePlateActivity;
import com.obvinor.puss.ui.PussApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
@Config(qualifiers = "h2000dp")
public class GroupJobsTest {
    /**
     * The stub server; tests seed its store before a screen opens and read it afterwards to see
     * what the app sent.
     */
    private StubServer server;
    /**
     * A field rather than a local, because the lambda in awaitNext assigns it, and a lambda cannot
     * assign a local variable.
     */
    private Activity next;

    @After
    public void tearDown() {
        // settle() runs while this test is still registered, so anything it completes still
        // reaches the subscriber methods below.
        settle();
        EventBus.unregister(this);
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        server = AppHarness.server();
        // Registration lets deleteSuccess and deleteFailure receive the DeleteSuccess and
        // DeleteFailure events.
        EventBus.register(this);
        // each test is a new process: the account of the test before is not held in memory
        for (Field held : new Field[] {AccountManager.class.getDeclaredField("accountManager"),
                PussApplication.class.getDeclaredField("accountManager")}) {
            // setAccessible lets the reflective write reach the field whatever its declared
            // access.
            held.setAccessible(true);
            // The application instance is the target for the application's own field; for a static
            // field, Field.set ignores this argument.
            held.set(PussApplication.getInstance(), null);
        }
    }

    /** Logs in as user 1 (猫小咪) and waits for the group tab to fill. */
    private Activity groupTab() {
        Activity guide = guide();
        click(guide, R.id.btn_login);
        Activity login = next();
        type(login, R.id.et_user_name, "13800000001");
        type(login, R.id.et_password, "secret123");
        click(login, R.id.btn_login_with_bb);
        Activity tabs = awaitNext("main tabs");
        assertTrue(tabs instanceof MainTabActivity);
        // The expected count comes from the store, not from a constant: if two plates list uid 1
        // among their members, the heading must end in "(2)".
        waitUntil("group tab", () -> texts(tabs).contains("我加入的小组(" + joined(true) + ")"));
        return tabs;
    }

    /** The rows of the list, as its adapter holds them. */
    private static List<Object> items(Activity activity, int listId) {
        // Whatever getItem returns is kept, including rows that are not model objects, so callers
        // filter by type; topicPage takes item 1 as a View.
        Adapter adapter = ((AdapterView<?>) activity.findViewById(listId)).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    private static boolean hasTopic(Activity activity, int listId, String title) {
        // Calling equals on the wanted title means a topic whose title is null does not throw.
        return items(activity, listId).stream().anyMatch(o -> o instanceof Topic && title.equals(((Topic) o).title));
    }

    /** Taps the first row of the list whose item passes the test. */
    private static void tapItem(Activity activity, int listId, Predicate<Object> which) {
        AdapterView<?> list = activity.findViewById(listId);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (which.test(adapter.getItem(i))) {
                // The row view is passed as null because the item-click listener is called with
                // the position and id. idle() then runs whatever the click posted.
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // A predicate that matches no row fails the test instead of silently tapping nothing.
        fail("no such row");
    }

    /** Taps the text shown: the view that takes the tap is the text's nearest clickable ancestor. */
    private static void tapText(Activity activity, String text) {
        // The search starts at the decor view, so it covers every view in the activity's window,
        // not just the content layout.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("not shown: " + text, view);
        // The climb stops at the first view with a click listener; the text view itself counts if
        // it has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // isShown is false when the view or any ancestor is hidden, so returning here skips a
        // hidden subtree, such as an unselected tab's page.
        if (!view.isShown()) {
            return null;
        }
        // Only the whole text matches, not a part of it; the search is depth first, so the first
        // match in child order wins.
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
     * Starts the activity that the app asks for next. The server answers only once it and its
     * fragments are up (as a phone's network is slower than an activity's start): the screens
     * that ask in onCreate and subscribe in onStart miss an answer that comes between.
     */
    private Activity awaitNext(String what) {
        waitUntil(what, () -> {
            // The lock on server.store is held from next() through idle(), so any server code that
            // synchronizes on the store waits until the new screen and its fragments are up.
            synchronized (server.store) {
                next = next();
                if (next != null) {
                    // idle() runs only when an activity was started; otherwise the poll just tries
                    // again.
                    idle(); // its fragments come up
                }
            }
            return next != null;
        });
        return next;
    }

    private static boolean hasUser1(JSONArray uids) {
        // The cast to Number accepts whichever integer type the JSON array holds, and longValue
        // compares both alike.
        return uids.stream().anyMatch(uid -> ((Number) uid).longValue() == 1);
    }

    /** How many plates user 1 has joined (or not). */
    private long joined(boolean in) {
        // Example: with three plates where one lists uid 1, joined(true) is 1 and joined(false) is
        // 2.
        return server.store.all("plates", p -> hasUser1(p.getJSONArray("members")) == in).size();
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
        waitUntil("plates", () -> texts(more).contains("未加入的小组(" + joined(false) + ")"));
        assertTrue(texts(more).contains("已加入的小组(" + joined(true) + ")"));
        assertTrue(texts(more).contains("猫粮测评"));
        // Plate 13 is one user 1 has not joined, which the "0人" member count below confirms before
        // the join.
        tapItem(more, R.id.group_list_view, o -> o instanceof GroupModel && ((GroupModel) o).id == 13);
        Activity page = awaitNext("group page");
        assertTrue(page instanceof GroupInfoActivity);
        waitUntil("group head", () -> texts(page).contains("猫粮测评") && hasTopic(page, R.id.newest_topic_list_view, "进口猫粮对比"));
        assertTrue(texts(page).contains("0人"));
        click(page, R.id.btn_join_group);
        waitUntil("joined", () -> "加入成功".equals(latestToast()));
        // The member count goes from 0 to 1, and the server's row for plate 13 must list uid 1 as
        // well.
        assertTrue(texts(page).contains("1人"));
        assertTrue(hasUser1(row("plates", 13).getJSONArray("members")));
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
        // The best list is known to have loaded once a topic that is only in the newest list is
        // gone from the view.
        waitUntil("best topics", () -> !hasTopic(page, R.id.newest_topic_list_view, "绝育后的护理经验分享"));
        assertTrue(hasTopic(page, R.id.newest_topic_list_view, "驱虫药怎么选"));
        click(page, R.id.tv_compose_left);
        waitUntil("newest topics", () -> hasTopic(page, R.id.newest_topic_list_view, "绝育后的护理经验分享"));
        // tags: one tag's topics only
        click(page, R.id.group_label);
        waitUntil("tags", () -> texts(page).contains("驱虫"));
        // The cast assumes that every row of the horizontal tag list is a GroupTag.
        tapItem(page, R.id.group_h_list, o -> "驱虫".equals(((GroupTag) o).name));
        waitUntil("tag's topics", () -> !hasTopic(page, R.id.newest_topic_list_view, "绝育后的护理经验分享"));
        assertTrue(hasTopic(page, R.id.newest_topic_list_view, "驱虫药怎么选"));
        click(page, R.id.group_manager_label);
        assertEquals(1, ((AdapterView<?>) page.findViewById(R.id.group_m_list)).getAdapter().getCount());
        // leave, after saying yes
        click(page, R.id.btn_join_group);
        // button1 is the confirming button of the dialog that leaving the group opens.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil("left", () -> "退出成功".equals(latestToast()));
        // The member count drops from 2 to 1. The store check shows that the group opened from the
        // tab is plate 11.
        assertTrue(texts(page).contains("1人"));
        assertFalse(hasUser1(row("plates", 11).getJSONArray("members")));
    }

    @Test
    public void moreTopicsFollowThePinnedOnesWithoutRepeats() {
        // pages of two: the first holds the pinned topic 1 and the newest ordinary one
        int pageSize = com.obvinor.puss.ui.fragment.GroupNewestTopicFragment.ONECE_LOAD_SIZE;
        // The page size is a static field, so the fragment reads this value when it loads its
        // pages.
        com.obvinor.puss.ui.fragment.GroupNewestTopicFragment.ONECE_LOAD_SIZE = 2;
        try {
            Activity tabs = groupTab();
            tapText(tabs, "猫咪健康");
            Activity page = awaitNext("group page");
            waitUntil("first page", () -> hasTopic(page, R.id.newest_topic_list_view, "驱虫药怎么选"));
            page.findViewById(R.id.footer_layout).performClick();
            waitUntil("next page", () -> hasTopic(page, R.id.newest_topic_list_view, "绝育后的护理经验分享"));
            List<Long> ids = new ArrayList<>();
            for (Object item : items(page, R.id.newest_topic_list_view)) {
                if (item instanceof Topic) {
                    ids.add(((Topic) item).id);
                }
            }
            // Expected order: pinned topic 1, then topic 3 as the newest ordinary one on page one,
            // then topic 2 from page two; a repeat of topic 1 on page two would add a fourth id.
            assertEquals(java.util.Arrays.asList(1L, 3L, 2L), ids);
        } finally {
            // Restoring the value in finally means a failure here does not leave pages of two for
            // the tests that follow.
            com.obvinor.puss.ui.fragment.GroupNewestTopicFragment.ONECE_LOAD_SIZE = pageSize;
        }
    }

    /** Opens the topic 幼猫第一次打疫苗要注意什么 (by user 2, with seven replies to its first reply) from the tab. */
    private Activity topicPage() {
        Activity tabs = groupTab();
        tapItem(tabs, R.id.group_list_view, o -> o instanceof Topic && ((Topic) o).id == 1);
        Activity topic = awaitNext("topic page");
        assertTrue(topic instanceof GroupTopicInfoActivity);
        // The head view is fetched before the wait, and its title is read on each poll, because
        // the text fills in once the topic arrives.
        View head = (View) items(topic, R.id.comment_list).get(1);
        waitUntil("topic", () -> comment(topic, 1) != null
                && "幼猫第一次打疫苗要注意什么".equals(((TextView) head.findViewById(R.id.topic_lz_title)).getText().toString()));
        return topic;
    }

    private static TopicComment comment(Activity topic, long id) {
        for (Object o : items(topic, R.id.comment_list)) {
            if (o instanceof TopicComment && ((TopicComment) o).id == id) {
                return (TopicComment) o;
            }
        }
        // A null result means the comment is not in the list; the delete test relies on this to
        // see that a reply is gone.
        return null;
    }

    /** The row of the list that shows the comment. */
    private static View row(Activity topic, long id) {
        ListView list = topic.findViewById(R.id.comment_list);
        // Only laid-out children are checked; a child's adapter position is the first visible
        // position plus its index.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof TopicComment && ((TopicComment) item).id == id) {
                return list.getChildAt(i);
            }
        }
        // If the row is not laid out, the list is scrolled to the comment's index and the search
        // repeats; the recursion ends once that row is on screen.
        list.setSelection(items(topic, R.id.comment_list).indexOf(comment(topic, id)));
        idle();
        return row(topic, id);
    }

    private static void pick(String item) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // The dialog's items are compared with equals against the string, so this works only
            // for lists whose items are the strings shown.
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no such item: " + item);
    }

    @Test
    public void topicShowsRepliesAndTakesPraiseFavouriteAndReport() {
        Activity topic = topicPage();
        // the useful replies: those praised
        assertTrue(items(topic, R.id.comment_list).stream().anyMatch(o -> o instanceof DiaryQA && ((DiaryQA) o).id == 9));
        // The first reply counts 7 replies but carries only 5 on this page; the other two appear
        // on the more-replies screen checked at the end.
        assertEquals(7, comment(topic, 1).secondReplyTotal);
        assertEquals(5, comment(topic, 1).replyList.size());
        // praise: user 1 had praised it, so the tap takes the praise back
        click(topic, R.id.tv_praise_topic);
        waitUntil("praise", () -> "成功!".equals(latestToast()));
        assertFalse(hasUser1(row("topics", 1).getJSONArray("praisedBy")));
        row(topic, 1).findViewById(R.id.btn_replay_useful).performClick();
        waitUntil("reply praised", () -> comment(topic, 1).isPraised == 1);
        assertTrue(hasUser1(row("replies", 1).getJSONArray("praisedBy")));
        // favourite
        click(topic, R.id.bar_right);
        pick("收藏");
        waitUntil("favourite", () -> "收藏成功".equals(latestToast()));
        assertTrue(hasUser1(row("topics", 1).getJSONArray("favoredBy")));
        // report: an empty reason is told, a reason is kept
        click(topic, R.id.bar_right);
        pick("举报");
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.ok).performClick();
        // The empty-reason toast is checked at once, without waiting, since no server call is made
        // first.
        assertEquals("请输入举报原因", latestToast());
        ((EditText) report.findViewById(R.id.et)).setText("广告");
        report.findViewById(R.id.ok).performClick();
        waitUntil("report", () -> "举报成功".equals(latestToast()));
        // Only one report has been sent in this test, so the check reads the first row of the
        // table.
        assertEquals("广告", server.store.table("reports").getJSONObject(0).getString("reason"));
        // more replies to the first reply
        row(topic, 1).findViewById(R.id.diary_more_reply).performClick();
        Activity more = awaitNext("more replies");
        assertTrue(more instanceof ViewMoreReplyActivity);
        waitUntil("all replies", () -> items(more, R.id.puss_list_view).stream().filter(o -> o instanceof TopicComment).count() == 7);
    }

    @Test
    public void topicIsSharedIntoAJoinedChatGroup() {
        JSONObject member = new JSONObject();
        member.put("gid", 2);
        member.put("uid", 1);
        member.put("role", 10);
        // User 1 is put into chat group 2 before the topic opens, so the app's list of joined chat
        // groups has an entry to offer.
        server.store.insert("chatMembers", member);
        Activity topic = topicPage();
        waitUntil("joined chat groups", () -> !DbQunInfo.getJoinGroup().isEmpty());
        click(topic, R.id.bar_right);
        pick("分享到猫群");
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView groups = choose.findViewById(R.id.list);
        choose.findViewById(R.id.ok).performClick();
        // Confirming before choosing a group only shows a toast; the list's rows load later, hence
        // the wait after.
        assertEquals("请选择猫群", latestToast());
        waitUntil("chat groups listed", () -> groups.getAdapter().getCount() == 1);
        groups.performItemClick(null, 0, 0);
        choose.findViewById(R.id.ok).performClick();
        waitUntil("shared", () -> "分享成功".equals(latestToast()));
        JSONObject share = server.store.table("chat_group_shares").getJSONObject(0);
        // aid is the shared topic's id and gid the chat group's id; type is checked as 1.
        assertEquals(1, share.getLongValue("aid"));
        assertEquals(2, share.getLongValue("gid"));
        assertEquals(1, share.getIntValue("type"));
    }

    @Test
    public void deletedTopicOrReplyIsGoneAndOnlyTheAuthorDeletes() {
        Activity topic = topicPage();
        // user 1 deletes the reply of theirs, not user 2's
        new DeleteReplyJob(new DeleteSuccess(), new DeleteFailure()).deleteReply(9);
        waitUntil("not theirs", () -> "只能删除自己的回帖".equals(deleteFailure));
        new DeleteReplyJob(new DeleteSuccess(), new DeleteFailure()).deleteReply(1);
        waitUntil("deleted", () -> deleted);
        ((GroupTopicInfoActivity) topic).onRefresh();
        waitUntil("reply gone", () -> comment(topic, 1) == null && comment(topic, 9) != null);
        // Reply 2 is also gone from the store after reply 1's deletion.
        assertNull(row("replies", 2));
        // user 1 deletes their topic; opening it then tells that it is gone
        deleted = false;
        new DeleteTopicJob(new DeleteSuccess(), new DeleteFailure()).delete(2);
        waitUntil("topic deleted", () -> deleted);
        // The activity is started for topic 2 directly, and the page then shows the toast for a
        // missing topic.
        GroupTopicInfoActivity.startTopicInfoActivity(topic, 2);
        awaitNext("deleted topic");
        waitUntil("told", () -> "话题不存在或已被删除".equals(latestToast()));
    }

    @Test
    public void repliesToACommentAndToTheTopicShowOnThePage() {
        Activity topic = topicPage();
        row(topic, 9).findViewById(R.id.btn_replay_comment).performClick();
        Activity reply = awaitNext("reply screen");
        assertTrue(reply instanceof ReplyAllInOneActivity);
        click(reply, R.id.bar_right);
        // Sending with no content gives this toast before anything is sent.
        assertEquals("请输入回复内容", latestToast());
        type(reply, R.id.et_reply_content, "谢谢提醒");
        click(reply, R.id.bar_right);
        // replyList is checked for null first, because comment 9 may carry no replies before the
        // new one is added.
        waitUntil("comment reply", () -> reply.isFinishing() && comment(topic, 9).replyList != null
                && comment(topic, 9).replyList.stream().anyMatch(c -> "谢谢提醒".equals(c.content)));
        // A reply to comment 9 is stored with parentId 9, whereas a reply to the topic itself is
        // stored with 0 below.
        assertEquals(9, server.store.find("replies", r -> "谢谢提醒".equals(r.getString("content"))).getLongValue("parentId"));
        click(topic, R.id.tv_reply_topic);
        Activity replyTopic = awaitNext("topic reply screen");
        assertTrue(replyTopic instanceof ReplayAllInOne2Activity);
        type(replyTopic, R.id.new_topic_content, "我家猫也打完了");
        click(replyTopic, R.id.bar_right);
        waitUntil("topic reply", () -> items(topic, R.id.comment_list).stream()
                .anyMatch(o -> o instanceof TopicComment && "我家猫也打完了".equals(((TopicComment) o).content)));
        assertEquals(0, server.store.find("replies", r -> "我家猫也打完了".equals(r.getString("content"))).getLongValue("parentId"));
    }

    /**
     * Set only by the subscriber methods below; JUnit makes a new test instance for each test, so
     * each test starts with false and null.
     */
    private boolean deleted;
    private String deleteFailure;

    /**
     * The jobs are handed instances of these subclasses, and the subscribers below take exactly
     * these types, so events of the base types posted by other screens do not touch the flags.
     */
    class DeleteSuccess extends BaseDeleteReplySuccessEvent {
    }

    class DeleteFailure extends BaseDeleteReplyFailureEvent {
    }

    @Subscribe
    public void deleteSuccess(DeleteSuccess event) {
        deleted = true;
    }

    @Subscribe
    public void deleteFailure(DeleteFailure event) {
        // The failure's message is kept so a test can wait for a particular reason, as the delete
        // test does for a reply that is not the user's.
        deleteFailure = event.errorMsg;
    }
}
