/*
 * Sends user feedback to the server and reports progress through a ResultCallback. submitFeedback
 * stores the text pair as the request data of the shared REQUEST_FEEDBACK type, runs a RequestTask
 * for it, and passes the task's success or error on to the callback. The default callback,
 * FeedbackCallback, shows a progress dialog on start and dismisses it on either outcome. On
 * success it also shows a toast and finishes the activity.
 */
package com.obdera.frame.analysis;

import android.app.Activity;
import android.text.TextUtils;

import com.obdera.frame.request.VolleyErrorHelper;
import com.obdera.R;
import com.obdera.frame.account.DialogUtil;
import com.obdera.frame.model.StringPair;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.config.RequestType;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.request.RequestTask;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;

/**
 * AFeedback 反馈上传器
 */
public class FeedbackUploader {

    private Activity activity;

    public FeedbackUploader(Activity activity) {
        this.activity = activity;
    }

    public void submitFeedback(final StringPair pair) {
        submitFeedback(pair, new FeedbackCallback());
    }

    /**
     * 上传反馈
     *
     * @param pair
     */
    public void submitFeedback(StringPair pair, final ResultCallback callback) {
        try {
            // With no network it returns before onStart, so the callback gets no call at all.
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                return;
            }
            if (callback != null) {
                callback.onStart();
            }

            if (pair != null) {
                // requestData lives on a shared enum constant, so when pair is null the request
                // sends whatever data the last feedback submission left there.
                RequestType.REQUEST_FEEDBACK.requestData = new RequestData.Builder()
                        .withPair(pair).build();
            }

            final RequestTask task = new RequestTask(
                    RequestType.REQUEST_FEEDBACK);
            task.setObserver(new DataObserver() {

                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess(task.getResult());
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (callback != null) {
                        // When the helper returns an empty message, a fixed failure text is used
                        // instead. The message is logged and passed on only when a callback
                        // exists.
                        String msg = VolleyErrorHelper.getMessage(error,
                                activity);
                        if (TextUtils.isEmpty(msg)) {
                            msg = "提交失败";
                        }
                        LogUtil.error("AFeedback", msg);
                        callback.onFailure(msg);
                    }
                }
            });
            task.execute();

        } catch (Exception e) {
            // Any exception while building or starting the task is only printed, and the callback
            // is not told.
            e.printStackTrace();
        }
    }

    public class FeedbackCallback implements ResultCallback {

        @Override
        public void onSuccess(Object data) {
            // The task result is cast to String, so a result of another type throws
            // ClassCastException here.
            onFeedbackSuccess((String) data);
        }

        @Override
        public void onStart() {
            DialogUtil.showProgressDialog(activity, "正在提交...");
        }

        @Override
        public void onFailure(String msg) {
            DialogUtil.dismissProgressDialog(activity);
        }

        public void onFeedbackSuccess(String feedback) {
            DialogUtil.dismissProgressDialog(activity);
            ToastUtil.showToast(activity,
                    activity.getString(R.string.feedback_success));
            if (activity instanceof Activity) {
                activity.finish();
            }
        }
    }

}
