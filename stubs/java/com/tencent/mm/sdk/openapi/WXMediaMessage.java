// Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage of the WeChat SDK (not served by a
// registry): what a share shows.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
    }
}
