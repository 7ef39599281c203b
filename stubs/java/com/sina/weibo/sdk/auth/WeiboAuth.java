// Stand-in for com.sina.weibo.sdk.auth.WeiboAuth of the Weibo SDK (not served by a registry):
// it only holds the app's key, redirect URL and scope for SsoHandler.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    final String appKey;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }
}
