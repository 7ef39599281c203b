/*
 * Robolectric tests for the profile tab and the pages it opens: the user's own and another user's
 * home page, profile editing, own topics, replies and favourites, level, red packets, the promise
 * page, feedback and logging out. Each test logs in through the harness, switches the tab host to
 * tab 2 and waits for the user's name and diary to show. Some tests first seed the server through
 * as() calls made for other users. The tabs field keeps the main activity so a test can return to
 * it after finishing the screens it opened. Assertions read both the texts on screen and the stub
 * server's store rows.
 */
package com.obvinor.puss.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.ui.BeautyPromiseActivity;
import com.obvinor.puss.ui.FeedBackActivity;
import com.obvinor.puss.ui.GuideActivity;
import com.obvinor.puss.ui.MyFavouriteTopicActivity;
import com.obvinor.puss.ui.MyHomeActivity;
import com.obvinor.puss.ui.MyPromiseActivity;
import com.obvinor.puss.ui.MyTopicActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.PussProfileActivity;
import com.obvinor.puss.ui.PussSettingActivity;
import com.obvinor.puss.ui.RedPacketsActivity;
import com.obvinor.puss.ui.UserLevelActivity;
import com.obvinor.puss.zone.ZoneDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;

import stubserver.StubServer;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;

/** J22 to J26: the cathouse tab and the pages it opens, from the launcher, as a user goes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MeTest {
    private StubServer server;
    /**
     * Set by cathouse(); later steps click in it again after finishing the screens opened from it.
     */
    private Activity tabs;

    @Before
    public void setUp() {
        server = AppHarness.server();
    }

    @After
    public void tearDown() {
        settle();
    }

    /** Logs in as the first seed user and opens the cathouse tab. */
    private Activity cathouse() {
        tabs = logIn("13800000001");
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        await("cathouse", tabs, "猫小咪", "小咪的美照日记");
        return tabs;
    }

    private static boolean shows(Activity activity, String... texts) {
        // shows needs each text to equal a whole view text, while showsPart accepts a view text
        // that contains it.
        return texts(activity).containsAll(Arrays.asList(texts));
    }

    /** Waits until the screen shows each of the texts, within its views' texts. */
    private static void await(String what, Activity activity, String... parts) {
        try {
            waitUntil(what, () -> Arrays.stream(parts).allMatch(part -> showsPart(activity, part)));
        } catch (AssertionError e) {
            // The rethrown error lists the screen's texts, so a failed wait shows what was on
            // screen instead.
            throw new AssertionError(e.getMessage() + ": " + texts(activity));
        }
    }

    private static boolean showsPart(Activity activity, String part) {
        return texts(activity).stream().anyMatch(t -> t.contains(part));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, depth first; unlike the text search in
        // GroupJobsTest, hidden views are not skipped.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the button of that id in the list's row that shows text. */
    private static void tapInRow(ListView list, String text, int buttonId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out rows are searched, so the row must be on screen.
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).findViewById(buttonId).performClick();
                idle();
                return;
            }
        }
        fail("no row shows " + text);
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Picks an item of the list dialog on top. */
    private static void pick(int position) {
        ListView list = find(dialogView(), ListView.class);
        // getChildAt(position) is the item's row only while the list's first item is its first
        // child, which holds for a short unscrolled dialog list.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private JSONObject user(long uid) {
        return server.store.find("users", u -> u.getLongValue("uid") == uid);
    }

    @Test
    public void homePagesShowTheUsersThingsAndBlockAndReportOthers() throws IOException {
        // user 2, then she, signed up for the group event; she joined 猫奴聊天群, its owner agreeing
        as("13800000002", "/act/actApply.json", "aid", "101");
        as("13800000001", "/act/actApply.json", "aid", "101");
        as("13800000001", "/group/askInChat.json", "gid", "1", "type", "1");
        as("13800000102", "/group/editAskMembers.json", "gid", "1", "touid", "1", "type", "1");
        Activity tabs = cathouse();
        // her group events counted
        waitUntil("sign-ups counted", () -> shown(tabs, R.id.actNumber, "1"));
        click(tabs, R.id.godIcon);
        Activity mine = next();
        assertTrue(mine instanceof MyHomeActivity);
        await("own home", mine, "猫小咪", "猫咪减肥营", "小咪的美照日记", "我家猫会开门", "好可爱",
                "组团玻尿酸体验", "猫奴聊天群");
        // The block and report layout stays hidden on the user's own home page; on another user's
        // page the test taps it.
        assertFalse(mine.findViewById(R.id.blackLayout).isShown());

        // another user's page, as the avatar of another who signed up for the event opens it
        ListView rows = mine.findViewById(R.id.home_list_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("组团玻尿酸体验")) {
                ((ViewGroup) rows.getChildAt(i).findViewById(R.id.joined_user_info_ll)).getChildAt(0).performClick();
            }
        }
        Activity other = next();
        await("her home", other, "橘猫大人", "橘猫减肥日记", "猫粮怎么选", "太聪明了");
        // her one star
        GridView stars = other.findViewById(R.id.godGrid);
        assertEquals(1, stars.getAdapter().getCount());
        assertNotNull(stars.getAdapter().getView(0, null, stars).findViewById(R.id.imageStar));
        click(other, R.id.blackLayout);
        // Item 0 blocks the user; the store then holds a blacklist row from uid 1 to touid 2, and
        // a second block gives the already-blocked toast.
        pick(0);
        waitUntil("blocked", () -> "拉黑成功".equals(latestToast()));
        assertNotNull(server.store.find("blacklist", b -> b.getLongValue("uid") == 1 && b.getLongValue("touid") == 2));
        click(other, R.id.blackLayout);
        pick(0);
        waitUntil("blocked once only", () -> "已经拉黑过了".equals(latestToast()));

        click(other, R.id.blackLayout);
        pick(1);
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.ok).performClick();
        assertEquals("请输入举报原因", latestToast());
        ((EditText) reason.findViewById(R.id.et)).setText("发广告");
        reason.findViewById(R.id.ok).performClick();
        waitUntil("reported", () -> "举报成功".equals(latestToast()));
        // A report of a user stores that user's uid in info and type 2.
        JSONObject report = server.store.find("reports", r -> r.getLongValue("info") == 2);
        assertEquals(2, report.getIntValue("type"));
        assertEquals("发广告", report.getString("reason"));
    }

    @Test
    public void profileEditsNicknameBirthdayAndCity() {
        click(cathouse(), R.id.bar_right);
        Activity profile = next();
        assertTrue(profile instanceof PussProfileActivity);
        await("profile", profile, "猫小咪", "24", "LV3");

        click(profile, R.id.nickLayout);
        View edit = dialogView();
        ((EditText) edit.findViewById(R.id.nick_edit)).setText("咪咪酱");
        edit.findViewById(android.R.id.button1).performClick();
        waitUntil("nickname kept", () -> "咪咪酱".equals(user(1).getString("nick")));

        click(profile, R.id.ageLayout);
        View date = dialogView();
        // DatePicker months start at 0, so month 0 is January and the store must read
        // "2000-01-15".
        find(date, DatePicker.class).updateDate(2000, 0, 15);
        date.findViewById(android.R.id.button1).performClick();
        waitUntil("birthday kept", () -> "2000-01-15".equals(user(1).getString("birthday")));
        // The age is taken from the server's row after the birthday change, not worked out here,
        // and the screen must show the same number.
        String age = String.valueOf(user(1).getIntValue("age"));
        waitUntil("age shown", () -> age.equals(((TextView) profile.findViewById(R.id.age)).getText().toString()));

        click(profile, R.id.cityLayout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The city is stored as a numeric zone id; ZoneDatabase maps it back to the name that the
        // profile must show.
        waitUntil("city kept", () -> user(1).getString("city").matches("\\d+"));
        ZoneDatabase zones = new ZoneDatabase(app());
        String city = zones.currentCity(Integer.parseInt(user(1).getString("city")));
        zones.close();
        assertNotEquals("全国", city);
        assertEquals(city, ((TextView) profile.findViewById(R.id.city)).getText().toString());
        // The nickname set first is still in the store after the later birthday and city edits.
        assertEquals("咪咪酱", user(1).getString("nick"));

        // the nickname dialog is made again with the name when the phone turns
        click(profile, R.id.nickLayout);
        // recreate() rebuilds the activity, as on rotation, with the nickname dialog open.
        recreate();
        assertEquals("咪咪酱", ((EditText) dialogView().findViewById(R.id.nick_edit)).getText().toString());
    }

    @Test
    public void myTopicsRepliesAndFavourites() {
        click(cathouse(), R.id.postLayout);
        Activity topics = next();
        assertTrue(topics instanceof MyTopicActivity);
        waitUntil("my topics", () -> shows(topics, "我家猫会开门", "小咪的美照日记"));
        tapInRow(topics.findViewById(R.id.my_post_topic_list_view), "我家猫会开门", R.id.btn_topic_delete);
        waitUntil("topic deleted", () -> "删除成功".equals(latestToast()) && !shows(topics, "我家猫会开门"));
        assertNull(server.store.find("topics", t -> t.getLongValue("id") == 913));
        click(topics, R.id.my_reply_tv);
        await("my replies", topics, "我家吃的是鸡肉味的", "猫粮怎么选");
        tapInRow(topics.findViewById(R.id.my_reply_topic_list_view), "我家吃的是鸡肉味的", R.id.btn_delete_diary_qa);
        // The reply deletion's toast ends in "!", unlike the topic deletion's.
        waitUntil("reply deleted", () -> "删除成功!".equals(latestToast()));
        assertNull(server.store.find("replies", r -> r.getLongValue("id") == 921));
        // Finishing returns to the tabs activity, whose favourites entry is clicked next.
        topics.finish();
        idle();

        click(tabs, R.id.favoriteLayout);
        Activity favourites = next();
        assertTrue(favourites instanceof MyFavouriteTopicActivity);
        waitUntil("favourites", () -> shows(favourites, "共1条收藏", "猫粮怎么选"));
        favourites.finish();
        idle();

        // With the favourites table cleared, reopening the page must show its empty-list text.
        server.store.table("favorites").clear();
        click(tabs, R.id.favoriteLayout);
        Activity none = next();
        waitUntil("no favourites", () -> shows(none, "暂无收藏"));
    }

    @Test
    public void levelRedPacketsAndPromise() {
        click(cathouse(), R.id.bar_right);
        Activity profile = next();
        waitUntil("profile", () -> shows(profile, "LV3"));
        click(profile, R.id.levelLayout);
        Activity level = next();
        assertTrue(level instanceof UserLevelActivity);
        waitUntil("levels", () -> shows(level, "300-1000", "一星") && showsPart(level, "当前等级"));
        level.finish();
        profile.finish();
        idle();

        // the badge of one new packet opens the new packets, which are then seen
        assertTrue(shows(tabs, "1"));
        click(tabs, R.id.redLayout);
        Activity fresh = next();
        assertTrue(fresh instanceof RedPacketsActivity);
        waitUntil("new packets", () -> shows(fresh, "获得红包 50 元", "新人红包"));
        fresh.finish();
        idle();
        click(tabs, R.id.redLayout);
        Activity record = next();
        waitUntil("packet record", () -> shows(record, "新人红包", "签到红包") && showsPart(record, "共获得红包 70 元"));
        record.finish();
        idle();

        // the events tab opens the promise page
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        click(tabs, R.id.bp);
        Activity promise = next();
        assertTrue(promise instanceof BeautyPromiseActivity);
        waitUntil("words", () -> shows(promise, "大眼睛", "请大家吃饭"));
        type(promise, R.id.et_my_punish, "请大家吃饭");
        click(promise, R.id.btn_do_promise);
        // Only the punishment field is filled, so the empty-field toast shows and nothing is sent.
        assertEquals("契约不能为空", latestToast());
        type(promise, R.id.et_my_hope, "瓜子脸");
        click(promise, R.id.btn_do_promise);
        Activity[] mine = new Activity[1];
        // A one-element array is used because the lambda cannot assign a local variable.
        waitUntil("my promise", () -> (mine[0] = next()) instanceof MyPromiseActivity);
        assertTrue(shows(mine[0], "我,猫小咪", "猫小咪"));
        assertTrue(showsPart(mine[0], "一定要变成瓜子脸"));
        // The promise row for uid 1 keeps the typed punishment in its effect field.
        assertEquals("请大家吃饭", server.store.find("promises", p -> p.getLongValue("uid") == 1).getString("effect"));
    }

    @Test
    public void feedbackThenLogOutBackToTheGuide() {
        click(cathouse(), R.id.setLayout);
        Activity settings = next();
        assertTrue(settings instanceof PussSettingActivity);
        click(settings, R.id.feedback);
        Activity feedback = next();
        assertTrue(feedback instanceof FeedBackActivity);
        // an empty feedback is not sent, and no spinner is left over the screen
        click(feedback, R.id.bar_right);
        java.util.List<?> spinners = ((android.support.v4.app.FragmentActivity) feedback).getSupportFragmentManager().getFragments();
        // After an empty send, the support fragment list is null or empty, so no progress fragment
        // is left over the screen.
        assertTrue(spinners == null || spinners.isEmpty());
        type(feedback, R.id.edit_feedback, "希望加夜间模式");
        type(feedback, R.id.edit_email, "mimi@puss.example");
        // the version check's answer (another letter event) leaves the typed feedback alone
        de.greenrobot.event.EventBus.getDefault().post(new com.obvinor.puss.chat.whisper.model.LetterEvent(13));
        assertTrue(texts(feedback).containsAll(Arrays.asList("希望加夜间模式", "mimi@puss.example")));
        click(feedback, R.id.bar_right);
        waitUntil("thanks", () -> "反馈已收到，谢谢您的支持！".equals(latestToast()));
        // Exactly one feedback row shows the empty send earlier was not stored.
        assertEquals(1, server.store.table("feedback").size());
        assertEquals("希望加夜间模式", server.store.table("feedback").getJSONObject(0).getString("content"));
        feedback.finish();
        idle();

        click(settings, R.id.signUp);
        assertTrue(next() instanceof GuideActivity);
        // After logging out the guide screen is next, and the account manager finds no account.
        assertFalse(PussApplication.getInstance().getAccountManager().checkAccountExists());
    }
}
