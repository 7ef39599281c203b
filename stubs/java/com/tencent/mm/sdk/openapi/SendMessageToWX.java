// Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX of the WeChat SDK (not served by a
// registry): a share to a chat (WXSceneSession) or to Moments (WXSceneTimeline), and its answer.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
