// Stands in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. PLAIN
// STAND-IN for a billing service: no Alipay is reachable from this build, so every payment answers
// UNPAID, in Alipay's result format: resultStatus 4000 (payment failed) with a memo saying so.
// It never answers 9000 (paid) or 8000 (being confirmed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String RESULT_UNPAID = "4000";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs a payment for the signed order string (called off the main thread) and returns the
     * result string "resultStatus={...};memo={...};result={...}". Here: always unpaid.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // Both arguments are ignored, whereas Alipay's PayTask uses the order string to open its
        // payment.
        return "resultStatus={" + RESULT_UNPAID + "};memo={支付宝支付不可用，订单未支付};result={}";
    }
}
