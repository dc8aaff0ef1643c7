/*
 * Adapts a list of PaperInfo to list rows. It reuses convertView and puts each item's getYear text
 * into the row's titleTextView. The list is kept by reference, so the caller's later changes show
 * after notifyDataSetChanged.
 */
package com.obdera.chinaacc.phone.exam.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;

import java.util.ArrayList;

/**
 * 试卷中心列表: one row per centre, its name (held in PaperInfo.year) in titleTextView.
 */
public class CenterAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<PaperInfo> centers;

	public CenterAdapter(Activity activity, ArrayList<PaperInfo> centers) {
		this.activity = activity;
		this.centers = centers;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows.
		return centers == null ? 0 : centers.size();
	}

	@Override
	public Object getItem(int position) {
		return centers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false takes the parent's layout params without
			// attaching the row. Recycled rows skip this step and only get new text.
			convertView = activity.getLayoutInflater().inflate(R.layout.exam_center_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.titleTextView)).setText(centers.get(position).getYear());
		return convertView;
	}
}
