/*
 * Supplies four fixed share targets to a list or grid, each row an icon with a text label taken
 * from two parallel arrays indexed by position.
 */
package com.obdera.frame.jpush.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.R;

public class ShareAdapter extends BaseAdapter {

	private Context context;
	static private final int[] shareIcons = { R.drawable.ic_wechat_normal,
			R.drawable.ic_qq_normal, R.drawable.ic_qqzone_normal,
			R.drawable.ic_friend_normal };
	static private final String[] shareLabels = { "微信", "QQ", "QQ空间", "朋友圈" };

	public ShareAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count comes from the icon array, so both arrays must keep the same length and order.
		return shareIcons.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call instead of reusing convertView.
		View layout = View
				.inflate(context, R.layout.jpush_item_pop_share, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.icon);
		TextView textView = (TextView) layout.findViewById(R.id.name);
		imageView.setImageResource(shareIcons[position]);
		textView.setText(shareLabels[position]);
		return layout;
	}

}
