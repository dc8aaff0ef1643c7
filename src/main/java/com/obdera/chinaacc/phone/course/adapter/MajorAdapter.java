/*
 * Lists subjects by name in a plain list adapter using the major_group_item layout, recycling rows
 * through a MajorViewHolder stored as the view tag.
 */
package com.obdera.chinaacc.phone.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.model.Subject;

import java.util.List;

/*
 * 主修专业的adapter
 */
public class MajorAdapter extends BaseAdapter {
	private List<Subject> majors;
	private Context context;

	/**
	 * Replaces the list by reference without notifying the view.
	 */
	public void setMajors(List<Subject> majors) {
		this.majors = majors;
	}

	public MajorAdapter(Context context, List<Subject> majors) {
		this.majors = majors;
		this.context = context;
	}

	@Override
	public int getCount() {
		return majors.size();
	}

	@Override
	public Object getItem(int position) {
		return majors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MajorViewHolder holder = null;
		// 复用旧的view
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.major_group_item, null);
			holder = new MajorViewHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.major_name);
			convertView.setTag(holder);
		} else {
			holder = (MajorViewHolder) convertView.getTag();
		}

		// Text is written only when the list, the entry and its name are all non-null.
		if (majors != null && majors.get(position) != null
				&& majors.get(position).getSubjectName() != null) {
			holder.nameView.setText(majors.get(position).getSubjectName());
		}
		return convertView;
	}

	/**
	 * Holds the name view so recycled rows skip findViewById.
	 */
	class MajorViewHolder {
		public TextView nameView;
	}

}
