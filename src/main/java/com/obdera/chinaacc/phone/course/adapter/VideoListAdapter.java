/*
 * Feeds the player's lesson list from a list that mixes String chapter names with Lesson items.
 * Chapter rows are gray and cannot be clicked. The lesson at currentIndex is drawn blue and other
 * lessons white.
 */
package com.obdera.chinaacc.phone.course.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.course.model.Lesson;

import java.util.List;

/**
 * 播放器中的课次列表：章节名（String）与课次（Lesson）混排，当前课次高亮
 */
public class VideoListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Raw list: any item that is not a String is cast to Lesson in getView.
	 */
	private List items;
	/**
	 * Counts positions in the mixed list, chapter rows included; -1 highlights nothing.
	 */
	private int currentIndex = -1;

	public VideoListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
		// Redraws at once so the highlight moves to the new lesson.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Chapter name rows are disabled, so the list view ignores clicks on them.
		return !(items.get(position) instanceof String);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// instanceof also handles a null convertView, so both cases inflate a new row.
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
		Object item = items.get(position);
		if (item instanceof String) {
			view.setText((String) item);
			view.setTextColor(Color.GRAY);
		} else {
			view.setText(((Lesson) item).getVideoName());
			view.setTextColor(position == currentIndex ? Color.parseColor("#168fdc") : Color.WHITE);
		}
		return view;
	}
}
