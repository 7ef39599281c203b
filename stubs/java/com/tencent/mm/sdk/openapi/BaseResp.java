// Stand-in for com.tencent.mm.sdk.openapi.BaseResp of the WeChat SDK (not served by a registry).
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
