/*
 * Volley GET request that asks the analysis API for an IP list and delivers the response's "ip"
 * field as a string. getUrl builds the query each time it is called, with the current time and an
 * MD5 key made from the device id, that time and a fixed salt. parseNetworkResponse accepts only
 * JSON whose code is 1.
 */
package com.obdera.classroom.cdelplayer.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.config.CurrentSiteCode;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取IP列表
 */
public class IpListRequest extends StringRequest {
    private final String TAG = "GetIPsRequest";
    private String deviceId, schoolId;

    public IpListRequest(String deviceId, Response.Listener<String> listener, Response.ErrorListener error) {
        // The URL is empty here because getUrl is overridden to build it.
        super(Method.GET, "", listener, error);
        this.deviceId = deviceId;

    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset from the response headers and falls back to the platform
            // default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        JSONObject json = null;
        try {
            LogUtil.info(TAG, parsed);
            json = new JSONObject(parsed);
        } catch (Exception e) {
            e.printStackTrace();
            // A body that is not JSON gives an error with no message.
            return Response.error(new VolleyError());
        }
        int code = json.optInt("code");
        // optInt returns 0 for a missing code, so that counts as a failure too.
        if (code != 1) {
            return Response.error(new VolleyError("获取IP列表失败"));
        }

        // A missing "ip" field yields an empty string, still delivered as success.
        return Response.success(json.optString("ip"),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public String getUrl() {
        Map<String, String> params = new HashMap<String, String>();
        // Read on each getUrl call, so every call can give a different ptime and pkey.
        String ptime = DateUtil.formatDateTime(new Date());
        String platformSource = "1";
        params.put("ptime", ptime);
        params.put("deviceID", deviceId);
        params.put("platformSource", platformSource);
        // The key is the MD5 of deviceId, ptime and the salt joined in that order.
        String md5 = deviceId + ptime + "YOUR_IP_LIST_SALT";
        String md5Key = Md5Util.md5Utf8(md5);
        params.put("pkey", md5Key);
        params.put("schoolID", schoolId);
        params.put("siteID", CurrentSiteCode.getSiteCode());
        String url = "http://manage.mobile.learnhub.example/analysisApi" + "/getiplist.shtm";
        return StringUtil.appendParams(url, params);
    }
}
