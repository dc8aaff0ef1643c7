/*
 * Opens the teacher-evaluation web page for a courseware. setupWebView reads the "coursewareID"
 * extra and disables the right icon, getUrl builds a signed URL from that id, and handleUrl closes
 * the screen once it handles a URL containing "submitsuccess".
 */
package com.obdera.chinaacc.phone.course.ui;

import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class EvaluateActivity extends BaseWebActivity {
	private String coursewareId;

	@Override
	public void setupWebView() {
		titleFixed = true;
		getIntent();
		coursewareId = getIntent().getStringExtra("coursewareID");
		titleText.setText("教师评价");
		rightIcon.setVisibility(View.INVISIBLE);
		rightIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 屏蔽右侧按钮点击
			}
		});
	}

	@Override
	public String getUrl() {
		Properties props = ConfigManager.getInstance().getProperties();
		Map<String, String> map = new HashMap<String, String>();
		String time = DateUtil.formatDateTime(new Date());
		// pkey is an MD5 of courseware id, formatted time and a configured key; the same time
		// string goes into the parameters, and a null id becomes the text "null" in both.
		String pkey = Md5Util.md5Utf8(coursewareId + time + props.getProperty("PERSONAL_KEY3"));
		map.put("coursewareID", "" + coursewareId);
		map.put("time", time);
		map.put("pkey", pkey);
		String turl = props.getProperty("courseapi") + props.getProperty("EVALUATE_TEACHER");
		return StringUtil.buildUrl(turl, map);
	}

	@Override
	public void handleUrl(WebView webView, String url) {
		if (url.contains("submitsuccess")) {
			finish();
		}
		webView.loadUrl(url);
	}
}
