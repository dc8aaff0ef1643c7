/*
 * Shows each HomeBanner's title in an infor_selection_item row, keeping the title view in a holder
 * on the row's tag so recycled rows skip the lookup.
 */
package com.obdera.chinaacc.phone.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.home.model.HomeBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择型资讯Adapter
 * 
 */
public class InforSelectionAdapter extends BaseAdapter {

	private List<HomeBanner> items = new ArrayList<HomeBanner>();
	private Context context;

	public InforSelectionAdapter(Context context, List<HomeBanner> items) {
		super();
		this.context = context;
		// Kept by reference and never null-checked; getCount calls size on it, so the list must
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

	private static class SelectionViewHolder {
		TextView nameText;// 名称
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectionViewHolder holder = null;
		// Only a new row is inflated; a recycled row's holder comes back from its tag.
		if (convertView == null) {
			holder = new SelectionViewHolder();

			convertView = View.inflate(context,
					R.layout.infor_selection_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (SelectionViewHolder) convertView.getTag();
		}
		// Each bind resets only the title, since the row shows nothing else.
		HomeBanner banner = items.get(position);
		holder.nameText.setText(banner.getTitle());
		return convertView;
	}

}
