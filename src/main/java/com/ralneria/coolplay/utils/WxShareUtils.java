/*
 * Builds a WeChat web-page message from the url, title, description and optional thumbnail, and
 * sends it to the chosen scene through the Open SDK. It first checks that the WeChat app is
 * installed.
 */
package com.ralneria.coolplay.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat.
 */
public class WxShareUtils {
    private static final String TAG = "WxShareUtils";

    /**
     * @param thumbData JPEG bytes of the thumbnail (WeChat takes at most 32 KB)
     * @param scene     SendMessageToWX.Req.WXSceneSession (0, a chat) or WXSceneTimeline (1, moments)
     */
    public static void shareWeb(Context context, String appId, String webUrl, String title, String content,
            byte[] thumbData, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        // Without the app, the user sees a toast and nothing is registered or sent.
        if (!api.isWXAppInstalled()) {
            ToastUtil.show("您还未安装微信客户端");
            return;
        }
        // Registering comes before sendReq on the same api object.
        api.registerApp(appId);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        if (thumbData != null) {
            msg.thumbData = thumbData;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond suffix gives requests made at different times different transactions.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        boolean sent = api.sendReq(req);
        // The send result is only logged; the caller is not told.
        Log.d(TAG, "shareWeb: " + sent);
    }
}
