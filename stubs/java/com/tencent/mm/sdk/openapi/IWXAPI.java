// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat SDK (not served by a registry).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * Sends a sign-in or share request; the answer arrives at the app's wxapi.WXEntryActivity,
     * which passes its intent to handleIntent.
     */
    boolean sendReq(BaseReq req);

    /**
     * Calls handler.onResp with the answer the intent carries; false if it carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
