/*
 * Web page for a push message that reads its title and URL from the "Title" and "Url" extras and
 * sends both the left title button and back to MsgActivity instead of the previous screen.
 */
package com.obdera.chinaacc.phone.jpush;

import android.content.Intent;
import android.view.View;

import com.obdera.web.X5WebActivity;

/**
 * 推送消息的网页，返回时回到消息页
 * 
 */
public class WebActivity extends X5WebActivity {
	String title;
	String url;

	@Override
	protected void onSetView() {

		title = getIntent().getStringExtra("Title");
		url = getIntent().getStringExtra("Url");

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMsgActivity();
			}
		});

	}

	@Override
	protected String webUrl() {
		return url;
	}

	@Override
	protected String setTitle() {
		return title != null ? title : "";
	}

	@Override
	protected void imageLongClick() {

	}

	@Override
	public void onBackPressed() {
		gotoMsgActivity();
	}

	public void gotoMsgActivity() {
		Intent i = new Intent(getApplicationContext(), MsgActivity.class);
		// With CLEAR_TOP, an existing MsgActivity in the task is brought forward and the
		// activities above it are closed; this page then finishes itself as well.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// This call adds CLEAR_TOP to the flags set above.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		this.finish();
	}

}
