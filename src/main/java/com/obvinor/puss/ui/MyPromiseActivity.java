/*
 * Shows one user's promise: a goal, a penalty and a nickname. The data comes either from a
 * PromiseResultWrap passed in the launching intent or, when the intent carries a positive rid,
 * from a form post to the promise endpoint. The network callback does not update views itself. It
 * posts a SuccessEvent or FailureEvent on the EventBus, and the @Subscribe handlers dismiss the
 * progress dialog and rebind. bindData reads the promise and publish fields, so they must be
 * copied from urModel before it runs. The share button opens a share dialog, which also receives
 * this activity's results.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.common.model.PromiseResultWrap;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.ShareContent;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;

public class MyPromiseActivity extends PussRootActivity implements View.OnClickListener{

    /**
     * Goal text from urModel.goal; cookFancyContent finds it in the built sentence with indexOf to
     * style it.
     */
    private String promise;

    /**
     * Penalty text from urModel.effect, placed after "否则我就" in the content sentence.
     */
    private String publish;

    /**
     * Record id from the "rid" extra, 0 when absent; only a value above 0 starts a fetch.
     */
    private long rid;

    private PromiseResultWrap promiseResultWrap;

    private TextView myPromiseTitleTv;

    private TextView myPromiseContentTv;

    private TextView myPromiseReward;

    private TextView myNameTv;

    private Button shareBtn;

    /**
     * Created in fetchMyPromiseInfo and dismissed by both event handlers, so those handlers expect
     * a fetch to have started.
     */
    private DialogFragment progressDialog;

    /**
     * Launches with an already loaded result, so onCreate binds at once and, with rid left at 0,
     * sends no request.
     */
    public static Intent newIntent(Context context, PromiseResultWrap promiseResultWrap) {
        Intent intent = new Intent(context, MyPromiseActivity.class);
        intent.putExtra("promiseResult", promiseResultWrap);
        return intent;
    }

    /**
     * Launches with only a record id; the texts stay as in the layout until the fetch posts a
     * SuccessEvent.
     */
    public static Intent newIntent(Context context, long rid) {
        Intent intent = new Intent(context, MyPromiseActivity.class);
        intent.putExtra("rid", rid);
        return intent;
    }

    private UniversalShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_promise);
        if (getIntent() != null) {
            promiseResultWrap = (PromiseResultWrap) getIntent().getSerializableExtra("promiseResult");
            if (promiseResultWrap != null) {
                // These copies must happen before setUpViews, because bindData builds its text
                // from these fields rather than from the wrapper.
                promise = promiseResultWrap.urModel.goal;
                publish = promiseResultWrap.urModel.effect;
            }
            rid = getIntent().getLongExtra("rid", 0);
        }
        setUpViews();
        // A launch that carries only the wrapper leaves rid at 0 and skips the request.
        if (rid > 0) {
            fetchMyPromiseInfo();
        }
    }

    private void fetchMyPromiseInfo() {
        // The dialog is shown before the request so that whichever event arrives can dismiss it.
        progressDialog = GroupUtils.getProgressDialog(this, "加载中");
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("rid", rid + "");
        builder.add("type", "0");
        PussClient.postNCAsync(UrlUtils.SUBMIT_PROMISE, builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // failureEvent shows a fixed toast, so this message text is not displayed by this
                // class.
                EventBus.post(new FailureEvent("服务器数据错误"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
               checkIsTokenInvalid(responseStr);
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    // The anonymous TypeReference subclass keeps the generic argument, so
                    // attachment is parsed as a PromiseResultWrap.
                    PussModel<PromiseResultWrap> result = JSON.parseObject(responseStr, new TypeReference<PussModel<PromiseResultWrap>>() {});
                    // A null result or missing attachment fails regardless of status, and only
                    // status 200 with an attachment counts as success.
                    if (result != null && result.attachment != null) {
                        if (result.status == 200) {
                            EventBus.post(new SuccessEvent(result.attachment));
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

    private void setUpViews() {
        myPromiseTitleTv = (TextView) findViewById(R.id.my_promise_title);
        myPromiseContentTv = (TextView) findViewById(R.id.my_promise_content);
        myNameTv = (TextView) findViewById(R.id.my_name);
        myPromiseReward = (TextView) findViewById(R.id.do_promise_reward);
        // cookFancyMyReward styles the text the layout already holds, so it must run after
        // myPromiseReward is found.
        myPromiseReward.setText(cookFancyMyReward());
        shareBtn = (Button) findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(this);
        // On a rid-only launch promiseResultWrap is still null here and bindData changes nothing.
        bindData();
    }

    private void bindData() {
        if (promiseResultWrap != null) {
            myPromiseContentTv.setText(cookFancyContent());
            myPromiseTitleTv.setText(cookFancyTitle());
            if (promiseResultWrap.urModel != null) {
                myNameTv.setText(promiseResultWrap.urModel.nick);
            }
        }
    }

    /**
     * Example: goal "瘦", penalty "请客" gives "2015一定要变成瘦\n\r否则我就请客,请各位见证人监督!". The goal starts at 9
     * and is coloured 9..10 and underlined 9..11, which takes in the '\n'. The penalty starts at
     * 16 and spans 16..19, which takes in the comma. indexOf finds the first occurrence, so a goal
     * that also appears in the fixed prefix is styled there instead.
     */
    private SpannableString cookFancyContent() {
        String content = "2015" + "一定要变成" + promise + "\n\r" +
                "否则我就" + publish + "," + "请各位见证人监督!";
        SpannableString spannable = new SpannableString(content);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7159")), content.indexOf(promise),
                content.indexOf(promise) + promise.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7159")), content.indexOf(publish),
                content.indexOf(publish) + publish.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), content.indexOf(promise),
                content.indexOf(promise) + promise.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), content.indexOf(publish),
                content.indexOf(publish) + publish.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The name comes from the logged-in account, not from urModel.nick. Start index 2 skips "我,"
     * so only the name is coloured.
     */
    private SpannableString cookFancyTitle() {
        String nick = PussApplication.getInstance().getAccountManager().getAccount().nick;
        String title = "我," + nick;
        SpannableString spannable = new SpannableString(title);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7159")), 2,
                title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * This local promise shadows the field. The layout text must contain "100元", or indexOf
     * returns -1 and setSpan rejects the negative start. The size span runs one character past it.
     */
    private SpannableString cookFancyMyReward() {
        String promise = "100元";
        String content = myPromiseReward.getText().toString();
        SpannableString spannable = new SpannableString(content);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7159")), content.indexOf(promise),
                content.indexOf(promise) + promise.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(2.0f), content.indexOf(promise),
                content.indexOf(promise) + promise.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                // Before data is loaded, a click does nothing.
                if (promiseResultWrap != null) {
                    ShareContent shareContent = new ShareContent();
                    shareContent.url = promiseResultWrap.surl;
                    shareContent.title = promiseResultWrap.sinfo;
                    shareDialog = new UniversalShareDialog(this, shareContent, 11);
                    shareDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the dialog made by the most recent share click.
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same order as onCreate: replace the wrapper, copy goal and penalty, then rebind.
     */
    @Subscribe
    public void success(SuccessEvent successEvent) {
        progressDialog.dismiss();
        promiseResultWrap = successEvent.promiseResultWrap;
        promise = promiseResultWrap.urModel.goal;
        publish = promiseResultWrap.urModel.effect;
        bindData();
    }

    /**
     * errorMsg is ignored; every failure shows the same toast.
     */
    @Subscribe
    public void failureEvent(FailureEvent failureEvent) {
        progressDialog.dismiss();
        Toast.makeText(this, "获取我的契约失败!", Toast.LENGTH_LONG).show();
    }

    /**
     * Carries the parsed attachment from the network callback to success.
     */
    public static class SuccessEvent {
        public PromiseResultWrap promiseResultWrap;

        public SuccessEvent(PromiseResultWrap promiseResultWrap) {
            this.promiseResultWrap = promiseResultWrap;
        }
    }

    /**
     * Carries the failure text from the callback to failureEvent.
     */
    public static class FailureEvent {
        public String errorMsg;

        public FailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }
}
