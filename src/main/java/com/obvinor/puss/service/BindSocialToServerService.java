/*
 * Sends locally stored weibo credentials to the server from a background IntentService so the
 * account can be linked. newIntent packs a bind type and a shouldCallback flag. onHandleIntent
 * copies them into fields, and startBind dispatches to doBindWeibo, the only type it handles. The
 * POST runs asynchronously, and its callback marks the account as bound and posts BindSuccessEvent
 * or BindFailureEvent on the EventBus.
 */
package com.obvinor.puss.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.social.SocialApi;
import com.obvinor.puss.social.SocialAuth;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class BindSocialToServerService extends IntentService {
    private static final String TAG = BindSocialToServerService.class.getSimpleName();
    
    /**
     * Set per intent in onHandleIntent and read later by the asynchronous callback.
     */
    private String bindType;
    private boolean shouldCallback;
    
    public static Intent newIntent(Context context, String bindType, boolean shouldCallback) {
        Intent intent = new Intent(context, BindSocialToServerService.class);
        intent.putExtra("bindType", bindType);
        intent.putExtra("shouldCallback", shouldCallback);

        return intent;
    }

    public BindSocialToServerService() {
        super("BindSocialToServerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            bindType = intent.getStringExtra("bindType");
            shouldCallback = intent.getBooleanExtra("shouldCallback", false);
        }
        // With a null intent the fields keep their earlier values; a null bindType matches nothing
        // in startBind.
        startBind();
    }

    private void startBind() {
        if ("weibo".equals(bindType)) doBindWeibo();
    }

    private void doBindWeibo() {
        SocialApi socialApi = SocialApi.ALL.get("weibo");
        // The token, refresh token, id and expiry come from the saved weibo auth and are sent as
        // form fields together with the user's muid.
        SocialAuth socialAuth = socialApi.getSocialAuth(this, null);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("uid", "" + PussApplication.getInstance().getMuid());
        builder.add("sinaToken", socialAuth.getToken());
        builder.add("refreshToken", socialAuth.refreshToken);
        builder.add("sinaUid", socialAuth.getId());
        builder.add("expirein", socialAuth.expires);
        String url = UrlUtils.BIND_SINA_WEIBO;
        PussClient.postNCAsync(url, builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (shouldCallback) EventBus.post(new BindFailureEvent());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String result = response.body().string();
                // The reply counts as success only when it is object JSON whose status is 200; it
                // is first passed to checkIsTokenInvalid.
                if (UrlUtils.isGoogObjectJson(result)) {
                    PussApplication.getInstance().checkIsTokenInvalid(result);
                    PussModel<Object> model = JSON.parseObject(result,
                            new TypeReference<PussModel<Object>>() {});
                    if (model != null && model.status == 200) {
                        PussApplication.getInstance().getAccountManager().setIsBindWeibo();
                        if (shouldCallback) EventBus.post(new BindSuccessEvent());
                    } else {
                        if (shouldCallback) EventBus.post(new BindFailureEvent());
                    }
                } else {
                    // Replies that are not object JSON post the failure event whatever
                    // shouldCallback holds.
                    EventBus.post(new BindFailureEvent());
                }
            }
        });
    }

    public static class BindSuccessEvent {
    }

    public static class BindFailureEvent {
    }
}
