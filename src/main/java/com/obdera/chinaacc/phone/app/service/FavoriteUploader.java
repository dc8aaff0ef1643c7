/*
 * Sends a batch of exam questions favourited offline and resets their local sync status when the
 * server accepts them. uploadFavorites builds form parameters through ExamApiParams and posts them
 * to the "examapi" base plus the EXAM_SAVE_BATCH_FAVQUESTIONS path on the shared Volley queue. The
 * reply is handled asynchronously. Code "1" shows a toast and resets the status, code "2" resets
 * it without a toast, and other codes and network errors are only logged.
 */
package com.obdera.chinaacc.phone.app.service;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.entity.ExamRecordItem;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class FavoriteUploader {

    private ExamApiParams examHelper;
    /**
     * Kept for the success toast, which is shown from the response callback.
     */
    private Context context;
    private String tag = "UploadFav";

    public FavoriteUploader(Context context) {
        this.context = context;
        examHelper = new ExamApiParams(context);
    }

    public void uploadFavorites(List<ExamRecordItem> favoriteRecords) {
        // Final because the anonymous request subclass returns this map from getParams(). Unlike
        // the URL-parameter style, the values travel in the POST body.
        final Map<String, String> params = examHelper.buildAnswerSubmitParams(favoriteRecords);
        Properties properties = ConfigManager.getInstance().getProperties();
        String url = properties.getProperty("examapi")
                + properties.getProperty("EXAM_SAVE_BATCH_FAVQUESTIONS");

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null response does nothing.
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String code = json.optString("code");
                                if ("1".equals(code)) {
                                    ToastUtil.showText(context, "离线收藏题提交成功");
                                    // The favoriteRecords list is not passed, so which rows get
                                    // reset is decided inside ExamDao.
                                    ExamDao.resetFavSyncStatus();
                                } else {
                                    // Code "2" also resets the status but shows no toast, and its
                                    // msg is still logged below.
                                    if ("2".equals(code)) {
                                        ExamDao.resetFavSyncStatus();
                                    }
                                    LogUtil.verbose(tag, json.optString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.verbose(tag,
                                "离线收藏接口同步失败，" + error.toString());
                    }
                }) {
            // Supplies the POST form parameters through the overridden getParams() hook of the request.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return params;
            }
        };

        // Queued without a tag, and the method returns at once.
        BaseApplication.getInstance().getRequestQueue().add(request);
    }
}
