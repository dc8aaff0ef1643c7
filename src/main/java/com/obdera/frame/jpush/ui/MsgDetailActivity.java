/*
 * Shows one push message from the intent's "push_info" extra: its title and formatted date at the
 * top, and a WebView body chosen by the message action. Web messages load their url, text messages
 * fetch the body by pushID, and any other action renders the pushed content directly.
 */
package com.obdera.frame.jpush.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.AppResources;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.jpush.adapter.MsgListAdapter;
import com.obdera.frame.jpush.model.PushMessage;
import com.obdera.frame.jpush.model.PushPayload;
import com.obdera.frame.jpush.util.JpushDetailRequest;
import com.obdera.res.Res;

/**
 * 消息详情：网页消息打开其链接，长文本按pushID向服务器取正文，短文本显示推送内容
 */
public class MsgDetailActivity extends Activity {

	private WebView detailView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout2.jpush_msg_detail);
		// The extra is required; without it the getters just below throw a NullPointerException.
		PushMessage message = (PushMessage) getIntent().getSerializableExtra("push_info");
		((TextView) findViewById(Res.Id.jpush_msg_title)).setText(message.getPushTitle());
		((TextView) findViewById(Res.Id.tv_push_date)).setText(MsgListAdapter.formatDate(message.getPushDate()));
		detailView = (WebView) findViewById(Res.Id.detail_view);
		if ("command_action_web".equals(message.getAction())) {
			detailView.loadUrl(message.getUrl());
		} else if ("command_action_text".equals(message.getAction())) {
			loadText(message);
		} else {
			showText(message.getPushContent());
		}
	}

	/** 长文本：正文取不到时显示推送内容 */
	private void loadText(final PushMessage message) {
		// A failed request and an empty reply both fall back to the content already carried in the
		// push.
		JpushDetailRequest request = new JpushDetailRequest(this, message.getPushId(),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showText(message.getPushContent());
					}
				}, new Response.Listener<PushPayload>() {
					@Override
					public void onResponse(PushPayload payload) {
						showText(TextUtils.isEmpty(payload.getContent()) ? message.getPushContent()
								: payload.getContent());
					}
				});
		BaseApplication.getInstance().addRequest(request);
	}

	private void showText(String html) {
		// A null base URL is passed, and null html becomes "", so the WebView always receives a
		// string.
		detailView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
	}
}
