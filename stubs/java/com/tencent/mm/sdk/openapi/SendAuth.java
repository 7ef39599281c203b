// Stand-in for com.tencent.mm.sdk.openapi.SendAuth of the WeChat SDK (not served by a registry):
// the sign-in request and its answer, an authorisation code.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
