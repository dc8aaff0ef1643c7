/*
 * Drives an expandable list in which each CourseGroup is a header row and the entries of its
 * courses list are the child rows. Each child shows a course name, a price and a button. The
 * button's look and click action come from CartManager's status for that course id. A click adds
 * the course to the cart or removes it, calls notifyDataSetChanged so the rows rebind with the new
 * status, and broadcasts "shopping_cart_change". The about link on each header opens
 * ShoppingAboutActivity and passes majorId as a string extra. Every getGroupView and getChildView
 * call inflates a new view; convertView is not reused.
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
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.shopping.model.CourseGroup;
import com.obdera.chinaacc.phone.shopping.cart.CourseItem;
import com.obdera.chinaacc.phone.shopping.db.ShoppingSyncHelper;
import com.obdera.chinaacc.phone.shopping.ui.ShoppingAboutActivity;
import com.obdera.chinaacc.phone.shopping.util.CartManager;

import java.util.List;

/**
 * 科目列表的适配器
 * 
 */
@SuppressWarnings("deprecation")
public class CartCourseAdapter extends BaseExpandableListAdapter
{
	private List<CourseGroup> groups;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Created once per adapter from the context. No method shown here reads it.
	 */
	private ShoppingSyncHelper purchaseStore;
	/**
	 * Only used as the "Major_Id" extra; it is sent as a String, so the receiver must read a
	 * string extra.
	 */
	private int majorId;
    /**
     * Bound to the user id that UserSession returns when the adapter is built. Later status, add
     * and remove calls all use that user.
     */
    private CartManager cartManager;

	public CartCourseAdapter(Context context, List<CourseGroup> groups, int majorId)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.majorId = majorId;
		this.purchaseStore = new ShoppingSyncHelper(context);
        this.cartManager = new CartManager(context, UserSession.getUid());
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged. The caller must notify for
	 * the list to redraw.
	 */
	public void setGroups(List<CourseGroup> groups)
	{
		this.groups = groups;
	}

	@Override
	public int getGroupCount()
	{
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return groups.get(groupPosition).courses.size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return groups.get(groupPosition).courses;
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

		CourseGroup groupData = groups.get(groupPosition);
		// Guards a null group. The title then keeps the layout's default text, but the about link
		// is still wired.
		if (groupData != null)
		{
			title.setText(Html.fromHtml(groupData.title.trim()));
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

	/** 获取子View */
	@SuppressWarnings("deprecation")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		final View view = inflater.inflate(R.layout.item_subject_and_course_child, null);
		TextView className = (TextView) view.findViewById(R.id.class_name);
		TextView priceText = (TextView) view.findViewById(R.id.price);
		TextView btn = (TextView) view.findViewById(R.id.bug_it);
		// courses must be non-null. A null or empty list skips binding, so the inflated row keeps
		// its layout defaults.
		List<CourseItem> child = groups.get(groupPosition).courses;
		if (child != null && child.size() > 0)
		{
			CourseItem course = child.get(childPosition);

			// These defaults stay in place when the course entry is null.
			float currentPrice = 0;
			String courseId = null;
			String courseName = null;
			if (course != null)
			{
				courseId = course.getCourseId();
				courseName = course.getSubCourseName();
				// Converts the price through its text form: a price printing as "128.5" becomes
				// 128.5f. Text that does not parse as a float makes Float.valueOf throw
				// NumberFormatException.
				currentPrice = Float.valueOf(String.valueOf(course.getPrice()));
			}
			className.setText(Html.fromHtml(courseName.trim()));
			priceText.setText(String.valueOf(currentPrice));
			// Binding happens on every getChildView call, so the button always reflects the cart
			// status at bind time.
			bindCartButton(btn, courseId);
		}
		return view;
	}

	/**
	 * 根据课程在购物车中的状态设置按钮的文字、背景和点击事件
	 */
	@SuppressWarnings("deprecation")
	private void bindCartButton(TextView view, final String courseId)
	{
        // Status is looked up per bind. "Y" and "N" have their own branches; any other value,
        // including null, falls through to the add branch.
        String status = cartManager.getCourseStatus(courseId);

        if ("Y".equals(status))
        {
            // 已经购买的：文字已购买，白色背景，没有点击事件
            view.setText("已购买");
            view.setBackgroundColor(Color.WHITE);
            // No listener is attached here. Because each row view is freshly inflated, no handler
            // from an earlier bind can remain.
            view.setClickable(false);
        }
        else if ("N".equals(status))
        {
            // 在购物车中的，没有购买的：点击响应删除操作
            view.setText("");
            view.setBackgroundResource(R.drawable.selector_xuanke_add);
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 从购物车删除
                    cartManager.removeFromCart(courseId);
                    // Makes the list call getChildView again. That re-reads the status, so a
                    // removed course's button switches to the add style.
                    notifyDataSetChanged();
                    Intent intent = new Intent("shopping_cart_change");
                    // Lets any receiver registered for this action refresh its cart state. The
                    // adapter itself only changes its own rows.
                    context.sendBroadcast(intent);
                }
            });
        }
        else
        {
            // 其他情况：点击响应添加操作
            view.setText("");
            view.setBackgroundResource(R.drawable.selector_xuanke_shopping);
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 添加到购物车
                    cartManager.addToCart(courseId);
                    // Same refresh sequence as the remove branch: the rebind picks up the new "N"
                    // status and shows the remove style.
                    notifyDataSetChanged();

                    Intent intent = new Intent("shopping_cart_change");
                    context.sendBroadcast(intent);
                }
            });
        }
    }
}
