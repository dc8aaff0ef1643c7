/*
 * Adapts a list of PointWithCount to rows of error_or_store_pager_item, putting each point's name
 * and question count in two TextViews. A null list gives zero rows, and each row id is its
 * position.
 */
package com.obdera.chinaacc.phone.exam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.PointWithCount;

import java.util.List;

/**
 * 错题/收藏的知识点列表: each point's name and its question count.
 */
public class PointWithCountAdapter extends BaseAdapter {
	private Context context;
	private List<PointWithCount> points;

	public PointWithCountAdapter(Context context, List<PointWithCount> points) {
		this.context = context;
		this.points = points;
	}

	@Override
	public int getCount() {
		return points == null ? 0 : points.size();
	}

	@Override
	public Object getItem(int position) {
		return points.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a new row is inflated. A recycled row has both texts overwritten, so no value
			// from an earlier position stays on screen.
			convertView = LayoutInflater.from(context).inflate(R.layout.error_or_store_pager_item, parent, false);
		}
		PointWithCount point = points.get(position);
		((TextView) convertView.findViewById(R.id.tv_point_name)).setText(point.getPointName());
		((TextView) convertView.findViewById(R.id.tv_point_ques_count)).setText(point.getQuesCount());
		return convertView;
	}
}
