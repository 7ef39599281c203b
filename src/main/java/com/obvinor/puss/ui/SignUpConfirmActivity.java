/*
 * Shows the date and reachway passed in the intent along with the account's mobile number, and on
 * a button tap signs the user up for the event aid. The request goes through PussClient with an
 * OkHttp callback that turns the reply into a SignUpEventsSuccessEvent or SignUpEventsFailureEvent
 * posted on EventBus. The @Subscribe handlers then show a toast and, on success, open
 * EventsSignUpCompleteActivity for the same aid.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;

public class SignUpConfirmActivity extends PussRootActivity {

    /**
     * Extra keys shared by newIntent and onCreate; changing only one side loses that value.
     */
    private static final String INTENT_AID_PARAMS = "aid";
    private static final String INTENT_DATE_PARAMS = "date";
    private static final String INTENT_REACHWAY_PARAMS = "reachway";
    private static final String TAG = SignUpConfirmActivity.class.getSimpleName();
    private TextView mobileTv;
    private TextView dateTv;
    private TextView reachwayTv;
    private Button signUpBtn;
    private long aid;
    private String date;
    private String reachway;

    private TextView tipContent;

    public static Intent newIntent(Context context, long aid, String date, String reachway) {
        Intent intent = new Intent(context, SignUpConfirmActivity.class);
        intent.putExtra(INTENT_AID_PARAMS, aid);
        intent.putExtra(INTENT_DATE_PARAMS, date);
        intent.putExtra(INTENT_REACHWAY_PARAMS, reachway);
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_confirm);
        // A missing aid becomes 0, and a missing date or reachway becomes null.
        aid = getIntent().getLongExtra(INTENT_AID_PARAMS, 0);
        date = getIntent().getStringExtra(INTENT_DATE_PARAMS);
        reachway = getIntent().getStringExtra(INTENT_REACHWAY_PARAMS);
        setUpActionBar();
        setUpViews();
    }

    /**
     * 标题栏设置
     */
    private void setUpActionBar() {
        initBar();
        actionBar.getTitle().setText("报名确认");
    }

    /**
     * 布局方法
     */
    private void setUpViews() {
        mobileTv = (TextView) findViewById(R.id.mobile);
        dateTv = (TextView) findViewById(R.id.event_date);
        reachwayTv = (TextView) findViewById(R.id.reachway);
        signUpBtn = (Button) findViewById(R.id.btn_do_sign_up);
        tipContent = (TextView) findViewById(R.id.tip_content);
        dateTv.setText(date);
        reachwayTv.setText(reachway);
        // The mobile number comes from the current account, not from the intent.
        mobileTv.setText(PussApplication.getInstance().getAccountManager().getAccount().mobile);
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSignUpEvents();
            }
        });
    }

    /**
     * 提交报名
     */
    private void doSignUpEvents() {
        // The form sends uid from getMuid, the aid from the intent and a fixed channel value of 1.
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("uid", "" + PussApplication.getInstance().getMuid());
        formEncodingBuilder.add("aid", "" + aid);
        formEncodingBuilder.add("channel", 1 + "");
        // Each tap sends a new request, and the result arrives only through the events handled
        // below.
        PussClient.postNCAsync(UrlUtils.EVENTS_SIGN_UP, formEncodingBuilder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new SignUpEventsFailureEvent("网络错误!"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String result = response.body().string();
                checkIsTokenInvalid(result);
                // The body must pass isGoogObjectJson before it is parsed. Status 200 is success,
                // any other status fails with the server's message, and a null parse result posts
                // no event at all.
                if (UrlUtils.isGoogObjectJson(result)) {
                    PussModel<Object> pussModel = JSON.parseObject(result, new TypeReference<PussModel<Object>>() {
                    });
                    if (pussModel != null) {
                        if (pussModel.status == 200) {
                            EventBus.post(new SignUpEventsSuccessEvent());
                        } else {
                            EventBus.post(new SignUpEventsFailureEvent(pussModel.message));
                        }
                    }
                } else {
                    EventBus.post(new SignUpEventsFailureEvent("服务器数据错误!"));
                }
            }
        });
    }

    @Subscribe
    public void signUpSuccess(SignUpEventsSuccessEvent signUpEventsSuccessEvent) {
        // This activity does not finish here; the complete screen opens with the same aid on top
        // of it.
        Toast.makeText(this, "报名成功!", Toast.LENGTH_LONG).show();
        EventsSignUpCompleteActivity.startEventsSignUpCompleteActivity(this, aid);
    }

    @Subscribe
    public void signUpFailure(SignUpEventsFailureEvent signUpEventsFailureEvent) {
        // The user stays on this page; the toast text holds the error from the server or the
        // network.
        Toast.makeText(this, "报名失败，" + signUpEventsFailureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Event pair posted from the OkHttp callback; the failure event carries the text shown after
     * the "报名失败，" prefix.
     */
    public static class SignUpEventsSuccessEvent {
    }

    public static class SignUpEventsFailureEvent {
        public String errorMsg;

        public SignUpEventsFailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }
}
