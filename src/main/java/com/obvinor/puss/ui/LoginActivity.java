/*
 * Login screen with username and password fields, third-party login buttons, and links to
 * registration and password recovery. Clicks go to the LoginBaseActivity methods login and
 * domlogin, and the results come back as bus events. This class re-declares each of those event
 * handlers with @Subscribe and passes it straight to the base class.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.wxapi.WXEntryActivity;
import com.squareup.otto.Subscribe;

public class LoginActivity extends LoginBaseActivity implements View.OnClickListener {
    private AccountManager accountManager;
    private EditText userNameEt;
    private EditText passwordEt;
    private Button weiboLoginBtn;
    private Button qqLoginBtn;
    private Button loginWithBeiBeiBtn;
    private Button weiChatLoginBtn;
    private TextView forgetPasswordTv;
    public static Intent newIntent(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountManager = PussApplication.getInstance().getAccountManager();
        // Called with true before any views are set up.
        accountManager.pullVisitorIfNeeded(true);
        setUpActionbar();
        setUpViews();
    }


    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("登录");
        actionBar.getRight().setVisibility(View.VISIBLE);
        actionBar.getRight().setText("注册");
        actionBar.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen is finished after starting registration, so Back from
                // registration does not return here.
                startActivity(MRegisterActivity.newIntent(LoginActivity.this));
                finish();
            }
        });
    }


    private void setUpViews() {
        userNameEt = (EditText) findViewById(R.id.et_user_name);
        passwordEt = (EditText) findViewById(R.id.et_password);
        weiboLoginBtn = (Button) findViewById(R.id.btn_weibo_login);
        weiboLoginBtn.setOnClickListener(this);
        qqLoginBtn = (Button) findViewById(R.id.btn_qq_login);
        qqLoginBtn.setOnClickListener(this);
        loginWithBeiBeiBtn = (Button) findViewById(R.id.btn_login_with_bb);
        loginWithBeiBeiBtn.setOnClickListener(this);
        weiChatLoginBtn = (Button) findViewById(R.id.btn_wechat_login);
        weiChatLoginBtn.setOnClickListener(this);
        forgetPasswordTv = (TextView)findViewById(R.id.forget_password_tv);
        forgetPasswordTv.setText(Html.fromHtml("<u>忘记密码?</u>"));
        forgetPasswordTv.setOnClickListener(this);
    }

    @Override
    @Subscribe
    public void thirdLoginSuccess(ThirdLoginSuccessEvent successEvent) {
        super.thirdLoginSuccess(successEvent);
    }

    @Override
    @Subscribe
    public void thirdLoginFailure(ThirdLoginFailureEvent failureEvent) {
        super.thirdLoginFailure(failureEvent);
    }

    @Override
    @Subscribe
    public void wechatLoginSuccess(WXEntryActivity.SuccessEvent successEvent) {
        super.wechatLoginSuccess(successEvent);
    }

    @Override
    @Subscribe
    public void loginSuccess(SuccessEvent successEvent) {
        super.loginSuccess(successEvent);
    }

    @Override
    @Subscribe
    public void loginFailure(FailureEvent failureEvent) {
        super.loginFailure(failureEvent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_qq_login:
                // The three third-party buttons differ only in the provider string passed to
                // login: "qq", "weibo" or "wechat".
                login("qq");
                break;
            case R.id.btn_weibo_login:
                login("weibo");
                break;
            case R.id.btn_wechat_login:
                login("wechat");
                break;
            case R.id.btn_login_with_bb:
                // Passes the field text as typed, with no trimming or empty check here.
                domlogin(userNameEt.getText().toString(),passwordEt.getText().toString());
                break;
            case R.id.forget_password_tv:
                // Opens password recovery on top of this screen without finishing it, unlike the
                // register link.
                startActivity(ForgotPasswordActivity.newIntent(this));
                break;
        }
    }

}
