/*
 * Asks the server whether the user's courses have been opened and signals a BackgroundTaskRunner
 * handler. execute queues the open-course request on the shared Volley queue. A reply whose JSON
 * code is "1" triggers sendComplete. An empty reply, a reply without the text "code", unparsable
 * JSON and network errors each trigger sendError.
 */
package com.obdera.chinaacc.phone.shopping.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.StringUtil;
import com.obdera.unionpay.BackgroundTaskRunner;

import org.json.JSONObject;

public class OrderStatusChecker implements BackgroundTaskRunner.Task {

  private String userId;
  private Context context;

  public OrderStatusChecker(String userId, Context context) {
    this.userId = userId;
    this.context = context;
  }

  @Override
  public void execute(final BackgroundTaskRunner.CallbackHandler handler) {
    String url = ShoppingApi.getOpenCourse(userId, context);
    StringRequest request =
        new StringRequest(url, new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            // contains("code") is a plain substring test made before any parsing, so a body such
            // as "{}" goes straight to sendError.
            if (StringUtil.isNotEmpty(response) && response.contains("code")) {
              String code;
              try {
                JSONObject jo = new JSONObject(response);
                code = jo.getString("code");
                // 只有 code 为 "1" 时回调完成，其他返回码不回调
                if ("1".equals(code)) {
                  handler.sendComplete();
                }
              } catch (Exception e) {
                handler.sendError();
              }
            } else {
              handler.sendError();
            }
          }
        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            handler.sendError();
          }
        });
    BaseApplication.getInstance().getRequestQueue().add(request);
  }

}
