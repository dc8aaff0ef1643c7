package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

/**
 * Stand-in for Tencent X5's WebResourceResponse (com.tencent.smtt.export.external.interfaces): the
 * answer an app gives in place of the network.
 */
public class WebResourceResponse {
    private final String mimeType;
    private final String encoding;
    private final InputStream data;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getData() {
        return data;
    }
}
