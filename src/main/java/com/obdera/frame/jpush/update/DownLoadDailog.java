/*
 * Dialog-style screen showing an update notification's title and message from its intent. The
 * download button starts UpdateDownAppService with the url and title, then closes; cancel just
 * closes.
 */
package com.obdera.frame.jpush.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdera.AppResources;

/**
 * 更新推送的对话框：下载时交给UpdateDownAppService下载安装包
 */
public class DownLoadDailog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout2.activity_dailog_layout);
		// Read once and kept final so the click listener can pass them on to the service.
		final String url = getIntent().getStringExtra("NOTIFICATION_URI");
		final String title = getIntent().getStringExtra("NOTIFICATION_TITLE");
		((TextView) findViewById(AppResources.Id.activity_dailog_title)).setText(title);
		((TextView) findViewById(AppResources.Id.activity_dailog_msg))
				.setText(getIntent().getStringExtra("NOTIFICATION_MESSAGE"));
		findViewById(AppResources.Id.activity_dailog_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent service = new Intent(DownLoadDailog.this, UpdateDownAppService.class);
				service.putExtra("url", url);
				service.putExtra("title", title);
				// The started service goes on with the download after this activity finishes.
				startService(service);
				finish();
			}
		});
		findViewById(AppResources.Id.activity_dailog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
