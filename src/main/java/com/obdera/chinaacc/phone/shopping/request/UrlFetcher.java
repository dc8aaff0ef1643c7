/*
 * Fetches a URL body as a UTF-8 string with a blocking HTTP GET that carries an authorization
 * header. A non-200 status or any other error gives null, and an empty 200 body gives "". When the
 * host name does not resolve, it looks the host up through HttpHelper.resolve, puts the first
 * returned address into the URL, and fetches through HttpHelper.get.
 */
package com.obdera.chinaacc.phone.shopping.request;

import android.util.Log;

import com.obdera.frame.util.DeviceInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 简单的获取url返回内容的方法
 * 
 */

public class UrlFetcher {

    private static final String TAG = UrlFetcher.class.getSimpleName();

    // 得到来自于url的字符串
    public static String fetch(String url) {
        String result = "";
        HttpGet httpRequest = null;
        DefaultHttpClient httpClient = null;
        HttpResponse httpResponse = null;
        String uri = url;
        try {
            // 设置超时
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is
            // established.
            int timeoutConnection = 100000;
            // 100000 ms, so connecting and each wait for data may take up to 100 seconds before
            // failing.
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 100000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            httpClient = new DefaultHttpClient(httpParameters);
            httpRequest = new HttpGet(uri);
            // Every request carries the DeviceInfo authorization value, and execute blocks the
            // calling thread.
            httpRequest.setHeader("authorization", DeviceInfo.getAuthorization());

            httpResponse = httpClient.execute(httpRequest);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                result = "";
                // A 200 response without an entity leaves result as "".
                if (entity != null)
                    result = EntityUtils.toString(entity, "UTF-8");
            } else {
                // On a non-200 status the request is aborted and the code is logged before
                // returning null; the finally block still shuts the client down.
                httpRequest.abort();
                Log.e(TAG, String.valueOf(httpResponse.getStatusLine().getStatusCode()));
                return null;
            }

        } catch (UnknownHostException e) {
            // 到第2级线路上获取
            String host = extractHost(uri);
            List<String> ipsFromHttpDns = com.obdera.frame.request.HttpHelper.resolve(host);
            // The fallback runs when at least one address comes back; no address yields null.
            if(ipsFromHttpDns.size() > 0){
            	// The first resolved address replaces the first match of the host in the URL, and
            	// the original host name is passed along with the rewritten URL.
            	String finalUri = uri.replaceFirst(host, ipsFromHttpDns.get(0));
            	result = com.obdera.frame.request.HttpHelper.get(finalUri, host);
            }
            else
            	return null;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        } finally {
        	// Runs on every exit path, the early returns included, to shut down the client's
        	// connection manager.
        	httpClient.getConnectionManager().shutdown();
        }

        return result;
    }
    
	
    private static String extractHost(String url) {  
        try {  
            // Null gives "" without parsing; a malformed URL has its stack trace printed and also
            // gives "".
            if (url == null) {  
                return "";  
            }  
  
            final URL u = new URL(url);  
            return u.getHost();  
        } catch (MalformedURLException e) {  
            e.printStackTrace();  
            return "";  
        }  
    } 
}
