/*
 * Lists CategoryItems by name in home_subscribe_item rows. Each row's check box and mark image are
 * always hidden, and its bottom line is hidden only on the last row. setItems swaps the list
 * reference and redraws.
 */
package com.obdera.chinaacc.phone.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目订阅的Adapter
 * 
 */
public class SubscribeAdapter extends BaseAdapter {

	private List<CategoryItem> items = new ArrayList<CategoryItem>();
	private Context context;

	public SubscribeAdapter(Context context, List<CategoryItem> items) {
		super();
		this.context = context;
		// Kept by reference without a null check, and getCount calls size on it, so the list must
		// not be null.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class SubscribeViewHolder {
		TextView titleText;// 名称
		CheckBox checkBox;
		ImageView markImage;
		RelativeLayout lineLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubscribeViewHolder holder = null;
		// The first bind looks up all four views into the holder on the tag; recycled rows reuse
		// them.
		if (convertView == null) {
			holder = new SubscribeViewHolder();

			convertView = View.inflate(context, R.layout.home_subscribe_item,
					null);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.select_all);
			holder.markImage = (ImageView)convertView.findViewById(R.id.iv_mark);
			holder.lineLayout=(RelativeLayout)convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (SubscribeViewHolder) convertView.getTag();
		}
		// Hidden on every bind, so no row shows them, whatever state a recycled row carried.
		holder.checkBox.setVisibility(View.GONE);
		holder.markImage.setVisibility(View.GONE);
		CategoryItem subscribe = items.get(position);
		holder.titleText.setText(subscribe.getName());
		// The line is hidden only for the last position. With five items, position 4 hides it and
		// positions 0 to 3 show it; the else branch restores it on a recycled row that was last
		// before.
		if(position == items.size() - 1){
			holder.lineLayout.setVisibility(View.GONE);
		} else {
			holder.lineLayout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Replaces the list reference without copying, then redraws so the last-row line check uses
	 * the new size.
	 */
	public void setItems(List<CategoryItem> items){
		this.items = items;
		notifyDataSetChanged();
	}

}
