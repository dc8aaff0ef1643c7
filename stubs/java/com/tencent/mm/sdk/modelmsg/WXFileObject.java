package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXFileObject (com.tencent.mm.sdk): a file to share, by path.
 */
public class WXFileObject {
    public String filePath;

    public WXFileObject(String filePath) {
        this.filePath = filePath;
    }
}
