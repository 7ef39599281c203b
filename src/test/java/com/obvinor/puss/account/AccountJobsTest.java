/*
 * Drives the account journeys through the app's real screens under Robolectric, against the stub
 * server whose store the tests read and change. Each test starts from AppHarness.server(), which
 * resets the seed data and brings the app up as a fresh install. From the guide, a test clicks,
 * types and waits for screens or toasts. The field screen follows the newest activity seen by
 * awaitScreen, and openSaleEvent relies on it being the main tabs. tearDown settles background
 * work so that late answers never reach the next test.
 */
package com.obvinor.puss.account;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.common.model.GroupModel;
import com.obvinor.puss.common.util.EncryptUtils;
import com.obvinor.puss.common.model.ThirdLogin;
import com.obvinor.puss.ui.BindPhoneNumerActivity;
import com.obvinor.puss.ui.EventsBookingActivity;
import com.obvinor.puss.ui.EventsDetailActivity;
import com.obvinor.puss.ui.ForgotPasswordActivity;
import com.obvinor.puss.ui.LoginActivity;
import com.obvinor.puss.ui.MRegisterActivity;
import com.obvinor.puss.ui.MainTabActivity;
import com.obvinor.puss.ui.PolicyActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.RegisterActivity;
import com.obvinor.puss.ui.TokenInvalidWarnActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.util.Arrays;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4 sign-up by mobile and after a third-party sign-in, J5 forgot password, J6 QQ, WeChat and
 * Weibo sign-in with binding a mobile and linking Weibo, J7 the token-invalid warning: from the
 * launcher, as a user goes. The stub server sends no SMS; the tests read the code from its store.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The JVM-wide stub server; its store is reseeded before each test, so edits such as a revoked
     * token last only for one test.
     */
    private StubServer server;
    /**
     * The activity the test is on, set by guide() and by awaitScreen. openSaleEvent expects the
     * main tabs here and leaves the event detail here.
     */
    private Activity screen;

    @Before
    public void setUp() {
        // Besides reseeding, this ends the previous test's activities and services, empties both
        // event buses and the preferences, nulls the singletons and runs the application's
        // onCreate again.
        server = AppHarness.server();
    }

    @After
    public void tearDown() {
        // Waits up to 5 s for running HTTP calls and AsyncTasks, then drains the main looper,
        // while this test's application still exists.
        settle();
    }

    private AccountManager accounts() {
        return PussApplication.getInstance().getAccountManager();
    }

    /** The guide, once the visitor token is there. */
    private Activity guide() {
        screen = AppHarness.guide();
        return screen;
    }

    /**
     * On each round, any activity the app asked for is started and becomes screen. The wait ends
     * as soon as screen is of that type, so a screen that already is of that type passes at once.
     */
    private void awaitScreen(Class<? extends Activity> type) {
        waitUntil(type.getSimpleName(), () -> {
            Activity next = next();
            if (next != null) {
                screen = next;
            }
            return type.isInstance(screen);
        });
    }

    /**
     * Only the latest toast's text is compared, so an older toast with the same text that is still
     * the latest also matches.
     */
    private void awaitToast(String text) {
        waitUntil("toast " + text, () -> text.equals(latestToast()));
    }

    /**
     * No SMS is sent, so this polls the sms_codes table until a row for the mobile appears. The
     * lookup is repeated afterwards because waitUntil returns nothing.
     */
    private String smsCode(String mobile) {
        waitUntil("code for " + mobile, () -> server.store.find("sms_codes", r -> mobile.equals(r.getString("mobile"))) != null);
        return server.store.find("sms_codes", r -> mobile.equals(r.getString("mobile"))).getString("code");
    }

    /**
     * Compares as strings: user("uid", "3") matches a row whose uid reads back as "3" through
     * getString.
     */
    private JSONObject user(String key, String value) {
        return server.store.find("users", u -> value.equals(u.getString(key)));
    }

    /**
     * Unlike AppHarness.shown, a missing view counts as not shown, so a step whose views are not
     * there yet simply fails the check.
     */
    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** From the main tabs, the welfare tab's sale event 201, once its detail offers the booking. */
    private void openSaleEvent() {
        ((FragmentTabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Runs the tab change so that the welfare fragment's list exists before it is looked up.
        idle();
        ListView events = screen.findViewById(R.id.events_list_view);
        // aid() gives 0 for rows without an aid field, so only an event row with aid 201 can
        // match.
        waitUntil("events", () -> rowOf(events, item -> aid(item) == 201) >= 0);
        tapRow(screen, R.id.events_list_view, item -> aid(item) == 201);
        awaitScreen(EventsDetailActivity.class);
        Activity detail = screen;
        // The booking label appears only once the event's detail has arrived from the server.
        waitUntil("detail", () -> texts(detail).contains("预约(定金50)"));
    }

    /**
     * Nothing lays out views under Robolectric. An exact 480 by 3000 measure and layout gives the
     * grid its child views and makes the rows visible to isShown checks.
     */
    private static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 3000);
    }

    /** Step one of the sign-up: taps the tag at index of the grid, which lists its groups. */
    private static void chooseTag(Activity register, int index) {
        GridView tags = register.findViewById(R.id.tags_grid);
        // The grid needs more than index items. For example, index 1 waits for at least 2 tags.
        waitUntil("tags", () -> tags.getAdapter().getCount() > index);
        layOut(register);
        tags.getChildAt(index).findViewById(R.id.tag_label).performClick();
        idle();
        // Lays out again so that the group rows added by the tap exist for texts() and tapRow.
        layOut(register);
    }

    /**
     * Assumes the newest dialog holds a view with that id; otherwise findViewById returns null and
     * the click throws.
     */
    private static void clickDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Step two of the sign-up: the birthday from the date picker, then next. */
    private void pickBirthdayAndGoOn(Activity register) {
        click(register, R.id.et_birth_date);
        // Confirms the date picker with the date it opens on.
        clickDialog(R.id.btn_date_ok);
        click(register, R.id.bar_right);
    }

    @Test
    public void registerByMobileThroughTheFourSteps() {
        click(guide(), R.id.btn_register);
        Activity register = next();
        assertTrue(register instanceof MRegisterActivity);
        // The visitor account the guide obtained; the sign-up keeps this uid, as checked at the
        // end.
        long visitor = accounts().getId();

        // step one: a tag chosen lists its groups, which are joined on next
        chooseTag(register, 0);
        assertTrue(texts(register).containsAll(Arrays.asList("瘦脸小组", "微整形交流")));
        click(register, R.id.bar_right);
        waitUntil("step two", () -> shown(register, R.id.et_user_name));
        // Joining happens when step one's next is tapped, before step two shows, so group 2
        // already lists the visitor.
        assertTrue(server.store.find("plates", p -> p.getLongValue("id") == 2).getJSONArray("members").contains(visitor));

        // step two: an empty or taken nickname stops here
        click(register, R.id.bar_right);
        // The empty-nickname check runs before any request, so the toast is there without waiting.
        assertEquals("昵称不能为空!", latestToast());
        type(register, R.id.et_user_name, "猫小咪");
        pickBirthdayAndGoOn(register);
        // This nickname belongs to a seed user; the refusal comes from the server, hence the wait.
        awaitToast("昵称已存在，请修改");
        type(register, R.id.et_user_name, "新来的猫");
        click(register, R.id.bar_right);

        // step three: mobile and password; step four asks the server for a code at once
        waitUntil("step three", () -> shown(register, R.id.et_phone_number));
        type(register, R.id.et_phone_number, "13900000009");
        type(register, R.id.et_password, "meow123");
        click(register, R.id.bar_right);
        String code = smsCode("13900000009");
        waitUntil("code sent", () -> ((TextView) register.findViewById(R.id.tv_code_send_to)).getText().toString().endsWith("13900000009"));
        // A code that is surely wrong: "111111" when the real code is "000000", otherwise
        // "000000".
        type(register, R.id.et_verification_code, "000000".equals(code) ? "111111" : "000000");
        click(register, R.id.btn_register);
        awaitToast("注册失败!验证码错误");
        type(register, R.id.et_verification_code, code);
        click(register, R.id.btn_register);

        awaitScreen(MainTabActivity.class);
        JSONObject user = user("mobile", "13900000009");
        assertEquals(visitor, user.getLongValue("uid"));
        assertEquals("新来的猫", user.getString("nick"));
        // The account manager now holds the registered account under the same id it had as a
        // visitor.
        assertEquals(visitor, accounts().getId());
        assertTrue(accounts().checkAccountExists());
    }

    @Test
    public void aGroupLeftOutAtStepOneIsNotJoinedWhenAnotherTagIsChosen() {
        click(guide(), R.id.btn_register);
        Activity register = next();
        long visitor = accounts().getId();
        chooseTag(register, 0);
        // 瘦脸小组 left out, then the tag of 双眼皮日记 chosen as well
        tapRow(register, R.id.group_list_view, item -> item instanceof GroupModel && ((GroupModel) item).id == 1);
        // The first tap removed group 1 from the chosen groups; choosing the second tag adds that
        // tag's groups to the list.
        chooseTag(register, 1);
        assertTrue(texts(register).contains("双眼皮日记"));
        click(register, R.id.bar_right);
        waitUntil("step two", () -> shown(register, R.id.et_user_name));
        assertTrue(server.store.find("plates", p -> p.getLongValue("id") == 3).getJSONArray("members").contains(visitor));
        // The deselected group stays unjoined even though the list was rebuilt by the second tag.
        assertFalse(server.store.find("plates", p -> p.getLongValue("id") == 1).getJSONArray("members").contains(visitor));
    }

    @Test
    public void qqSignInWithNoAccountRegistersWithTheQqProfile() {
        // The stub knows no account for this QQ openid, so the sign-in leads to the sign-up
        // screen.
        click(guide(), R.id.qq_login);
        awaitScreen(MRegisterActivity.class);
        Activity register = screen;

        // step one with no tag chosen asks once for the gender and goes on
        click(register, R.id.bar_right);
        // With no tag chosen, next asks for the gender in a dialog; confirming fills step two from
        // the QQ profile.
        clickDialog(R.id.btn_comfirm);
        assertEquals("QQ喵", ((TextView) register.findViewById(R.id.et_user_name)).getText().toString());

        // the agreement: its page opens, and unticked it stops the sign-up
        click(register, R.id.policy_tv);
        Activity policy = next();
        assertTrue(policy instanceof PolicyActivity);
        // Finishing and idling pops the policy screen and resumes the sign-up beneath it.
        policy.finish();
        idle();
        click(register, R.id.xieyi_iv);
        click(register, R.id.bar_right);
        assertEquals("同意猫爪用户协议才可以注册哦", latestToast());
        click(register, R.id.xieyi_iv);
        click(register, R.id.bar_right);

        awaitScreen(MainTabActivity.class);
        JSONObject user = user("qqOpenid", "TEST_QQ_OPENID");
        assertEquals("QQ喵", user.getString("nick"));
        assertEquals(user.getLongValue("uid"), accounts().getId());
    }

    @Test
    public void afterQqSignInTheNicknameAndBirthdayFormRegisters() {
        click(guide(), R.id.qq_login);
        awaitScreen(MRegisterActivity.class);
        // The QQ profile as the sign-in passed it to the sign-up, reused to open the older form
        // directly.
        ThirdLogin thirdLogin = screen.getIntent().getParcelableExtra(MRegisterActivity.INTENT_THIRD_PARAM);

        // the form opened with the same extras that the sign-in hands the sign-up
        Activity register = start(RegisterActivity.newIntent(app(), RegisterActivity.TYPE_THIRD_LOGIN, thirdLogin));
        assertEquals("QQ喵", ((TextView) register.findViewById(R.id.et_user_name)).getText().toString());
        type(register, R.id.et_user_name, "");
        click(register, R.id.btn_register);
        awaitToast("注册失败!昵称不能为空");
        type(register, R.id.et_user_name, "QQ新猫");
        click(register, R.id.btn_register);

        awaitScreen(LoginActivity.class);
        assertEquals("注册成功!", latestToast());
        JSONObject user = user("qqOpenid", "TEST_QQ_OPENID");
        assertEquals("QQ新猫", user.getString("nick"));
        // The birthday is not typed; it comes from the QQ profile carried in ThirdLogin.
        assertEquals(thirdLogin.birthday, user.getString("birthday"));
        assertEquals(user.getLongValue("uid"), accounts().getId());
    }

    @Test
    public void weChatSignInOfALinkedUserThenBindAMobile() {
        click(guide(), R.id.wechat_login);
        awaitScreen(MainTabActivity.class);
        // Seed user 3 is linked to WeChat and has no mobile.
        assertEquals(3, accounts().getId());
        assertFalse(accounts().isBindPhoneNumber());

        // booking an event asks a user with no mobile to bind one first
        openSaleEvent();
        // Booking goes to the mobile-binding screen first because this account has no mobile.
        click(screen, R.id.tv_sign_up_group);
        awaitScreen(BindPhoneNumerActivity.class);
        Activity bind = screen;
        click(bind, R.id.tv_get_code);
        assertEquals("手机号不能为空", latestToast());
        type(bind, R.id.et_phone_number, "13900000003");
        click(bind, R.id.tv_get_code);
        // The code exists only after the tap on get code asked the server for it.
        type(bind, R.id.et_verification_code, smsCode("13900000003"));
        click(bind, R.id.btn_bind_mobile);
        awaitScreen(EventsBookingActivity.class);
        assertEquals("13900000003", accounts().getAccount().mobile);
        assertEquals("13900000003", user("uid", "3").getString("mobile"));
    }

    @Test
    public void linkWeiboThenSignInWithWeibo() {
        click(guide(), R.id.btn_login);
        Activity login = next();
        type(login, R.id.et_user_name, "13800000001");
        type(login, R.id.et_password, "secret123");
        click(login, R.id.btn_login_with_bb);
        awaitScreen(MainTabActivity.class);

        // sharing an event to Weibo authorises Weibo, links it to the account, then shares
        openSaleEvent();
        click(screen, R.id.bar_right);
        // The Weibo item of the share dialog; the share does not finish until the stub
        // authorisation and link have run.
        ShadowDialog.getLatestDialog().findViewById(R.id.weibo).performClick();
        idle();
        awaitToast("分享成功");
        assertNotNull(server.store.find("share_reports", r -> "wb_act_201".equals(r.getString("content"))));
        // hassina set to 1 in the local account shows that the link reached the app, not only the
        // store.
        assertEquals(1, accounts().getAccount().hassina);
        assertEquals("TEST_WEIBO_UID", user("uid", "1").getString("weiboOpenid"));

        // signed out, Weibo signs in to the linked account, whose chat server is stored again
        waitUntil("chat server stored", () -> storedChatServer() != null);
        accounts().logOutAccount();
        assertNull(storedChatServer());
        click(guide(), R.id.weibo_login);
        // screen then changes only when an activity starts, so the wait needs a main tabs started
        // after the Weibo tap.
        screen = null;
        awaitScreen(MainTabActivity.class);
        assertEquals(1, accounts().getId());
        waitUntil("chat server stored again", () -> storedChatServer() != null);
    }

    private static String storedChatServer() {
        // Reads the chat server address that the account preferences keep, or null when none is
        // stored.
        return app().getSharedPreferences(com.obvinor.puss.account.AccountPreference.PREFS_ACCOUNT, 0)
                .getString(com.obvinor.puss.account.AccountPreference.PREFS_XMPP_SERVER, null);
    }

    @Test
    public void forgotPasswordVerifiesThePhoneThenResets() {
        click(guide(), R.id.btn_login);
        Activity login = next();
        click(login, R.id.forget_password_tv);
        Activity forgot = next();
        assertTrue(forgot instanceof ForgotPasswordActivity);

        type(forgot, R.id.et_phone_number, "13911112222");
        click(forgot, R.id.tv_get_code);
        // This number is not in the seed users, so the server refuses to send a code.
        awaitToast("获取验证码失败，请重试! 该手机号未注册");
        type(forgot, R.id.et_phone_number, "13800000001");
        click(forgot, R.id.tv_get_code);
        String code = smsCode("13800000001");
        click(forgot, R.id.btn_bind_mobile);
        // The empty code is caught before any request, so the toast is checked without waiting.
        assertEquals("验证码不能为空", latestToast());
        type(forgot, R.id.et_verification_code, code);
        click(forgot, R.id.btn_bind_mobile);

        // The reset fields exist only after the server has accepted the code.
        waitUntil("reset step", () -> forgot.findViewById(R.id.et_reset_password) != null);
        type(forgot, R.id.et_reset_password, "newpass1");
        type(forgot, R.id.et_reset_password_confirm, "newpass2");
        click(forgot, R.id.btn_reset_done);
        assertEquals("密码及确认密码两次输入不一致", latestToast());
        type(forgot, R.id.et_reset_password_confirm, "newpass1");
        click(forgot, R.id.btn_reset_done);
        awaitToast("恭喜，密码重置成功!");
        // The store keeps EncryptUtils.encrypt of the password, so the new one is compared in that
        // form.
        assertEquals(EncryptUtils.encrypt("newpass1"), user("uid", "1").getString("pwd"));
    }

    @Test
    public void aRejectedTokenOpensTheWarningOnce() {
        click(guide(), R.id.wechat_login);
        awaitScreen(MainTabActivity.class);
        // The stub now rejects the token the app holds for user 3, so the next authenticated
        // request fails.
        user("uid", "3").put("token", "revoked");

        Activity bind = start(BindPhoneNumerActivity.newIntent(app()));
        type(bind, R.id.et_phone_number, "13900000003");
        click(bind, R.id.tv_get_code);
        awaitScreen(TokenInvalidWarnActivity.class);
        Activity warn = screen;

        // Counts toasts so that the wait below detects the second rejected answer.
        int toasts = ShadowToast.shownToastCount();
        bind.findViewById(R.id.tv_get_code).performClick();
        waitUntil("second answer", () -> ShadowToast.shownToastCount() > toasts);
        // The second rejection adds a toast but starts no second warning screen.
        assertNull(shadowOf(app()).peekNextStartedActivity());

        click(warn, R.id.btn_login);
        assertTrue(next() instanceof LoginActivity);
        // Leaving through the warning's log-in button drops the stored account.
        assertFalse(accounts().checkAccountExists());
    }
}
