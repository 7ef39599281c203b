/*
 * Collects a new password twice, checks the two entries locally, and submits a reset request that
 * carries the mobile number and code passed in through the fragment arguments. newInstance stores
 * those two values in a Bundle, and onCreate reads them back into fields. The done button runs
 * isVerification first, and only on success does doReset send the form asynchronously. The network
 * callback does not touch views: it turns each outcome into a SuccessEvent or FailureEvent posted
 * on the EventBus, and the two @Subscribe methods show the matching toast.
 */
package com.obvinor.puss.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.EncryptUtils;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;

public class ResetPasswordFragment extends BaseFragment {

    private EditText resetPassword;
    private EditText resetPasswordRepeat;
    private Button doneBtn;
    private String code;
    private String mobile;

    /**
     * Values go through setArguments so they survive the system re-creating the fragment; the two
     * keys must match those read in onCreate.
     */
    public static Fragment newInstance(String mobile, String code) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putString("mobile", mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, code and mobile stay null, and doReset then passes null to the form
        // builder.
        if (getArguments() != null) {
            code = getArguments().getString("code");
            mobile = getArguments().getString("mobile");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        setUpViews(view);
        return view;
    }

    private void setUpViews(View view) {
        resetPassword = (EditText) view.findViewById(R.id.et_reset_password);
        resetPasswordRepeat = (EditText) view.findViewById(R.id.et_reset_password_confirm);

        doneBtn = (Button) view.findViewById(R.id.btn_reset_done);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request is sent when either field is empty or the two entries differ.
                if (isVerification())
                    doReset();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast appears: an empty new
     * password is reported before an empty confirmation, and a mismatch is reported only when both
     * are filled. For example, "abc" and "abd" pass both emptiness checks, fail the equality test,
     * and false is returned.
     */
    private boolean isVerification() {
        boolean isValid = false;

        String password = resetPassword.getText().toString();
        String passwordConfirm = resetPasswordRepeat.getText().toString();

        if (TextUtils.isEmpty(password))
            Toast.makeText(getActivity(), "新密码不能为空", Toast.LENGTH_LONG).show();
        else if (TextUtils.isEmpty(passwordConfirm))
            Toast.makeText(getActivity(), "确认密码不能为空", Toast.LENGTH_LONG).show();
        else if (!password.equals(passwordConfirm))
            Toast.makeText(getActivity(), "密码及确认密码两次输入不一致", Toast.LENGTH_LONG).show();
        else
            isValid = true;

        return isValid;
    }

    public void doReset() {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        // Concatenating with an empty string turns whatever getMuid returns into its string form,
        // so an id of 42 is sent as "42".
        formEncodingBuilder.add("uid", "" + PussApplication.getInstance().getMuid());
        formEncodingBuilder.add("mobile", mobile);
        formEncodingBuilder.add("code", code);
        // The password is read again from the field, and only the output of EncryptUtils.encrypt
        // is put in the form.
        formEncodingBuilder.add("password", EncryptUtils.encrypt(resetPassword.getText().toString()));

        // OkHttp runs this callback off the main thread; the toasts are reached only through the
        // posted events.
        PussClient.postNCAsync(UrlUtils.RESET_PASSWORD, formEncodingBuilder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new FailureEvent("网络错误,请重试!"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                // The body is parsed only if isGoogObjectJson accepts it; otherwise a fixed
                // server-data-error failure is posted.
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<Object> result = JSON.parseObject(responseStr, new TypeReference<PussModel<Object>>() {
                    });
                    if (result != null) {
                        // Only a status of exactly 200 counts as success; any other status
                        // forwards the server's message, as parsed, to the failure toast.
                        if (result.status == 200) {
                            EventBus.post(new SuccessEvent());
                        }
                        else {
                            EventBus.post(new FailureEvent(result.message));
                        }
                    }
                    else {
                        // A null parse result is reported with a fixed error key as the toast
                        // text.
                        EventBus.post(new FailureEvent("result_null_error"));
                    }
                }
                else {
                    EventBus.post(new FailureEvent("服务器数据错误"));
                }
            }
        });
    }

    @Subscribe
    public void success(SuccessEvent successEvent) {
        Toast.makeText(getActivity(), "恭喜，密码重置成功!", Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void failure(FailureEvent failureEvent) {
        Toast.makeText(getActivity(), failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Carries no data; its arrival alone signals a successful reset.
     */
    public static class SuccessEvent {
    }

    /**
     * Holds the text that failure() shows, either a fixed message or the one returned by the
     * server.
     */
    public static class FailureEvent {
        public String errorMsg;

        public FailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }
}
