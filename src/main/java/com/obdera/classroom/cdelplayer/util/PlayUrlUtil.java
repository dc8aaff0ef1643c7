/*
 * Builds a video play URL by moving known source hosts onto the mobile host and appending sid,
 * time and msg query parameters.
 */
package com.obdera.classroom.cdelplayer.util;

import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 播放地址工具类
 */
public class PlayUrlUtil {
	/**
	 * 拼接播放地址
	 */
	public static String buildPlayUrl(String url, String userip, String methodesc, String timeparameter) {
		// An empty or null url yields "", with no parameters added.
		String playUrl = "";
		// 替换域名
		if (StringUtil.isNotEmpty(url)) {
			if (url.startsWith("rtsp://real")) {
				url = url.replaceFirst("rtsp://real", "http://mobile");
			} else if (url.startsWith("http://res")) {
				url = url.replaceFirst("http://res", "http://mobile");
			} else if (url.startsWith("http://v")) {
				url = url.replaceFirst("http://v.coursehost.example:8080", "http://mobile.coursehost.example");
			} else if (url.startsWith("/")) {
				url = "http://mobile.coursehost.example" + url;
			} else if (!url.startsWith("http://")) {
				url = "http://mobile.coursehost.example/" + url;
			}

			// 对time参数进行URL编码
			try {
				// Only the time value is URL-encoded; userip and methodesc are appended as given.
				timeparameter = URLEncoder.encode(timeparameter, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// 拼接附加参数
			if (url.contains("?")) {
				playUrl = url + "&sid=" + userip + "&time=" + timeparameter + "&msg=" + methodesc;
			} else {
				playUrl = url + "?sid=" + userip + "&time=" + timeparameter + "&msg=" + methodesc;
			}
			LogUtil.info("PlayUrlUtil", "url======" + playUrl);
		}
		return playUrl;
	}

}
