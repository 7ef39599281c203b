/*
 * Logs a user in by mobile number and password, by e-mail and password, or through Weibo, QQ or
 * WeChat, for the activities that extend this class. The password logins post the form
 * asynchronously through PussClient and report back by posting SuccessEvent or FailureEvent on
 * EventBus, which loginSuccess and loginFailure take. The third-party jobs get
 * ThirdLoginSuccessEvent and ThirdLoginFailureEvent instances, the types that thirdLoginSuccess
 * and thirdLoginFailure take. login records the chosen platform as current so that
 * onActivityResult can hand the platform's result back to it. On success the account is stored in
 * the application's account manager before the activity finishes.
 */
package com.obvinor.puss.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussAccountWrap;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.EncryptUtils;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.OpenUDID;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseThirdLoginFailureEvent;
import com.obvinor.puss.events.BaseThirdLoginSuccessEvent;
import com.obvinor.puss.job.QQLoginJob;
import com.obvinor.puss.job.WeiBoLoginJob;
import com.obvinor.puss.job.WeiChatLoginJob;
import com.obvinor.puss.social.LoginCallback;
import com.obvinor.puss.social.LoginError;
import com.obvinor.puss.social.SocialApi;
import com.obvinor.puss.social.SocialAuth;
import com.obvinor.puss.ui.view.GenderConfirmDialog;
import com.obvinor.puss.wxapi.WXEntryActivity;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class LoginBaseActivity extends PussRootActivity {

    /**
     * Shared between domlogin, which creates it, and the two handlers that dismiss it; it stays
     * null until domlogin has passed its input checks.
     */
    protected DialogFragment progressDialog;

    // Authorizes with the social platform named by tag, then logs in to the server with its token
    protected void login(final String tag)
    {
        // Must run before the platform login starts, because the platform may answer through
        // onActivityResult, which finds its handler through this stored value.
        SocialApi.setCurrent(this, tag);
        SocialApi.ALL.get(tag).login(this, new LoginCallback()
        {
            @Override
            public void success(SocialAuth auth)
            {
                // Only "weibo" and "qq" start a server login here; any other tag does nothing in
                // this callback. WeChat reaches the server through wechatLoginSuccess with an
                // authorization code instead.
                if ("weibo".equals(tag))
                {
                    // Weibo gets the token, the platform user id and the expiry, while QQ below
                    // gets only the token.
                    new WeiBoLoginJob(new ThirdLoginSuccessEvent(), new ThirdLoginFailureEvent()).login(auth.getToken(),
                            auth.getId(), auth.expires);
                }
                else if ("qq".equals(tag))
                {
                    new QQLoginJob(new ThirdLoginSuccessEvent(),
                            new ThirdLoginFailureEvent()).login(auth.getToken());
                }
            }

            @Override
            public void failure(LoginError error)
            {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        OpenUDID.syncContext(getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // With no platform recorded by login, results are passed only to the superclass.
        if (SocialApi.getCurrent(this) != null)
            SocialApi.getCurrent(this).onActivityResult(this, requestCode, resultCode, data);
    }

    public static class ThirdLoginSuccessEvent extends BaseThirdLoginSuccessEvent
    {

    }

    public void thirdLoginSuccess(ThirdLoginSuccessEvent event)
    {
        Toast.makeText(this, "登录成功!", Toast.LENGTH_LONG).show();
        // A non-null user means the server already has an account for this third-party login.
        if (event.thirdLogin.user != null)
        {
            // The session token arrives beside the user, so it is copied onto the user before
            // storing, and the stored account then carries it.
            event.thirdLogin.user.token = event.thirdLogin.token;
            PussApplication.getInstance().getAccountManager().setAccount(event.thirdLogin.user);
            MainTabActivity.newIntent(this,"tab_cat_group");
            finish();
        }
        else
        {
            // No account yet for this third-party login, continue with registration
            startActivity(MRegisterActivity.newIntent(this, MRegisterActivity.TYPE_THIRD_LOGIN, event.thirdLogin));
            finish();
        }
    }

    public static class ThirdLoginFailureEvent extends BaseThirdLoginFailureEvent
    {

    }

    public void thirdLoginFailure(ThirdLoginFailureEvent event)
    {
        if (event.isAABoy)
        {
            // Chosen when the failure event sets isAABoy; every other failure only shows the
            // event's error text.
            GenderConfirmDialog dialog = new GenderConfirmDialog(this, new GenderConfirmDialog.IConfrimOperate()
            {
                @Override
                public void back()
                {

                }

                @Override
                public void ok()
                {

                }
            }, true);
            // Not cancelable, so the back key or a touch outside does not close it.
            dialog.setCancelable(false);
            dialog.show();
        }
        else
        {
            Toast.makeText(this, event.errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    public void wechatLoginSuccess(WXEntryActivity.SuccessEvent succcessEvent)
    {
        String code = succcessEvent.code;
        String state = succcessEvent.state;
        // Only the code goes to the server job; the result comes back through the same third-party
        // handlers as Weibo and QQ.
        new WeiChatLoginJob(new ThirdLoginSuccessEvent(), new ThirdLoginFailureEvent()).login(code);
    }

    /**
     * Handles the SuccessEvent posted by either domlogin or dologin.
     */
    public void loginSuccess(SuccessEvent event){
        // progressDialog is set only by domlogin, so it may be null after dologin.
        if (progressDialog != null) progressDialog.dismiss();
        Toast.makeText(this, "登录成功!", Toast.LENGTH_LONG).show();
        MainTabActivity.newIntent(this,"tab_cat_group");
        finish();
    }
    /**
     * The toast appends the server's message or the exception text carried by the event.
     */
    public void loginFailure(FailureEvent event){
        if (progressDialog != null) progressDialog.dismiss();
        Toast.makeText(this, "登录失败!"+event.msg, Toast.LENGTH_LONG).show();
    }
    // Logs in with mobile number and encrypted password
    protected void domlogin(String mobile,String pwd){
        // Checks run in order: network, then mobile, then password. The first one that fails shows
        // a toast and returns before the progress dialog is created.
        if(!GroupUtils.isNetworkAvailable(this)){
            Toast.makeText(this,"请检查网络连接",Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(mobile)){
            Toast.makeText(this,"请输入手机号",Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(pwd)){
            Toast.makeText(this,"请输入密码",Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog= GroupUtils.getProgressDialog(this,"正在登录..");
        FormEncodingBuilder builder=new FormEncodingBuilder();
        builder.add("mobile",mobile);
        // The password is passed through EncryptUtils before it is added to the form.
        builder.add("pwd", EncryptUtils.encrypt(pwd));
        // Concatenating an empty string turns the id into form text.
        builder.add("uid", PussApplication.getInstance().getMuid()+"");
        PussClient.postNCAsync(UrlUtils.M_LOGIN, builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure becomes a FailureEvent carrying the exception's text, so
                // loginFailure still dismisses the dialog.
                EventBus.post(new FailureEvent(e.toString()));
            }
            @Override
            public void onResponse(Response response) throws IOException {
                // The body can be read only once, so it is kept in res for both the token check
                // and the parsing.
                String res = response.body().string();
                checkIsTokenInvalid(res);
                // A body that does not look like a JSON object is never parsed and is reported as
                // a server data error.
                if(UrlUtils.isGoogObjectJson(res))
                {
                    PussModel<PussAccountWrap> apimodel = JSON.parseObject(res, new TypeReference<PussModel<PussAccountWrap>>() {
                    });
                    // Status 200 means success. For example, a reply with status 200 copies its
                    // token and hassina onto the user, stores it and posts SuccessEvent. Any other
                    // status posts the server's message as a FailureEvent.
                    if(apimodel.status==200) {
                        apimodel.attachment.user.token = apimodel.attachment.token;
                        apimodel.attachment.user.hassina = apimodel.attachment.hassina;
                        // The account is stored before SuccessEvent is posted, so loginSuccess can
                        // rely on it being set.
                        PussApplication.getInstance().getAccountManager().setAccount(apimodel.attachment.user);
                        EventBus.post(new SuccessEvent());
                    }else{
                        EventBus.post(new FailureEvent(apimodel.message));
                    }
                } else {
                    EventBus.post(new FailureEvent("服务器数据错误!"));
                }
            }
        });
    }
    // Logs in with e-mail and password
    protected void dologin(String email,String pwd){
        if(!GroupUtils.isNetworkAvailable(this)){
            Toast.makeText(this,"请检查网络连接",Toast.LENGTH_LONG).show();
            return;
        }
        com.obvinor.puss.common.model.RequestParams params = new com.obvinor.puss.common.model.RequestParams();
        params.put("email", email);
        params.put("pwd", pwd);
        params.put("uid", PussApplication.getInstance().getMuid()+"");

        FormEncodingBuilder builder=new FormEncodingBuilder();
        builder.add("email", email);
        builder.add("pwd",pwd);
        builder.add("uid", PussApplication.getInstance().getMuid() + "");
        // Unlike domlogin, this does not check for empty input and creates no progress dialog, so
        // the handlers find progressDialog null unless an earlier domlogin set it.
        PussClient.postNCAsync(UrlUtils.LOGIN, builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Reported the same way as in domlogin, with the exception text as the message.
                EventBus.post(new FailureEvent(e.toString()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();
                checkIsTokenInvalid(res);
                // As in domlogin, the body is parsed only when it looks like a JSON object; any
                // other body is reported as a server data error instead.
                if(UrlUtils.isGoogObjectJson(res))
                {
                PussModel<PussAccountWrap> apimodel = JSON.parseObject(res, new TypeReference<PussModel<PussAccountWrap>>() {
                });
                // Same handling as domlogin: on 200 the token and hassina are copied onto the
                // user, which is stored before SuccessEvent is posted.
                if(apimodel.status==200) {
                    apimodel.attachment.user.token = apimodel.attachment.token;
                    apimodel.attachment.user.hassina = apimodel.attachment.hassina;
                    PussApplication.getInstance().getAccountManager().setAccount(apimodel.attachment.user);
                    EventBus.post(new SuccessEvent());
                } else{
                    EventBus.post(new FailureEvent(apimodel.message));
                }
                } else {
                    EventBus.post(new FailureEvent("服务器数据错误!"));
                }

            }
        });
    }

    /**
     * Carries no data, because the account is already stored when it is posted.
     */
    public static class SuccessEvent{
        public SuccessEvent() {

        }
    }
    public static class FailureEvent{
        /**
         * Either the server's message, an exception's text or a fixed server data error text.
         */
        public String msg;

        public FailureEvent(String msg) {
            this.msg = msg;
        }
    }
}
