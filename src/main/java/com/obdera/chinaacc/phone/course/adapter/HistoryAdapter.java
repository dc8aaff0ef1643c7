/*
 * Feeds a list view of course history from a list of CourseInfo, one two-line row each: the cware
 * name on top and the video name with its update time below.
 */
package com.obdera.chinaacc.phone.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.course.model.CourseInfo;

import java.util.List;

/**
 * 听课记录：每行一个班次名称，下面是最后听的课件和时间
 */
public class HistoryAdapter extends BaseAdapter {
	private Context context;
	private List<CourseInfo> courses;

	public HistoryAdapter(Context context, List<CourseInfo> courses) {
		this.context = context;
		this.courses = courses;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the view to redraw.
	 */
	public void setCourses(List<CourseInfo> courses) {
		this.courses = courses;
	}

	@Override
	public int getCount() {
		// A null list shows no rows; getItem and getView are only reached when the count is above
		// 0.
		return courses == null ? 0 : courses.size();
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows keep the platform two-line layout; only their texts are replaced
			// below.
			convertView = View.inflate(context, android.R.layout.simple_list_item_2, null);
		}
		CourseInfo course = courses.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(course.getCwareName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(course.getVideoName() + "  "
				+ course.getUpdateTime());
		return convertView;
	}
}
