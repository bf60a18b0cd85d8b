package com.dorlebex.msdx.module.mine.pay;

import java.util.Map;

/**
 * Reads the map Alipay's PayTask.payV2 returns: resultStatus ("9000" means paid) and result (the
 * synchronous text the server would verify).
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // Either field is null when its key is missing from the map.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
