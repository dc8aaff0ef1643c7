/*
 * Downloads the user's play history, saves each entry whose update time lies before now through
 * HistoryDao, and reports the outcome to the listener. parseHistory returns a fresh placeholder
 * Object when the code is "1" and null otherwise, so the listener only learns whether the history
 * was processed.
 */
package com.obdera.chinaacc.phone.course.request;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.course.dao.HistoryDao;
import com.obdera.chinaacc.phone.course.model.CourseInfo;
import com.obdera.frame.util.DateUtil;

public class HistoryRequest extends com.obdera.chinaacc.phone.faq.task.ListenerRequest<Object>{

	private Object result;

	public HistoryRequest(String url, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
		super(Request.Method.GET, url, errorListener, listener);
	}

	@Override
	protected Response<Object> parseNetworkResponse(NetworkResponse response) {
		Response<Object> cResponse;
		try {
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			result = parseHistory(body);
			// A null result is still wrapped in Response.success, so a failed parse reaches the
			// success listener as null rather than the error listener.
			cResponse = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			cResponse = Response.error(new com.android.volley.ParseError(e));
		} catch (Exception e) {
			cResponse = Response.error(new com.android.volley.ParseError(e));
		}
		return cResponse;
	}
	
	public Object parseHistory(String body){
		Object result = null;
		try {
			JSONObject json = new JSONObject(body);
			// getString throws when code is missing; the exception is caught below and null is
			// returned.
			String code = json.getString("code");
			if("1".equals(code)){
				JSONArray historyArray = json.getJSONArray("history");
				int size = historyArray.length();
				for(int i=0;i<size;++i){
					JSONObject obj = historyArray.getJSONObject(i);
					CourseInfo historyInfo = new CourseInfo();
					historyInfo.setUid(obj.optString("uid"));
					historyInfo.setCwareId(obj.optString("cwareid"));
					historyInfo.setVideoId(obj.optString("videoid"));
					historyInfo.setNextBeginTime(obj.optString("nextBeginTime"));
					historyInfo.setUpdateTime(obj.optString("updateTime"));
					historyInfo.setCwId(obj.optString("cwid"));
					historyInfo.setSubjectId(obj.optString("eduSubjectID"));
					
					
					// Entries whose updateTime does not parse (null) or is not before the current
					// time are not saved.
					Date updateTime = DateUtil.parseDateTime(obj.optString("updateTime"));
					Date now = new Date();
					if(updateTime!=null) {
						if(updateTime.before(now)) {
							HistoryDao.saveItem(historyInfo);
						}
					}
				}
				// The marker is created only after the loop, so an exception partway through
				// returns null even though earlier entries were already saved.
				result = new Object();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
