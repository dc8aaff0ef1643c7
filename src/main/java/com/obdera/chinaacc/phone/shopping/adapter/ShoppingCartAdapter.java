/*
 * Lists the courses in the cart; each row shows the title with extra info, the price, the subject
 * and sub-course names, and a delete button. Rows reuse convertView, and every bind attaches a
 * fresh click listener. A delete click only reports the course to the registered
 * OnItemDeleteListener. The adapter never changes its courses list, so the listener's owner must
 * remove the item and notify the adapter.
 */
package com.obdera.chinaacc.phone.shopping.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.shopping.cart.CourseItem;

import java.util.List;

/**
 * 购物车信息列表适配器类
 * 
 * <p>
 * 在购物车列表中显示了购物车中科目的基本信息和删除按钮,而且它还为所有的子项目添加了一个Html标签的解析 <p>
 * 删除操作通过接口回调完成.
 * @see {@link OnItemDeleteListener}
 */
public class ShoppingCartAdapter extends BaseAdapter
{

	public interface OnItemDeleteListener
	{
		/**
		 * Receives the CourseItem of the row whose delete button was tapped.
		 */
		public void onItemDelete(CourseItem course);
	}

	private OnItemDeleteListener deleteListener;

	public ShoppingCartAdapter(final List<CourseItem> courses)
	{
		// The caller's list is kept by reference, so changes made to it show after
		// notifyDataSetChanged.
		this.courses = courses;
	}

	private List<CourseItem> courses;

	@Override
	public int getCount()
	{
		return courses.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getCourse(position);
	}

	/**
	 * 取得该Position上的CourseItem对象
	 * @param position 位置
	 * @return 课程的CourseItem对象
	 */
	public CourseItem getCourse(int position)
	{
		return courses.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final CourseItem course = courses.get(position);
		// Inflates only when there is no recycled view. All fields are set below on every bind, so
		// nothing stale from a previous row remains.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.shopping_select_item, null);
		}

		TextView textClassName = (TextView) convertView.findViewById(R.id.class_name);
		TextView textPrice = (TextView) convertView.findViewById(R.id.price);
		Button deleteButton = (Button) convertView.findViewById(R.id.delete);
		TextView textTopicName = (TextView) convertView.findViewById(R.id.major_topic_name);

		// Concatenating the Spanned result with strings yields plain text, so tags are stripped
		// and no styling is kept. For example, "<b>Tax</b>" with extra info "A" shows "Tax—(A)".
		textClassName.setText(Html.fromHtml(course.getTitle().trim()) + "—" + "(" + course.getExtraInfo() + ")");

		textPrice.setText(String.valueOf(course.getPrice()));

		textTopicName.setText(course.getSubjectName() + "——" + course.getSubCourseName());

		// The listener is replaced on each bind and captures this row's course, so a recycled view
		// deletes the course it currently shows.
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a registered listener, clicks do nothing.
				if (deleteListener != null)
				{
					deleteListener.onItemDelete(course);
				}
			}
		});
		return convertView;
	}

	public void setDeleteListener(OnItemDeleteListener deleteListener)
	{
		this.deleteListener = deleteListener;
	}

}
