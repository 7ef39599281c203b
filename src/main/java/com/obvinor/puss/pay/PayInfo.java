package com.obvinor.puss.pay;

/**
 * One payment channel's merchant settings, as the server sends them in the payInfos of a booking.
 * type is the channel, TYPE_ALIPAY or TYPE_WECHAT (the same numbers as the pay types of
 * EventsBookingActivity). rsakey is the merchant's private key (PKCS#8, Base64) that signs the
 * order; an order goes unsigned when it is empty.
 */
public class PayInfo {
    /**
     * The same numbers as PayCallBackEvent.FROM_PAY_ALI and FROM_PAY_WECHAT. Any other type
     * matches neither channel.
     */
    public static final int TYPE_ALIPAY = 1;
    public static final int TYPE_WECHAT = 2;

    public int type;
    public String partner;//商户PID
    public String seller;//收款账号
    public String notifyurl;//服务器异步通知地址
    public String rsakey;//商户私钥
}
