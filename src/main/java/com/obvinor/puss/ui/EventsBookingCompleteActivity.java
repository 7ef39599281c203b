/*
 * Shows the confirmation screen after an event booking, using the phone, amounts, deadline, event
 * id, booking code, booking type and reach-way passed in through the launching intent. onCreate
 * copies those extras into fields, and setUpViews fills the rows and switches to the group-event
 * wording when bookType is 1. The resend button runs a 60-second countdown; the resend callbacks
 * and the share job report back through SuccessEvent, FailureEvent, ShareSuccessEvent and
 * ShareFailureEvent, whose @Subscribe handlers show toasts. The share panel appears only when
 * local group data exists, and its progress dialog is created on a share click and dismissed by
 * the share handlers.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.job.ShareEventsToChatGroupJob;
import com.obvinor.puss.ui.view.UniversalRLTextLayout;
import com.obvinor.puss.ui.view.layoutsinevents.ShareEventsLayout;
import com.obvinor.puss.widget.TimeRemainTextView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;

/**
 * 活动预约成功页
 */
public class EventsBookingCompleteActivity extends PussRootActivity implements View.OnClickListener, TimeRemainTextView.ITimeRemainListener {
    private String phone;
    private int money;
    private int price;
    private String deadline;
    private long aid;
    private Button btnBack;
    private String bookingCode;//预约码
    private UniversalRLTextLayout boookPhomeRL;
    private UniversalRLTextLayout boookFrontMoneyRL;
    private UniversalRLTextLayout boookPriceRL;
    private UniversalRLTextLayout boookDeadlineRL;
    private TimeRemainTextView resendToPhoneBtn;
    private TextView bookingCodeTv;
    private TextView bookHelpfulTipTv;//温馨提示TextView
    private LinearLayout bookingCodeLL;

    private ShareEventsLayout shareEventLayout; //用于分享到猫群的布局
    private int bookType;//1 为猫群活动
    private String reachway;
    private UniversalRLTextLayout reachWayRL;
    private DialogFragment progressDialog; //菊花条

    /**
     * Builds the launch intent; each argument goes under the same key that onCreate reads back, so
     * a key renamed here must also be renamed there.
     */
    public static Intent newIntent(Context context, String phone, int money, int price, String deadline, long aid, String bookingCode, int bookType, String reachway) {
        Intent i = new Intent(context, EventsBookingCompleteActivity.class);
        i.putExtra("phone", phone);
        i.putExtra("money", money);
        i.putExtra("price", price);
        i.putExtra("deadline", deadline);
        i.putExtra("aid", aid);
        i.putExtra("bookingCode", bookingCode);
        i.putExtra("bookType", bookType);
        i.putExtra("reachway", reachway);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_booking_complete);

        // Fields must be filled before setUpViews, which reads phone, money, price, deadline,
        // bookingCode, bookType and reachway straight from them.
        phone = getIntent().getStringExtra("phone");
        money = getIntent().getIntExtra("money", 0);
        price = getIntent().getIntExtra("price", 0);
        deadline = getIntent().getStringExtra("deadline");
        aid = getIntent().getLongExtra("aid", 0L);
        bookingCode = getIntent().getStringExtra("bookingCode");
        // A missing bookType defaults to 2, so only an explicit 1 switches the screen to the
        // group-event layout in setUpViews.
        bookType = getIntent().getIntExtra("bookType", 2);
        reachway = getIntent().getStringExtra("reachway");

