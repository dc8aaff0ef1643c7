/*
 * Fetches a signed Alipay payment string from the shopping server and hands it to the payer's
 * handler. execute builds the sign URL from the stored pay type, amount and instalment count, then
 * queues a Volley request on the application's shared request queue. The response is run through
 * parseSignResponse, and signBack goes to sendResult only when the parsed code is "1". Any other
 * code, an unparsable or null body, and network errors all end in sendFailure.
 */
package com.obdera.chinaacc.phone.shopping.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.alipay.AlipayPayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipaySignRequest implements AlipayPayer.AlipayTask {

  private String instalmentCount;
  private String payMoney;
  /**
   * The default of 0 is always overwritten by the constructor.
   */
  private int payType = 0;
  private Context context;

  public AlipaySignRequest(Context context, String instalmentCount, String payMoney, int payType) {
    this.instalmentCount = instalmentCount;
    this.payMoney = payMoney;
    this.context = context;
    this.payType = payType;
  }

  @Override
  public void execute(final AlipayPayer.AlipayHandler handler) {
    String url = ShoppingApi.getSignPay(context, payType, payMoney, 2, instalmentCount);
    // A null URL is logged as an empty string so Log.v is never handed a null message.
    Log.v("Alipay", url == null ? "" : url);
    StringRequest request =
        new StringRequest(url, new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            Log.v("Alipay", response == null ? "" : response);
            // A null response gives an empty map, so code is null and the call falls through to
            // sendFailure. For example, {"code":"1","signBack":"abc"} leads to sendResult("abc").
            Map<String, String> map = parseSignResponse(response);
            String code = map.get("code");
            if ("1".equals(code)) {
              String signBack = map.get("signBack");
              handler.sendResult(signBack);
            } else {
              handler.sendFailure();
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            Log.v("Alipay", error == null ? "err" : error.toString());
            handler.sendFailure();
          }
        });
    BaseApplication.getInstance().getRequestQueue()
        .add(request);
  }

  /**
   * 解析签名返回值
   * 
   * @param response 返回值
   * @return Map，其中元素有：<br>
   *         <li>key="code" | value="1"，key="signBack" | value=签名 -- 如果 code 为 1
   *         <li>key="code" | value="0" -- 如果 code 不为 1 或解析失败
   *         <li>response 为 null 时返回空 Map
   */

  private Map<String, String> parseSignResponse(String response) {
    Map<String, String> map = new HashMap<String, String>();
    JSONObject jo;
    if (response != null) {
      try {
        jo = new JSONObject(response);
        // getString throws JSONException when a key is missing. For {"code":"1"} with no signBack,
        // "code" is first set to "1", then the catch overwrites it with "0".
        String code = jo.getString("code");
        if ("1".equals(code)) {
          map.put("code", "1");
          map.put("signBack", jo.getString("signBack"));
        } else {
          map.put("code", "0");
        }
      } catch (JSONException e) {
        map.put("code", "0");
      }
    }
    return map;
  }

}
