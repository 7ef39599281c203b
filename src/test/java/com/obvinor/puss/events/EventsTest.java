/*
 * Drives the welfare tab's event screens end to end against the stub server: the list, a detail,
 * the hospital page, a theme's bucket, bookings with and without a deposit, QQ and chat-group
 * sharing, group-event sign-up, and the counters on the third tab. Each test logs in through
 * AppHarness, taps its way through screens, waits until the expected text shows on screen or in
 * any list row, then checks the records the stub server stored. The backTo helper finishes screens
 * down to the tabs so one test can start a second flow. The h2000dp qualifier runs every test on a
 * 2000dp-tall screen.
 */
package com.obvinor.puss.events;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.chat.experience.GroupExperienceActivity;
import com.obvinor.puss.chat.group.ChatGroupInfoActivity;
import com.obvinor.puss.common.model.ShareContent;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.ui.EventsBookingActivity;
import com.obvinor.puss.ui.EventsBookingCompleteActivity;
import com.obvinor.puss.ui.EventsBucketActivity;
import com.obvinor.puss.ui.EventsDetailActivity;
import com.obvinor.puss.ui.EventsFilterActivity;
import com.obvinor.puss.ui.EventsSignUpCompleteActivity;
import com.obvinor.puss.ui.HospitalDetailActivity;
import com.obvinor.puss.ui.MyBookingsActivity;
import com.obvinor.puss.ui.MyJoinedEventsActivity;
import com.obvinor.puss.ui.ShareActivity;
import com.obvinor.puss.ui.SignUpConfirmActivity;
import com.obvinor.puss.ui.UniversalShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J16 to J21: the welfare tab's events, from the launcher, as a user goes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EventsTest {
    private StubServer server;
    /**
     * The launcher's tab screen, as left by the latest welfareTab call.
     */
    private Activity tabs;

    @Before
    public void setUp() {
        // Tests read the stub server's store to see what the app sent.
        server = AppHarness.server();
    }

    @After
    public void tearDown() {
        settle();
    }

    /** Logs in as user 1 (unless still signed in) and opens the welfare tab. */
    private Activity welfareTab() {
        return welfareTab("13800000001");
    }

    /**
     * Logs in with that mobile, then switches the tab host straight to index 1; idle() lets the
     * work queued by the switch run before the caller looks at views.
     */
    private Activity welfareTab(String mobile) {
        tabs = logIn(mobile);
        // the tab indicator's tap
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        return tabs;
    }

    /** The texts of the screen and of every row of its lists, on screen or scrolled off. */
    private static boolean shows(Activity activity, String text) {
        return allTexts(activity).contains(text);
    }

    /**
     * Starts from the texts laid out on screen and adds those of every adapter row, so a row that
     * isn't laid out is still searched; the list may hold duplicates, which contains ignores.
     */
    private static List<String> allTexts(Activity activity) {
        List<String> texts = texts(activity);
        for (View row : rows(activity)) {
            collect(row, texts);
        }
        return texts;
    }

    /**
     * For each of the three list ids, every adapter position's view is built anew with getView(i,
     * null, list), so rows are inflated even when scrolled off; a list absent from this screen is
     * skipped by the null check.
     */
    private static List<View> rows(Activity activity) {
        List<View> rows = new ArrayList<>();
        for (int id : new int[]{R.id.events_list_view, R.id.events_detail_list_view, R.id.puss_list_view}) {
            ListView list = activity.findViewById(id);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                rows.add(list.getAdapter().getView(i, null, list));
            }
        }
        return rows;
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree, and empty text views
     * add nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the view of that id in whichever list row holds it. */
    private static void tapInRow(Activity activity, int id) {
        // Rows are searched in the order rows builds them, events list first, and only the first
        // view found with the id is clicked.
        for (View row : rows(activity)) {
            View view = row.findViewById(id);
            if (view != null) {
                view.performClick();
                idle();
                return;
            }
        }
        // The message names the id's resource entry so a failure shows which button was missing.
        fail("no row holds " + activity.getResources().getResourceEntryName(id));
    }

    private Activity waitForScreen(String what, String text) {
        // A one-slot array lets the lambda keep the screen across polls.
        Activity[] screen = new Activity[1];
        // next() is called only until it returns an activity; after that the same screen is kept
        // and polling goes on until the text appears, so a later poll never takes a further
        // screen.
        waitUntil(what, () -> (screen[0] != null || (screen[0] = next()) != null) && shows(screen[0], text));
        return screen[0];
    }

    @Test
    public void welfareTabListsTheEventsAndOpensTheFilter() {
        Activity tabs = welfareTab();
        // Both events must be listed before the theme heading and the tab title are checked.
        waitUntil("events list", () -> shows(tabs, "组团玻尿酸体验") && shows(tabs, "限时特惠水光针"));
        assertTrue(shows(tabs, "夏日主题月"));
        assertTrue(shows(tabs, "福利"));
        // The left bar button opens the filter screen.
        click(tabs, R.id.left);
        assertTrue(next() instanceof EventsFilterActivity);
    }

    @Test
    public void eventDetailLeadsToTheHospitalAndAThemeToItsBucket() {
        Activity tabs = welfareTab();
        waitUntil("events list", () -> shows(tabs, "限时特惠水光针"));
        // Event 201 is the sale whose detail offers a deposit booking.
        tapRow(tabs, R.id.events_list_view, item -> aid(item) == 201);
        Activity detail = waitForScreen("sale detail", "限时特惠，先付定金");
        assertTrue(detail instanceof EventsDetailActivity);
        assertTrue(allTexts(detail).toString(), shows(detail, "猫爪美容医院"));
        assertTrue(texts(detail).toString(), shows(detail, "预约(定金50)"));
        tapInRow(detail, R.id.btn_view_hospital_page);
        Activity hospital = waitForScreen("hospital", "十年老店，专注医美");
        assertTrue(hospital instanceof HospitalDetailActivity);
        assertTrue(shows(hospital, "王医生"));
        // its sale row counts down while the page is open, and stops once it is closed
        waitUntil("sale row", () -> hospital.findViewById(R.id.scale_time_remaining) != null);
        TextView remaining = hospital.findViewById(R.id.scale_time_remaining);
        String before = remaining.getText().toString();
        // Runs the main looper's clock two seconds ahead; a live countdown must have changed the
        // remaining-time text by then.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNotEquals(before, remaining.getText().toString());

        // Keeps the reference to the old TextView: after the page is finished, two more seconds
        // must leave its text unchanged.
        backTo(tabs);
        String closed = remaining.getText().toString();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(closed, remaining.getText().toString());
        // Back on the tabs, row 102 is a theme, which opens its bucket rather than a detail.
        tapRow(tabs, R.id.events_list_view, item -> aid(item) == 102);
        Activity bucket = waitForScreen("bucket", "免费皮肤检测");
        assertTrue(bucket instanceof EventsBucketActivity);
        assertTrue(shows(bucket, "组团玻尿酸体验"));
    }

    /** From the welfare tab, through the detail of the sale event 201, its booking screen showing the deposit. */
    private Activity saleBooking(Activity tabs) {
        waitUntil("events list", () -> shows(tabs, "限时特惠水光针"));
        tapRow(tabs, R.id.events_list_view, item -> aid(item) == 201);
        // The detail's sign-up button opens the booking screen once the deposit label has loaded.
        Activity detail = waitForScreen("sale detail", "预约(定金50)");
        click(detail, R.id.tv_sign_up_group);
        Activity booking = waitForScreen("booking", "限时特惠水光针");
        assertTrue(booking instanceof EventsBookingActivity);
        waitUntil("deposit", () -> shows(booking, "50元"));
        return booking;
    }

    /** From the welfare tab, the free event 202 booked with nothing to pay: its booking-done page. */
    private Activity freeBookingDone(Activity tabs) {
        waitUntil("events list", () -> shows(tabs, "免费皮肤检测"));
        tapRow(tabs, R.id.events_list_view, item -> aid(item) == 202);
        // The free event's button reads just 预约, with no deposit in it.
        Activity free = waitForScreen("free detail", "预约");
        click(free, R.id.tv_sign_up_group);
        Activity freeBooking = waitForScreen("free booking", "免费皮肤检测");
        // With no deposit, the pay section stays hidden and the pay button books at once.
        waitUntil("nothing to pay", () -> !freeBooking.findViewById(R.id.front_money_pay_ll).isShown());
        click(freeBooking, R.id.btn_pay);
        Activity done = waitForScreen("booking done", "预约完成");
        assertTrue(done instanceof EventsBookingCompleteActivity);
        return done;
    }

    /** Closes the screens above the tabs. */
    private void backTo(Activity tabs) {
        // Each finish is followed by idle() so that top() reflects it before the next check; the
        // loop ends when the tabs are the top screen again.
        for (Activity screen = top(); screen != tabs; screen = top()) {
            screen.finish();
            idle();
        }
    }

    @Test
    public void bookingTellsAnUnpaidDepositAndAFreeBookingGetsItsCode() {
        Activity tabs = welfareTab();
        Activity booking = saleBooking(tabs);
        // her red packets' balance would cover it: she leaves it unused
        assertTrue(shows(booking, "现金红包（50元可用)"));
        // The bonus toggle is tapped before paying, so the payment is not covered.
        click(booking, R.id.iv_bonus);
        click(booking, R.id.btn_pay);
        waitUntil("unpaid told", () -> "支付未完成".equals(latestToast()));
        // The unpaid booking leaves the user on the booking screen, yet the server already holds
        // one order in state 1.
        assertSame(booking, top());
        assertEquals(1, server.store.all("event_orders", o -> o.getIntValue("state") == 1).size());

        backTo(tabs);
        Activity done = freeBookingDone(tabs);
        // The order's code is read from the server and must match what the done page prints.
        String code = server.store.find("event_orders", o -> o.getLongValue("aid") == 202).getString("orderpwd");
        assertTrue(shows(done, code));
    }

    @Test
    public void aDepositThatTheBonusCoversIsPaidAndMyBookingsListIt() {
        Activity tabs = welfareTab();
        // This time the bonus toggle is left alone, so paying uses the 50 of red packets and the
        // user's bonus in the store drops to 0.
        click(saleBooking(tabs), R.id.btn_pay);
        Activity done = waitForScreen("booking done", "预约完成");
        String code = server.store.find("event_orders", o -> o.getLongValue("aid") == 201).getString("orderpwd");
        assertTrue(shows(done, code));
        assertEquals(0, server.store.find("users", u -> u.getLongValue("uid") == 1).getIntValue("bonus"));

        backTo(tabs);
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        waitUntil("bookings counted", () -> shown(tabs, R.id.bookNumber, "1"));
        click(tabs, R.id.bookLayout);
        Activity mine = up();
        assertTrue(mine instanceof MyBookingsActivity);
        // the tab of unpaid bookings first: none
        waitUntil("no unpaid bookings", () -> texts(mine).contains("赶快去看看,猫爪为您准备的福利吧"));
        // The left button switches to the paid bookings, where the sale now shows.
        click(mine, R.id.leftButton);
        waitUntil("my paid bookings", () -> shows(mine, "限时特惠水光针"));
    }

    @Test
    public void sharingAnEventToQqIsReportedToTheServer() {
        Activity tabs = welfareTab();
        waitUntil("events list", () -> shows(tabs, "限时特惠水光针"));
        tapRow(tabs, R.id.events_list_view, item -> aid(item) == 201);
        Activity detail = waitForScreen("sale detail", "预约(定金50)");
        // The bar's right button opens the share dialog; its QQ zone entry reports a share whose
        // content names the event as qq_act_201.
        click(detail, R.id.bar_right);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof UniversalShareDialog);
        share.findViewById(R.id.qq_zone).performClick();
        waitUntil("share report", () -> !server.store.all("share_reports",
                r -> "qq_act_201".equals(r.getString("content")) && r.getLongValue("uid") == 1).isEmpty());
    }

    @Test
    public void theSharePanelScreenReportsAQqShare() {
        logIn("13800000001");
        // Only the title and the event id are filled in; the report content still comes out as
        // qq_act_201, from eventsAid.
        ShareContent content = new ShareContent();
        content.title = "限时特惠水光针";
        content.eventsAid = 201;
        Activity share = start(ShareActivity.newIntent(app(), content, ShareActivity.FROM_EVENTS));
        click(share, R.id.qq_zone);
        waitUntil("share report", () -> server.store.find("share_reports",
                r -> "qq_act_201".equals(r.getString("content")) && r.getLongValue("uid") == 1) != null);
    }

    @Test
    public void aFreeBookingIsSharedIntoAJoinedChatGroup() {
        // user 101 is a member of chat group 1, which the group tab stores on log-in
        Activity tabs = welfareTab("13800000101");
        // Waits for the joined groups to reach the local database, otherwise the done page would
        // have no group to list.
        waitUntil("joined chat groups", () -> !DbQunInfo.getJoinGroup().isEmpty());
        Activity done = freeBookingDone(tabs);

        // every joined group starts ticked; a tap unticks it, and none ticked shares nothing
        View groups = done.findViewById(R.id.chat_group_list);
        // User 101 has one joined group here: the first tap unticks it, so sharing is refused; the
        // second ticks it again.
        tap(groups);
        click(done, R.id.btn_share);
        assertEquals("请选择要分享的群组!", latestToast());
        tap(groups);
        click(done, R.id.btn_share);
        waitUntil("shared", () -> "分享成功".equals(latestToast()));
        JSONObject share = server.store.find("chat_group_shares", r -> r.getLongValue("uid") == 101);
        // The share names the free event 202 and chat group 1.
        assertEquals(202, share.getLongValue("aid"));
        assertEquals(1, share.getLongValue("gid"));
    }

    @Test
    public void theSignUpConfirmationSignsUpAndTheDonePageSharesIntoTheChatGroups() {
        welfareTab("13800000101");
        waitUntil("joined chat groups", () -> !DbQunInfo.getJoinGroup().isEmpty());
        // as a group-experience card's sign-up button opens it
        Activity confirm = start(SignUpConfirmActivity.newIntent(app(), 101, "", "医院门口集合"));
        assertTrue(texts(confirm).containsAll(Arrays.asList("13800000101", "医院门口集合")));
        click(confirm, R.id.btn_do_sign_up);
        Activity done = waitForScreen("signed up", "报名成功");
        assertTrue(done instanceof EventsSignUpCompleteActivity);
        // Signing up stores an order for user 101 and event 101.
        assertNotNull(server.store.find("event_orders", o -> o.getLongValue("uid") == 101 && o.getLongValue("aid") == 101));
        click(done, R.id.btn_share_to_cat_group);
        waitUntil("shared", () -> server.store.find("chat_group_shares",
                r -> r.getLongValue("uid") == 101 && r.getLongValue("aid") == 101 && r.getLongValue("gid") == 1) != null);

        // a second sign-up is refused, and the user stays on the confirmation
        done.finish();
        idle();
        click(confirm, R.id.btn_do_sign_up);
        waitUntil("refused", () -> "报名失败，已经报名过了".equals(latestToast()));
        // No new screen was started by the refused sign-up.
        assertNull(next());
    }

    @Test
    public void chatGroupEventsLeadToSigningUpForAGroupEventThatMyEventsThenList() {
        // the group tab's joined group 瘦脸小组, its page's chat groups, 猫奴聊天群's info, its events
        Activity tabs = logIn("13800000001");
        // Opens the page of the user's joined group 1 from the group tab.
        Activity page = groupPage(tabs, 1);
        waitUntil("chat groups counted", () -> texts(page).contains("本组聊天群(2)"));
        click(page, R.id.chat_group_numbers);
        Activity chatGroups = up();
        waitUntil("chat groups", () -> texts(chatGroups).contains("猫奴聊天群"));
        // Chat group 1 is the one named 猫奴聊天群.
        tapRow(chatGroups, R.id.qun_list_view, item -> item instanceof PussGroupInfo && ((PussGroupInfo) item).getQid() == 1);
        Activity info = up();
        assertTrue(info instanceof ChatGroupInfoActivity);
        waitUntil("chat group info", () -> texts(info).contains("猫奴聊天群"));
        click(info, R.id.q_activity_layout);
        Activity groupEvents = up();
        waitUntil("group events", () -> shows(groupEvents, "组团玻尿酸体验"));
        assertTrue(groupEvents instanceof GroupExperienceActivity);
        assertTrue(shows(groupEvents, "限时特惠水光针"));
        // Event 101 is the group event; its detail offers a personal sign-up.
        tapRow(groupEvents, R.id.puss_list_view, item -> aid(item) == 101);
        Activity detail = waitForScreen("group detail", "报名");
        waitUntil("group detail loaded", () -> shows(detail, "三人成团，猫团长带队"));
        click(detail, R.id.tv_sign_up_personal);
        Activity booking = waitForScreen("sign-up", "组团玻尿酸体验");
        assertTrue(shows(booking, "医院门口集合"));
        click(booking, R.id.btn_pay);
        // The done page for a group event shows how to join the group (赴团方式) together with the
        // meeting place.
        Activity done = waitForScreen("signed up", "赴团方式");
        assertTrue(done instanceof EventsBookingCompleteActivity);
        assertTrue(shows(done, "医院门口集合"));

        backTo(tabs);
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Tab 2's event counter must read 1 before its row opens the list of joined events.
        waitUntil("sign-ups counted", () -> shown(tabs, R.id.actNumber, "1"));
        click(tabs, R.id.actLayout);
        Activity mine = waitForScreen("my events", "组团玻尿酸体验");
        assertTrue(mine instanceof MyJoinedEventsActivity);
    }
}
