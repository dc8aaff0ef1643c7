/*
 * Supplies an ExpandableListView with two levels: each QuestionSet is a group header showing its
 * title, and each QuestionItem from its getItems() list is a child row showing getAnswer() plus an
 * icon chosen by getAnalysis(). Rows are inflated only when no recycled view is offered. A holder
 * stored in each row's tag keeps its looked-up child views. Group ids are the group position and
 * child ids the position within the group.
 */
package com.obdera.chinaacc.phone.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.train.model.QuestionItem;
import com.obdera.chinaacc.phone.train.model.QuestionSet;

import java.util.ArrayList;

public class ChapterAdapter extends BaseExpandableListAdapter {
	/**
	 * May be null; the count methods then report zero groups and zero children, and getGroup and
	 * getChild return null.
	 */
	private ArrayList<QuestionSet> chapters = null;
	private Context context;
	private LayoutInflater inflater;

	public ChapterAdapter(Context context, ArrayList<QuestionSet> chapters) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.chapters = chapters;
	}

	@Override
	public int getGroupCount() {
		return chapters == null ? 0 : chapters.size();
	}

	@Override
	public int getChildrenCount(int groupPos) {
		// Returns zero when there are no chapters or the chosen chapter's item list is null or
		// empty, otherwise that list's size; a chapter holding 4 items gives 4.
		return (chapters == null || chapters.isEmpty()) ? 0 : (chapters.get(groupPos)
				.getItems() == null || chapters.get(groupPos).getItems().isEmpty()) ? 0 : chapters.get(groupPos).getItems().size();
	}

	@Override
	public Object getGroup(int groupPos) {
		return (chapters == null) ? null : chapters.get(groupPos);
	}

	@Override
	public Object getChild(int groupPos, int childPos) {
		return (chapters == null) ? null : chapters.get(groupPos).getItems().get(childPos);
	}

	@Override
	public long getGroupId(int groupPos) {
		return groupPos;
	}

	@Override
	public long getChildId(int groupPos, int childPos) {
		// Only the position within the group is used, so the first child of every group has id 0.
		return childPos;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Holds the views found in a group row so a recycled row skips the findViewById lookups.
	 */
	public class GroupViewHolder {
		TextView titleView;
		ImageView iconView;
		View divider;
		View topLine;
	}

	public class ChildViewHolder {
		TextView titleView;
		ImageView thumbView;
	}

	@Override
	public View getGroupView(int groupPos, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();

			convertView = View.inflate(context, R.layout.train_group_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.chapter_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.group_icon);
			holder.topLine = convertView.findViewById(R.id.line_top);
			holder.divider = convertView.findViewById(R.id.line);

			// The holder rides in the tag so the else branch below can recover it when the list
			// hands back a recycled row.
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		QuestionSet chapter = chapters.get(groupPos);
		if (chapter != null) {
			holder.titleView.setText(chapter.getTitle());
		}
		// The top line is hidden only for the first group; it is set visible for all others
		// because a recycled row may last have been used as group 0.
		if (groupPos == 0) {
			holder.topLine.setVisibility(View.GONE);
		} else {
			holder.topLine.setVisibility(View.VISIBLE);
		}
		// The group icon is hidden for every group.
		holder.iconView.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {

			holder = new ChildViewHolder();

			convertView = View.inflate(context, R.layout.train_child_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.videoNameTextView);
			holder.thumbView = (ImageView) convertView.findViewById(R.id.videoLeftImageView);

			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		QuestionItem item = chapters.get(groupPos).getItems().get(childPos);
		if (item != null) {
			holder.titleView.setText(item.getAnswer());
			String type = item.getAnalysis();
			// An analysis value of "1" or "3" picks the sx_list_icon_wz drawable and "2" picks
			// sx_list_icon_sp; for any other value this method sets no image.
			if (type.equals("1") || type.equals("3")) {
				holder.thumbView.setImageResource(R.drawable.sx_list_icon_wz);
			} else if (type.equals("2")) {
				holder.thumbView.setImageResource(R.drawable.sx_list_icon_sp);
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPos, int childPos) {
		// Every child is selectable, so the list delivers clicks for all child rows.
		return true;
	}
}
