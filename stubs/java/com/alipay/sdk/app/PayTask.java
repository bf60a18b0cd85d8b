/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk-android, not served). Billing: there
 * is no Alipay here, so every payment answers unpaid, resultStatus 6001 (cancelled by the user).
 * Only a test may make it answer otherwise, through setResultForTest.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String testResultStatus;
    private static volatile String testResult;

    public PayTask(Activity activity) {
    }

    /** The outcome map with the keys resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Answers at once, unlike Alipay's payV2, which blocks until the user finishes or leaves
        // the payment.
        Map<String, String> outcome = new HashMap<>();
        String status = testResultStatus;
        if (status == null) {
            outcome.put("resultStatus", "6001");
            outcome.put("result", "");
            outcome.put("memo", "用户中途取消");
        } else {
            outcome.put("resultStatus", status);
            outcome.put("result", testResult == null ? "" : testResult);
            outcome.put("memo", "");
        }
        return outcome;
    }

    /** For tests only: the next payments answer this status and result; null restores 6001. */
    public static void setResultForTest(String resultStatus, String result) {
        testResultStatus = resultStatus;
        testResult = result;
    }
}
