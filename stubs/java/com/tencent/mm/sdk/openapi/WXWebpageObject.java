// Stand-in for com.tencent.mm.sdk.openapi.WXWebpageObject of the WeChat SDK (not served by a
// registry): a shared link.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
