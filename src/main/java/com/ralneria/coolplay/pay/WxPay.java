/*
 * Builds a WeChat PayReq from server-issued prepay fields and sends it through an IWXAPI created
 * for the given app id. The request and the API are stored in fields and replaced on every call.
 */
package com.ralneria.coolplay.pay;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPay {

    private PayReq req;
    public IWXAPI api;
    private Context context;

    public void pay(String appId, String partnerId, String prepayId, String nonceStr,String timeStamp, String sign, Context context) {

        req = new PayReq();

        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;

        // The checkArgs result is only logged, and the request is sent either way.
        if (req.checkArgs()) {
            Log.i("微信支付", "参数正确");
        } else {
            Log.i("微信支付", "参数有误");
        }

        //创建微信API
        api = WXAPIFactory.createWXAPI(context, appId);
        api.sendReq(req);      //发送请求
    }
}
