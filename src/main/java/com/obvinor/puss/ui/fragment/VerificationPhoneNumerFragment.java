/*
 * Lets the user request a verification code for a phone number and then submit that number with
 * the typed code, passing the result to the host activity. Each click creates a fresh
 * BindPhoneNumberJob given the pair of events it should post, and the fragment's @Subscribe
 * methods react to those events. The number is saved in the mobile field when the code is
 * requested, so verification uses that number even if the text box is edited afterwards. The
 * get-code view is disabled while a request and its countdown are pending and is re-enabled by
 * timeFinish.
 */
package com.obvinor.puss.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.job.BindPhoneNumberJob;
import com.obvinor.puss.job.BindPhoneNumberJob.BindFailureEvent;
import com.obvinor.puss.job.BindPhoneNumberJob.BindSuccessEvent;
import com.obvinor.puss.job.BindPhoneNumberJob.GetCodeFailureEvent;
import com.obvinor.puss.job.BindPhoneNumberJob.GetCodeSuccessEvent;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.widget.TimeRemainTextView;
import com.squareup.otto.Subscribe;

public class VerificationPhoneNumerFragment extends BaseFragment implements View.OnClickListener, TimeRemainTextView.ITimeRemainListener {
    private TimeRemainTextView getCodeTv;
    private Button bindBtn;
    private EditText phomeNumberEt;
    private EditText codeEt;
    private String mobile;
    private IVerificationListener iVerificationListener;
    private BindPhoneNumberJob job;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IVerificationListener, or this cast throws
        // ClassCastException during attach.
        iVerificationListener = (IVerificationListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_verification_phone_numer, container, false);
        setUpViews(view);
        return view;
    }

    private void setUpViews(View view) {
        getCodeTv = (TimeRemainTextView) view.findViewById(R.id.tv_get_code);
        getCodeTv.setOnClickListener(this);
        getCodeTv.setRegisterRemain(true);
        getCodeTv.setiTimeRemainListener(this);

        phomeNumberEt = (EditText) view.findViewById(R.id.et_phone_number);
        codeEt = (EditText) view.findViewById(R.id.et_verification_code);
        bindBtn = (Button) view.findViewById(R.id.btn_bind_mobile);
        bindBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, though each branch uses only one of them.
        String mobile = phomeNumberEt.getText().toString();
        String code = codeEt.getText().toString();

        switch (v.getId()) {
            case R.id.tv_get_code:
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_LONG).show();
                }
                else {
                    // Disabling the view before the request stops repeated taps from starting
                    // several jobs; it is enabled again on failure or when the countdown ends.
                    getCodeTv.setBackgroundResource(R.drawable.btn_get_code_bg);
                    getCodeTv.setEnabled(false);
                    // Saving the number here ties the code request to the later verification.
                    this.mobile = mobile;
                    job = new BindPhoneNumberJob(new GetCodeSuccessEvent(), new GetCodeFailureEvent());
                    job.startGetCodeForVerification(mobile);
                }
                break;
            case R.id.btn_bind_mobile:
                // Only the code field is checked; the number used is the one saved by the last
                // code request, not the current text.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_LONG).show();
                }
                else {
                    // The new job replaces the fragment's reference to any earlier one.
                    job = new BindPhoneNumberJob(new BindSuccessEvent(), new BindFailureEvent());
                    job.startVerification(mobile, code);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void getCodeSuccess(GetCodeSuccessEvent getCodeSuccessEvent) {
        // The countdown ends 60 seconds from now, less the getServerMinus value taken as
        // milliseconds; with a value of 5000, for example, it ends 55000 ms from now.
        getCodeTv.start(System.currentTimeMillis(), System.currentTimeMillis() + 60000L -
                PussApplication.getInstance().getAccountManager().getServerMinus());
    }

    @Subscribe
    public void getCodeFailure(GetCodeFailureEvent getCodeFailureEvent) {
        Toast.makeText(getActivity(), "获取验证码失败，请重试! " + getCodeFailureEvent.errorMsg, Toast.LENGTH_LONG).show();
        // No countdown was started, so timeFinish is called directly to restore the view at once.
        timeFinish();
    }

    @Subscribe
    public void BindSuccess(BindSuccessEvent bindSuccessEvent) {
        // The stored number is the one that was verified, so it is what reaches doNext; the code
        // field is read again here.
        String code = codeEt.getText().toString();
        iVerificationListener.doNext(mobile, code);
    }

    @Subscribe
    public void BindFailure(BindFailureEvent bindFailureEvent) {
        Toast.makeText(getActivity(), "验证号码失败 " + bindFailureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void timeFinish() {
        // This is the listener callback registered in setUpViews, and getCodeFailure also calls
        // it; it switches to the re-request background and restores the label.
        getCodeTv.setBackgroundResource(R.drawable.btn_re_get_code_bg);
        getCodeTv.setEnabled(true);
        getCodeTv.setText("获取验证码");
    }

    /**
     * Implemented by the host activity, which gets the verified number and code once verification
     * succeeds.
     */
    public interface IVerificationListener {
        void doNext(String mobile, String code);
    }
}
