/*
 * Volley GET request to the picture-parameter URL that turns the JSON reply into a map of image
 * upload parameters for a listener. Only a reply with code "1" fills the map, taking time, origin,
 * securecode and fileServerUrl from its picParam object. Any other code, or a decode or JSON
 * error, gives an empty map, which is still delivered as a success.
 */
package com.obdera.chinaacc.phone.faq.task;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;

/**
 * 图片上传参数请求
 */
public class PicParamRequest extends Request {
    private Response.Listener<Map<String, String>> listener;

    @Override
    protected void deliverResponse(Object response) {
        deliverMap((Map<String, String>) response);
    }

    /**
     * @param errorListener 表示请求过程的错误监听
     * @param listener      表示请求成功的监听
     */
    public PicParamRequest(Response.ErrorListener errorListener,
                           Response.Listener<Map<String, String>> listener) {
        // The URL is fixed by FaqRequest; callers supply only the two listeners.
        super(Method.GET, new FaqRequest().getPictureUrl(), errorListener);
        this.listener = listener;
    }

    /**
     * 解析返回的图片上传参数
     */
    @Override
    protected Response<Map<String, String>> parseNetworkResponse(
            final NetworkResponse response) {

        // Returned even when nothing was added, so on failure the listener gets an empty map, not
        // null.
        Map<String, String> params = new HashMap<String, String>();

        try {

            String parsed = null;

            parsed = new String(response.data, HttpHeaderParser
                    .parseCharset(response.headers));

            JSONObject json = new JSONObject(parsed);
            // optString yields "" when "code" is missing, which leaves the map empty.
            String code = json.optString("code");
            if ("1".equals(code)) {
                // getJSONObject throws when picParam is absent; the JSONException is caught before
                // any put, so the map stays empty.
                JSONObject picParam = json.getJSONObject("picParam");

                // optString gives "" for a missing field, so once picParam exists all four keys
                // are present.
                params.put("time", picParam.optString("time"));
                params.put("origin", picParam.optString("origin"));
                params.put("securecode", picParam.optString("securecode"));
                params.put("fileServerUrl", picParam.optString("fileServerUrl"));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Response.success(params, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverMap(Map<String, String> params) {
        if (listener != null) {
            listener.onResponse(params);
        }
    }
}
