/*
 * Sends a request and turns the JSON reply into a Boolean for an optional listener. Codes 1 and 2
 * count as success. Any other code shows a failure toast and logs the server's "msg". The result
 * reaches the callback through deliverResult.
 */
package com.obdera.chinaacc.phone.exam.task;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.widget.ToastUtil;

import org.json.JSONObject;

public class RemoveQuestionRequest extends Request {
    /**
     * May be null; deliverResult then skips it.
     */
    private Response.Listener<Boolean> callback;
    private Context context;

    @Override
    protected void deliverResponse(Object result) {
        deliverResult((Boolean) result);
    }

    public RemoveQuestionRequest(int method, Context context, String url,
                                 Response.Listener<Boolean> callback,
                                 Response.ErrorListener listener) {
        super(method, url, listener);
        this.callback = callback;
        this.context = context;
    }

    /**
     * An empty body or unparsable JSON yields false without a toast, and still comes back as
     * Response.success, so the error listener is not called.
     */
    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse networkResponse) {
        String respString = "";
        boolean isSuccess = false;
        try {
            respString = new String(networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers));
            if (!TextUtils.isEmpty(respString)) {
                JSONObject obj = new JSONObject(respString);
                // A missing code reads as 0 and takes the failure branch.
                if (obj.optInt("code") == 1) {
                    isSuccess = true;
                } else if (obj.optInt("code") == 2) {
                    isSuccess = true;
                } else {
                    ToastUtil.show(context, "收藏失败");
                    LogUtil.info("RemoveQuestionRequest", obj.optString("msg"));
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return Response.success(isSuccess, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    /**
     * Invoked by deliverResponse with the Boolean built in parseNetworkResponse.
     */
    protected void deliverResult(Boolean result) {
        if (callback != null) {
            callback.onResponse(result);
        }
    }
}
