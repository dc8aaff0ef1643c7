/*
 * Requests a fresh token with a signed GET. When the server answers code 1, it decodes the
 * paramValue field, stores token, longtime and timeout in UserPrefs and then calls onTokenReady.
 * Subclasses supply onTokenReady to resume work that needed the token, as the upload requests do
 * to resend. On a network error, a code other than 1 or any parse failure, only a log line or
 * stack trace is produced and onTokenReady is not called.
 */
package com.obdera.cdel.datamanager.upload;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.cdel.datamanager.analysis.AnalysisConfig;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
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

public abstract class TokenFetcher {

    /**
     * Builds the URL from courseapi plus GET_TOKEN_API in the config properties, with five query
     * parameters; the signature is the MD5 of platform source, app version name, time,
     * SSO_PRIVATE_KEY and device id, joined in that order.
     */
    public String buildTokenUrl(Context context) {
        String platformSource = AnalysisConfig.getInstance().getPlatformSource();
        String time = DateUtil.formatDateTime(new Date());
        String version = AppInfo.getPackageInfo(context).versionName;
        // The device id is sent as appkey, not the appkey stored in AnalysisConfig.
        String appKey = DeviceInfo.getDeviceId(context);

        // 请求签名
        String key = ConfigManager.getInstance().getProperties().getProperty("SSO_PRIVATE_KEY");
        String pkeyData = platformSource + version + time + key + appKey;
        String pkey = Md5Util.md5Utf8(pkeyData);

        Map<String, String> params = new HashMap<String, String>();
        params.put("pkey", pkey);
        params.put("platformSource", platformSource);
        params.put("version", version);
        params.put("time", time);
        params.put("appkey", appKey);

        String url = ConfigManager.getInstance().getProperties().getProperty("courseapi")
                + ConfigManager.getInstance().getProperties().getProperty("GET_TOKEN_API");
        url = StringUtil.buildUrl(url, params);
        return url;
    }

    public abstract void onTokenReady();

    public void requestToken(Context context) {
        String tokenUrl = buildTokenUrl(context);
        StringRequest request = new StringRequest(tokenUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String code = object.getString("code");
                        if ("1".equals(code)) {
                            String param = object.getString("paramValue");
                            // paramValue is encoded; RequestCodec turns it back into JSON text
                            // before it is parsed.
                            String decodeParam = RequestCodec.decodeRequestData(param);
                            JSONObject dataObject = new JSONObject(decodeParam);
                            // This is never null here, since the JSONObject constructor either
                            // returns an object or throws.
                            if (dataObject != null) {
                                String token = dataObject.getString("token");
                                String tokenTime = dataObject.getString("longtime");
                                String timeOut = dataObject.getString("timeout");

                                // The token is stored before onTokenReady runs, so the resumed
                                // request reads the new value through AnalysisConfig.getToken.
                                UserPrefs.getInstance().setToken(token);
                                UserPrefs.getInstance().setLongTime(tokenTime);
                                UserPrefs.getInstance().setTimeout(timeOut);
                                onTokenReady();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.error("TOKEN_API_ERROR", volleyError.toString());
            }
        });
        BaseApplication.getInstance().addRequest(request);
    }

}
