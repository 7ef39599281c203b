/*
 * Reports a finished Alipay or WeChat payment to the booking endpoint and polls until the server
 * confirms it. Callers use startAlipayRequest or startWeChatRequest, which put the order number,
 * aid, bonus cost and a callback type into an intent. onHandleIntent builds the form and retries
 * the POST on the service's worker thread. The result reaches listeners as
 * BasePayCallbackSuccessEvent carrying the server attachment, or as BasePayCallbackFailureEvent
 * after the final attempt.
 */
package com.obvinor.puss.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BasePayCallbackFailureEvent;
import com.obvinor.puss.events.BasePayCallbackSuccessEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class RequestPayCallbackService extends IntentService {
    public static final int ALIPAY_CALLBACK = 1;
    public static final int WEICHAT_CALLBACK = 2;

    /**
     * Key under which the callback type is stored in the intent.
     */
    public static final String INTENT_PARAM_CALLBACK_TYPE = "amount";
    public static final String INTENT_PARAM_ORDERNO = "order_no";
    public static final String INTENT_PARAM_AID = "aid";
    public static final String INTENT_PARAM_BONUSCOST = "bonuscost";

    public static final String TAG = RequestPayCallbackService.class.getSimpleName();

    // Times of polling request when the request fails.
    public static final int REQUEST_TIMES = 3;
    // Interval times. Unit is ms.
    public static final int REQUEST_TIME_INTERVAL = 5000;


    public static void startAlipayRequest(Context context, String orderNo, long aid, int bonuscost) {
        Intent intent = new Intent(context, RequestPayCallbackService.class);
        intent.putExtra(INTENT_PARAM_ORDERNO, orderNo);
        intent.putExtra(INTENT_PARAM_CALLBACK_TYPE, ALIPAY_CALLBACK);
        intent.putExtra(INTENT_PARAM_AID, aid);
        intent.putExtra(INTENT_PARAM_BONUSCOST, bonuscost);
        context.startService(intent);
    }

    public static void startWeChatRequest(Context context, String orderNo, long aid, int bonuscost) {
        Intent intent = new Intent(context, RequestPayCallbackService.class);
        intent.putExtra(INTENT_PARAM_ORDERNO, orderNo);
        intent.putExtra(INTENT_PARAM_CALLBACK_TYPE, WEICHAT_CALLBACK);
        intent.putExtra(INTENT_PARAM_AID, aid);
        intent.putExtra(INTENT_PARAM_BONUSCOST, bonuscost);
        context.startService(intent);
    }

    public RequestPayCallbackService() {
        super("RequestPayCallbackService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing type defaults to 0, which matches neither channel, so no chanel field is
            // sent.
            int callbackType = intent.getIntExtra(INTENT_PARAM_CALLBACK_TYPE, 0);
            String orderNo = intent.getStringExtra(INTENT_PARAM_ORDERNO);
            long aid = intent.getLongExtra(INTENT_PARAM_AID, 0);
            int bonuscost = intent.getIntExtra(INTENT_PARAM_BONUSCOST, 0);
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("uid", "" + PussApplication.getInstance().getMuid());
            builder.add("aid", aid + "");
            if (callbackType == ALIPAY_CALLBACK) {
                builder.add("chanel", "1");
            } else if (callbackType == WEICHAT_CALLBACK) {
                builder.add("chanel", "2");
            }
            builder.add("orderNO", orderNo);
            builder.add("test", "1");
            builder.add("bonuscost", bonuscost + "");

            String url = UrlUtils.EVENT_FINISH_BOOKING;

            // times runs 3, 2, 1, 0 across the attempts; times == 0 marks the final one, the only
            // attempt that reports failure.
            int times = REQUEST_TIMES;
            int count = 1;

            // Poll up to REQUEST_TIMES + 1 times, waiting longer after each attempt.
            do {

                try {
                    Response response = PussClient.postNC(url, builder);
                    // Waits 5000 ms times the attempt number before reading the body: 5, 10, 15
                    // and 20 seconds, 50 seconds in total if every attempt fails.
                    Thread.sleep(REQUEST_TIME_INTERVAL * count);
                    String result = response.body().string();
                    if (UrlUtils.isGoogObjectJson(result)) {
                        PussModel<String> data = JSON.parseObject(result,
                                new TypeReference<PussModel<String>>() {
                                });
                        // Success ends the loop at once; a non-200 status retries, and only the
                        // final attempt posts the failure event.
                        if (data.status == 200) {
                            EventBus.post(new BasePayCallbackSuccessEvent(data.attachment));
                            return;
                        } else if (times == 0) {
                            EventBus.post(new BasePayCallbackFailureEvent());
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    // Network and sleep errors also retry, posting failure only on the final
                    // attempt.
                    e.printStackTrace();
                    if (times == 0) {
                        EventBus.post(new BasePayCallbackFailureEvent());
                    }
                }

                count ++;

            } while (--times >= 0);
        }
    }
}
