/*
 * Builds each row as a bare CheckBox labeled with the topic name and checked from the topic's
 * flag. A tick writes the new state back into the Topic, then passes the row position and state to
 * the OnCheckChangeListener.
 */
package com.obdera.chinaacc.phone.single.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obdera.chinaacc.phone.course.model.Topic;

import java.util.List;

/**
 * 资讯订阅的科目列表：每行一个科目名和它的订阅勾选框
 */
public class SubjectAdapter extends BaseAdapter {

	private Context context;
	private List<Topic> topics;
	private String uid;
	private OnCheckChangeListener listener;

	public interface OnCheckChangeListener {
		void onCheckChanged(int position, boolean isChecked);
	}

	public SubjectAdapter(Context context, List<Topic> topics, String uid) {
		this.context = context;
		this.topics = topics;
		this.uid = uid;
	}

	public void setOnCheckChangeListener(OnCheckChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// topics must not be null; unlike the scan adapters, this adapter has no null guard.
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view that is not a CheckBox is replaced by a new one.
		CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
		final Topic topic = topics.get(position);
		// Cleared before setChecked so that binding a recycled box does not fire the previous
		// row's listener and overwrite that row's Topic.
		box.setOnCheckedChangeListener(null);
		box.setText(topic.getCourseName());
		box.setChecked(topic.getChecked());
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				topic.setChecked(isChecked);
				if (listener != null) {
					listener.onCheckChanged(position, isChecked);
				}
			}
		});
		return box;
	}
}
