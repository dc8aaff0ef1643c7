/*
 * Sends the given user ID to the server. upload stores the ID as JSON data on the shared
 * REQUEST_TOKEN type, runs a RequestTask, then logs the outcome and passes it on to an optional
 * ResultCallback. Nothing is stored on success or failure, so any retry is up to the caller.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.obdera.frame.request.VolleyErrorHelper;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.config.RequestType;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.request.RequestTask;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.util.NetworkUtil;

/**
 * AToken 上传器
 */
public class TokenUploader {

    private Context context;

    /**
     * @param context
     */
    public TokenUploader(Context context) {
        this.context = context;
    }

    public void upload(String userId) {
        upload(userId, null);
    }

    /**
     * 上传Token
     *
     * @param userId
     * @param callback
     */
    public void upload(String userId, final ResultCallback<String> callback) {
        // With no network it returns silently, without calling onStart.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        if (callback != null) {
            callback.onStart();
        }

        // 获取RequestType
        RequestType.REQUEST_TOKEN.requestData = new RequestData.Builder()
                .withJson(userId).build();
        // The task uses the type whose requestData was set just above. That data lives on the
        // shared enum constant, so it holds whatever the last upload of this type wrote.
        final RequestTask task = new RequestTask(RequestType.REQUEST_TOKEN);
        task.setObserver(new DataObserver() {

            @Override
            public void onError(Throwable error) {
                String msg = VolleyErrorHelper.getMessage(error, context);
                LogUtil.error("AToken", "提交Token失败" + msg);
                if (callback != null)
                    callback.onFailure(msg);
            }

            @Override
            public void onSuccess() {
                // The task is a raw RequestTask, so getResult gives an Object that is cast to
                // String here.
                String result = (String) task.getResult();
                LogUtil.info("AToken", "提交token成功：" + result);
                if (callback != null)
                    callback.onSuccess(result);
            }
        });
        task.execute();
    }

}
