/*
 * Shows the empty-course screen, inflated from a layout and set to fill its parent, centred. It
 * has two clickable areas: the upper one opens AuditionMainActivity and the lower one opens
 * ChooseMajorActivity. The given context starts both activities, so it must be able to start
 * activities.
 */
package com.obdera.chinaacc.phone.app.ui.widget.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.ui.AuditionMainActivity;
import com.obdera.chinaacc.phone.shopping.ui.ChooseMajorActivity;
import com.obdera.frame.account.ExpandableItem;

/** 没有课程显示空布局 */
@SuppressLint("InflateParams")
public class EmptyCourseView extends ExpandableItem<Object, Object> {

	public EmptyCourseView(final Context context) {
		super(View.inflate(context, R.layout.course_empty_view, null));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		// LinearLayout params, so this view is meant to be added to a LinearLayout parent.
		view.setLayoutParams(lp);

		View auditionEntry = view.findViewById(R.id.rl_above_layout);
		View chooseCourseEntry = view.findViewById(R.id.rl_below_layout);

		// 进入试听页面
		auditionEntry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AuditionMainActivity.class);
				context.startActivity(intent);
			}
		});
		// 进入选课页面
		chooseCourseEntry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChooseMajorActivity.class);
				context.startActivity(intent);
			}
		});
	}

}
