// Stand-in for com.tencent.mm.sdk.openapi.BaseReq of the WeChat SDK (not served by a registry).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
