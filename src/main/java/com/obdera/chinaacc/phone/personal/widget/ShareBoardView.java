/*
 * Opens an AlertDialog with a four-column grid of ShareAdapter's targets. A tap dismisses the
 * dialog and sends a plain-text ACTION_SEND intent to the package at the same position in
 * packages. The text is the news title and URL when news is given, else the site_name string plus
 * a market link to this app's own package. If that app is missing, a toast says so.
 */
package com.obdera.chinaacc.phone.personal.widget;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.adapter.ShareAdapter;
import com.obdera.chinaacc.phone.single.model.News;

/**
 * The share board of Settings: WeChat friends, QQ friends, Qzone and Moments (ShareAdapter's
 * order). The choice hands the app's name and store link to that app, or a page's title and link.
 */
public class ShareBoardView {
	/**
	 * Indexed by grid position, so the order must match ShareAdapter's items. Positions 0 and 3
	 * name one package, and 1 and 2 another.
	 */
	private static final String[] packages = { "com.tencent.mm", "com.tencent.mobileqq", "com.tencent.mobileqq",
			"com.tencent.mm" };

	public static void show(final Context context) {
		show(context, null);
	}

	public static void show(final Context context, final News news) {
		GridView grid = new GridView(context);
		grid.setNumColumns(4);
		grid.setAdapter(new ShareAdapter(context));
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(grid).create();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// Restricting the intent to one package skips the system chooser. If that app is
				// not installed, startActivity throws ActivityNotFoundException, which is caught
				// below.
				intent.setPackage(packages[position]);
				intent.putExtra(Intent.EXTRA_TEXT, news != null ? news.getTitle() + " " + news.getUrl()
						: context.getString(R.string.site_name) + " market://details?id=" + context.getPackageName());
				// Needed so startActivity works when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, R.string.share_app_missing, Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}
}
