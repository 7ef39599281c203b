package com.obvinor.puss.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obvinor.puss.R;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.events.TokeInvalidShowStateEvent;

/**
 * Tells the user that the sign-in is no longer valid. While it exists the application opens no
 * second one; its button signs out and starts the login screen in a fresh task.
 */
public class TokenInvalidWarnActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_invalid_warn);
        // true is posted here and false in onDestroy, so the pair brackets this activity's life.
        EventBus.post(new TokeInvalidShowStateEvent(true));
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is logged out before the login screen starts.
                PussApplication.getInstance().getAccountManager().logOutAccount();
                Intent intent = LoginActivity.newIntent(TokenInvalidWarnActivity.this);
                // CLEAR_TASK with NEW_TASK removes the old task, so Back cannot return to screens
                // that were signed in.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is also posted when the button finishes the activity.
        EventBus.post(new TokeInvalidShowStateEvent(false));
    }
}
