// Stand-in for the WeChat OpenSDK's BaseReq (the served SDK's classes fail bytecode verification
// under Robolectric): a request the app hands to the WeChat app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    public abstract boolean checkArgs();
}
