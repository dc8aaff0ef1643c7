/*
 * Sends a ready-made JSON record of app usage time. upload skips empty input and the offline case,
 * attaches the JSON to the shared REQUEST_USEITME type and runs a RequestTask. On success it
 * resets the stored start time to 0. On failure it only passes the message to the callback and
 * leaves the stored state as it is.
 */
package com.obdera.frame.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.request.VolleyErrorHelper;
import com.obdera.frame.account.AppPreferences;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.config.RequestType;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.request.RequestTask;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.util.NetworkUtil;

/**
 * AUseTime 使用时长上传器
 */
public class UseTimeUploader {

    private Context context;

    /**
     * @param context
     */
    public UseTimeUploader(Context context) {
        this.context = context;
    }

    public void upload(String json) {
        upload(json, null);
    }

    /**
     * 上传使用时长
     *
     * @param json
     * @param callback
     */
    @SuppressWarnings("unchecked")
    public void upload(String json, final ResultCallback<String> callback) {
        // Both checks run before onStart, so with null or empty JSON, or with no network, the
        // callback is never called.
        if (TextUtils.isEmpty(json) || !NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        if (callback != null) {
            callback.onStart();
        }
        LogUtil.info("AUseTime", "提交使用时长：" + json);
        // 获取RequestType
        RequestType.REQUEST_USEITME.requestData = new RequestData.Builder()
                .withJson(json).build();
        final RequestTask task = new RequestTask(RequestType.REQUEST_USEITME);
        task.setObserver(new DataObserver() {

            @Override
            public void onError(Throwable error) {
                // No fallback text is applied here, so the callback gets whatever
                // VolleyErrorHelper returns.
                String msg = VolleyErrorHelper.getMessage(error, context);
                if (callback != null)
                    callback.onFailure(msg);
            }

            @Override
            public void onSuccess() {
                String result = (String) task.getResult();
                LogUtil.info("AUseTime", "提交使用时长成功：" + result);
                // The start time is reset only after the server has accepted the record, so a
                // failed upload keeps it.
                AppPreferences.setStartTime(0L);
                if (callback != null)
                    callback.onSuccess(result);
            }
        });
        task.execute();
    }
}
