/*
 * Authorizes the user with Weibo. login keeps an SsoHandler in a field, and onActivityResult
 * passes activity results to it only while that field is set. The SDK's listener turns the answer
 * bundle into a SocialAuth, which authorized stores and reports, or it calls failed with a
 * message. Each of the three listener paths clears the handler first, so results that arrive after
 * the answer are ignored.
 */
package com.obvinor.puss.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo sign-in through the Weibo SDK's single sign-on; its answer comes back through the
 * activity's onActivityResult.
 */
public class WeiboApi extends SocialApi {

    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    private SsoHandler ssoHandler;

    WeiboApi() {
        super("weibo");
    }

    @Override
    public void login(final Activity activity, final LoginCallback callback) {
        // Every login replaces any earlier handler, so onActivityResult forwards only to the
        // newest one.
        ssoHandler = new SsoHandler(activity, new WeiboAuth(activity, APP_KEY, REDIRECT_URL, "all"));
        ssoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // Cleared before reporting, so a later activity result is not passed to a finished
                // authorization.
                ssoHandler = null;
                String token = values == null ? null : values.getString("access_token");
                // A null bundle or an empty token counts as failure, so an empty authorization is
                // never stored.
                if (token == null || token.length() == 0) {
                    failed(activity, "微博授权失败", callback);
                    return;
                }
                // uid becomes the SocialAuth id. expires_in is kept as the string the SDK sent,
                // and SocialAuth.isExpired adds those seconds to the time taken here.
                authorized(activity, new SocialAuth(token, values.getString("uid"), values.getString("expires_in"),
                        values.getString("refresh_token"), System.currentTimeMillis()), callback);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                ssoHandler = null;
                failed(activity, "微博授权失败," + e.getMessage(), callback);
            }

            @Override
            public void onCancel() {
                ssoHandler = null;
                failed(activity, "微博授权已取消", callback);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Null when no login is under way, and after any listener callback has run.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
