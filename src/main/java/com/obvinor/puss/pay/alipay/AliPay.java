package com.obvinor.puss.pay.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obvinor.puss.common.model.EventBigSaleProductInfoWrap;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.pay.PayCallBackEvent;
import com.obvinor.puss.pay.PayInfo;

import java.security.GeneralSecurityException;

/**
 * Pays the deposit of a booking with Alipay. The SDK blocks until the user is done, so it runs on
 * its own thread; the answer goes out as a PayCallBackEvent from FROM_PAY_ALI, and an unpaid
 * order is also told to the user here.
 */
public class AliPay {
    private final Activity activity;
    private final EventBigSaleProductInfoWrap productInfo;

    public AliPay(Activity activity, EventBigSaleProductInfoWrap productInfo) {
        this.activity = activity;
        this.productInfo = productInfo;
    }

    /**
     * Finding and signing the order happen on the calling thread; only the blocking SDK call gets
     * its own thread, so a missing channel or a bad key reports unpaid at once.
     */
    public void pay() {
        PayInfo payInfo = AliPayOrder.find(productInfo.payInfos, PayInfo.TYPE_ALIPAY);
        final String order;
        try {
            // A key that is not valid Base64 or not a PKCS#8 RSA key ends here and is reported as
            // unpaid, the same as a missing channel.
            order = payInfo == null ? null : AliPayOrder.build(productInfo, payInfo);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            report(false);
            return;
        }
        if (order == null) {
            // 服务器未下发支付宝的商户信息
            report(false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // report runs on this background thread, so it moves the toast to the UI thread
                // itself.
                report(AliPayOrder.isPaid(new PayTask(activity).pay(order)));
            }
        }).start();
    }

    /**
     * May be called on the UI thread or the payment thread. The event is posted on the calling
     * thread, and only for an unpaid order is a toast queued as well.
     */
    private void report(boolean paid) {
        if (!paid) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "支付未完成", Toast.LENGTH_LONG).show();
                }
            });
        }
        EventBus.post(new PayCallBackEvent(PayCallBackEvent.FROM_PAY_ALI, paid));
    }
}
