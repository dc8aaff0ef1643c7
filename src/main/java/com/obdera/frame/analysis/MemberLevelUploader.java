/*
 * Uploads the device's member ID, but only while the stored update flag says an upload is due.
 * upload checks the flag, the ID and the network, then stores the ID as the JSON data of the
 * shared REQUEST_MEMBERLEVEL type and runs a RequestTask. Success clears the flag, so later calls
 * return at once. Failure leaves the flag set, so the next call tries again.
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
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;

/**
 * AMemberLevel上传器
 * <p/>
 * 功能：上传联盟ID
 * <p/>
 * 注意：仅在需要更新时上传（AppPreferences.isUpdateLevel()）
 * <p/>
 */
public class MemberLevelUploader {

    private Context context;

    /**
     * @param context
     */
    public MemberLevelUploader(Context context) {
        this.context = context;
    }

    public void upload() {
        upload(null);
    }

    /**
     * 上传联盟ID
     *
     * @param callback
     */
    @SuppressWarnings("unchecked")
    public void upload(final ResultCallback<String> callback) {
        if (!AppPreferences.isUpdateLevel()) {// 不需要更新
            return;
        }
        String memberId = DeviceInfo.getMemberId(context);
        // An ID that is empty, or the word null in any case, counts as missing; for example "NULL"
        // is logged and skipped.
        if (TextUtils.isEmpty(memberId) || "null".equalsIgnoreCase(memberId)) {
            LogUtil.warning("AUpdateAppMemberLevel", "联盟ID为空！");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        // Written on the shared enum constant just before the task for that type is built and run.
        RequestType.REQUEST_MEMBERLEVEL.requestData = new RequestData.Builder()
                .withJson(memberId).build();

        if (callback != null) {
            callback.onStart();
        }

        final RequestTask task = new RequestTask(
                RequestType.REQUEST_MEMBERLEVEL);
        task.setObserver(new DataObserver() {

            @Override
            public void onError(Throwable error) {
                String msg = VolleyErrorHelper.getMessage(error, context);
                LogUtil.error("AUpdateAppMemberLevel", "提交联盟ID失败：" + msg);
                if (callback != null)
                    callback.onFailure(msg);
            }

            @Override
            public void onSuccess() {
                String result = (String) task.getResult();
                LogUtil.info("AUpdateAppMemberLevel", "提交联盟ID成功：" + result);
                // The flag is cleared only once the server has accepted the ID.
                AppPreferences.setUpdateLevel(false);
                if (callback != null)
                    callback.onSuccess(result);
            }
        });
        task.execute();
    }

}
