/*
 * Fetches the learning progress of one courseware and delivers it as a Double rounded to two
 * decimals. parseProgressMap copies cwid and thisProgress from learnProgressMap into a string map.
 * computeProgress turns the progress string into a number and returns 0 when there is no map, no
 * value or no parsable number.
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class ProgressRequest extends com.obdera.chinaacc.phone.faq.task.ListenerRequest<Double> {

	private Map<String, String> progressMap;// 课程的学习进度
	private Double progress;

	private Context context; // 上下文

	public ProgressRequest(Context context, String url, Response.Listener<Double> listener, Response.ErrorListener errorListener) {
		super(Request.Method.GET, url, errorListener, listener);
		this.context = context;
	}

	@Override
	protected Response<Double> parseNetworkResponse(NetworkResponse response) {
		Response<Double> cResponse;
		try {
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			progressMap = parseProgressMap(body);
			// Only the "progress" entry of the map is used for the delivered value; cwid is stored
			// alongside but not read here.
			progress = computeProgress(progressMap);
			cResponse = Response.success(progress, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			cResponse = Response.error(new com.android.volley.ParseError(e));
		} catch (Exception e) {
			cResponse = Response.error(new com.android.volley.ParseError(e));
		}
		return cResponse;
	}

	public Map<String, String> parseProgressMap(String body) {
		Map<String, String> progressMap = null;
		try {
			if (!TextUtils.isEmpty(body)) {
				JSONObject obj = new JSONObject(body);
				if ("1".equals(obj.optString("code"))) {
					progressMap = new HashMap<String, String>();
					// If learnProgressMap is absent, json is null and the next line throws. The
					// exception is caught below, leaving the just-created empty map as the result,
					// which computeProgress turns into 0.
					JSONObject json = obj.optJSONObject("learnProgressMap");
					String cwid = json.optString("cwid");
					String thisProgress = json.optString("thisProgress");
					progressMap.put("cwid", cwid);
					progressMap.put("progress", thisProgress);
				} else {
					// Any code other than "1" gives null, which computeProgress maps to 0.
					progressMap = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return progressMap;
	}

	private Double computeProgress(Map<String, String> map) {
		Double progress = 0d;
		if (null == map) {
			return progress;
		}
		String value = map.get("progress");
		// An empty or absent value leaves the result at 0.
		if (!TextUtils.isEmpty(value)) {
			try {
				progress = Double.parseDouble(value);
				DecimalFormat dm = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
				// Rounds through a US-formatted string, e.g. "45.678" parses to 45.678, formats to
				// "45.68" and returns 45.68. Text that is not a number throws
				// NumberFormatException before progress is assigned, so 0 is returned.
				progress = Double.parseDouble(dm.format(progress));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return progress;
	}

}
