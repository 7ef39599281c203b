/*
 * Starts the app from the launcher against the stub server and checks the first-run and log-in
 * paths, the main tabs and the update download. The tests use the harness's launch, next, logIn,
 * click, type, waitUntil and latestToast helpers. After each test, settle runs.
 */
package com.obvinor.puss.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;

import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.ui.fragment.MainCathouseFragment;
import com.obvinor.puss.ui.fragment.MainEventsFragment;
import com.obvinor.puss.ui.fragment.MainGroupFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J1 start, J2 visitor token, J3 log-in, J8 main tabs and the update check: from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHarness.server();
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void newUserGetsTheGuideAndAVisitorToken() {
        // Counted before launching, so the check below sees exactly one visitor account created.
        int users = server.store.table("users").size();
        Activity launcher = launch();
        assertTrue(launcher.isFinishing());
        assertTrue(next() instanceof GuideActivity);
        AccountManager accounts = PussApplication.getInstance().getAccountManager();
        waitUntil("visitor token", () -> !accounts.getToken().isEmpty());
        assertTrue(accounts.getAccount().isVisitor);
        assertFalse(accounts.checkAccountExists());
        assertEquals(users + 1, server.store.table("users").size());
    }

    @Test
    public void logInByMobileOpensTheGroupTabAndASignedInUserStartsThere() {
        Activity tabs = logIn("13800000001");
        assertTrue(tabs instanceof MainTabActivity);
        assertEquals(1, PussApplication.getInstance().getAccountManager().getId());
        assertTrue(current(tabs) instanceof MainGroupFragment);

        // A second launch with the saved account goes straight to the tabs instead of the guide.
        launch();
        assertTrue(next() instanceof MainTabActivity);
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreTold() {
        click(guide(), R.id.btn_login);
        Activity login = next();
        type(login, R.id.et_user_name, "13800000001");
        click(login, R.id.btn_login_with_bb);
        // The empty-password toast is shown without waiting, which indicates the check happens
        // before anything goes to the server.
        assertEquals("请输入密码", latestToast());

        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login_with_bb);
        // Waits for the server's answer, which is a toast starting with the failure text.
        waitUntil("the answer", () -> latestToast().startsWith("登录失败"));
        assertEquals("登录失败!手机号或密码错误", latestToast());
        assertNull(next());
        assertFalse(PussApplication.getInstance().getAccountManager().checkAccountExists());
    }

    @Test
    public void theTabsSwitchAndANewVersionIsDownloaded() throws Exception {
        // The version row is changed before logging in, so the update check made after login finds
        // the new status, description, file name and APK content.
        JSONObject version = server.store.table("version").getJSONObject(0);
        version.put("status", 2);
        version.put("desc", "新版本 1.1.0");
        version.put("file", "puss-1.1.0.apk");
        version.put("apk", "the new app");
        Activity tabs = logIn("13800000001");

        // Tab 1 is the events tab and tab 2 is the cathouse tab. idle() lets each fragment switch
        // finish before it is checked.
        FragmentTabHost host = tabs.findViewById(android.R.id.tabhost);
        host.setCurrentTab(1);
        idle();
        assertTrue(current(tabs) instanceof MainEventsFragment);
        host.setCurrentTab(2);
        idle();
        assertTrue(current(tabs) instanceof MainCathouseFragment);

        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本 1.1.0", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The lambda cannot assign a local variable, so the started activity is kept in a
        // one-element array.
        waitUntil("the download", () -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installed file's content matches the apk field set on the server, so the download
        // wrote the server's bytes.
        assertEquals("the new app", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Returns the fragment currently in the tab content container.
     */
    private static Object current(Activity tabs) {
        return ((MainTabActivity) tabs).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }
}
