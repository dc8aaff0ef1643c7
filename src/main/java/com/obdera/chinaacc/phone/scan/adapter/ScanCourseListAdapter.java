/*
 * Lists the course videos for a scan result, one row per entry. Each row shows the video name, the
 * course name with the teacher list, and the length, and the length line gains a check mark when
 * the entry is bought. A row is inflated only when no recycled view is passed in.
 */
package com.obdera.chinaacc.phone.scan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.scan.model.ScanCware;

import java.util.List;

/**
 * 知识点相关的课程视频列表：视频名、课程名与老师、时长，已购买的标出。
 */
public class ScanCourseListAdapter extends BaseAdapter {

	private List<ScanCware> courses;
	private Context context;

	public ScanCourseListAdapter(List<ScanCware> courses, Context context) {
		this.courses = courses;
		this.context = context;
	}

	public void setCourses(List<ScanCware> courses) {
		// Only swaps the reference; the rows redraw once notifyDataSetChanged is called.
		this.courses = courses;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_scan_course_list, parent, false);
		}
		ScanCware course = courses.get(position);
		((TextView) convertView.findViewById(R.id.scan_item_video_name)).setText(course.getVideoName());
		((TextView) convertView.findViewById(R.id.scan_item_cware_name)).setText(course.getCwareHomeName() + "  "
				+ course.getTeacherList());
		((TextView) convertView.findViewById(R.id.scan_item_video_len)).setText(course.getVideoLen() / 60 + ":"
				+ String.format("%02d", course.getVideoLen() % 60) + (course.isBuy() ? "  ✓" : ""));
		return convertView;
	}
}
