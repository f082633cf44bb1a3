// Stand-in for Alipay's PayTask; the registry does not serve it.
// Alipay cannot run here, so payV2 pays nothing and answers "4000" (order payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "支付宝在此环境不可用，未支付");
        return result;
    }
}
