/*
 * Lets the user enter a nickname, a goal and a penalty, and offers server-supplied suggestions for
 * the last two, then submits the three as a promise. onCreate builds the views and immediately
 * loads the suggestion lists with fetchData; tapping the button runs makePromise. Neither network
 * callback updates views directly: they post SuccessEvent, FailureEvent, SubmitSuccessEvent or
 * SubmitFailureEvent to the event bus. The Subscribe methods then dismiss the shared
 * progressDialog and react. A successful submission records the new id, opens MyPromiseActivity
 * and closes this screen.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.adapter.PromiseAdapter;
import com.obvinor.puss.common.model.BeautyPromise;
import com.obvinor.puss.common.model.PromiseResultWrap;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.view.layoutingroup.TopHeadLineLayout;
import com.obvinor.puss.widget.ClutterListView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;

public class BeautyPromiseActivity extends PussRootActivity {
    /**
     * Nickname field, pre-filled from the current account in setUpViews; an empty value blocks
     * submission.
     */
    private EditText myNameTv;
    private ClutterListView promiseListView;
    private ClutterListView punlishListView;
    /**
     * promiseAdapter is filled from sList and writes a tapped entry into promiseWordsTv;
     * punlishAdapter is filled from tList and writes into punlishWordsTv.
     */
    private PromiseAdapter promiseAdapter;
    private PromiseAdapter punlishAdapter;
    private EditText promiseWordsTv;
    private EditText punlishWordsTv;
    private Button makePromiseBtn;
    /**
     * Holds whichever progress dialog was shown last, by fetchData or makePromise. Every Subscribe
     * handler dismisses it, so each callback branch posts one event to close it.
     */
    private DialogFragment progressDialog;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, BeautyPromiseActivity.class);
        return intent;
    }

    /**
     * Builds an intent for MyPromiseActivity, not this screen, carrying rid as a long extra under
     * the key "rid".
     */
    public static Intent newIntent(Context context, long rid) {
        Intent intent = new Intent(context, MyPromiseActivity.class);
        intent.putExtra("rid", rid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty_promise);
        setUpViews();
        // Loading starts as soon as the views exist, so the adapters created in setUpViews are
        // ready for success to fill.
        fetchData();
    }

    private void setUpViews() {
        myNameTv = (EditText) findViewById(R.id.et_my_nick);
        // getAccount must return a non-null account here, since its nick is read directly.
        myNameTv.setText(PussApplication.getInstance().getAccountManager().getAccount().nick);
        promiseWordsTv = (EditText) findViewById(R.id.et_my_hope);
        punlishWordsTv = (EditText) findViewById(R.id.et_my_punish);
        promiseListView = (ClutterListView) findViewById(R.id.my_hope_list_view);
        // Each adapter starts with an empty list that success fills later. The callback copies a
        // tapped suggestion into the matching field, where it can still be edited.
        promiseAdapter = new PromiseAdapter(this, new ArrayList<String>(), new PromiseAdapter.IPromiseSelect() {
            @Override
            public void promiseSelect(String promise) {
                promiseWordsTv.setText(promise);
            }
        });
        promiseListView.setAdapter(promiseAdapter);
        punlishListView = (ClutterListView) findViewById(R.id.my_punish_list_view);
        punlishAdapter = new PromiseAdapter(this, new ArrayList<String>(), new PromiseAdapter.IPromiseSelect() {
            @Override
            public void promiseSelect(String promise) {
                punlishWordsTv.setText(promise);
            }
        });
        punlishListView.setAdapter(punlishAdapter);
        makePromiseBtn = (Button) findViewById(R.id.btn_do_promise);
        makePromiseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePromise();
            }
        });
    }

    /**
     * Checks the fields in the order nickname, goal, penalty and shows a toast only for the first
     * empty one. For example, with the nickname filled and both others empty, only the goal
     * message appears and nothing is sent.
     */
    private void makePromise() {
        String promise = promiseWordsTv.getText().toString();
        String punlish = punlishWordsTv.getText().toString();
        String myPromiseNick = myNameTv.getText().toString();
        if (TextUtils.isEmpty(myPromiseNick)) {
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(promise)) {
            Toast.makeText(this, "契约不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(punlish)) {
            Toast.makeText(this, "惩罚不能为空", Toast.LENGTH_LONG).show();
        } else {
            progressDialog = GroupUtils.getProgressDialog(this, "提交契约中..");
            FormEncodingBuilder builder = new FormEncodingBuilder();
            // Form fields are uid from the application, a fixed type of "0", and the nickname,
            // goal and penalty texts under nick, goal and effect.
            builder.add("uid", "" + PussApplication.getInstance().getMuid());
            builder.add("type", "0");
            builder.add("nick", myPromiseNick);
            builder.add("goal", promise);
            builder.add("effect", punlish);
            PussClient.postNCAsync(UrlUtils.SUBMIT_PROMISE, builder, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    EventBus.post(new SubmitFailureEvent("服务器数据错误"));
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                    // The body is read into a string once and reused for both the token check and
                    // the parse.
                    String responseStr = response.body().string();
                    checkIsTokenInvalid(responseStr);
                    if (UrlUtils.isGoogObjectJson(responseStr)) {
                        PussModel<PromiseResultWrap> result = JSON.parseObject(responseStr, new TypeReference<PussModel<PromiseResultWrap>>() {
                        });
                        // A null attachment counts as failure even when status is 200, so a
                        // non-200 reply with no attachment reports "result_null_error" rather than
                        // the server's message.
                        if (result != null && result.attachment != null) {
                            if (result.status == 200) {
                                EventBus.post(new SubmitSuccessEvent(result.attachment));
                            } else {
                                EventBus.post(new SubmitFailureEvent(result.message));
                            }
                        } else {
                            EventBus.post(new SubmitFailureEvent("result_null_error"));
                        }
                    } else {
                        EventBus.post(new SubmitFailureEvent("服务数据错误"));
                    }
                }
            });
        }
    }

    /**
     * Loads the suggestion lists from BEAUTY_PROMISE with empty request params and reports the
     * outcome through SuccessEvent or FailureEvent.
     */
    public void fetchData() {
        progressDialog = GroupUtils.getProgressDialog(this, "加载中..");
        RequestParams params = new RequestParams();
        PussClient.getAsync(UrlUtils.BEAUTY_PROMISE, params, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failures carry the exception message, but failure does not display it.
                EventBus.post(new FailureEvent(e.getMessage()));
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                String responseStr = response.body().string();
                checkIsTokenInvalid(responseStr);
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<BeautyPromise> result = JSON.parseObject(responseStr, new TypeReference<PussModel<BeautyPromise>>() {
                    });
                    if (result != null && result.attachment != null) {
                        if (result.status == 200) {
                            EventBus.post(new SuccessEvent(result.attachment));
                            // Only a 200 result with an attachment reaches putResponse, together
                            // with the same URL and params used for the request.
                            putResponse(UrlUtils.BEAUTY_PROMISE, params, responseStr);
                        } else {
                            EventBus.post(new FailureEvent(result.message));
                        }
                    } else {
                        EventBus.post(new FailureEvent("result_null_error"));
                    }
                } else {
                    EventBus.post(new FailureEvent("服务数据错误"));
                }
            }
        });
    }

    /**
     * tList goes to the penalty adapter and sList to the goal adapter. A null payload leaves both
     * lists empty.
     */
    @com.squareup.otto.Subscribe
    public void success(SuccessEvent successEvent) {
        progressDialog.dismiss();
        if (successEvent.beautyPromise != null){
            punlishAdapter.setData(successEvent.beautyPromise.tList);
            promiseAdapter.setData(successEvent.beautyPromise.sList);
        }
    }

    /**
     * Load failures only close the dialog; no message is shown and the suggestion lists stay
     * empty.
     */
    @com.squareup.otto.Subscribe
    public void failure(FailureEvent failureEvent) {
        progressDialog.dismiss();
    }

    /**
     * Stores the created record's id in the static TopHeadLineLayout.rid before opening
     * MyPromiseActivity with the full result. It then finishes, so this form is removed from the
     * back stack.
     */
    @com.squareup.otto.Subscribe
    public void submitSuccess(SubmitSuccessEvent submitSuccessEvent) {
        progressDialog.dismiss();
        TopHeadLineLayout.rid = submitSuccessEvent.promiseResultWrap.urModel.id;
        startActivity(MyPromiseActivity.newIntent(this, submitSuccessEvent.promiseResultWrap));
        finish();
    }

    /**
     * Shows the carried error followed by a retry prompt. The form keeps its text so the user can
     * resubmit.
     */
    @com.squareup.otto.Subscribe
    public void submitFailure(SubmitFailureEvent submitFailureEvent) {
        progressDialog.dismiss();
        Toast.makeText(this, submitFailureEvent.errorMsg + " 请重试", Toast.LENGTH_LONG).show();
    }

    /**
     * Payload holders posted from the network callbacks to the Subscribe handlers above; each
     * carries only the parsed model or an error message.
     */
    public static class SuccessEvent {
        public BeautyPromise beautyPromise;

        public SuccessEvent(BeautyPromise beautyPromise) {
            this.beautyPromise = beautyPromise;
        }
    }

    public static class FailureEvent {
        public String errorMsg;

        public FailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    public static class SubmitSuccessEvent {
        public PromiseResultWrap promiseResultWrap;

        public SubmitSuccessEvent(PromiseResultWrap promiseResultWrap) {
            this.promiseResultWrap = promiseResultWrap;
        }
    }

    public static class SubmitFailureEvent {
        public String errorMsg;

        public SubmitFailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }
}
