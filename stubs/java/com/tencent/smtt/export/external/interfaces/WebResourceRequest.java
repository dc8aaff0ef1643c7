package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

import java.util.Map;

/**
 * Stand-in for Tencent X5's WebResourceRequest (com.tencent.smtt.export.external.interfaces): a
 * request the page makes.
 */
public interface WebResourceRequest {
    Uri getUrl();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
