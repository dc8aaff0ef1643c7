package com.tencent.smtt.sdk;

/**
 * Stand-in for Tencent X5's DownloadListener (com.tencent.smtt.sdk): told when a link is a file
 * to download.
 */
public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
            long contentLength);
}
