/*
 * Fills an ExpandableListView with QuestionGroup entries as group headers titled by
 * getGroupName(), and each group's QuestionDetail entries from getQuestions() as child rows titled
 * by getName(). Rows use the train_group_item and train_child_item layouts. A row is inflated only
 * when no recycled view is offered; otherwise its holder is recovered from the view's tag. The
 * group id is the group index and the child id the index within its group.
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
import com.obdera.chinaacc.phone.train.model.QuestionDetail;
import com.obdera.chinaacc.phone.train.model.QuestionGroup;

import java.util.ArrayList;

/**
 * 
 * 可扩展列表适配器
 * 
 */
public class ExpandableSectionAdapter extends BaseExpandableListAdapter {
	/**
	 * May be null, in which case both counts are zero and getGroup and getChild return null.
	 */
	private ArrayList<QuestionGroup> sections = null;
	private Context context;
	private LayoutInflater inflater;

	public ExpandableSectionAdapter(Context context, ArrayList<QuestionGroup> sections) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.sections = sections;
	}

	@Override
	public int getGroupCount() {
		return sections == null ? 0 : sections.size();
	}

	@Override
	public int getChildrenCount(int groupPos) {
		// Zero when there are no sections or the section's question list is null or empty; a
		// section holding 2 questions yields 2.
		return (sections == null || sections.isEmpty()) ? 0 : (sections.get(groupPos)
				.getQuestions() == null || sections.get(groupPos).getQuestions().isEmpty()) ? 0 : sections
				.get(groupPos).getQuestions().size();
	}

	@Override
	public Object getGroup(int groupPos) {
		return (sections == null) ? null : sections.get(groupPos);
	}

	@Override
	public Object getChild(int groupPos, int childPos) {
		return (sections == null) ? null : sections.get(groupPos).getQuestions().get(childPos);
	}

	@Override
	public long getGroupId(int groupPos) {
		return groupPos;
	}

	@Override
	public long getChildId(int groupPos, int childPos) {
		return childPos;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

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

			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		QuestionGroup section = sections.get(groupPos);
		if (section != null) {
			holder.titleView.setText(section.getGroupName());
		}
		// Hidden only above the first header and set visible otherwise, because recycled rows keep
		// the visibility left by their last use.
		if (groupPos == 0) {
			holder.topLine.setVisibility(View.GONE);
		} else {
			holder.topLine.setVisibility(View.VISIBLE);
		}
		// The group icon is hidden for every header.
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
		// Child rows here never show the thumbnail; it is hidden on every bind, not only at
		// inflation, so recycled rows match fresh ones.
		holder.thumbView.setVisibility(View.GONE);
		QuestionDetail detail = sections.get(groupPos).getQuestions().get(childPos);
		// A null detail leaves the title text unchanged.
		if (detail != null) {
			holder.titleView.setText(detail.getName());
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPos, int childPos) {
		return true;
	}
}
