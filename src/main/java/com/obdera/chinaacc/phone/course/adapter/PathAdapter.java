/*
 * Shows a list of folder paths, each row with the path text and a select button that passes that
 * path to PathActivity.selectPath.
 */
package com.obdera.chinaacc.phone.course.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.ui.PathActivity;

import java.util.List;

/**
 * 导入路径选择：每行一个文件夹，点"选择"把它设为导入路径
 */
public class PathAdapter extends BaseAdapter {
	private PathActivity activity;
	private List<String> paths;

	public PathAdapter(PathActivity activity, List<String> paths) {
		this.activity = activity;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String path = paths.get(position);
		// A new row is built on every call and convertView is not reused.
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		TextView name = new TextView(activity);
		name.setText(path);
		// A width of 0 with weight 1 gives the name all the space the button's natural width
		// leaves.
		row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button select = new Button(activity);
		select.setText(R.string.course_select_path);
		// a list item with a button only takes clicks on the row if the button does not take focus
		select.setFocusable(false);
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// path is final and captured per row, so each button reports its own folder.
				activity.selectPath(path);
			}
		});
		row.addView(select);
		return row;
	}
}
