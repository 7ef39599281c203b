package com.obvinor.puss.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.service.ShareReportService;
import com.obvinor.puss.social.WeChatApi;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;

/**
 * WeChat calls this activity back with the answer to a sign-in or share request sent by WeChatApi.
 * A granted sign-in is posted as a SuccessEvent, which the login screens turn into a server login;
 * a finished share is reported to the server under the source tag it was sent with.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent answers through this activity's onReq or onResp.
        WeChatApi.createApi(this).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // The activity shows nothing of its own, so it closes at once.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancelled or failed answer posts no event and reports nothing; the activity just
        // closes.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (resp instanceof SendAuth.Resp) {
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                EventBus.post(new SuccessEvent(authResp.code, authResp.state));
            } else if (!TextUtils.isEmpty(resp.transaction)) {
                startService(ShareReportService.newIntent(this, resp.transaction));
            }
        }
        finish();
    }

    /**
     * A granted WeChat sign-in: the code the server exchanges for the user's tokens.
     */
    public static class SuccessEvent {
        public String code;
        public String state;

        public SuccessEvent(String code, String state) {
            this.code = code;
            this.state = state;
        }
    }
}
