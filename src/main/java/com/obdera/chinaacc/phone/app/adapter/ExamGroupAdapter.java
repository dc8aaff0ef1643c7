/*
 * Shows subjects as groups and their topics as checkable rows in an expandable list. Views are
 * recycled through holder objects kept in each view's tag. A row's checked state lives in three
 * places kept in step: the Topic object, the mark image's tag, and the per-user record written
 * through CourseDao. getChildView sets the tag from the Topic on each bind, and CheckClickListener
 * flips all three on a click.
 */
package com.obdera.chinaacc.phone.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.RedPointImageView;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;

import java.util.List;

/**
 * 试题树adapter
 */
public class ExamGroupAdapter extends BaseExpandableListAdapter {

	/**
	 * The caller's list is kept, not copied, so changes to it show only after the list is told the
	 * data changed.
	 */
	List<Subject> groups;
	Context context;

	/**
	 * Groups are Subjects and children are each Subject's Topics. getTopics() must not be null for
	 * any group.
	 */
	public ExamGroupAdapter(List<Subject> subjects, Context context) {
		this.groups = subjects;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getTopics().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getTopics().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only unique within one group; a child's id is its position inside its own group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View groupView;

		GroupHolder groupHolder;
		// The group header is a TextView built in code rather than from a layout. Padding is
		// 15/10/0/5 dp, converted to pixels for the screen density.
		if (convertView == null) {
			// Built only when nothing is recycled; a recycled header brings its holder back
			// through its tag.
			groupView = new TextView(context);
			groupHolder = new GroupHolder();
			groupHolder.titleView = (TextView) groupView;
			groupHolder.titleView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			int left = RedPointImageView.dpToPx(context, 15);
			int top = RedPointImageView.dpToPx(context, 10);
			int right = RedPointImageView.dpToPx(context, 0);
			int bottom = RedPointImageView.dpToPx(context, 5);
			groupHolder.titleView.setPadding(left, top, right, bottom);

			// The single-argument setTextSize is in scaled pixels, so the 11 follows the user's
			// font size setting.
			groupHolder.titleView.setTextSize(11);
			groupHolder.titleView.setBackgroundColor(Color
					.parseColor("#f4f6f7"));
			groupHolder.titleView.setTextColor(Color.parseColor("#888888"));
			groupView.setTag(groupHolder);
		} else {
			groupView = convertView;
			groupHolder = (GroupHolder) groupView.getTag();
		}
		// The title is set on every bind so a recycled header shows its current group.
		groupHolder.titleView.setText(groups.get(groupPosition).getSubjectName());
		return groupView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View childView;
		ExamItemHolder itemHolder;
		if (convertView == null) {
			itemHolder = new ExamItemHolder();
			// Inflated with no parent, so the list view supplies the row's layout params.
			childView = View.inflate(context, R.layout.care_exam_list_item,
					null);
			itemHolder.nameView = (TextView) childView.findViewById(R.id.tv_name);
			itemHolder.divider = childView.findViewById(R.id.line);
			itemHolder.markView = (ImageView) childView
					.findViewById(R.id.iv_mark);
			itemHolder.itemLayout = (RelativeLayout) childView
					.findViewById(R.id.exam_item_layout);
			childView.setTag(itemHolder);
		} else {
			// Assumes any recycled child view came from this method and carries an ExamItemHolder.
			itemHolder = (ExamItemHolder) convertView.getTag();
			childView = convertView;
		}

		Topic topic = groups.get(groupPosition).getTopics()
				.get(childPosition);
		itemHolder.nameView.setText(topic.getTopicName());
		// The divider is hidden under the last child of each group only. It must be reset both
		// ways because rows are recycled.
		if (isLastChild) {
			itemHolder.divider.setVisibility(View.GONE);
		} else {
			itemHolder.divider.setVisibility(View.VISIBLE);
		}
		// The mark's tag must match the topic's state on every bind. CheckClickListener decides
		// which way to toggle from this tag, not from the topic.
		if (topic.getChecked()) {
			itemHolder.markView.setImageResource(R.drawable.list_checkbox_selected); 
			itemHolder.markView.setTag("checked");
		} else {
			itemHolder.markView
					.setImageResource(R.drawable.list_checkbox_unselected);
			itemHolder.markView.setTag("unchecked");
		}

		// A new listener is set on each bind so a recycled row toggles the topic it now shows.
		itemHolder.itemLayout.setOnClickListener(new CheckClickListener(groups.get(groupPosition), topic));
		return childView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	private class ExamItemHolder {
		TextView nameView;
		View divider;
		ImageView markView;
		RelativeLayout itemLayout;
	}

	private class GroupHolder {
		TextView titleView;
	}

	/**
	 * Toggles one topic's checkbox. It updates the icon, the tag, the in-memory Topic and the
	 * stored per-user state together.
	 */
	private class CheckClickListener implements View.OnClickListener {

		Subject subject;
		Topic topic;

		public CheckClickListener(Subject subject, Topic topic) {
			this.subject = subject;
			this.topic = topic;
		}

		@Override
		public void onClick(View v) {
			// v is the item layout the listener is attached to, so the mark is found inside it.
			RelativeLayout layout = (RelativeLayout) v;
			ImageView imageView = (ImageView) layout.findViewById(R.id.iv_mark);
			// The tag is never null here because getChildView sets it before attaching this
			// listener.
			String tag = imageView.getTag().toString();
			// Any tag other than "checked" is treated as unchecked and switches to checked.
			if ("checked".equals(tag)) {
				imageView
						.setImageResource(R.drawable.list_checkbox_unselected);
				imageView.setTag("unchecked");
				topic.setChecked(false);
				// 更改bean对象数据
				CourseDao.setSubjectChecked(topic.getTopicId(),
						UserSession.getUid(), false);

			} else {
				imageView.setImageResource(R.drawable.list_checkbox_selected);
				imageView.setTag("checked");
				topic.setChecked(true);
				// The row is changed directly, so the adapter is not asked to redraw; the DAO call
				// stores the choice under the current user's id.
				CourseDao.setSubjectChecked(topic.getTopicId(),
						UserSession.getUid(), true);
			}
		}
	}
}
