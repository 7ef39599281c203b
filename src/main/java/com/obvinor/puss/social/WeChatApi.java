package com.obvinor.puss.social;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * WeChat sign-in and sharing. WeChat answers both through wxapi.WXEntryActivity: the sign-in code
 * goes to the login screens as WXEntryActivity.SuccessEvent, so login never calls its callback.
 */
public class WeChatApi extends SocialApi {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    WeChatApi() {
        super("wechat");
    }

    /**
     * Each login and share creates and registers a fresh api.
     */
    public static IWXAPI createApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
        return api;
    }

    @Override
    public void login(Activity activity, LoginCallback callback) {
        // Neither authorized nor failed is called here, so no auth is stored and KEY_CURRENT is
        // not cleared.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat hands state back with its answer.
        req.state = "login";
        createApi(activity).sendReq(req);
    }

    /**
     * Shares a web page to a chat (timeLine false) or to Moments. source is the tag the server
     * counts the share under; WXEntryActivity reports it when WeChat answers that the share is done.
     */
    public void shareWeChat(Context context, boolean timeLine, String url, String title, String description,
                            String source) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // WeChat returns transaction in its answer, which is how the share's source reaches
        // WXEntryActivity.
        req.transaction = source;
        req.message = message;
        // true shares to Moments, false to a chat.
        req.scene = timeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        createApi(context).sendReq(req);
    }
}
