package com.obvinor.puss.ui;

import android.app.Activity;
import android.os.Bundle;

import com.obvinor.puss.account.AccountManager;

/**
 * The launcher. A signed-in account goes to the group tab, with its push session fetched and
 * bound again; anyone else goes to the guide, which pulls a visitor token.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager accountManager = PussApplication.getInstance().getAccountManager();
        // A stored account decides the route.
        if (accountManager.checkAccountExists()) {
            // The push session is fetched and bound again before the tab opens.
            accountManager.refetchAndBind();
            MainTabActivity.newIntent(this, MainTabActivity.TAB_GROUP);
        } else {
            startActivity(GuideActivity.newIntent(this));
        }
        // Both paths finish, so the launcher does not stay in the back stack.
        finish();
    }
}
