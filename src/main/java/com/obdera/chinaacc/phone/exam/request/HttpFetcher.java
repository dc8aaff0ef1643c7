package com.obdera.chinaacc.phone.exam.request;

import com.obdera.frame.util.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpFetcher {

	private int failureCount = 0;

	private static final String TAG = HttpFetcher.class.getSimpleName();

	public String getRequest(String urlAll) {
		String result = "";
		try {
			if (failureCount < 2 && urlAll != null) {
				URL url = new URL(urlAll);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				String auth = DeviceInfo.getAuthorization();
				conn.addRequestProperty("authorization", auth);
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream(), "UTF-8"));// 设置编码,否则中文乱码
				String line = "";
				StringBuffer sb = new StringBuffer();
				// readLine drops line breaks. Appending "\n" after every line also adds a trailing
				// newline to the body.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
					sb.append("\n");
				}
				result = sb.toString();
			}
		} catch (MalformedURLException e) {
			// Malformed URLs are not retried. The error text comes back as the result, so callers
			// cannot tell it from a response body.
			result = urlAll == null ? TAG + ":getRequest(),参数url为null!" : TAG
					+ ":" + e.toString();
		} catch (IOException e) {
			// retry; after two failures the request yields an empty result
			failureCount++;
			// Each IOException bumps failureCount and retries. Once failureCount reaches 2, the guard skips the
			// fetch and an empty string is returned. failureCount lives on the instance and is never reset,
			// so a reused fetcher stops fetching after two failures.
			result = getRequest(urlAll);
		}
		return result;

	}

	@SuppressWarnings("rawtypes")
	public String getRequestWithParams(String url, Map<String, String> params) {
		String query = "";
		@SuppressWarnings("unchecked")
		Iterator iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String nameParam = "&" + (String) entry.getKey() + "="
					+ (String) entry.getValue();
			query += nameParam;
		}

		// The first "&" becomes "?". For example, {a=1,b=2} turns into url?a=1&b=2. The URL must
		// not already contain a query. Keys and values are not encoded.
		String sendUrl = url + query.replaceFirst("&", "?");

		// Only spaces are escaped, as %20. Any other reserved character is sent as it stands.
		sendUrl = sendUrl.replaceAll(" ", "%20");

		return getRequest(sendUrl);
	}

}
