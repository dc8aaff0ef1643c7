/*
 * Parses an activity-list reply into a Section. The reply is decoded with the charset from the
 * headers, and its code is checked. A code of "1" fills the section's items from activityInfo. Any
 * other code fills its description from msg.
 */
package com.obdera.chinaacc.phone.single.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.task.ListenerRequest;
import com.obdera.chinaacc.phone.single.model.LessonItem;
import com.obdera.chinaacc.phone.single.model.Section;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListRequest extends ListenerRequest<Section> {
	public ActivityListRequest(int method, String url,
			Response.Listener<Section> listener,
			Response.ErrorListener errorListener) {
		// The parent takes the error listener before the success listener, which is the reverse of
		// this constructor's parameter order.
		super(method, url, errorListener, listener);
	}

	@Override
	protected Response<Section> parseNetworkResponse(NetworkResponse response) {
		Response<Section> result = null;
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			JSONObject obj = new JSONObject(json);
			JSONArray array = null;

			Section section = new Section();
			// The code string is stored as the section title so callers can tell the two outcomes
			// apart: "1" produces items, and any other value produces a description.
			String text = obj.getString("code");
			section.setTitle(text);
			if ("1".equals(text)) {
				array = obj.getJSONArray("activityInfo");
				List<LessonItem> items = new ArrayList<LessonItem>();
				// Each key is read with getInt or getString. One missing or mistyped key in any
				// entry throws JSONException, and the whole reply becomes a ParseError rather than
				// a shorter list.
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					LessonItem item = new LessonItem();
					int actReadNum = o.getInt("actReadNum");
					int actState = o.getInt("actState");
					int activityID = o.getInt("activityID");
					String endTime = o.getString("endTime");
					String imageUrl = o.getString("imageUrl");
					String phoneLinkUrl = o.getString("phoneLinkUrl");
					String startTime = o.getString("startTime");
					String activityName = o.getString("ActivityName");

					// Values go into setters whose names differ from the keys: activityID into
					// status, actReadNum into id, actState into count, endTime into link, imageUrl
					// into content, phoneLinkUrl into date, startTime into title and ActivityName
					// into author. Readers of LessonItem must use this same mapping.
					item.setStatus(activityID);
					item.setId(actReadNum);
					item.setCount(actState);
					item.setLink(endTime);
					item.setContent(imageUrl);
					item.setDate(phoneLinkUrl);
					item.setTitle(startTime);
					item.setAuthor(activityName);

					items.add(item);
				}
				section.setItems(items);
			} else {
				text = obj.getString("msg");
				section.setDescription(text);
			}
			// Both branches return success to Volley, so a code other than "1" never reaches the
			// error listener.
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
