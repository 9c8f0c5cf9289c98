/*
 * Starts an Alipay payment for an already signed order string on a new background thread, because
 * PayTask.payV2 blocks until the payment flow ends. The returned resultStatus code is mapped to a
 * small internal flag, and that flag picks a log message. Only status 9000 posts a PayEvent on the
 * default EventBus, so subscribers can react to a completed payment. The Activity given to the
 * constructor is kept and passed to each PayTask.
 */
package com.ralneria.coolplay.pay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.ralneria.coolplay.event.PayEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AliPay {

    private static final String TAG = "AliPay";

    private Activity activity;

    public AliPay(Activity activity) {
        this.activity = activity;
    }

    /**
     * 调用支付宝支付功能
     *
     * @param orderInfo 订单信息签名后的加密字符串
     */
    public void apy(final String orderInfo) {
        //异步处理
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // The second argument asks the SDK to show its loading indicator while the payment
                // runs.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                String resultStatus = result.get("resultStatus");
                Log.d(TAG, "支付结果：" + result.get("result"));
                int flag;
                // Each known status code maps to a flag from 0 to 6, and any other code maps to
                // -1. For example, "6001" gives 4, which is logged as a user cancel.
                switch (resultStatus) {
                    case "9000":
                        flag = 0;
                        break;
                    case "8000":
                        flag = 1;
                        break;
                    case "6004":
                        flag = 2;
                        break;
                    case "6002":
                        flag = 3;
                        break;
                    case "6001":
                        flag = 4;
                        break;
                    case "5000":
                        flag = 5;
                        break;
                    case "4000":
                        flag = 6;
                        break;
                    default:
                        flag = -1;
                }

                // Only flag 0 counts as paid. Codes 8000 and 6004 may still mean the money was
                // taken, but they only log, so no event is posted for them.
                switch (flag) {
                    case 0:
                        // The event is posted from this worker thread, so subscribers that touch
                        // views need a main-thread delivery mode.
                        Log.i(TAG, "支付宝：订单支付完成");
                        //发布支付完成事件
                        EventBus.getDefault().post(new PayEvent());
                        break;
                    case 1:
                        Log.e(TAG, "支付宝：正在处理中，支付结果未知（有可能已经支付成功）");
                        break;
                    case 2:
                        Log.e(TAG, "支付宝：支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态");
                        break;
                    case 3:
                        Log.e(TAG, "支付宝：网络连接出错");
                        break;
                    case 4:
                        Log.e(TAG, "支付宝：用户中途取消");
                        break;
                    case 5:
                        Log.e(TAG, "支付宝：重复请求");
                        break;
                    case 6:
                        Log.e(TAG, "支付宝：订单支付失败");
                        break;
                    default:
                        Log.e(TAG, "支付宝：其他支付错误");
                }
            }
        };

        // Each call creates its own thread, so repeated calls run in parallel and each one reports
        // its own result.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
