// Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK (not served by a registry). It
// answers unpaid (resultStatus 6001, cancelled) to every order; only a test's own call to
// setResultForTest gives another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String UNPAID = "resultStatus={6001};memo={};result={}";

    private static String result = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order; blocks, so it is called off the main thread. Returns the result
     * string, "resultStatus={9000};..." when paid.
     */
    public String pay(String orderInfo) {
        // Ignores orderInfo; the real SDK pays this order.
        return result;
    }

    /**
     * For tests only; null restores the unpaid answer.
     */
    public static void setResultForTest(String testResult) {
        result = testResult == null ? UNPAID : testResult;
    }
}
