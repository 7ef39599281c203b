package com.obvinor.puss.social;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in through the Tencent SDK. The share screens create and use {@link #mTencent} too.
 */
public class QQApi extends SocialApi {

    public static final String APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Created on the first login and then kept for the process, so later logins reuse it.
     */
    public static Tencent mTencent;

    /** The login whose answer the SDK has not given yet; results that arrive without one are not ours. */
    private IUiListener pendingLogin;

    QQApi() {
        super("qq");
    }

    @Override
    public void login(final Activity activity, final LoginCallback callback) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(APP_ID, activity);
        }
        // Every outcome clears pendingLogin first, so later activity results are no longer handed
        // to the SDK.
        pendingLogin = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                pendingLogin = null;
                // The SDK answers with a JSON object holding access_token, openid and expires_in.
                JSONObject json = response instanceof JSONObject ? (JSONObject) response : null;
                // A non-JSON answer or a missing token is a failure; optString gives "" for a
                // missing key.
                String token = json == null ? "" : json.optString("access_token");
                if (token.length() == 0) {
                    failed(activity, "QQ授权失败", callback);
                    return;
                }
                // QQ gives no refresh token here. The time is now, and isExpired counts the
                // lifetime from it.
                authorized(activity, new SocialAuth(token, json.optString("openid"), json.optString("expires_in"),
                        null, System.currentTimeMillis()), callback);
            }

            @Override
            public void onError(UiError e) {
                pendingLogin = null;
                failed(activity, "QQ授权失败", callback);
            }

            @Override
            public void onCancel() {
                pendingLogin = null;
                failed(activity, "QQ授权已取消", callback);
            }
        };
        mTencent.login(activity, "all", pendingLogin);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results only reach the SDK while a login is waiting.
        if (pendingLogin != null && mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }
}
