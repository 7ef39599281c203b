/*
 * Shows a share sheet anchored to the bottom of the screen. Each button sets a share target and
 * goes through one dispatcher to WeChat, QQ, Weibo or a chat-group share. Each share is tagged
 * with a server string built from where the share started and, for events, the event id. Weibo and
 * chat-group shares report back as bus events, which this dialog receives only between onCreate
 * and onStop; a Weibo failure caused by an expired token clears the Weibo auth and restarts the
 * flow. QQ results arrive only when onActivityResult is called with them, since a Dialog gets no
 * activity results of its own.
 */
package com.obvinor.puss.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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
import com.obvinor.puss.common.util.HttpCacheUtils;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.job.ShareEventsToChatGroupJob;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UniversalShareDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = UniversalShareDialog.class.getSimpleName();


    public static Intent newIntent(Context context, ShareContent shareContent, int shareFrom){
        Intent i = new Intent(context, UniversalShareDialog.class);
        i.putExtra("shareContent", shareContent);
        i.putExtra("shareFrom", shareFrom);
        return i;
    }

    private ShareContent shareContent;

    private int shareFrom;

    /**
     * Origin codes passed as shareFrom. Each one picks the tag suffix (mlqy, act plus the event
     * id, or home) and the titles used by every share target. Any other value makes the WeChat, QQ
     * and Weibo paths send nothing.
     */
    public static final int FROM_EVENTS = 22;
    public static final int FROM_BEAUTY_PROMISE = 11;
    public static final int FROM_SETTING = 25;

    /**
     * Set by onClick just before shareDispatcher reads it, so it always holds the target of the
     * most recent button press.
     */
    private int shareType;


    /**
     * These target codes are compared only inside shareDispatcher, so all that matters is that
     * they are distinct.
     */
    private static final int SHARE_TO_QQ = 1;
    private static final int SHARE_TO_WECHAT = 2;
    private static final int SHARE_TO_WECHAT_CIRCLE = 3;
    private static final int SHARE_TO_WEIBO = 4;
    private static final int SHARE_TO_CAT_QUN = 5;

    /**
     * The share paths cast this to Activity and FragmentActivity, so the dialog must be built with
     * a FragmentActivity context or those casts throw ClassCastException.
     */
    private Context context;
    /**
     * Filled in onCreate; shareToWeibo reads the account's Weibo link flag through it.
     */
    private AccountManager accountManager;

    private ImageView wechatIv;
    private ImageView wechatCircleIv;
    private ImageView qqIv;
    private ImageView sinaIv;
    private Button cancelShareBtn;

    public UniversalShareDialog(Context context, ShareContent shareContent, int shareFrom) {
        // Uses the bottom share style; onCreate fixes the window size and gravity afterwards.
        super(context, R.style.ShareStyleBottom);
        this.shareContent = shareContent;
        this.shareFrom = shareFrom;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        getWindow().setLayout(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        setUpViews();
        accountManager = PussApplication.getInstance().getAccountManager();
        // Registered only after the views exist and accountManager is set, because bus events call
        // back into shareToWeibo and the views. onStop unregisters, so results arriving after that
        // no longer reach this dialog.
        EventBus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.unregister(this);
    }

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
        shareToCatQunBtn = (Button) findViewById(R.id.btn_share_to_cat_qun);
        shareToCatQunBtn.setOnClickListener(this);
        // The chat-group share sends shareContent.eventsAid, and its button is shown only for
        // FROM_EVENTS.
        if(shareFrom != FROM_EVENTS)
            shareToCatQunBtn.setVisibility(View.GONE);
    }

    private Button shareToCatQunBtn;

    @Override
    public void onClick(View v) {
        // Each share button records its target in shareType and then dispatches. Cancel closes the
        // dialog without sharing, and any other view id does nothing.
        switch (v.getId()) {
            case R.id.wechat:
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
            case R.id.btn_share_to_cat_qun:
                shareType = SHARE_TO_CAT_QUN;
                shareDispatcher();
                break;
            case R.id.cancel_share:
                dismiss();
                break;
        }
    }



    /**
     * The chat-group target only opens the group chooser; the send itself is shareToCatQun, which
     * takes the group id.
     */
    private void shareDispatcher() {
        if (shareType == SHARE_TO_WEIBO) {
            shareToWeibo();
        } else if (shareType == SHARE_TO_QQ) {
            shareToQQ();
        } else if (shareType == SHARE_TO_WECHAT_CIRCLE) {
            shareToWeChat(true);
        } else if (shareType == SHARE_TO_WECHAT) {
            shareToWeChat(false);
        } else if(shareType == SHARE_TO_CAT_QUN){
            showChooseQunDialog();
        }
    }

    /**
     * 点击"分享给猫爪群友"选项后弹出选群界面。
     */
    private void showChooseQunDialog(){
        UniversalChooseDialog universalChooseDialog = new UniversalChooseDialog(context, 2);
        universalChooseDialog.show();
    }

    /**
     * 分享给猫爪群
     * @param qid 猫爪群ID
     */
    public void shareToCatQun(long qid){
        // The progress dialog is stored before the job starts so that the UShare handlers can
        // dismiss it. The job is given this class's UShare event objects, and the group id goes in
        // as text, e.g. 1001 becomes "1001".
        progressDialog = GroupUtils.getProgressDialog((FragmentActivity)context, "正在分享..");
        new ShareEventsToChatGroupJob(new UShareSuccessEvent(), new UShareFailureEvent()).ushare(
                shareContent.eventsAid,qid + "",ShareEventsToChatGroupJob.TYPE_U_BEFORE_SHARE_EVENTS
        );
    }


    private void shareToWeChat(boolean isSharedToTimeline) {
        // The server tag comes from the origin, e.g. FROM_EVENTS with eventsAid 42 gives
        // "wx_act_42"; it stays empty for any other origin.
        String serverFromContent = "";
        String shareTitle = "猫爪分享";
        if (shareFrom == FROM_BEAUTY_PROMISE) {
            serverFromContent = "wx_mlqy_0";
        } else if (shareFrom == FROM_EVENTS) {
            serverFromContent = "wx_act_" + shareContent.eventsAid;
        } else if (shareFrom == FROM_SETTING) {
            serverFromContent = "wx_home_0";
            if (isSharedToTimeline) {
                shareTitle = "送你100元美颜现金红包，打开猫爪APP就能使用啦~";
                // For a timeline share from settings, both texts change: shareTitle gets one text
                // and the content's own title is overwritten with the other.
                shareContent.title = "我最近在用猫爪美丽社区APP，推荐给你看看";
            } else {
                shareTitle = "我最近在用猫爪美丽社区APP，推荐给你看看";
            }
        }
        if (shareContent != null) {
            if (shareFrom == FROM_BEAUTY_PROMISE) {
                WeChatApi weChatApi = (WeChatApi) SocialApi.ALL.get("wechat");
                // Timeline shares pass the content title first and the fixed title second, while
                // chat shares swap the two. The FROM_EVENTS branch does the same, but FROM_SETTING
                // always passes shareTitle first.
                if (isSharedToTimeline) {
                    weChatApi.shareWeChat(context, isSharedToTimeline, shareContent.url, //
                            shareContent.title, shareTitle, serverFromContent);
                } else {
                    weChatApi.shareWeChat(context, isSharedToTimeline, shareContent.url, //
                            shareTitle, shareContent.title, serverFromContent);
                }
            } else if (shareFrom == FROM_EVENTS) {
                WeChatApi weChatApi = (WeChatApi) SocialApi.ALL.get("wechat");
                if (isSharedToTimeline) {
                    weChatApi.shareWeChat(context, isSharedToTimeline, shareContent.url, //
                            shareContent.title, shareTitle, serverFromContent);
                } else {
                    weChatApi.shareWeChat(context, isSharedToTimeline, shareContent.url, //
                            shareTitle, shareContent.title, serverFromContent);
                }
            } else if (shareFrom == FROM_SETTING) {
                WeChatApi weChatApi = (WeChatApi) SocialApi.ALL.get("wechat");
                weChatApi.shareWeChat(context, isSharedToTimeline, shareContent.url, //
                        shareTitle, shareContent.title, serverFromContent);
            }
        }
    }

    private void shareToQQ() {
        // Marking QQ as the current social API lets onActivityResult forward the QQ result to it.
        SocialApi.setCurrent(context, "qq");
        if (shareFrom == FROM_BEAUTY_PROMISE) {
            // All three origins pass true for isShareToQZone, so the icon image is attached to the
            // share.
            doShareToQQ((FragmentActivity) context, true, "猫爪分享", shareContent.url, shareContent.title);
        } else if (shareFrom == FROM_EVENTS) {
            PussLog.pLog(TAG, "share url is:" + shareContent.url);
            doShareToQQ((FragmentActivity) context, true, "猫爪分享", shareContent.url, shareContent.title);
        } else if (shareFrom == FROM_SETTING) {
            doShareToQQ((FragmentActivity) context, true, "我在猫爪，你也来吧", shareContent.url, "送你100元现金红包，打开猫爪APP就能用啦~");
        }
    }

    private void shareToWeibo() {
        // Logs in first when Weibo has no auth or its auth is no longer valid. Setting Weibo as
        // current lets onActivityResult hand the login result to it, and a successful login
        // re-enters this method so the checks run again.
        if (!SocialApi.ALL.get("weibo").isAuthenticated(context) || !SocialApi.ALL.get("weibo").isValid()) {
            SocialApi.setCurrent(context, "weibo");
            SocialApi.ALL.get("weibo").login((Activity) context, new LoginCallback() {
                @Override
                public void success(SocialAuth auth) {
                    shareToWeibo();
                }

                @Override
                public void failure(LoginError error) {
                    Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // A hassina of 0 starts server binding instead of sharing. bindSuccess then calls this
            // method again, while bindFailure leaves the share unsent.
            if (accountManager.getAccount().hassina == 0) {
                context.startService(BindSocialToServerService.newIntent(context, "weibo", true));
            } else {
                if (shareFrom == FROM_BEAUTY_PROMISE) {
                    doWeiboShare("wb_mlqy_0");
                } else if (shareFrom == FROM_EVENTS) {
                    // Tags follow the WeChat pattern with a wb prefix, e.g. "wb_act_42" for event
                    // 42.
                    doWeiboShare("wb_act_" + shareContent.eventsAid);
                } else if (shareFrom == FROM_SETTING) {
                    doWeiboShare("wb_home_0");
                }
            }
        }
    }

    /**
     * Used by the Weibo and chat-group paths. Every result handler dismisses it without a null
     * check, so it must be set before any result event arrives.
     */
    private DialogFragment progressDialog;

    /**
     * content is the server tag, not user text. It is sent with the current user id and kept on
     * the failure event when the server returns 411.
     */
    private void doWeiboShare(final String content) {
        progressDialog = GroupUtils.getProgressDialog((FragmentActivity) context, "正在分享..");
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("content", content);
        builder.add("uid", "" + PussApplication.getInstance().getMuid());
        PussClient.postNCAsync(UrlUtils.SHARE, builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure posts a plain failure, which ends in the retry toast in
                // shareFailure.
                EventBus.post(new ShareFailureEvent("网络错误"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                // Every response body goes through the application's token check before it is
                // parsed.
                PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<Object> result = JSON.parseObject(responseStr, new TypeReference<PussModel<Object>>() {
                    });
                    // Status 200 means success and any other status is a failure. A 411 also marks
                    // the Weibo token as invalid, so shareFailure clears the auth and starts over
                    // instead of showing a toast.
                    if (result.status == 200) {
                        EventBus.post(new ShareSuccessEvent());
                    } else {
                        ShareFailureEvent shareFailureEvent = new ShareFailureEvent(result.message);
                        if (result.status == 411) {
                            shareFailureEvent.isWeiboShareTokenInvalid = true;
                            shareFailureEvent.weiboFailureShareContent = content;
                        }
                        EventBus.post(shareFailureEvent);
                    }
                } else {
                    // A body that fails the JSON check also ends as a plain failure.
                    EventBus.post(new ShareFailureEvent("服务器数据错误"));
                }
            }
        });
    }


    @Subscribe
    public void shareSuccess(ShareSuccessEvent shareSuccessEvent) {
        // Closes both the progress dialog and this share sheet; the chat-group success handler
        // closes only the progress dialog.
        progressDialog.dismiss();
        Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
        this.dismiss();
    }

    @Subscribe
    public void shareFailure(ShareFailureEvent shareFailureEvent) {
        progressDialog.dismiss();
        // On token expiry it clears the Weibo auth and starts the share again, which asks for a
        // new login before sending.
        if (shareFailureEvent.isWeiboShareTokenInvalid) {
            SocialApi.ALL.get("weibo").cleanAuth();
            shareToWeibo();
        } else {
            Toast.makeText(context, "分享失败，请重试!", Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void bindSuccess(BindSocialToServerService.BindSuccessEvent successEvent) {
        // shareToWeibo started the binding when the account had no Weibo link. Re-entering it
        // checks the link again and shares if the link is now set.
        shareToWeibo();
    }

    @Subscribe
    public void bindFailure(BindSocialToServerService.BindFailureEvent failureEvent) {
    }


    /** Classes */

    public static class ShareSuccessEvent {

    }

    public static class ShareFailureEvent {
        public String errorMsg;

        public boolean isWeiboShareTokenInvalid;

        /**
         * Set to the server tag on a 411 response; shareFailure does not read it.
         */
        public String weiboFailureShareContent;

        public ShareFailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    /**
     * This has an effect only when called with the host activity's results. Each result goes to
     * the QQ SDK instance, then to the current social API set by the QQ or Weibo path. For request
     * code 10103 with resultCode -1 (Activity.RESULT_OK), it is also passed to the QQ share
     * listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (QQApi.mTencent != null) {
            QQApi.mTencent.onActivityResult(requestCode, resultCode, data);
        }

        if (SocialApi.getCurrent(context) != null) {
            SocialApi.getCurrent(context).onActivityResult((Activity) context, requestCode, resultCode, data);
        }

        if (requestCode == 10103 && resultCode == -1) {
            Tencent.handleResultData(data, qqShareListener);
        }
    }

    /**
     * Reports only completed QQ shares. The tag follows the same pattern with a qq prefix, e.g.
     * "qq_act_42", and is sent through ShareReportService. Errors and cancels are ignored, and
     * unlike Weibo, no toast is shown.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            String serverContent = "";
            if(shareFrom == FROM_BEAUTY_PROMISE){
                serverContent = "qq_mlqy_0";
            }else if(shareFrom == FROM_EVENTS){
                serverContent = "qq_act_" + shareContent.eventsAid;
            }else if(shareFrom == FROM_SETTING){
                serverContent = "qq_home_0";
            }
            context.startService(ShareReportService.newIntent(context, serverContent));
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    };

    private QQShare mQQShare;

    /**
     * Shares with an empty summary, which the isEmpty checks skip, so no summary key is put.
     */
    public void doShareToQQ(FragmentActivity activity, boolean isShareToQZone, String shareTitle, String shareUrl) {
        doShareToQQ(activity, isShareToQZone, shareTitle, shareUrl, "");
    }

    public void doShareToQQ(FragmentActivity activity, boolean isShareToQZone, String shareTitle, String shareUrl, String shareSummary) {
        // The QQ SDK instance is held statically on QQApi and created on first use, so later
        // shares and onActivityResult reuse it.
        if (QQApi.mTencent == null) {
            QQApi.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        }
        Bundle params = new Bundle();
        if (!isShareToQZone) {
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            if (!TextUtils.isEmpty(shareSummary))
                params.putString("summary", shareSummary);
            params.putString("targetUrl", shareUrl);
        } else {
            // This branch adds the local icon path from buildShareIconPath and sends the request.
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            if (!TextUtils.isEmpty(shareSummary))
                params.putString("summary", shareSummary);
            params.putString("targetUrl", shareUrl);
            params.putString("imageLocalUrl", buildShareIconPath());
            doShareToQQ_(activity, params);
        }
    }

    /**
     * Obtain the path to the app icon
     * @return  iconPath
     */
    public String buildShareIconPath(){
        // Copies the launcher icon into the cache folder icon_share as ic_launcher.png the first
        // time, because the QQ parameters take a file path. Later calls find the file and return
        // its path at once.
        File iconCopyDir = HttpCacheUtils.getDiskCacheDir(context, "icon_share");
        if(!iconCopyDir.exists()){
            iconCopyDir.mkdirs();
        }
        String iconDirStr = iconCopyDir.getAbsolutePath() + File.separator + "ic_launcher.png";
        File iconFile = new File(iconDirStr);
        if(!iconFile.exists()){
            InputStream is = context.getResources().openRawResource(R.drawable.ic_launcher);
            OutputStream fos;
            try {
                File file2 = new File(iconDirStr);
                fos = new FileOutputStream(file2);
                byte[] buf = new byte[1024];
                int len;
                // Copies 1024 bytes at a time until read reports no more data; it returns -1 at
                // the end of the stream.
                while ((len = is.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return iconDirStr;
    }

    private void doShareToQQ_(final FragmentActivity context, final Bundle params) {
        // Needs QQApi.mTencent to be set, which doShareToQQ ensures before calling this.
        QQApi.mTencent.shareToQQ(context, params, qqShareListener);
    }

    @Subscribe
    public void shareSuccess(UShareSuccessEvent successEvent) {
        // Handles the chat-group result. The share sheet stays open after success, unlike with the
        // Weibo success handler.
        progressDialog.dismiss();
        Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void shareFailure(UShareFailureEvent failureEvent) {
        progressDialog.dismiss();
        // Shows the job's own error text rather than the fixed retry message.
        Toast.makeText(context,failureEvent.errorMsg,Toast.LENGTH_LONG).show();
    }

    /**
     * These subclasses give the chat-group job results their own types, so Otto routes them by
     * parameter type to the UShare handlers and not to the Weibo share handlers.
     */
    public static class UShareSuccessEvent extends ShareEventsToChatGroupJob.BaseShareSuccessEvent{}

    public static class UShareFailureEvent extends  ShareEventsToChatGroupJob.BaseShareFailureEvent{}

}
