/*
 * Stand-in for the Alipay SDK's AuthTask (Alipay's sign-in service): no Alipay app or Alipay
 * server can answer here, so an authorisation ends as the SDK reports a failed connection
 * (resultStatus 6002). Only a test plays the user approving in the Alipay app: it queues an auth
 * code (one it also gave the backend stand-in, State.alipayAuthCodes) in approvals.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class AuthTask {

    /** Auth codes the user approves in Alipay, one per authorisation, oldest first (tests only). */
    public static final Queue<String> approvals = new ConcurrentLinkedQueue<>();
    /** The auth info strings the app handed to Alipay, oldest first. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    public AuthTask(Activity activity) {
    }

    /** Blocks like the SDK until Alipay answers; keys resultStatus, result and memo. */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        requests.add(String.valueOf(authInfo));
        Map<String, String> result = new HashMap<>();
        String code = approvals.poll();
        if (code == null) {
            result.put("resultStatus", "6002");
            result.put("memo", "网络连接出错");
            result.put("result", "");
        } else {
            result.put("resultStatus", "9000");
            result.put("memo", "处理成功");
            result.put("result", "success=\"true\"&result_code=\"200\"&auth_code=\"" + code + "\"");
        }
        return result;
    }
}
