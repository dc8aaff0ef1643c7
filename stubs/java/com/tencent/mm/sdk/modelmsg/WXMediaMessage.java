package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk): a shared message around its
 * media object (here the file object only), with a title.
 */
public class WXMediaMessage {
    public WXFileObject mediaObject;
    public String title;

    public WXMediaMessage(WXFileObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
