/*
 * Binds a phone number to the account in two steps: first request a verification code for the
 * entered number, then submit the number with the received code. Both buttons route through
 * onClick, which starts a BindPhoneNumberJob built with the success and failure event objects it
 * will post. The Subscribe handlers react to whichever of those events arrives. The code button
 * stays disabled while a countdown runs; timeFinish re-enables it when the countdown ends or when
 * the code request fails.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.job.BindPhoneNumberJob;
import com.obvinor.puss.widget.TimeRemainTextView;

public class BindPhoneNumerActivity extends PussRootActivity implements View.OnClickListener, TimeRemainTextView.ITimeRemainListener {
    private TimeRemainTextView getCodeTv;
    private Button bindBtn;
    private EditText phomeNumberEt;
    private BindPhoneNumberJob job;
    /**
     * Number saved when a code was requested; BindSuccess stores this value as the bound number,
     * not the field's current text.
     */
    private String mobile;
    private EditText codeEt;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, BindPhoneNumerActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_numer);
        setUpActionBar();
        setUpViews();
    }

    private void setUpActionBar() {
        initBar();
        actionBar.getTitle().setText("绑定手机号");
    }

    private void setUpViews() {
        getCodeTv = (TimeRemainTextView) findViewById(R.id.tv_get_code);
        getCodeTv.setOnClickListener(this);
        getCodeTv.setRegisterRemain(true);
        getCodeTv.setiTimeRemainListener(this);
        phomeNumberEt = (EditText) findViewById(R.id.et_phone_number);
        codeEt = (EditText) findViewById(R.id.et_verification_code);
        bindBtn = (Button) findViewById(R.id.btn_bind_mobile);
        bindBtn.setOnClickListener(this);

    }

    /**
     * Both fields are read on every click, though each branch uses only what it needs.
     */
    @Override
    public void onClick(View v) {
        String mobile = phomeNumberEt.getText().toString();
        String code = codeEt.getText().toString();
        switch (v.getId()) {
            case R.id.tv_get_code:
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // Disabling the button before the request stops a second request while one is
                    // pending; timeFinish re-enables it.
                    getCodeTv.setBackgroundResource(R.drawable.btn_get_code_bg);
                    getCodeTv.setEnabled(false);
                    this.mobile = mobile;
                    // A new job is created for each request and given the event instances it posts
                    // on completion.
                    job = new BindPhoneNumberJob(new BindPhoneNumberJob.GetCodeSuccessEvent(), new BindPhoneNumberJob.GetCodeFailureEvent());
                    job.startGetCode(mobile);
                }
                break;
            case R.id.btn_bind_mobile:
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
                }else {
                job = new BindPhoneNumberJob(new BindPhoneNumberJob.BindSuccessEvent(), new BindPhoneNumberJob.BindFailureEvent());
                // Sends the number currently in the field, which can differ from this.mobile if it
                // was edited after the code was requested.
                job.startBind(mobile,code);
                }
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void getCodeSuccess(BindPhoneNumberJob.GetCodeSuccessEvent getCodeSuccessEvent) {
        // The countdown runs from now to 60 s later minus the account manager's server offset. For
        // example, an offset of 2000 ms gives a 58 s countdown, and a negative offset lengthens
        // it.
        getCodeTv.start(System.currentTimeMillis(), System.currentTimeMillis() + 60 * 1000 - PussApplication.getInstance().getAccountManager().getServerMinus());
    }

    @com.squareup.otto.Subscribe
    public void getCodeFailure(BindPhoneNumberJob.GetCodeFailureEvent getCodeFailureEvent) {
        Toast.makeText(this, "获取验证码失败，请重试! " + getCodeFailureEvent.errorMsg, Toast.LENGTH_LONG).show();
        // Restores the button at once so the user can retry without waiting.
        timeFinish();
    }

    @com.squareup.otto.Subscribe
    public void BindSuccess(BindPhoneNumberJob.BindSuccessEvent bindSuccessEvent) {
        PussApplication.getInstance().getAccountManager().setBindNumber(mobile);
        // Reports RESULT_OK to the caller before closing.
        setResult(RESULT_OK);
        finish();
    }

    @com.squareup.otto.Subscribe
    public void BindFailure(BindPhoneNumberJob.BindFailureEvent bindFailureEvent) {
        // The screen stays open on failure so the code can be entered again.
        Toast.makeText(this, "绑定失败 " + bindFailureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Called by TimeRemainTextView when the countdown ends and directly by getCodeFailure. It
     * switches to the re-request background and resets the label.
     */
    @Override
    public void timeFinish() {
        getCodeTv.setBackgroundResource(R.drawable.btn_re_get_code_bg);
        getCodeTv.setEnabled(true);
        getCodeTv.setText("获取验证码");
    }
}
