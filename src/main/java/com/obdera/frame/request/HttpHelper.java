package com.obdera.frame.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain blocking HTTP for the callers that run off the main thread (the download threads): a GET
 * that returns the reply text, the addresses of a host, and the User-Agent they send.
 */
public class HttpHelper {

    /**
     * The system's http.agent, or this fixed string when the property is unset.
     */
    public static final String USER_AGENT = System.getProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android)");

    /**
     * Applies to connecting and to each read separately, so a slow reply can take longer than ten
     * seconds in all.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * The reply text of a GET, or null when it fails or answers other than 200.
     */
    public static String get(String url) {
        return get(url, null);
    }

    /**
     * A GET sent to the url with the given Host header (for a url whose host was replaced by one of
     * its addresses); null when it fails or answers other than 200.
     */
    public static String get(String url, String host) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            if (host != null) {
                conn.setRequestProperty("Host", host);
            }
            // Any status but 200, other 2xx codes included, gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the reply names.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Bad urls, timeouts and read errors all become null; callers cannot tell them apart.
            return null;
        } finally {
            // Runs on every path, including the early return for a status other than 200.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The addresses the host name resolves to; empty when it does not resolve.
     */
    public static List<String> resolve(String host) {
        List<String> ips = new ArrayList<String>();
        try {
            // Every address the resolver returns, IPv4 and IPv6 alike, in its order.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(address.getHostAddress());
            }
        } catch (Exception e) {
            // an unknown host gives no address
        }
        return ips;
    }
}
