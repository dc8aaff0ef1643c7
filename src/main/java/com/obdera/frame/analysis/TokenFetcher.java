/*
 * Builds a signed URL for the token endpoint and sends it through the application's shared Volley
 * queue, saving the returned token, longtime and timeout into UserPrefs. buildTokenUrl signs the
 * request with an MD5 hash and adds the values to the configured base URL and token path as query
 * parameters. The signing key goes into the hash but is not sent as a parameter. requestToken
 * queues the request and returns at once, and the response is handled later on the listener, so
 * callers get no result or completion signal.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.crypto.RequestCodec;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得token 工具类
 */
public class TokenFetcher {

    public static String buildTokenUrl(Context context) {
        String url;
        String time = DateUtil.formatDateTime(new Date());
        String version = AppInfo.getPackageInfo(context).versionName;
        String appKey = DeviceInfo.getAppKey(context);
        String signKey = ConfigManager.getInstance().getProperties().getProperty("SSO_PRIVATE_KEY");
        // The order of the pieces is part of the signature, so reordering them gives a different
        // pkey. The same time string is sent as the time parameter, so both must come from this
        // single Date.
        String signString = "1" + version + time + signKey + appKey;
        String pKey = Md5Util.md5Utf8(signString);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkey", pKey);
        params.put("platformSource", "1");
        params.put("version", version);
        params.put("time", time);
        params.put("appkey", appKey);
        // The base URL and API path are joined by plain concatenation, so any separator between
        // them must already be in the configured values.
        url = StringUtil.buildQueryUrl(ConfigManager.getInstance().getProperties()
                .getProperty("courseapi")
                + ConfigManager.getInstance().getProperties().getProperty("GET_TOKEN_API"), params);
        return url;
    }

    public static void requestToken(Context context) {
        String url = buildTokenUrl(context);
        LogUtil.debug("request", url);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String code = resultJson.getString("code");
                        // Any code other than "1" is dropped without logging, and nothing is
                        // stored.
                        if ("1".equals(code)) {
                            // token接口解密方法
                            String paramValue = resultJson.getString("paramValue");
                            // paramValue is an encoded payload, and decodeRequestData turns it
                            // into JSON text that holds the token fields.
                            String decryData = RequestCodec.decodeRequestData(paramValue);
                            JSONObject decryJson = new JSONObject(decryData);
                            if (decryJson != null) {
                                // 获取token，longtime和timeout
                                String sessionToken = decryJson.getString("token");
                                String longtime = decryJson.getString("longtime");
                                String timeout = decryJson.getString("timeout");
                                // Nothing is saved until all three getString calls succeed, so a
                                // missing field throws and the earlier stored values stay
                                // unchanged.
                                UserPrefs.getInstance().setToken(sessionToken);
                                UserPrefs.getInstance().setLongTime(longtime);
                                UserPrefs.getInstance().setTimeout(timeout);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON and missing keys end up here. Failures from decoding or
                        // storing reach the general catch below.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged, with no retry, so the stored token
                // stays as it was.
                LogUtil.error("TOKEN_API_ERROR", error.toString());

            }
        });
        BaseApplication.getInstance().addRequest(request);
    }

}
