package com.obvinor.puss.pay.alipay;

import android.util.Base64;

import com.obvinor.puss.common.model.EventBigSaleProductInfoWrap;
import com.obvinor.puss.pay.PayInfo;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;

/**
 * The Alipay order string of a booking and the reading of the SDK's answer. Prices are in
 * thousandths of a yuan, as the server sends them and GroupUtils.parseMoney shows them; Alipay
 * takes yuan with two decimals.
 */
public class AliPayOrder {
    /**
     * Only this status counts as paid. Any other status, or an answer without one, is unpaid.
     */
    public static final String STATUS_PAID = "9000";

    /**
     * The entry of payInfos for the given channel, or null when the server sent none.
     */
    public static PayInfo find(List<PayInfo> payInfos, int type) {
        // A null list and null entries are skipped, and the first match wins.
        if (payInfos != null) {
            for (PayInfo payInfo : payInfos) {
                if (payInfo != null && payInfo.type == type) {
                    return payInfo;
                }
            }
        }
        return null;
    }

    /**
     * The signed order for the deposit pct.price of the booking, e.g. 70000 as total_fee "70.00".
     */
    public static String build(EventBigSaleProductInfoWrap productInfo, PayInfo payInfo)
            throws GeneralSecurityException {
        // The signed content is exactly this string, so any change to a key, a value or their
        // order also changes the signature.
        String order = "partner=\"" + payInfo.partner + "\""
                + "&seller_id=\"" + payInfo.seller + "\""
                + "&out_trade_no=\"" + productInfo.pct.orderno + "\""
                + "&subject=\"" + productInfo.act.title + "\""
                + "&body=\"" + productInfo.act.title + "\""
                + "&total_fee=\"" + yuan(productInfo.pct.price) + "\""
                + "&notify_url=\"" + payInfo.notifyurl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
        // With no key the order goes out unsigned, without sign or sign_type.
        if (payInfo.rsakey == null || payInfo.rsakey.length() == 0) {
            return order;
        }
        // sign and sign_type are appended after signing and are not part of the signed content.
        return order + "&sign=\"" + sign(order, payInfo.rsakey) + "\"&sign_type=\"RSA\"";
    }

    /**
     * Thousandths to yuan, rounded half up to two decimals: 70000 gives "70.00" and 12345 gives
     * "12.35".
     */
    public static String yuan(int price) {
        return BigDecimal.valueOf(price, 3).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * True when the SDK's answer, "resultStatus={9000};memo={...};result={...}", says paid.
     */
    public static boolean isPaid(String result) {
        // Only the leading status is read, and a null answer is unpaid.
        return result != null && result.startsWith("resultStatus={" + STATUS_PAID + "}");
    }

    /**
     * The key is PKCS#8 in Base64. The signature is Base64 with no line breaks, URL-encoded so
     * that '+', '/' and '=' stay intact inside the order string.
     */
    private static String sign(String content, String rsakey) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsakey, Base64.DEFAULT))));
        try {
            signature.update(content.getBytes("UTF-8"));
            return URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this cannot normally happen.
            throw new IllegalStateException(e);
        }
    }
}
