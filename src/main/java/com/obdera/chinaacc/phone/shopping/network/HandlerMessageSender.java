/*
 * Submits a recharge card number to the shopping server and reports back through an Android
 * Handler instead of a callback interface. submitRecharge queues a Volley request for the recharge
 * URL on the shared queue. A reply arrives as a message with what set to 1 and the raw body in
 * obj. A network error sends an empty message with what set to 0, so the receiving Handler must
 * switch on what.
 */
package com.obdera.chinaacc.phone.shopping.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.recharge.RechargeDialog;

public class HandlerMessageSender implements RechargeDialog.PaymentRequester {

  @Override
  public void submitRecharge(Context context, final Handler handler, String userId, String token, String cardNumber) {
    String url = ShoppingApi.rechargeCard(userId, token, cardNumber, context);
    StringRequest request =
        new StringRequest(url, new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            // Message.obtain takes a message from the system pool instead of allocating a new one.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = response;
            handler.sendMessage(msg);
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            handler.sendEmptyMessage(0);
          }
        });
    BaseApplication.getInstance().getRequestQueue().add(request);
  }

}
