/*
 * Opens an app-market search for the stored info's type; load does nothing until setInfo has given
 * a non-null info.
 */
package com.obdera.frame.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obdera.frame.model.ResponseInfo;

/**
 * 打开推荐应用在应用市场中的搜索页
 */
public class AppLoader {

	private final Context context;
	private ResponseInfo info;

	public AppLoader(Context context) {
		this.context = context;
	}

	public void setInfo(ResponseInfo info) {
		this.info = info;
	}

	public void load() {
		if (info == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(info.getType())));
		// NEW_TASK lets the activity start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