        setUpActionbar();
        setUpViews();
    }


    /**
     * Fills the fixed rows first, then applies the group-event overrides, then decides whether to
     * show the share panel; setUpGroupViews relies on boookDeadlineRL, bookHelpfulTipTv and
     * bookingCodeLL already being assigned here.
     */
    private void setUpViews() {
        shareEventLayout = (ShareEventsLayout) findViewById(R.id.share_event_layout);
        bookingCodeLL = (LinearLayout) findViewById(R.id.book_code_ll);
        boookPhomeRL = (UniversalRLTextLayout) findViewById(R.id.book_phone);
        boookPhomeRL.getLeftText().setText("预约电话:");
        boookPhomeRL.getRightText().setText(phone);
        boookFrontMoneyRL = (UniversalRLTextLayout) findViewById(R.id.book_front_money);
        boookFrontMoneyRL.getLeftText().setText("定金已付:");
        // money and price are ints that GroupUtils.parseMoney turns into display text before the
        // currency suffix is added.
        boookFrontMoneyRL.getRightText().setText(GroupUtils.parseMoney(money) + "元");
        boookPriceRL = (UniversalRLTextLayout) findViewById(R.id.book_price);
        boookPriceRL.getLeftText().setText("预约价格:");
        boookPriceRL.getRightText().setText(GroupUtils.parseMoney(price) + "元");
        boookDeadlineRL = (UniversalRLTextLayout) findViewById(R.id.book_deadline);
        boookDeadlineRL.getLeftText().setText("截至日期:");
        boookDeadlineRL.getRightText().setText(deadline);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        bookingCodeTv = (TextView) findViewById(R.id.booking_code);
        bookingCodeTv.setText(bookingCode);
        resendToPhoneBtn = (TimeRemainTextView) findViewById(R.id.btn_resend_to_phone);
        resendToPhoneBtn.setiTimeRemainListener(this);
        resendToPhoneBtn.setResendRemain(true);
        resendToPhoneBtn.setOnClickListener(this);
        resendToPhoneBtn.setBackgroundResource(R.drawable.btn_get_code_bg);
        // The button is disabled until timeFinish runs, so the code cannot be resent during the
        // first countdown.
        resendToPhoneBtn.setEnabled(false);
        // The countdown ends 60000 ms after now, minus the account manager's getServerMinus value;
        // with a value of 0 and now = T, it ends at T + 60000.
        resendToPhoneBtn.start(System.currentTimeMillis(), System.currentTimeMillis() + 60 * 1000 - PussApplication.getInstance().getAccountManager().getServerMinus());
        bookHelpfulTipTv = (TextView) findViewById(R.id.book_complete_helpful_tip);
        bookHelpfulTipTv.setText("我们已向您的手机发送预约码，请保留此预约码，赴医院时出示此密码即可享受优惠价格!");

        // For group events this replaces the deadline label, tip text and reach-way row, and hides
        // the booking-code block.
        if (bookType == 1) {
            setUpGroupViews();
        }

        // Both null and an empty list hide the panel, so the share button and group list get
        // listeners only when at least one group is stored.
        if (DbQunInfo.getGroupInfos() == null || DbQunInfo.getGroupInfos().size() == 0) {
            shareEventLayout.setVisibility(View.GONE);
        } else {
            shareEventLayout.setVisibility(View.VISIBLE);
            shareEventLayout.shareEventsToChatAdapter.setData(DbQunInfo.getGroupInfos());//数据填充

            /**
             * 分享按钮
             */
            shareEventLayout.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty selection string stops here with a toast, so no progress dialog or
                    // share job is started.
                    if (TextUtils.isEmpty(shareEventLayout.shareEventsToChatAdapter.getSelects())) {
                        Toast.makeText(EventsBookingCompleteActivity.this, "请选择要分享的群组!", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // progressDialog is assigned only on this path; the share handlers dismiss
                        // it, so they expect a share to have been started first.
                        progressDialog = GroupUtils.getProgressDialog(EventsBookingCompleteActivity.this, "正在分享");
                        // Fresh event instances are passed to the job, which reports back through
                        // this activity's shareSuccess and shareFailure handlers.
                        new ShareEventsToChatGroupJob(new ShareSuccessEvent(), new ShareFailureEvent()).share(aid, shareEventLayout.shareEventsToChatAdapter.getSelects());
                    }
                }
            });

            //隐藏返回按钮
            btnBack.setVisibility(View.GONE);

            /**
             * 猫群listView选择事件
             */
            shareEventLayout.chatGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each tap passes the row position to the adapter, which tracks the selection
                    // that getSelects later returns.
                    shareEventLayout.shareEventsToChatAdapter.handleSelect(position);
                }

            });

        }
    }

    /**
     * Called only when bookType is 1, after setUpViews has assigned the views it changes.
     */
    private void setUpGroupViews() {
        boookDeadlineRL.getLeftText().setText("活动日期");
        reachWayRL = (UniversalRLTextLayout) findViewById(R.id.book_reachway);
        reachWayRL.setVisibility(View.VISIBLE);
        reachWayRL.getLeftText().setText("赴团方式");
        reachWayRL.getRightText().setText(reachway);
        bookHelpfulTipTv.setText("猫团长将通过电话与您沟通活动方式和细节，请保持手机畅通!");
        bookingCodeLL.setVisibility(View.GONE);
    }

    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("预约完成");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The countdown restarts right after the request is sent, whatever the response, so
            // the button stays disabled for another 60 seconds even if the send fails.
            case R.id.btn_resend_to_phone:
                resendBookingCode();
                resendToPhoneBtn.setBackgroundResource(R.drawable.btn_get_code_bg);
                resendToPhoneBtn.setEnabled(false);
                resendToPhoneBtn.start(System.currentTimeMillis(), System.currentTimeMillis() + 60 * 1000 - PussApplication.getInstance().getAccountManager().getServerMinus());
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private void resendBookingCode() {
        RequestParams params = new RequestParams();
        params.put("aid", aid + "");
        params.put("uid", PussApplication.getInstance().getMuid() + "");
        PussClient.getAsync(UrlUtils.SEND_EVENT_BOOKING_CODE, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new FailureEvent("网络错误"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                // The token check runs on every response body before it is parsed.
                checkIsTokenInvalid(responseStr);
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<Object> result = JSON.parseObject(responseStr, new TypeReference<PussModel<Object>>() {
                    });
                    // Only status 200 counts as success; any other status shows the server's
                    // message, and a body that fails the isGoogObjectJson check shows a fixed
                    // error text.
                    if (result.status == 200) {
                        EventBus.post(new SuccessEvent());
                    } else {
                        EventBus.post(new FailureEvent(result.message));
                    }
                } else {
                    EventBus.post(new FailureEvent("服务器数据错误"));
                }
            }
        });
    }

    @Override
    public void timeFinish() {
        resendToPhoneBtn.setText("重新发送到手机");
        resendToPhoneBtn.setBackgroundResource(R.drawable.btn_resend_to_phone);
        resendToPhoneBtn.setEnabled(true);
    }

    @Subscribe
    public void sendSuccess(SuccessEvent successEvent) {
        Toast.makeText(this, "发送成功，请注意接收!", Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void sendFailure(FailureEvent failureEvent) {
        // errorMsg is either the server message or one of the fixed texts set in
        // resendBookingCode.
        Toast.makeText(this, failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void shareSuccess(ShareSuccessEvent successEvent) {
        progressDialog.dismiss();
        Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void shareFailure(ShareFailureEvent failureEvent) {
        progressDialog.dismiss();
        Toast.makeText(this, failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    public static class SuccessEvent {
    }

    public static class FailureEvent {
        public String errorMsg;

        public FailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    /**
     * Subtypes of the job's base events, so these handlers receive only the events passed to the
     * share job from this activity.
     */
    public static class ShareSuccessEvent extends ShareEventsToChatGroupJob.BaseShareSuccessEvent {
    }

    public static class ShareFailureEvent extends ShareEventsToChatGroupJob.BaseShareFailureEvent {
    }
}
