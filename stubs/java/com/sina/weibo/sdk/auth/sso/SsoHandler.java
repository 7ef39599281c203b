// Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler of the Weibo SDK (not served by a registry).
// No Weibo app is at hand: authorize completes at once, on the main thread, with a test identity
// (access_token, uid, expires_in, refresh_token), as the SDK's single sign-on answers.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public static final String TEST_UID = "TEST_WEIBO_UID";
    public static final String TEST_ACCESS_TOKEN = "TEST_WEIBO_ACCESS_TOKEN";

    public SsoHandler(Activity activity, WeiboAuth auth) {
    }

    /**
     * Never calls onWeiboException or onCancel; the real SDK reports failures and cancels through
     * them.
     */
    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("access_token", TEST_ACCESS_TOKEN);
        values.putString("uid", TEST_UID);
        values.putString("expires_in", "7776000");
        values.putString("refresh_token", "TEST_WEIBO_REFRESH_TOKEN");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** The answer was given in authorize already. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
