/*
 * Shows swipeable guide pages above buttons for password login, registration and QQ, Weibo and
 * WeChat sign-in. On creation it asks the account manager for a visitor account, passing true.
 * Third-party buttons go to the inherited login method with a provider name. Each login outcome
 * event arrives here and is handed to LoginBaseActivity.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.adapter.GuidePageFragmentAdapter;
import com.obvinor.puss.wxapi.WXEntryActivity;
import com.squareup.otto.Subscribe;

public class GuideActivity extends LoginBaseActivity implements View.OnClickListener {
	private Button loginBtn;
	private Button registerBtn;
	private ImageView qq;
	private ImageView sina;
	private ImageView wechat;
	private AccountManager accountManager;
	ViewPager viewPager;
	GuidePageFragmentAdapter fragmentAdapter;

	public static Intent newIntent(Context context) {
		Intent intent;
		intent = new Intent(context, GuideActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		accountManager = PussApplication.getInstance().getAccountManager();
		accountManager.pullVisitorIfNeeded(true);
		setUpViews();
	}

	private void setUpViews() {

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		fragmentAdapter = new GuidePageFragmentAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(fragmentAdapter);

		loginBtn = (Button) findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(this);

		registerBtn = (Button) findViewById(R.id.btn_register);
		registerBtn.setOnClickListener(this);

		qq = (ImageView) findViewById(R.id.qq_login);
		qq.setOnClickListener(this);

		wechat = (ImageView) findViewById(R.id.wechat_login);
		wechat.setOnClickListener(this);

		sina = (ImageView) findViewById(R.id.weibo_login);
		sina.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.btn_register:
			doRegister();
			break;
		case R.id.qq_login:
			login("qq");
			break;
		case R.id.weibo_login:
			login("weibo");
			break;
		case R.id.wechat_login:
			login("wechat");
			break;
		default:
			break;
		}

	}

	private void doRegister() {
		// Registration opens on top of this screen, so going back returns here.
		startActivity(MRegisterActivity.newIntent(this));
	}

	private void doLogin() {
		startActivity(LoginActivity.newIntent(this));
		// Login, by contrast, replaces this screen, so back does not return to the guide.
		finish();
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
}
