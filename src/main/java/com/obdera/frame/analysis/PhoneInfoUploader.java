/*
 * Sends device details and the stored run records to the server in one POST. upload builds the
 * JSON body and attaches it to the shared REQUEST_PHONE type. It then runs a RequestTask whose
 * request is an ApiStringRequest that posts to a URL from AnalysisRequestBuilder and parses the
 * reply through the NO_TYPE module. On success it calls AppPreferences.addRunRecord with an empty
 * string and removes the cached response for that URL.
 */
package com.obdera.frame.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.request.VolleyErrorHelper;
import com.obdera.frame.account.AnalysisRequestBuilder;
import com.obdera.frame.account.AppPreferences;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.config.RequestType;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.module.ModuleManager;
import com.obdera.frame.request.ApiStringRequest;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.request.RequestResult;
import com.obdera.frame.request.RequestTask;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * APhoneInfo 上传器
 * <p/>
 * 功能： 手机信息与运行记录通过同一个接口一起提交
 * <p/>
 */
public class PhoneInfoUploader {

    private Context context;

    public PhoneInfoUploader(Context context) {
        this.context = context;
    }

    public void upload(String runRecord) {
        upload(runRecord, null);
    }

    /**
     * 上传手机信息与运行记录，成功后清空本地运行记录
     *
     * @param runRecord
     *            运行记录，以逗号分隔
     * @param callback
     */
    @SuppressWarnings("unchecked")
    public void upload(String runRecord, final ResultCallback<String> callback) {
        // With no network it returns before onStart, so the callback is never called.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        if (callback != null) {
            callback.onStart();
        }

        LogUtil.info("APhoneInfo", "upload  APhoneInfo=" + runRecord);

        // 获取RequestType
        final RequestType type = RequestType.REQUEST_PHONE;
        // The body is set on the type before the URL and params are built from that same type.
        type.requestData = new RequestData.Builder().withJson(
                buildPhoneInfoJson(runRecord)).build();
        AnalysisRequestBuilder builder = new AnalysisRequestBuilder(context);
        // Built once and captured, so the request and the cache removal on success use the same
        // URL.
        final String url = builder.buildUrl(type);
        final RequestTask<String> task = new RequestTask<String>(
                RequestType.REQUEST_PHONE) {
            @Override
            protected RequestResult<String> createRequest() {
                return new ApiStringRequest<String>(Method.POST, context, url,
                        this, this) {

                    @Override
                    protected Response<String> parseNetworkResponse(
                            NetworkResponse response) {
                        String result;
                        try {
                            // Any exception while decoding or parsing turns the response into an
                            // error result instead of a success.
                            String json = decodeResponse(response);
                            result = (String) ModuleManager.getInstance()
                                    .getModule("NO_TYPE").parse(context, null,
                                    json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Response.error(new VolleyError());
                        }
                        return Response.success(result,
                                HttpHeaderParser.parseCacheHeaders(response));
                    }

                    @Override
                    protected Map<String, String> getParams()
                            throws AuthFailureError {
                        // Params come from the same builder and type as the URL.
                        return builder.buildParams(type);
                    }
                };
            }

        };
        task.setObserver(new DataObserver() {

            @Override
            public void onError(Throwable error) {
                String msg = VolleyErrorHelper.getMessage(error, context);
                if (TextUtils.isEmpty(msg)) {
                    // Fallback text for when the helper returns an empty message.
                    msg = "提交手机信息失败：";
                }
                LogUtil.error("APhoneInfo", msg);
                if (callback != null)
                    callback.onFailure(msg);
            }

            @Override
            public void onSuccess() {
                String result = (String) task.getResult();
                LogUtil.info("APhoneInfo", "提交手机信息成功：" + result);
                AppPreferences.addRunRecord("");

                // Drops the cached reply for this URL.
                CacheUtils.removeCache(url);

                if (callback != null)
                    callback.onSuccess(result);
            }
        });
        task.execute();


    }

    /**
     * 组装json：phone为手机信息，apprun为运行记录数组；
     * 每条运行记录以#分隔，依次为network与runtime
     *
     * @param runRecord
     */
    private String buildPhoneInfoJson(String runRecord) {
        // Builds {"phone":{...},"apprun":[...]}. Each comma-separated record of the form
        // "network#runtime" becomes one apprun entry, which also carries the operator and the app
        // version. For example, "wifi#120,4g#30,bad" gives two entries, because "bad" has no # and
        // is dropped. Any text after a second # is ignored.
        String deviceId = DeviceInfo.getDeviceId(context);
        String osVersion = DeviceInfo.getOsVersion(context);
        String brand = DeviceInfo.getBrand(context);
        String resolution = DeviceInfo.getResolution(context);
        String operator = DeviceInfo.getOperator(context);
        String appVersion = DeviceInfo.getAppVersion(context);
        String json = "";
        JSONObject object = new JSONObject();
        try {
            JSONObject phone = new JSONObject();
            phone.put("deviceid", deviceId);
            // platform is added only when an account is configured.
            if (ConfigManager.getInstance().getAccount() != null)
                phone.put("platform", "1");

            phone.put("version", osVersion);
            phone.put("brand", brand);
            phone.put("resolution", resolution);
            object.put("phone", phone);

            JSONArray appRunArray = new JSONArray();
            // A null runRecord throws here. The exception is caught below, and the method returns
            // an empty string.
            String[] recordArr = runRecord.split(",");
            for (String runTimeStr : recordArr) {
                String[] recordStr = runTimeStr.split("#");
                if (recordStr.length > 1) {
                    JSONObject appRunObj = new JSONObject();
                    String network = recordStr[0];
                    String runtime = recordStr[1];
                    appRunObj.put("network", network);
                    appRunObj.put("runtime", runtime);
                    appRunObj.put("operatorer", operator);
                    appRunObj.put("appversion", appVersion);
                    appRunArray.put(appRunObj);
                }
            }

            object.put("apprun", appRunArray);
            json = object.toString();
        } catch (Exception e) {
            // On any exception the body is an empty string, not a partly built object.
            e.printStackTrace();
            LogUtil.error("APhoneInfo", e.toString());
        }
        return json;
    }

}
