// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat SDK (not served by a
// registry). No WeChat app is at hand: a request is answered at once the way WeChat answers it,
// by starting the app's wxapi.WXEntryActivity with the answer in the intent; a sign-in gives a
// test authorisation code and a share reports done.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public final class WXAPIFactory {
    public static final String TEST_AUTH_CODE = "TEST_WECHAT_CODE";

    private static final String EXTRA_TYPE = "wxapi_stand_in_type";
    private static final String EXTRA_TRANSACTION = "wxapi_stand_in_transaction";
    private static final String EXTRA_STATE = "wxapi_stand_in_state";
    private static final int TYPE_AUTH = 1;
    private static final int TYPE_SHARE = 2;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Always true in this stub; the SDK's registerApp registers the app id with the
                // WeChat app and can return false.
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true in this stub, while the SDK's version reports whether the WeChat app
                // is really installed.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent();
                intent.setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_TRANSACTION, req.transaction);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra(EXTRA_TYPE, TYPE_AUTH);
                    intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                } else if (req instanceof SendMessageToWX.Req) {
                    intent.putExtra(EXTRA_TYPE, TYPE_SHARE);
                } else {
                    return false;
                }
                app.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp;
                if (type == TYPE_AUTH) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = TEST_AUTH_CODE;
                    auth.state = intent.getStringExtra(EXTRA_STATE);
                    resp = auth;
                } else if (type == TYPE_SHARE) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
