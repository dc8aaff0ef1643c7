/*
 * Performs a blocking HTTP GET carrying an authorization header and a stored cookie, and returns
 * the response body as text. An I/O failure is retried once by calling itself again, and the
 * instance-level counter tracks that retry; if both attempts fail, it returns an empty string. The
 * reader and connection are closed on every path.
 */
package com.obdera.acc.classroom.sdk.util;

import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.util.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * http请求帮助类
 *
 */
public class HttpRequester {
	private static final String TAG = HttpRequester.class.getSimpleName();
	/**
	 * Reset to 0 after both a success and a final failure, so each new call starts with one retry
	 * available.
	 */
	private int retryCount = 0;//重试次数，重试1次，共执行2次
	
	/**
	 * 获取get请求的结果
	 *
	 * @param url
	 */
	public String getRequest(String url) {
	    if (url == null) {
	        return "";
	    }
        String result = "";
        HttpURLConnection connection = null;
        BufferedReader br = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 设置用户验证认证
            connection.addRequestProperty("authorization", DeviceInfo.getAuthorization());
            // 设置cookie
            connection.addRequestProperty("cookie", UserPrefs.getInstance()
                    .getCookie());
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            // The body is always decoded as UTF-8. For error status codes, getInputStream throws
            // IOException, which sends those responses into the retry branch.
            br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String temp;
            while (true) {
                temp = br.readLine();
                if (temp == null) {
                    break;
                }
                sb.append(temp);
                // readLine strips line terminators, so "a\r\nb" comes back as "a\nb\n".
                sb.append("\n");
            }
            result = sb.toString();
        } catch (MalformedURLException e) {
            // A malformed URL is not retried and returns this message text instead of an empty
            // string.
            result = url == null ? TAG + ":getRequest(),参数url为null!" : TAG + ":" + e.toString();
        } catch (IOException e) {
            // On the first failure the counter goes from 0 to 1 and the method calls itself. On a
            // second failure it sees 1, resets it and gives up.
            if (retryCount >= 1) {
                retryCount = 0;
                return "";
            }
            retryCount++;
            return this.getRequest(url);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        retryCount = 0;
		return result;
	}
}
