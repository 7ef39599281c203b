// Stand-in for com.tencent.tauth.Tencent of the Tencent QQ open SDK (not served by a registry).
// No QQ app is at hand: a sign-in completes at once with a test identity and a share reports
// done, each through the listener passed in, on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String TEST_OPENID = "TEST_QQ_OPENID";
    public static final String TEST_ACCESS_TOKEN = "TEST_QQ_ACCESS_TOKEN";
    /** Seconds a test sign-in stays valid. */
    public static final long TEST_EXPIRES_IN = 7776000;

    private String openId;
    private String accessToken;
    private long expiresAt;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Signs in as the test identity; the listener gets a JSONObject with openid, access_token and
     * expires_in. Returns 0, the call having started.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", TEST_OPENID);
            response.put("access_token", TEST_ACCESS_TOKEN);
            response.put("expires_in", String.valueOf(TEST_EXPIRES_IN));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setOpenId(TEST_OPENID);
        setAccessToken(TEST_ACCESS_TOKEN, String.valueOf(TEST_EXPIRES_IN));
        complete(listener, response);
        return 0;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * expiresIn: seconds from now, as a decimal string.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    /**
     * Reports the share as done.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Ignores params; the real SDK opens QQ, which can also report an error or a cancel.
        complete(listener, new JSONObject());
    }

    /**
     * Nothing comes back from a QQ app here: every call above has already answered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        // Ignores data, which the real SDK reads the result from.
        listener.onComplete(new JSONObject());
    }

    private static void complete(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
