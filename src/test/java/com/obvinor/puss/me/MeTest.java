package com.obvinor.puss.me;

import android.app.Activity;

import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;

/** J22 to J26: the cathouse tab and the pages it opens, from the launcher, as a user goes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabHostShadow.class)
public class MeTest {
    private StubServer server;
    private Activity tabs;

    @Before
    public void setUp() {
        server = AppHarness.server();
    }

    /** Logs in as the first seed user and opens the cathouse tab. */
    private Activity cathouse() {
        launch();
        Activity guide = next();
        click(guide, R.id.btn_login);
        Activity login = next();
        type(login, R.id.et_user_name, "13800000001");
        type(login, R.id.et_password, "secret123");
        click(login, R.id.btn_login_with_bb);
        waitUntil("main tabs", () -> (tabs = next()) instanceof MainTabActivity);
        android.widget.TabHost host = tabs.findViewById(android.R.id.tabhost);
        host.setCurrentTab(2);
        idle();
        waitUntil("cathouse", () -> texts(tabs).contains("猫小咪"));
        return tabs;
    }

    @Test
    public void homePage() {
        Activity tabs = cathouse();
        System.out.println(texts(tabs));
    }
}
