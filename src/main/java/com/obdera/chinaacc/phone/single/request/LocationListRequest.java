/*
 * Parses a location-list reply into a TopicGroup. The code is kept as the title. When the code is
 * "1", the listLocation entries become Topics, but only those whose enable value is "1" are kept.
 * Otherwise the msg text becomes the summary.
 */
package com.obdera.chinaacc.phone.single.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.task.ListenerRequest;
import com.obdera.chinaacc.phone.single.model.Topic;
import com.obdera.chinaacc.phone.single.model.TopicGroup;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationListRequest extends ListenerRequest<TopicGroup> {
	public LocationListRequest(int method, String url,
			Response.Listener<TopicGroup> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener, listener);
	}

	@Override
	protected Response<TopicGroup> parseNetworkResponse(NetworkResponse response) {
		Response<TopicGroup> result = null;
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			JSONObject obj = new JSONObject(json);
			JSONArray array = null;

			TopicGroup section = new TopicGroup();
			String text = obj.getString("code");
			section.setTitle(text);
			if ("1".equals(text)) {
				// Every required key is read with getString, so a single incomplete entry turns
				// the whole reply into a ParseError, even when that entry would have been filtered
				// out.
				array = obj.getJSONArray("listLocation");
				List<Topic> items = new ArrayList<Topic>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					Topic item = new Topic();
					String createTime = o.getString("createtime");
					String userName = o.getString("username");// 用户名
					String location = o.getString("location");
					// The enable value is both the filter below and the value stored through
					// setImage.
					String isJoin = o.getString("enable");
					String userId = o.getString("userid") ; // 用户id
					String iconUrl = o.getString("iconUrl"); // 用户图像

					// Values go into setters whose names differ from the keys: createtime into
					// code, username into title, location into summary, enable into image, userid
					// into id and iconUrl into date.
					item.setCode(createTime);
					item.setTitle(userName);
					item.setSummary(location);
					item.setImage(isJoin);
					item.setId(userId);
					item.setDate(iconUrl);
					// sex uses optString, so a missing key gives an empty string instead of
					// failing the parse.
					item.setLink(o.optString("sex")); // 性别
					
					// For example, three entries with enable "1", "0" and "1" yield two topics,
					// but all three must still parse.
					if ("1".equals(isJoin)) {
						items.add(item);
					}
					
				}
				section.setTopics(items);
			} else {
				text = obj.getString("msg");
				section.setSummary(text);
			}
			result = Response.success(section,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}
}
