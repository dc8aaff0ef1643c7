/*
 * Asks the course server which of a zip's courseware ids the user may use, and delivers that one
 * id as a string. buildVerifyParams builds the signed query parameters, and the constructor
 * appends them to the configured verify URL as a GET. parseNetworkResponse reduces the JSON reply
 * to the first cwid marked usable, or to an empty string.
 */
package com.obdera.chinaacc.phone.course.activate;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.faq.task.ListenerRequest;
import com.obdera.classroom.cwarepackage.config.CwareConfig;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对比zip中的cwid和服务器端的cwid
 * <p/>
 * 返回cwid不为空，说明可以使用该课程
 */
public class CheckBuyRequest extends ListenerRequest<String> {

    public CheckBuyRequest(Map<String, String> params, Response.ErrorListener errorLis, Response.Listener<String> successLis) {
        // The URL is the courseapi base plus the verify path from config, with params appended by
        // StringUtil.appendParams.
        super(Method.GET,
                StringUtil.appendParams(ConfigManager.getInstance().getConfig().getProperty("courseapi")
                                + ConfigManager.getInstance().getConfig().getProperty("IMOPRT_CWARE_VERIFY"),
                        params),
                errorLis,
                successLis);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String cwid = "";
            // A null response still succeeds, with an empty cwid. Decoding uses the charset from
            // the response headers, and any exception becomes a ParseError for the error listener.
            if (response != null ) {
                String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                cwid = parseCwid(str);
            }
            return Response.success(cwid, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    private String parseCwid(String str) {
        String cwid = "";
        LogUtil.info("CheckBuyReq", str);
        try {
            JSONObject jsonObject = new JSONObject(str);

            // Only code "1" is read further; any other code, or JSON that fails to parse, yields
            // an empty string. If cwidInfo is missing, optJSONArray gives null and the loop
            // throws, which parseNetworkResponse turns into a ParseError.
            String code = jsonObject.optString("code");
            // 请求成功
            if ("1".equals(code)) {
                JSONArray cwidArray = jsonObject.optJSONArray("cwidInfo");

                for (int i = 0; i < cwidArray.length(); i++) {
                    JSONObject cwidObj = cwidArray.optJSONObject(i);
                    // The first entry with payFlag "1" wins; later usable entries are ignored.
                    String payFlag = cwidObj.optString("payFlag");
                    // 1为可用，其他为不可用状态
                    if ("1".equals(payFlag)) {
                        cwid = cwidObj.optString("cwid");
                        return cwid;
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cwid;
    }

    /**
     * @param cwareConfigs ZIP 中各课件信息列表
     * @param uid          当前用户id
     */
    public static Map<String, String> buildVerifyParams(Context context, List<CwareConfig> cwareConfigs, String uid) {

        Map<String, String> params = new HashMap<String, String>();

        StringBuilder sb = new StringBuilder();
        // Joins all cwids with commas and no trailing comma: ids A, B, C give "A,B,C", one id
        // gives "A", and an empty list gives an empty string.
        int size = cwareConfigs.size();
        for (int i = 0; i < size; i++) {
            if (i < size - 1) {
                sb.append(cwareConfigs.get(i).getCwid() + ",");
            } else {
                sb.append(cwareConfigs.get(i).getCwid());
            }
        }
        String cwids = sb.toString();
        String time = DateUtil.formatDate(new Date());
        String appVersion = DeviceInfo.getAppVersion(context);
        // The signature covers, in this order, uid, cwids, the platform source "1", the app
        // version, the time, the stored sign key and a configured key. The time and platformSource
        // sent below must match what went into it; ltime and random are not signed.
        String pkey = Md5Util.md5Utf8(uid
                + cwids
                + "1"
                + appVersion
                + time
                + AppPreferences.getInstance().getSignKey()
                + ConfigManager.getInstance().getConfig().getProperty("PERSONAL_KEY3"));

        // pkey=md5(uid+cwid+platformSource+version+time+signkey+privateKey)

        params.put("pkey", pkey);
        // 编码时间
        params.put("time", time);
        // 中心课程id多个用,拼接
        params.put("cwid", cwids);
        // 用户id
        params.put("uid", uid);
        // 终端版本号
        params.put("version", appVersion);
        // 最近一次登陆时间
        params.put("ltime", AppPreferences.getInstance().getLastLoginTime());
        // 请求来源终端
        params.put("platformSource", "1");
        // 随机数
        params.put("random", String.valueOf(new Random().nextLong()));
        return params;

    }
}
