/*
 * Shows subjects as expandable groups with their topics as child rows, both read from the caller's
 * list of Subject objects, which is held by reference. Child rows reuse a recycled view but look
 * up their text and arrow views on every bind, since no holder is kept. Group rows are inflated
 * afresh each time, so the group arrow always matches isExpanded. Text colors are fixed values
 * reapplied on every bind.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;

import java.util.List;

public class MajorAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<Subject> majors;

	public MajorAdapter(Context context, List<Subject> majors) {
		this.majors = majors;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<Topic> topics = majors.get(groupPosition).getTopics();
		// A null topic list gives a placeholder Object here and a child count of zero below, so no
		// child rows are requested for that group.
		return topics != null ? topics.get(childPosition) : new Object();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Topic> topics = majors.get(groupPosition).getTopics();
		return topics != null ? topics.size() : 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only the first bind inflates; later binds reuse the view.
			convertView = inflater.inflate(R.layout.home_topic_item, null);
		}

		TextView title = (TextView) convertView.findViewById(R.id.topic_name);
		title.setTextColor(Color.parseColor("#2f92cd"));
		// Indexed with the same group and child positions as getChild, and assumes the topic list
		// is non-null, which a child count above zero guarantees.
		final Topic topic = (Topic) majors.get(groupPosition).getTopics()
				.get(childPosition);
		title.setText(topic.getTopicName());

		ImageView arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrow);
		arrowImage.setVisibility(View.VISIBLE);
		arrowImage.setImageResource(R.drawable.icon_arrow);

		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return majors.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return majors.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Inflated new on every call with convertView ignored, so no state carries over between
		// groups.
		View groupView = inflater.inflate(R.layout.home_major_item, null);
		TextView title = (TextView) groupView.findViewById(R.id.major_name);
		title.setTextColor(Color.parseColor("#5A5959"));
		final Subject major = majors.get(groupPosition);
		title.setText(major.getSubjectName());

		ImageView image = (ImageView) groupView
				.findViewById(R.id.group_icon);
		image.setVisibility(View.VISIBLE);
		// The arrow points down while the group is expanded and uses the default arrow when
		// collapsed.
		if (isExpanded) {
			image.setImageResource(R.drawable.icon_arrow_down);
		} else {
			image.setImageResource(R.drawable.icon_arrow);
		}

		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
