/*
 * Screen titled with a major's name that hosts a MajorAreaListFragment and hands it the major id
 * and name from its launching intent. The title bar's about button opens chat when a network is
 * available and shows a network warning otherwise, and back logs an analytics event before
 * closing.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.shopping.util.ShoppingNavigator;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.frame.util.NetworkUtil;

/**
 * 区域课程列表Activity 内部包涵{@link com.obdera.chinaacc.phone.shopping.ui.MajorAreaListFragment}
 * 
 * @see com.obdera.chinaacc.phone.shopping.ui.MajorAreaListFragment
 */
public class ChooseAreaMajorActivity extends BaseShoppingCartTitleActivity {

	private MajorAreaListFragment subjectFragment;
	private int majorId;
	private String majorName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id arrives as a String extra; Integer.parseInt throws NumberFormatException if it is
		// missing or not numeric, while "12" gives 12.
		majorId = Integer.parseInt(getIntent().getStringExtra("MajorId"));
		majorName = getIntent().getStringExtra("MajorName");
		titleBar.setTitle(majorName);
		titleBar.setBtnAboutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
					ShoppingNavigator.openChat(getApplicationContext());
				} else {
					ToastHelper.showWarn(getApplicationContext(), ToastHelper.WarnType.NET_WARN);
				}
			}
		});
		titleBar.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 加载科目列表
		subjectFragment = new MajorAreaListFragment();
		// The fragment reads the same two keys, with the id now stored as an int.
		Bundle bundle = new Bundle();
		bundle.putInt("MajorId", majorId);
		bundle.putString("MajorName", majorName);
		subjectFragment.setArguments(bundle);
		// The fragment is added only on first create; after recreation the fragment manager restores it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, subjectFragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void onBackPressed() {
	    // The event is logged before super, which then finishes the activity.
	    com.analytics.agent.StatisticsAgent.onEvent(this, "Coursecenter_Return");
		super.onBackPressed();
	}

}
