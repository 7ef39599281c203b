package com.obvinor.puss.pay;

/**
 * Tells the booking screen that a payment app has answered: from says which one, isOk whether the
 * order was paid.
 */
public class PayCallBackEvent {
    /**
     * The same numbers as PayInfo.TYPE_ALIPAY and TYPE_WECHAT, so from can be compared with a
     * PayInfo's type.
     */
    public static final int FROM_PAY_ALI = 1;
    public static final int FROM_PAY_WECHAT = 2;

    public int from;
    public boolean isOk;

    public PayCallBackEvent(int from, boolean isOk) {
        this.from = from;
        this.isOk = isOk;
    }
}
