// Stand-in for the WeChat OpenSDK's WXAPIFactory (see modelbase/BaseReq). The handle it makes
// talks to the WeChat app (package com.tencent.mm) only: without that app installed nothing is
// sent; with it, a complete request is handed over (kept in requests) and WeChat never answers
// here, so a payment stays unpaid and no sign-in comes back.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {

    /** The requests handed to the WeChat app, oldest first. */
    public static final List<BaseReq> requests = new CopyOnWriteArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled() || req == null || !req.checkArgs()) {
                    return false;
                }
                requests.add(req);
                return true;
            }
        };
    }
}
