/*
 * Sends one asynchronous GET to the login-times URL that CourseApi builds, and only logs the
 * outcome. Nothing is parsed, stored or returned to the caller.
 */
package com.obdera.chinaacc.phone.app.model;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.request.CourseApi;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;

public class LoginTimesApi {
	public static void requestLoginTimes(Context context) {

		StringRequest request = new StringRequest(Method.GET, CourseApi
				.getInstance().buildUrl(RequestType.USER_LOGIN_TIMES),
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtil.debug("UserLoginApi", response);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.error("UserLoginApi", error.toString());
					}
				});
		// Queuing on the application-wide request queue lets this method return before the request
		// runs. The listeners fire later and log the body at debug level or the error text, both
		// under the tag UserLoginApi.
		BaseApplication.getInstance().addRequest(request);
	}
}
