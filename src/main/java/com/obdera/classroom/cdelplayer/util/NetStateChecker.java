/*
 * Checks whether a URL answers by sending one HEAD request on a new thread started from the
 * constructor, then calls exactly one of two abstract callbacks. A status from 200 to 399 counts
 * as available. An empty URL, an exception or any other status counts as unavailable. The
 * callbacks run on that worker thread, not the UI thread.
 */
package com.obdera.classroom.cdelplayer.util;

import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 播放器中网络诊断过程 状态监听类
 */
public abstract class NetStateChecker {
    private String TAG = "CheckNetState";

    protected abstract void onNetworkAvailable();

    protected abstract void onNetworkUnavailable();

    public NetStateChecker(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                int state = 0;
                boolean isSuccess = false;// 是否成功

                try {
                    LogUtil.info(TAG, "start check net");
                    // An empty URL skips the request and is reported as unavailable.
                    if (!StringUtil.isNotEmpty(url)) {
                        state = 0;
                    } else {
                        connection = (HttpURLConnection) new URL(StringUtil.toHttpUrl(url)).openConnection();
                        // Waits up to 4 s to connect and 1 s to read the response.
                        connection.setConnectTimeout(4000);
                        connection.setReadTimeout(1000);
                        connection.setDoInput(true);
                        connection.setRequestMethod("HEAD");
                        connection.setRequestProperty("Content-Type", "text/html");
                        connection.setRequestProperty("Accept-Charset", "utf-8");
                        connection.setRequestProperty("contentType", "utf-8");

                        state = connection.getResponseCode();
                        // Redirect codes (3xx) count as reachable, since HEAD only checks the
                        // server answers.
                        if (state >= 200 && state < 400) {
                            isSuccess = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    state = 0;
                    LogUtil.error(TAG, "Network-error");
                } finally {
                    LogUtil.info(TAG, "check ip 地址 url:" + url + " state:" + state);
                    // Called in finally, so a callback fires even after an exception, and before
                    // the connection is closed.
                    if (isSuccess) {
                        onNetworkAvailable();
                    } else {
                        onNetworkUnavailable();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
