/*
 * Checks the order string that AliPayOrder builds from a booking and the Alipay entry among its
 * pay options, and how isPaid reads a result string.
 */
package com.obvinor.puss.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.obvinor.puss.common.model.EventBigSaleProductInfo;
import com.obvinor.puss.common.model.EventBigSaleProductInfoWrap;
import com.obvinor.puss.common.model.ProductActDetail;
import com.obvinor.puss.pay.PayInfo;

import org.junit.Test;

public class AliPayOrderTest {

    /**
     * Builds a pay option that differs only in type and partner. Seller and notify URL are fixed.
     */
    private static PayInfo payInfo(int type, String partner) {
        PayInfo payInfo = new PayInfo();
        payInfo.type = type;
        payInfo.partner = partner;
        payInfo.seller = "seller@example.com";
        payInfo.notifyurl = "http://127.0.0.1/notify";
        return payInfo;
    }

    @Test
    public void orderChargesTheDepositInYuanToTheAlipayMerchant() throws Exception {
        EventBigSaleProductInfoWrap booking = new EventBigSaleProductInfoWrap();
        booking.act = new ProductActDetail();
        booking.act.title = "dental";
        booking.pct = new EventBigSaleProductInfo();
        booking.pct.orderno = "A100";
        // The test expects 70050 to appear in the order as total_fee "70.05", the stored value
        // divided by 1000.
        booking.pct.price = 70050;
        booking.payInfos.add(payInfo(PayInfo.TYPE_WECHAT, "wechat-merchant"));
        booking.payInfos.add(payInfo(PayInfo.TYPE_ALIPAY, "ali-merchant"));

        // find returns the entry of the given type from a list that also holds a WeChat option.
        PayInfo alipay = AliPayOrder.find(booking.payInfos, PayInfo.TYPE_ALIPAY);
        String order = AliPayOrder.build(booking, alipay);

        assertTrue(order, order.startsWith("partner=\"ali-merchant\""));
        assertTrue(order, order.contains("&out_trade_no=\"A100\""));
        assertTrue(order, order.contains("&total_fee=\"70.05\""));
        // With only the WeChat entry left, find returns null.
        assertNull(AliPayOrder.find(booking.payInfos.subList(0, 1), PayInfo.TYPE_ALIPAY));
    }

    @Test
    public void onlyStatus9000IsPaid() {
        // Only a resultStatus of 9000 in braces counts as paid; 8000 does not.
        assertTrue(AliPayOrder.isPaid("resultStatus={9000};memo={};result={ok}"));
        assertFalse(AliPayOrder.isPaid("resultStatus={8000};memo={};result={}"));
        // A result string from the SDK's PayTask for a bare order string is not taken as paid.
        assertFalse(AliPayOrder.isPaid(new PayTask(null).pay("order")));
    }
}
