/*
 * Stand-in for the Alipay SDK's PayTask (Alipay's cashier, a billing service): no Alipay app or
 * web cashier exists here, and nothing here pays. payV2 stays open like the cashier screen and asks
 * the Alipay stand-in (alipay.trade.query at coolplay.alipay.gateway, by default the backend
 * stand-in's alipay/trade/query under coolplay.api.url) whether the order of the order string
 * (biz_content's out_trade_no) has been paid; only a test marks an order paid there. A paid order
 * ends with resultStatus 9000 and Alipay's app-pay response; an order still unpaid after
 * coolplay.alipay.cashierMillis (default 3000) ends as the user leaving the cashier (6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayTask {

    /** The order strings the app handed to the cashier, oldest first. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK until the cashier closes; keys resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        requests.add(String.valueOf(orderInfo));
        Map<String, String> result = new HashMap<>();
        String outTradeNo = outTradeNo(orderInfo);
        long end = System.currentTimeMillis() + Long.getLong("coolplay.alipay.cashierMillis", 3000L);
        while (outTradeNo != null && System.currentTimeMillis() < end) {
            JSONObject answer = query(outTradeNo);
            JSONObject trade = answer == null ? null : answer.getJSONObject("alipay_trade_query_response");
            if (trade != null && "TRADE_SUCCESS".equals(trade.getString("trade_status"))) {
                JSONObject response = new JSONObject(new java.util.LinkedHashMap<>());
                response.put("code", "10000");
                response.put("msg", "Success");
                response.put("out_trade_no", trade.getString("out_trade_no"));
                response.put("trade_no", trade.getString("trade_no"));
                response.put("total_amount", trade.getString("total_amount"));
                result.put("resultStatus", "9000");
                result.put("memo", "");
                result.put("result", "{\"alipay_trade_app_pay_response\":" + response.toJSONString()
                        + ",\"sign\":\"" + answer.getString("sign") + "\",\"sign_type\":\"RSA2\"}");
                return result;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }

    private static String outTradeNo(String orderInfo) {
        try {
            for (String pair : String.valueOf(orderInfo).split("&")) {
                if (pair.startsWith("biz_content=")) {
                    String biz = URLDecoder.decode(pair.substring("biz_content=".length()), "UTF-8");
                    return JSONObject.parseObject(biz).getString("out_trade_no");
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static JSONObject query(String outTradeNo) {
        String gateway = System.getProperty("coolplay.alipay.gateway",
                System.getProperty("coolplay.api.url", "http://127.0.0.1/") + "alipay/trade/query");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(gateway + "?out_trade_no="
                    + URLEncoder.encode(outTradeNo, "UTF-8")).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return JSONObject.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
