/*
 * Drives an expandable list of CategoryGroup headers with CourseInfo children. Each child row
 * reads its course id from getStartTime, its name from getTeacher, its price from getRemark, its
 * period text from getDescription and getStatus, and a purchased flag from getEndTime. The button
 * shows "已购买" when the flag is "1". Otherwise the list set through setSelected picks one of two
 * backgrounds. Both clickable states call the same OnCourseAddListener.onAdd; the adapter never
 * changes selected itself, so the listener decides what a click means and must refresh selected
 * and the list.
 */
package com.obdera.chinaacc.phone.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.shopping.model.CategoryGroup;
import com.obdera.chinaacc.phone.shopping.model.CourseInfo;
import com.obdera.chinaacc.phone.shopping.ui.ShoppingAboutActivity;

import java.util.List;

/**
 * 科目列表的适配器
 * 
 */
@SuppressWarnings("deprecation")
public class SubjectCourseAdapter extends BaseExpandableListAdapter
{
	protected OnCourseAddListener listener;
	private LayoutInflater inflater;
	private Context context;
	private List<CategoryGroup> groups;
	private int majorId;
	/**
	 * Must be set with setSelected before any child that is not purchased is bound. A null list
	 * makes contains throw inside getChildView's try block, leaving that row's button unbound.
	 */
	public List<String> selected;

	public interface OnCourseAddListener
	{
		/**
		 * 点击课程按钮的处理
		 * 
		 * @param courseId 课程Id
		 */
		public void onAdd(String courseId);
	}

	public SubjectCourseAdapter(Context context, List<CategoryGroup> groups, int majorId)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.majorId = majorId;
	}

	public void setSelected(List<String> selected)
	{
		this.selected = selected;
	}

	@Override
	public int getGroupCount()
	{
		// A null group list counts as empty, so the list can be shown before data arrives.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Returns 0 if the group list, the group or its item list is null.
		if (groups == null || groups.get(groupPosition) == null || groups.get(groupPosition).getItems() == null)
		{
			return 0;
		}
		return groups.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return groups.get(groupPosition).getItems();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		View view = inflater.inflate(R.layout.item_subject_and_course_group, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView about = (TextView) view.findViewById(R.id.about);
		if (groups != null)
		{
			title.setText(Html.fromHtml(groups.get(groupPosition).getTitle().trim()));
		}
		about.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StatisticsAgent.onEvent(context, "Coursecenter_coursecompare");
				Intent intent = new Intent(context, ShoppingAboutActivity.class);
				intent.putExtra("Major_Id", String.valueOf(majorId));
				context.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		final View view = inflater.inflate(R.layout.item_subject_and_course_child, null);
		TextView className = (TextView) view.findViewById(R.id.class_name);
		TextView priceText = (TextView) view.findViewById(R.id.price);
		TextView btn = (TextView) view.findViewById(R.id.bug_it);
		TextView classTime = (TextView) view.findViewById(R.id.class_time);
		// The class_time row is visible only when AppPreferences.isZikaoDomain() is true. Its text
		// is still filled in either way.
		if (AppPreferences.isZikaoDomain())
		{
			classTime.setVisibility(View.VISIBLE);
		}
		else
		{
			classTime.setVisibility(View.GONE);
		}
		// Any exception while binding is printed and swallowed. The row is returned with whatever
		// fields were already set.
		try
		{
			List<CourseInfo> children = groups.get(groupPosition).getItems();
			if (children != null && children.size() > 0)
			{
				CourseInfo course = children.get(childPosition);
				String courseId = null;
				float currentPrice = 0;
				String courseName = null;

				if (course != null)
				{
					courseId = course.getStartTime();
					courseName = course.getTeacher();
					// The getRemark value is parsed through its text: "99" becomes 99.0f and is
					// shown as "99.0". Non-numeric text throws and lands in the catch.
					currentPrice = Float.valueOf(String.valueOf(course.getRemark()));
					// Builds the period label from two fields: description "D" and status "S" give
					// "适用考期:D年S月".
					classTime.setText("适用考期:" + course.getDescription() + "年" + course.getStatus() + "月");
				}
				className.setText(Html.fromHtml(courseName.trim()));
				priceText.setText(String.valueOf(currentPrice));
				// The purchased flag is passed as read. Only the exact string "1" counts as
				// bought.
				bindCourseButton(btn, courseId, course.getEndTime());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return view;
	}

	private void bindCourseButton(TextView view, final String courseId, String sourceFlag)
	{
		// "1".equals handles a null flag by treating the course as not purchased.
		if ("1".equals(sourceFlag))
		{
			// 已经购买的：文字已购买，白色背景，没有点击事件
			view.setText("已购买");
			view.setBackgroundColor(Color.WHITE);
			view.setClickable(false);
		}
		else
		{
			// Membership is checked by course-id string equality against the caller's list.
			if (selected.contains(courseId))
			{
				// 已选中的：点击交给监听器处理
				view.setText("");
				view.setBackgroundResource(R.drawable.selector_xuanke_add);
				view.setClickable(true);
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (listener != null)
						{
							listener.onAdd(courseId);
						}
					}
				});
			}
			else
			{
				// 未购买且没有选中的：点击交给监听器处理
				view.setText("");
				view.setBackgroundResource(R.drawable.selector_xuanke_shopping);
				view.setClickable(true);
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (listener != null)
						{
							listener.onAdd(courseId);
						}
					}
				});
			}
		}
	}

	/**
	 * Can be set after binding, because the click handlers read the field when clicked.
	 */
	public void setOnAddListener(OnCourseAddListener listener)
	{
		this.listener = listener;
	}
}
