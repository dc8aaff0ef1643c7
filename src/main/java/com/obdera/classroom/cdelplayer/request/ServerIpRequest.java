/*
 * Volley GET request that asks the analysis API for one server IP for a school. getUrl builds the
 * query each time with the current time and an MD5 key, adding site, app version and a cdn flag.
 * parseNetworkResponse requires JSON with code 1 and delivers "serverIp#msg", where msg is read
 * from a JSON string held in timeParam.
 */
package com.obdera.classroom.cdelplayer.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.CurrentSiteCode;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取单个服务器IP
 */
public class ServerIpRequest extends StringRequest {
    private final String TAG = "GetIPRequest";
    private String schoolId = "";

    public ServerIpRequest(String schoolId, Response.Listener<String> listener, Response.ErrorListener error) {
        // The URL is empty here because getUrl is overridden to build it.
        super(Method.GET, "", listener, error);
        this.schoolId = schoolId;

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
            return Response.error(new VolleyError());
        }
        int code = json.optInt("code");
        // optInt returns 0 for a missing code, so that counts as a failure too.
        if (code != 1) {
            return Response.error(new VolleyError("获取单个IP失败"));
        }
        String state = "";
        String serverIP = json.optString("serverIp");
        String timeParam = json.optString("timeParam");
        // timeParam holds JSON as a string; if it does not parse, state stays empty and the
        // request still succeeds.
        try {
            JSONObject timeParamJson = new JSONObject(timeParam);
            state = timeParamJson.optString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // E.g. serverIp "h1" and msg "ok" give "h1#ok"; a missing msg gives "h1#", so callers
        // split on the first "#".
        String result = serverIP + "#" + state;
        return Response.success(result,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public String getUrl() {
        Map<String, String> params = new HashMap<String, String>();
        // This API takes the timestamp as "time", not the "ptime" used by IpListRequest.
        String ptime = DateUtil.formatDateTime(new Date());
        String platformSource = "1";
        params.put("time", ptime);
        params.put("platformSource", platformSource);
        // The key is the MD5 of the literal "1", the time and the salt joined in that order.
        String md5 = "1" + ptime + "YOUR_SERVER_IP_SALT";
        String key = Md5Util.md5Utf8(md5);
        params.put("pkey", key);
        params.put("schoolID", schoolId);
        params.put("siteID", CurrentSiteCode.getSiteCode());
        params.put("version", DeviceInfo.getVersionName(BaseApplication.appContext));
        params.put("cdn", "1");
        String url = "http://manage.mobile.learnhub.example/analysisApi/getServerIP.shtm";
        return StringUtil.appendParams(url, params);
    }
}
