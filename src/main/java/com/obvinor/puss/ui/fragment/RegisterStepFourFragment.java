/*
 * Runs the registration step that requests an SMS verification code for the mobile number supplied
 * by the host activity, then collects the code the user types and an agreement checkbox. doGetCode
 * runs once as soon as the view exists and again on each tap of the code button. Its OkHttp
 * callback does not touch views; it posts a GetCodeSuccessEvent or GetCodeFailureEvent on the Otto
 * bus, and the @Subscribe methods start the 60-second countdown or show a toast. The host must
 * implement IRegisterDispatcher, which supplies the register type and mobile number and performs
 * the registration when the done button is tapped.
 */
package com.obvinor.puss.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.MRegisterActivity;
import com.obvinor.puss.ui.PolicyActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.widget.TimeRemainTextView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;

public class RegisterStepFourFragment extends BaseFragment implements TimeRemainTextView.ITimeRemainListener {

    public static final String TAG = RegisterStepFourFragment.class.getSimpleName();

    private View mContentView;

    private EditText verificationCodeEt;

    private TimeRemainTextView getCodeBtn;

    /**
     * Set in onAttach from the host activity; setUpViews and doGetCode read it, so both rely on
     * onAttach having run first.
     */
    private IRegisterDispatcher iRegisterDispatcher;

    private Button doneBtn;

    private TextView codeSendTo;

    /**
     * Timestamp of the latest successful send, passed to getCodeBtn.start as the countdown's id;
     * each success replaces it.
     */
    private long timeRemaingId;
    private TextView policyTv;

    private ImageView xieyiIv;
    private LinearLayout xieyiLL;
    /**
     * Starts true, so the agreement icon first shows as selected; each tap on the icon flips it,
     * and isAgreeXieYi() exposes it to the host.
     */
    private boolean isAgreeXieYi = true;

    @Override
    public void onAttach(Activity activity) {
        // The cast below throws ClassCastException if the host activity does not implement
        // IRegisterDispatcher; onAttach runs before onCreateView, so the field is ready for
        // setUpViews.
        super.onAttach(activity);
        /**
         * 强制依赖于IRegisterDispatcher
         */
        iRegisterDispatcher = (IRegisterDispatcher) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout_* attributes on the XML root element have no parent to
        // apply to and are dropped.
        mContentView = inflater.inflate(R.layout.fragment_register_step_four, null);
        setUpViews(mContentView);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Requests a code without a tap each time the view is created, including when the view is
        // rebuilt.
        doGetCode();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setUpViews(View view) {
        xieyiLL = (LinearLayout) view.findViewById(R.id.cat_paw_xy_ll);
        // The agreement row is made visible only for TYPE_NORMAL; for other types it keeps the
        // visibility set in the layout.
        if (iRegisterDispatcher.getRegisterType() == MRegisterActivity.TYPE_NORMAL) {
            xieyiLL.setVisibility(View.VISIBLE);
        }
        xieyiIv = (ImageView) view.findViewById(R.id.xieyi_iv);
        xieyiIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAgreeXieYi = !isAgreeXieYi;
                changeXieYiState();
            }
        });
        policyTv = (TextView) view.findViewById(R.id.policy_tv);
        policyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(PolicyActivity.newIntent(getActivity()));
            }
        });
        // Syncs the icon with the initial true value before any tap.
        changeXieYiState();
        codeSendTo = (TextView) view.findViewById(R.id.tv_code_send_to);
        verificationCodeEt = (EditText) view.findViewById(R.id.et_verification_code);
        getCodeBtn = (TimeRemainTextView) view.findViewById(R.id.btn_get_verification_code);
        // Registers this fragment so the widget can call timeFinish when its countdown ends.
        getCodeBtn.setiTimeRemainListener(this);
        getCodeBtn.setRegisterRemain(true);
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetCode();
            }
        });

        doneBtn = (Button) view.findViewById(R.id.btn_register);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does no checks of its own here; the host decides what to do with
                // the code and the agreement flag.
                iRegisterDispatcher.doRegister();
            }
        });
    }

    private void changeXieYiState() {
        if (isAgreeXieYi) {
            xieyiIv.setImageResource(R.drawable.avaliable_bonus_select);
        } else {
            xieyiIv.setImageResource(R.drawable.avaliable_bonus);
        }
    }

    /**
     * Sends uid (the application's muid converted to text by appending ""), the mobile number from
     * the host, and type "0".
     */
    private void doGetCode() {
        RequestParams params = new RequestParams();
        params.put("uid", PussApplication.getInstance().getMuid()+"");
        params.put("mobile", iRegisterDispatcher.getMobile());
        params.put("type", "0");
        PussClient.getNCAsync(UrlUtils.GET_VERFICATION_CODE, params, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // OkHttp runs callbacks on a background thread, so results are handed over as bus
                // events instead of touching views here.
                EventBus.post(new GetCodeFailureEvent("网络错误"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Reads the whole body into a string; an OkHttp response body can be consumed only
                // once.
                String responseStr = response.body().string();
                // Bodies that fail isGoogObjectJson are not parsed and end as a "server data
                // error" failure.
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<Object> result = JSON.parseObject(responseStr,new TypeReference<PussModel<Object>>() {
                    });
                    // Tests the status field inside the JSON body, not the HTTP code; any other
                    // value posts the server's message as the failure text.
                    if (result.status == 200)
                        EventBus.post(new GetCodeSuccessEvent());
                    else
                        EventBus.post(new GetCodeFailureEvent(result.message));
                } else {
                    EventBus.post(new GetCodeFailureEvent("服务器数据错误"));
                }
            }

        });
    }

    public static RegisterStepFourFragment newInstance() {
        RegisterStepFourFragment registerStepFourFragment = new RegisterStepFourFragment();
        return registerStepFourFragment;
    }

    public String getVerificationCode() {
        return verificationCodeEt.getText().toString();
    }

    /**
     * Restores the button after the countdown: re-get background, enabled again, and the "get
     * code" label.
     */
    @Override
    public void timeFinish() {
        getCodeBtn.setBackgroundResource(R.drawable.btn_re_get_code_bg);
        getCodeBtn.setEnabled(true);
        getCodeBtn.setText("获取验证码");
    }

    @Subscribe
    public void getCodeSuccess(GetCodeSuccessEvent successEvent) {
        timeRemaingId = System.currentTimeMillis();
        codeSendTo.setText("验证码已发送到" + iRegisterDispatcher.getMobile());
        getCodeBtn.setBackgroundResource(R.drawable.btn_get_code_bg);
        getCodeBtn.setEnabled(false);
        // End time = now + 60000 ms − getServerMinus(); if getServerMinus() returns 2000, the
        // countdown ends 58000 ms from now.
        getCodeBtn.start(timeRemaingId, System.currentTimeMillis() + 60000L - PussApplication.getInstance().getAccountManager().getServerMinus());
    }

    @Subscribe
    public void getCodeFailure(GetCodeFailureEvent failureEvent) {
        // errorMsg is either a fixed network or server-data text or the message field from the
        // response.
        Toast.makeText(getActivity(), "验证码发送失败," + failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Carries no data; its arrival alone starts the countdown.
     */
    public static class GetCodeSuccessEvent {

    }

    public static class GetCodeFailureEvent {

        public String errorMsg;

        public GetCodeFailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }

    }

    public boolean isAgreeXieYi() {
        return isAgreeXieYi;
    }
}
