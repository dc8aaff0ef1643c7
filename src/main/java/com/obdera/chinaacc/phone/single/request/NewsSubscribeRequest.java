/*
 * Issues a GET for subscription data and turns the reply into a list of Topics. The URL is made by
 * concatenating two config properties and appending the caller's params. Parsing runs inside
 * parseNetworkResponse, and besides returning the list it saves the list's JSON form to
 * AppPreferences. A null list or any exception is reported as a ParseError.
 */
package com.obdera.chinaacc.phone.single.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.faq.task.ListenerRequest;
import com.obdera.chinaacc.phone.single.support.NewsSubscribeUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 获取订阅信息的网络请求
 * 
 * 
 */
public class NewsSubscribeRequest extends ListenerRequest<List<Topic>> {

	/**
	 * 构造器
	 * 
	 * @param params
	 * @param listener
	 */
	public NewsSubscribeRequest(Map<String, String> params,
			Response.ErrorListener errorListener,
			Response.Listener<List<Topic>> listener) {
		// The URL is the courseapi property followed by the NEWS_SUBCRIBE_INTERFACE property, with
		// params appended by StringUtil.buildUrl. The same URL is rebuilt below only so it can be
		// logged.
		super(
				Method.GET,
				StringUtil
						.buildUrl(
								ConfigManager.getInstance().getProperties()
										.getProperty("courseapi")
										+ ConfigManager.getInstance()
												.getProperties()
												.getProperty(
														"NEWS_SUBCRIBE_INTERFACE"),
								params), errorListener, listener);
		LogUtil.info("NewsSubcribeRequest", StringUtil.buildUrl(
				ConfigManager.getInstance().getProperties()
						.getProperty("courseapi")
						+ ConfigManager.getInstance().getProperties()
								.getProperty("NEWS_SUBCRIBE_INTERFACE"),
				params));

	}

	@Override
	protected Response<List<Topic>> parseNetworkResponse(NetworkResponse response) {
		try {
			List<Topic> courseList = null;
			// A null response leaves courseList null, and that is reported as a ParseError rather
			// than as an empty success.
			if (response != null) {
				String strJson = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				courseList = parseCourseList(strJson);
			}
			return ((courseList == null) ? Response.error(new ParseError()) : Response
					.success(courseList, HttpHeaderParser.parseCacheHeaders(response)));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * 解析课程列表
	 * 
	 * @param strJson
	 * @return
	 */
	private List<Topic> parseCourseList(String strJson) {
		// The saved JSON replaces the stored subscription data on every successful parse, and this
		// happens before the listener is called.
		List<Topic> topics = NewsSubscribeUtils.parseSubjects(strJson);
		AppPreferences.getInstance().setNewsSubscribe(
				NewsSubscribeUtils.toJson(topics));
		return topics;
	}
}
