/*
 * Supplies the fixed grid of four share targets, each with an icon and a label taken at the same
 * index from two parallel static arrays.
 */
package com.obdera.chinaacc.phone.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

public class ShareAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Index order must match labels, since getView reads both arrays with one position; item 1
	 * pairs the QQ icon with its label.
	 */
	private static final int[] iconResIds = new int[] {
		R.drawable.ic_wechat_normal,
		R.drawable.ic_qq_normal,
		R.drawable.ic_qqzone_normal,
		R.drawable.ic_friend_normal
	};

	private static final String[] labels = new String[] {
		"微信好友",
		"QQ好友",
		"QQ空间",
		"朋友圈"
	};
	
	public ShareAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// The count comes from the icon array alone, so labels must have at least as many entries
		// or getView would go out of bounds.
		return iconResIds.length;
	}

	@Override
	public Object getItem(int position) {
		// No data object or stable id is offered, so callers have to act on the clicked position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = View.inflate(context, R.layout.item_pop_share, null);
		ImageView icon = (ImageView) item.findViewById(R.id.icon);
		TextView label = (TextView) item.findViewById(R.id.tv_share_name);
		
		icon.setImageResource(iconResIds[position]);
		label.setText(labels[position]);
		return item;
	}

}
