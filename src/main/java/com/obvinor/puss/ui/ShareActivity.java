/*
 * Shows a bottom sheet for sharing one ShareContent to WeChat chat, WeChat Moments, QQ or Weibo.
 * onCreate reads the content and shareFrom from the intent, and each channel tap sets shareType
 * before shareDispatcher routes to that channel's method. WeChat and QQ go to the platform SDKs
 * through SocialApi and the Tencent instance held in QQApi.mTencent. Weibo first makes sure the
 * user is logged in and bound, then reports the share to the server and waits for a
 * ShareSuccessEvent or ShareFailureEvent. onActivityResult hands results to the Tencent instance
 * and the current SocialApi, so QQ share and Weibo login results can reach the listeners given
 * earlier.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.ShareContent;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.service.BindSocialToServerService;
import com.obvinor.puss.service.ShareReportService;
import com.obvinor.puss.social.LoginCallback;
import com.obvinor.puss.social.LoginError;
import com.obvinor.puss.social.QQApi;
import com.obvinor.puss.social.SocialApi;
import com.obvinor.puss.social.SocialAuth;
import com.obvinor.puss.social.WeChatApi;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;

public class ShareActivity extends PussRootActivity implements View.OnClickListener {

    /**
     * Values for shareFrom. Only FROM_BEAUTY_PROMISE and FROM_EVENTS have branches in the share
     * methods; with FROM_SETTING, or any other value, no share call is made on any channel.
     */
    public static final int FROM_EVENTS = 22;
    public static final int FROM_BEAUTY_PROMISE = 11;
    public static final int FROM_SETTING = 25;

    private static final String TAG = ShareActivity.class.getSimpleName();
    private ImageView wechatIv;
    private ImageView wechatCircleIv;
    private ImageView qqIv;
    private ImageView sinaIv;
    private Button cancelShareBtn;
    private ShareContent shareContent;
    /**
     * Channel codes carried in shareType from onClick to shareDispatcher; they are used only
     * inside this class.
     */
    private static final int SHARE_TO_WEIBO = 4;
    private static final int SHARE_TO_WECHAT_CIRCLE = 3;
    private static final int SHARE_TO_WECHAT = 2;
    private static final int SHARE_TO_QQ = 1;
    private int shareType;
    private AccountManager accountManager;
    private DialogFragment progressDialog;
    private QQShare mQQShare;
    private int shareFrom;

    /**
     * onCreate reads the content back with getSerializableExtra, so it travels as a Serializable
     * extra.
     */
    public static Intent newIntent(Context context, ShareContent content, int shareFrom) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("shareContent", content);
        intent.putExtra("shareFrom", shareFrom);
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Full width, content height and bottom gravity make the window sit at the bottom of the
        // screen like a sheet.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        if (getIntent() != null) {
            shareContent = (ShareContent) getIntent().getSerializableExtra("shareContent");
            // Without the extra, shareFrom defaults to FROM_EVENTS.
            shareFrom = getIntent().getIntExtra("shareFrom", FROM_EVENTS);
        }
        setUpViews();
        // accountManager is read only in shareToWeibo, after a tap, so setting it after setUpViews
        // is early enough.
        accountManager = PussApplication.getInstance().getAccountManager();
    }

    /**
     * 控件设置
     */
    private void setUpViews() {
        wechatIv = (ImageView) findViewById(R.id.wechat);
        wechatIv.setOnClickListener(this);
        wechatCircleIv = (ImageView) findViewById(R.id.wechat_circle);
        wechatCircleIv.setOnClickListener(this);
        qqIv = (ImageView) findViewById(R.id.qq_zone);
        qqIv.setOnClickListener(this);
        sinaIv = (ImageView) findViewById(R.id.weibo);
        sinaIv.setOnClickListener(this);
        cancelShareBtn = (Button) findViewById(R.id.cancel_share);
        cancelShareBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat:
                // Each tap stores its channel code first, because shareDispatcher reads the field
                // rather than taking an argument.
                shareType = SHARE_TO_WECHAT;
                shareDispatcher();
                break;
            case R.id.wechat_circle:
                shareType = SHARE_TO_WECHAT_CIRCLE;
                shareDispatcher();
                break;
            case R.id.qq_zone:
                shareType = SHARE_TO_QQ;
                shareDispatcher();
                break;
            case R.id.weibo:
                shareType = SHARE_TO_WEIBO;
                shareDispatcher();
                break;
            case R.id.cancel_share:
                finish();
                break;
        }
    }

    /**
     * 分享渠道判断
     */
    private void shareDispatcher() {
        // timeLine true sends to WeChat Moments (the timeline), false to a single chat.
        if (shareType == SHARE_TO_WEIBO) {
            shareToWeibo();
        } else if (shareType == SHARE_TO_QQ) {
            shareToQQ();
        } else if (shareType == SHARE_TO_WECHAT_CIRCLE) {
            shareToWeChat(true);
        } else if (shareType == SHARE_TO_WECHAT) {
            shareToWeChat(false);
        }
    }

    /**
     * 分享活动到微信
     */
    private void shareToWeChat(boolean timeLine) {
        // Example: FROM_EVENTS with eventsAid 35 gives the source "wx_act_35", while
        // FROM_BEAUTY_PROMISE gives a fixed tag.
        String source = "";
        if (shareFrom == FROM_BEAUTY_PROMISE) {
            source = "wx_mlqy_0";
        } else if (shareFrom == FROM_EVENTS) {
            source = "wx_act_" + shareContent.eventsAid;
        }
        if (shareContent != null) {
            if (shareFrom == FROM_BEAUTY_PROMISE) {
                // Both branches make the same call with an empty description; they differ only in
                // the source built above.
                WeChatApi weChatApi = (WeChatApi) SocialApi.ALL.get("wechat");
                weChatApi.shareWeChat(this, timeLine, shareContent.url, shareContent.title, "", source);
            } else if (shareFrom == FROM_EVENTS) {
                WeChatApi weChatApi = (WeChatApi) SocialApi.ALL.get("wechat");
                weChatApi.shareWeChat(this, timeLine, shareContent.url, shareContent.title, "", source);
            }
        }
    }

    /**
     * 分享到QQ
     */
    private void shareToQQ() {
        // Marking "qq" as current makes onActivityResult forward results to the QQ SocialApi as
        // well.
        SocialApi.setCurrent(this, "qq");
        if (shareFrom == FROM_BEAUTY_PROMISE) {
            // type true makes doShareToQQ build the parameters and start the share right away.
            doShareToQQ(this, true, shareContent.title, shareContent.url);
        } else if (shareFrom == FROM_EVENTS) {
            PussLog.pLog(TAG, "share url is:" + shareContent.url);
            doShareToQQ(this, true, shareContent.title, shareContent.url);
        }
    }

    /**
     * 分享到微博
     */
    private void shareToWeibo() {
        // Sharing needs a logged-in, still valid Weibo session and a server binding (hassina not
        // 0). Each missing step runs first and then leads back here: login success calls this
        // method directly, and a finished bind does so through bindSuccess. Example: a first call
        // with no session logs in, the second starts the bind service, and the call from
        // bindSuccess reaches doWeiboShare once hassina is no longer 0.
        if (SocialApi.ALL.get("weibo").isAuthenticated(this) && SocialApi.ALL.get("weibo").isValid()) {
            if (accountManager.getAccount().hassina == 0) {
                startService(BindSocialToServerService.newIntent(this, "weibo", true));
            } else {
                if (shareFrom == FROM_BEAUTY_PROMISE) {
                    doWeiboShare("wb_mlqy_0");
                } else if (shareFrom == FROM_EVENTS) {
                    doWeiboShare("wb_act_" + shareContent.eventsAid);
                }
            }
        } else {
            // Setting "weibo" as current lets onActivityResult hand the login result to the Weibo
            // SocialApi.
            SocialApi.setCurrent(this, "weibo");
            SocialApi.ALL.get("weibo").login(this, new LoginCallback() {
                @Override
                public void failure(LoginError loginError) {
                    Toast.makeText(ShareActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(SocialAuth socialAuth) {
                    shareToWeibo();
                }
            });
        }
    }

    private void doWeiboShare(String source) {
        // The dialog opened here is closed by shareSuccess or shareFailure, and each branch of the
        // callback below posts one of those two events.
        progressDialog = GroupUtils.getProgressDialog(this, "正在分享..");
        FormEncodingBuilder params = new FormEncodingBuilder();
        // content holds the source tag, for example "wb_act_35" for an event with eventsAid 35;
        // uid comes from getMuid.
        params.add("content", source);
        params.add("uid", "" + PussApplication.getInstance().getMuid());
        PussClient.postNCAsync(UrlUtils.SHARE, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new ShareFailureEvent("网络错误"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String result = response.body().string();
                checkIsTokenInvalid(result);
                // Only a body that UrlUtils.isGoogObjectJson accepts is parsed. Status 200 counts
                // as success, and any other status fails with the server's message.
                if (UrlUtils.isGoogObjectJson(result)) {
                    PussModel<Object> pussModel = JSON.parseObject(result, new TypeReference<PussModel<Object>>() {
                    });
                    if (pussModel.status == 200) {
                        EventBus.post(new ShareSuccessEvent());
                    } else {
                        EventBus.post(new ShareFailureEvent(pussModel.message));
                    }
                } else {
                    EventBus.post(new ShareFailureEvent("服务器数据错误"));
                }
            }
        });
    }

    /**
     * Posted on EventBus from the OkHttp callback and received by shareSuccess and shareFailure
     * below.
     */
    public static class ShareSuccessEvent {
    }

    public static class ShareFailureEvent {
        /**
         * Holds the cause: a network error, the server's message or a data-format error.
         */
        public String errorMsg;

        public ShareFailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    @Subscribe
    public void shareSuccess(ShareSuccessEvent shareSuccessEvent) {
        // Success closes the whole sheet, while failure leaves it open so the user can retry or
        // pick another channel.
        progressDialog.dismiss();
        Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
        finish();
    }

    @Subscribe
    public void shareFailure(ShareFailureEvent shareFailureEvent) {
        progressDialog.dismiss();
        Toast.makeText(this, "分享失败，请重试!", Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void bindSuccess(BindSocialToServerService.BindSuccessEvent successEvent) {
        // Re-enters the Weibo flow after the server binding; a bind failure does nothing further.
        shareToWeibo();
    }

    @Subscribe
    public void bindFailure(BindSocialToServerService.BindFailureEvent failureEvent) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the Tencent instance first, once it has been created in
        // doShareToQQ.
        if (QQApi.mTencent != null) {
            QQApi.mTencent.onActivityResult(requestCode, resultCode, data);
        }
        if (SocialApi.getCurrent(this) != null) {
            SocialApi.getCurrent(this).onActivityResult(this,
                    requestCode,
                    resultCode,
                    data);
        }
        // 处理QQ分享结果
        if (requestCode == 10103) {
            // -1 is Activity.RESULT_OK, so only a completed QQ activity is handed to
            // qqShareListener.
            if (resultCode == -1) {
                Tencent.handleResultData(data, qqShareListener);
            }
        }
    }

    /**
     * Receives the QQ share outcome. Only completion acts, by starting ShareReportService with a
     * "qq_" source tag; cancel and error leave the sheet open and show nothing.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            String source = "";
            // Example: FROM_EVENTS with eventsAid 35 gives "qq_act_35".
            if (shareFrom == FROM_BEAUTY_PROMISE) {
                source = "qq_mlqy_0";
            } else if (shareFrom == FROM_EVENTS) {
                source = "qq_act_" + shareContent.eventsAid;
            }
            startService(ShareReportService.newIntent(ShareActivity.this, source));
        }

        @Override
        public void onError(UiError e) {
        }
    };

    /**
     * The Tencent instance is created on the first call and reused by later ones.
     */
    public void doShareToQQ(ShareActivity mContext, boolean type, String title, String targetUrl) {
        if (QQApi.mTencent == null) {
            QQApi.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        }
        final Bundle params = new Bundle();
        // With type true the bundle gets the default share type, the title and the target URL, and
        // the share starts at once.
        if (type) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
            doShareToQQ_(mContext, params);
        } else {
            // 仅填充参数，不发起分享
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        }
    }

    private void doShareToQQ_(ShareActivity mContext, Bundle params) {
        // Passing qqShareListener links the share result, which returns through handleResultData
        // in onActivityResult, to the report in onComplete.
        QQApi.mTencent.shareToQQ(mContext, params, qqShareListener);
    }
}
