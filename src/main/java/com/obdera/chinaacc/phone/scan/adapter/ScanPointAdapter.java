/*
 * Shows one point name per row from a list that may be null, which counts as empty. Subclasses
 * change only the row layout by overriding itemLayout; getView still binds through the same text
 * view id.
 */
package com.obdera.chinaacc.phone.scan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.scan.model.ScanPoint;

import java.util.List;

/**
 * 扫描结果中的知识点列表：每行一个知识点名称。
 */
public class ScanPointAdapter extends BaseAdapter {

	protected List<ScanPoint> points;
	protected Context context;

	public ScanPointAdapter(List<ScanPoint> points, Context context) {
		this.points = points;
		this.context = context;
	}

	public void setData(List<ScanPoint> points) {
		// Swaps the list only; the rows redraw after notifyDataSetChanged.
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
		return position;
	}

	/** The layout of one row. */
	protected int itemLayout() {
		return R.layout.item_scan_point_list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// itemLayout is asked for only when a new row is inflated; a recycled row keeps the
			// layout it was built with.
			convertView = LayoutInflater.from(context).inflate(itemLayout(), parent, false);
		}
		((TextView) convertView.findViewById(R.id.scan_item_point_txt)).setText(points.get(position).getPointName());
		return convertView;
	}
}
