package com.obvinor.puss.ui;

import android.app.Activity;

import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;

/** J1 start, J2 visitor token, J3 log-in, J8 main tabs: from the launcher, as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHarness.server();
    }

    @Test
    public void newUserGetsTheGuideAndAVisitorToken() {
        Activity launcher = launch();
        assertTrue(launcher.isFinishing());
        Activity guide = next();
        assertTrue(guide instanceof GuideActivity);
        AccountManager accounts = PussApplication.getInstance().getAccountManager();
        waitUntil("visitor token", () -> !accounts.getToken().isEmpty());
        assertTrue(accounts.getAccount().isVisitor);
        assertFalse(accounts.checkAccountExists());
    }

    @Test
    public void logInByMobileOpensTheGroupTab() {
        launch();
        Activity guide = next();
        click(guide, R.id.btn_login);
        Activity login = next();
        type(login, R.id.et_user_name, "13800000001");
        type(login, R.id.et_password, "secret123");
        click(login, R.id.btn_login_with_bb);
        waitUntil("main tabs", () -> (tabs = next()) != null);
        assertTrue(tabs instanceof MainTabActivity);
        assertEquals(1, PussApplication.getInstance().getAccountManager().getId());
    }

    private Activity tabs;
}
