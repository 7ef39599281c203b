/*
 * Runs the event booking screen: it reads the event id, booking type and reach way from the
 * launching intent, fetches product info, and fills labelled rows with it. Network callbacks never
 * touch views directly; they post event objects through EventBus, and the @Subscribe methods of
 * this activity handle them. The pay button routes to one of three paths: a free sign-up request,
 * a server request when the bonus covers the price, or an AliPay payment with the bonus taken off
 * the price. Payment and sign-up results come back as events, and each success path opens the
 * completion screen and finishes this one.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.common.model.EventBigSaleProductInfoWrap;
import com.obvinor.puss.common.model.EventsBookPriceZero;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.common.util.TimeUtils;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BasePayCallbackFailureEvent;
import com.obvinor.puss.events.BasePayCallbackSuccessEvent;
import com.obvinor.puss.pay.PayCallBackEvent;
import com.obvinor.puss.pay.alipay.AliPay;
import com.obvinor.puss.service.RequestPayCallbackService;
import com.obvinor.puss.ui.view.UniversalRLTextLayout;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;

public class EventsBookingActivity extends PussRootActivity implements View.OnClickListener {
    /**
     * Values of bookType; onCreate falls back to BOOK_TYPE_SALE when the intent carries no
     * "bookType" extra.
     */
    public static final int BOOK_TYPE_SALE = 2;
    public static final int BOOK_TYPE_GROUP = 1;
    private UniversalRLTextLayout reachWayRL;
    private DialogFragment progressDialog;
    /**
     * Starts true, so the bonus is applied by default; it is flipped only by the bonus icon and is
     * read by payDispatcher and the AliPay callback.
     */
    private boolean isUseAvaliableBonus = true;
    private int payType = 1;
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WECHAT = 2;
    private long aid;
    private int bookType;
    private String reachway;
    private AccountManager accountManager;
    /**
     * Created during construction on the main thread, so the delayed runnable in payCallBack runs
     * on the UI thread.
     */
    private Handler handler = new Handler();
    private Button payBtn;
    private LinearLayout alipayLl;
    private LinearLayout weichatLl;
    private ImageView alipayIv;
    private ImageView wechatIv;
    private LinearLayout myBounsLl;
    private TextView avaliableBounsTv;
    private ImageView avaliableBounsIv;
    private UniversalRLTextLayout productRLLayout;
    private UniversalRLTextLayout saleRLLayout;
    private UniversalRLTextLayout bookingPhoneRLLayout;
    private UniversalRLTextLayout deadlineRLLayout;
    private UniversalRLTextLayout frontMoneyRLLayout;
    private LinearLayout frontMoneyPayLL;
    /**
     * Null until a SuccessEvent with an attachment arrives; payDispatcher checks for null before
     * using it, and the pay and sign-up handlers read it afterwards.
     */
    private EventBigSaleProductInfoWrap productInfo;
    /**
     * Marks that productInfo.pct.price was lowered in place by the bonus, so payFailure can add
     * the bonus back exactly once; for price 100 and bonus 30 the price goes to 70 and is restored
     * to 100.
     */
    private boolean isBonusDeducted = false;

    /**
     * The extra keys must match the ones onCreate reads back.
     */
    public static Intent newIntent(Context context, long aid, int bookType, String reachway) {
        Intent intent = new Intent(context, EventsBookingActivity.class);
        intent.putExtra("aid", aid);
        intent.putExtra("bookType", bookType);
        intent.putExtra("reachway", reachway);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_booking);
        // A missing "aid" extra yields 0, which is then sent as the event id in both requests.
        aid = getIntent().getLongExtra("aid", 0);
        bookType = getIntent().getIntExtra("bookType", BOOK_TYPE_SALE);
        reachway = getIntent().getStringExtra("reachway");
        accountManager = getAccountManager();
        setUpActionbar();
        setUpViews();
        // Runs after setUpViews because the success handler writes into the views found there.
        fetchProductInfo();
    }

    private AccountManager getAccountManager() {
        return PussApplication.getInstance().getAccountManager();
    }

    private void setUpViews() {
        alipayLl = (LinearLayout) findViewById(R.id.alipay_ll);
        alipayLl.setOnClickListener(this);

        weichatLl = (LinearLayout) findViewById(R.id.wechat_ll);
        weichatLl.setOnClickListener(this);

        alipayIv = (ImageView) findViewById(R.id.btn_alipay);
        wechatIv = (ImageView) findViewById(R.id.btn_wechat);
        myBounsLl = (LinearLayout) findViewById(R.id.my_bonus_ll);
        avaliableBounsTv = (TextView) findViewById(R.id.tv_avaliabel_bonus);
        avaliableBounsIv = (ImageView) findViewById(R.id.iv_bonus);
        avaliableBounsIv.setOnClickListener(this);
        // Called before any click so the icon reflects the initial true state of the flag.
        changeBounsState();
        productRLLayout = (UniversalRLTextLayout) findViewById(R.id.product_name);
        productRLLayout.getLeftText().setText("产品名称:");
        saleRLLayout = (UniversalRLTextLayout) findViewById(R.id.sale_price);
        saleRLLayout.getLeftText().setText("预约特惠价:");
        bookingPhoneRLLayout = (UniversalRLTextLayout) findViewById(R.id.booking_number);
        bookingPhoneRLLayout.getLeftText().setText("预约电话:");
        deadlineRLLayout = (UniversalRLTextLayout) findViewById(R.id.deadline);
        deadlineRLLayout.getLeftText().setText("有效期:");
        frontMoneyRLLayout = (UniversalRLTextLayout) findViewById(R.id.front_money);
        frontMoneyRLLayout.getLeftText().setText("定金:");
        frontMoneyPayLL = (LinearLayout) findViewById(R.id.front_money_pay_ll);
        payBtn = (Button) findViewById(R.id.btn_pay);
        payBtn.setOnClickListener(this);
        // Group bookings relabel the deadline row and reveal the reach way row; sale bookings keep
        // the layout's default visibility for it.
        if (bookType == BOOK_TYPE_GROUP) {
            setUpGroupViews();
        }
    }

    /**
     * Only swaps the icon; the bonus amount and the price are left unchanged here.
     */
    public void changeBounsState() {
        if (isUseAvaliableBonus) {
            avaliableBounsIv.setImageResource(R.drawable.avaliable_bonus_select);
        } else {
            avaliableBounsIv.setImageResource(R.drawable.avaliable_bonus);
        }
    }

    private void setUpGroupViews() {
        deadlineRLLayout.getLeftText().setText("活动日期");
        reachWayRL = (UniversalRLTextLayout) findViewById(R.id.book_reachway);
        reachWayRL.setVisibility(View.VISIBLE);
        reachWayRL.getLeftText().setText("赴团方式");
        reachWayRL.getRightText().setText(reachway);
    }

    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("完成预约");
    }

    private void fetchProductInfo() {
        RequestParams params = new RequestParams();
        // The uid comes from the application-wide id and, like aid, is sent as a string.
        params.put("uid", PussApplication.getInstance().getMuid() + "");
        params.put("aid", aid + "");
        // OkHttp calls back off the UI thread, so results are posted as events rather than applied
        // to views here.
        PussClient.getNCAsync(UrlUtils.EVENT_SALE_PRODUCT_INFO, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new FailureEvent("网络错误"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                // The token check runs on the raw body before any format check, so it also sees
                // non-JSON replies.
                checkIsTokenInvalid(responseStr);
                // A body that is not a JSON object reports a server data error; a null parse
                // result posts nothing, leaving the rows empty.
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<EventBigSaleProductInfoWrap> result = JSON.parseObject(responseStr, new
                            TypeReference<PussModel<EventBigSaleProductInfoWrap>>() {
                            });
                    if (result != null) {
                        // Only status 200 counts as success; any other status passes the server's
                        // message to the failure toast.
                        if (result.status == 200) {
                            EventBus.post(new SuccessEvent(result.attachment));
                        } else {
                            EventBus.post(new FailureEvent(result.message));
                        }
                    }
                } else {
                    EventBus.post(new FailureEvent("服务器数据错误"));
                }
            }
        });
    }

    @Subscribe
    public void success(SuccessEvent successEvent) {
        if (successEvent.productInfo != null) {
            productInfo = successEvent.productInfo;
            // Both amounts go through GroupUtils.parseMoney before the unit suffix is appended.
            saleRLLayout.getRightText().setText(GroupUtils.parseMoney(productInfo.act.tprice) + "元");
            frontMoneyRLLayout.getRightText().setText(GroupUtils.parseMoney(productInfo.pct.price) + "元");
            bookingPhoneRLLayout.getRightText().setText(productInfo.act.mobile);
            // When the event has no contact number, the logged-in account's mobile is shown
            // instead.
            if (TextUtils.isEmpty(productInfo.act.mobile)) {
                bookingPhoneRLLayout.getRightText().setText(accountManager.getAccount().mobile);
            }
            deadlineRLLayout.getRightText().setText(TimeUtils.parseDate2(productInfo.act.et));
            productRLLayout.getRightText().setText(productInfo.act.title);
            // The bonus row is made visible only when a positive bonus is offered.
            if (successEvent.productInfo.pct.bonus > 0) {
                myBounsLl.setVisibility(View.VISIBLE);
                avaliableBounsTv.setText("现金红包（" + GroupUtils.parseMoney(successEvent.productInfo.pct.bonus) +
                        "元可用)");
            }

            // A zero deposit hides the payment and bonus rows, overriding the bonus row shown just
            // above.
            if (productInfo.pct.price == 0) {//不需要支付
                frontMoneyPayLL.setVisibility(View.GONE);
                myBounsLl.setVisibility(View.GONE);
            }

        }
    }

    @Subscribe
    public void failure(FailureEvent failureEvent) {
        Toast.makeText(this, failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bonus:
                // Toggling only changes the flag and icon; the price is adjusted later, at pay
                // time.
                isUseAvaliableBonus = !isUseAvaliableBonus;
                changeBounsState();
                break;
            case R.id.alipay_ll:
                payType = PAY_TYPE_ALIPAY;
                alipayIv.setImageResource(R.drawable.group_btn_checked);
                wechatIv.setImageResource(R.drawable.group_btn);
                break;
            case R.id.wechat_ll:
                payType = PAY_TYPE_WECHAT;
                alipayIv.setImageResource(R.drawable.group_btn);
                wechatIv.setImageResource(R.drawable.group_btn_checked);
                break;
            case R.id.btn_pay:
                // Disabled against repeated taps; it is enabled again when productInfo is still
                // missing or when payFailure arrives.
                payBtn.setEnabled(false);
                payDispatcher();
                break;
        }
    }

    @Subscribe
    public void payCallBack(PayCallBackEvent event) {
        PussLog.pLog(getLocalClassName(), "支付完成");
        // On an AliPay success the server is notified at once, while the progress dialog appears
        // only after a 1500 ms delay.
        if (event.from == PayCallBackEvent.FROM_PAY_ALI) {    //回调自支付宝
            if (event.isOk) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = GroupUtils.getProgressDialog(EventsBookingActivity
                                .this,
                                "加载中..");
                    }
                }, 1500);
                // The bonus sent is the full pct.bonus when the toggle is on and 0 otherwise.
                RequestPayCallbackService.startAlipayRequest(this, productInfo.pct.orderno,
                        productInfo.act.aid, isUseAvaliableBonus ? productInfo.pct.bonus : 0);
            }
        } else if (event.from == PayCallBackEvent.FROM_PAY_WECHAT) {
            // The WeChat path sends pct.bonus whatever the toggle state is.
            if (event.isOk) {
                RequestPayCallbackService.startWeChatRequest(this, productInfo.pct.orderno,
                        productInfo.act.aid, productInfo.pct.bonus);
            }
        }
    }


    /**
     * Branches are tried in order: a zero price signs up without paying; a bonus at least as large
     * as the price with the toggle on goes straight to the server; otherwise payType picks the
     * payment channel. For example, price 50 and bonus 80 with the toggle on takes the second
     * branch and sends 50 as the last argument.
     */
    private void payDispatcher() {
        if (productInfo == null) {
            payBtn.setEnabled(true);
            return;
        }
        if (productInfo.pct.price == 0) {
            bookOrSignNoNeedPay();
        } else if (productInfo.pct.bonus >= productInfo.pct.price && isUseAvaliableBonus) {
            // This path skips the payment SDK, so the dialog is shown at once instead of waiting
            // for a payment callback.
            progressDialog = GroupUtils.getProgressDialog(EventsBookingActivity.this,
                    "加载中..");
            RequestPayCallbackService.startAlipayRequest(this, productInfo.pct.orderno,
                    productInfo.act.aid, productInfo.pct.price);
        } else if (payType == PAY_TYPE_ALIPAY) {
            if (isUseAvaliableBonus) {
                // The price is lowered inside productInfo itself, so the AliPay object built next
                // charges the reduced amount; for price 100 and bonus 30 it charges 70.
                productInfo.pct.price = productInfo.pct.price - productInfo.pct.bonus;
                isBonusDeducted = true;
            }
            AliPay pay = new AliPay(this, productInfo);
            pay.pay();
        } else if (payType == PAY_TYPE_WECHAT) {
        }

    }


    /**
     * Free bookings are handled as a plain sign-up request.
     */
    private void bookOrSignNoNeedPay() {
        doSignUpEvents();
    }


    private void showPayWithBonusDialg() {
        Toast.makeText(this, "showPayWithBonusDialg", Toast.LENGTH_LONG).show();
    }


    @Subscribe
    public void paySuccess(BasePayCallbackSuccessEvent successEvent) {
        // Dismisses the dialog created either in payDispatcher or by the delayed runnable in
        // payCallBack.
        progressDialog.dismiss();
        Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();

        // An empty booking code is replaced with a prompt text for the completion screen.
        String s = TextUtils.isEmpty(successEvent.bookingCode) ? "请重新获取预约码" : successEvent.bookingCode;
        // The price passed here is the current pct.price, which is the reduced amount when the
        // bonus was deducted.
        startActivity(EventsBookingCompleteActivity.newIntent(this, productInfo.act.mobile,
                productInfo.pct.price, productInfo.act.tprice, TimeUtils.parseDate2(productInfo.act.et), productInfo.act
                        .aid,
                s, bookType, reachway));
        finish();
    }

    @Subscribe
    public void payFailure(BasePayCallbackFailureEvent failureEvent) {
        progressDialog.dismiss();
        Toast.makeText(this, "支付失败!", Toast.LENGTH_LONG).show();
        // Undoes the in-place deduction so that a retry starts from the original price and does
        // not subtract the bonus twice.
        if (isBonusDeducted) {
            productInfo.pct.price += productInfo.pct.bonus;
            isBonusDeducted = false;
        }
        payBtn.setEnabled(true);
    }


    /**********************
     * 报名活动 *
     ***********************/
    private void doSignUpEvents() {
        // The sign-up form carries the user id, the event id and a fixed channel value of "1".
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("uid", PussApplication.getInstance().getMuid() + "");
        formEncodingBuilder.add("aid", aid + "");
        formEncodingBuilder.add("channel", "1");
        PussClient.postNCAsync(UrlUtils.EVENTS_SIGN_UP,
                formEncodingBuilder,
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        EventBus.post(new SignUpEventsFailureEvent("网络错误!"));
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String responseStr = response.body().string();
                        // Same reply handling as fetchProductInfo: token check first, then a JSON
                        // object check, then the status, with a null parse result posting nothing.
                        checkIsTokenInvalid(responseStr);
                        if (UrlUtils.isGoogObjectJson(responseStr)) {
                            PussModel<EventsBookPriceZero> result = JSON.parseObject
                                    (responseStr, new
                                            TypeReference<PussModel<EventsBookPriceZero>>() {
                                            });
                            if (result != null) {
                                if (result.status == 200) {
                                    //success
                                    EventBus.post(new SignUpEventsSuccessEvent(result.attachment));
                                } else {
                                    //failure
                                    EventBus.post(new SignUpEventsFailureEvent(result.message));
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
        Toast.makeText(this, "报名成功!", Toast.LENGTH_LONG).show();
        String bookingCode = "";
        // A success without an attachment still completes, but with an empty booking code.
        if (signUpEventsSuccessEvent.eventsBookPriceZero != null) {
            bookingCode = signUpEventsSuccessEvent.eventsBookPriceZero.orderpwd;
        }
        // Uses productInfo, which is non-null here because sign-up is reached only from
        // payDispatcher after its null check.
        startActivity(EventsBookingCompleteActivity.newIntent(
                this,
                productInfo.act.mobile,
                productInfo.pct.price,
                productInfo.act.tprice,
                TimeUtils.parseDate2(productInfo.act.et),
                productInfo.act.aid,
                bookingCode, bookType, reachway));
        finish();
    }

    @Subscribe
    public void signUpFailure(SignUpEventsFailureEvent signUpEventsFailureEvent) {
        // The server or network message is appended to a fixed prefix.
        Toast.makeText(this, "报名失败，" + signUpEventsFailureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }


    /**
     * Carries the error text from the sign-up callback to signUpFailure on the UI side.
     */
    public static class SignUpEventsFailureEvent {
        public String errorMsg;

        public SignUpEventsFailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    /**
     * The attachment may be null; signUpSuccess checks it before reading orderpwd.
     */
    public static class SignUpEventsSuccessEvent {
        public EventsBookPriceZero eventsBookPriceZero;

        public SignUpEventsSuccessEvent(EventsBookPriceZero eventsBookPriceZero) {
            this.eventsBookPriceZero = eventsBookPriceZero;
        }
    }


    /**
     * Used by fetchProductInfo for network, format and status errors alike; the text is shown as
     * is.
     */
    public static class FailureEvent {
        public String errorMsg;

        public FailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    /**
     * The wrapped info may be null when the server returns 200 without an attachment, and success
     * then ignores it.
     */
    public static class SuccessEvent {
        public EventBigSaleProductInfoWrap productInfo;

        public SuccessEvent(EventBigSaleProductInfoWrap productInfo) {
            this.productInfo = productInfo;
        }
    }

}
