/*
 * Runs a UnionPay payment for one order against the shopping server. launch requests a transaction
 * number for the sid, order and total, stores the returned external id in externalId, and passes
 * the number to sendTransactionNumber. abort sends that stored externalId to the notify URL. Both
 * requests go through the application's shared Volley queue and report to the handler they are
 * given.
 */
package com.obdera.chinaacc.phone.shopping.network;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.StringUtil;
import com.obdera.unionpay.UnionPayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTask implements UnionPayer.UnionPayLauncher {

  private String sid;
  private String totalMoney;
  private String orderId;
  private Context context;
  /**
   * Written by launch's response listener and read by abort.
   */
  protected String externalId;

  public PaymentTask(Context context, String sid, String orderId, String totalMoney) {
    this.sid = sid;
    this.orderId = orderId;
    this.totalMoney = totalMoney;
    this.context = context;
  }

  @Override
  public void launch(final UnionPayer.UnionPayHandler handler) {
    String url = ShoppingApi.getUnionPay(sid, orderId, totalMoney, this.context);
    StringRequest request =
        new StringRequest(url, new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            // tn stays null unless code is "1". A "-9" reply, or any other code, shows its toast
            // if one applies and then still calls sendTransactionNumber(null).
            String tn = null;
            if (StringUtil.isNotEmpty(response)) {
              try {
                JSONObject jsonObject = new JSONObject(response);
                // The trim lets a padded code such as " 1 " match.
                String code = jsonObject.getString("code").trim();
                if ("1".equals(code)) {
                  // optString falls back to "" instead of throwing when tranNum or exterNalId is
                  // missing.
                  tn = jsonObject.optString("tranNum", "");
                  externalId = jsonObject.optString("exterNalId", "");
                } else if ("-9".equals(code)) {
                  Toast.makeText(context, "登陆信息过期,请重新登陆!", Toast.LENGTH_LONG).show();
                }
              } catch (JSONException e) {
                handler.sendFailure();
                // Returning here keeps sendTransactionNumber from running after a parse failure.
                return;
              }
              handler.sendTransactionNumber(tn);
            } else {
              handler.sendFailure();
            }
          }
        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            handler.sendFailure();
          }
        });
    BaseApplication.getInstance().getRequestQueue().add(request);
  }

  @Override
  public void abort(final UnionPayer.UnionPayHandler handler) {
    // externalId holds whatever launch last stored, and it is still null if launch never received
    // a code "1" reply.
    String url = ShoppingApi.getUnionNotify(sid, externalId, context);
    StringRequest notifyRequest =
        new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

          @Override
          public void onResponse(String response) {
            try {
              JSONObject jo = new JSONObject(response);
              String code = jo.getString("code");
              if ("1".equals(code)) {
                handler.sendCancel();
              } else {
                handler.sendError();
              }
            } catch (JSONException e) {
              handler.sendError();
            }
            handler.sendCancel();
          }
        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            handler.sendError();
          }
        });
    BaseApplication.getInstance().getRequestQueue().add(notifyRequest);
  }

}
