/*
 * Course-selection centre that hosts a MajorListFragment and reacts to its selections. A major id
 * of 0 pushes a MajorAreaListFragment onto the back stack; any other id starts ShoppingActivity
 * for that major. A bottom bar shows how many names are in ModelApplication.sNameList and opens
 * the order page with those names. selectionState records whether the area fragment is showing, so
 * back can restore the title before the fragment manager pops it. Each selection also stores the
 * major id as the last chosen one in AppPreferences.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.shopping.util.ShoppingNavigator;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.frame.util.ClickUtil;
import com.obdera.frame.util.NetworkUtil;

/**
 * 专业课程activity
 */
public class ChooseMajorActivity extends BaseShoppingCartTitleActivity
		implements MajorListFragment.OnMajorSelectListener {

	private LinearLayout shoppingLayout;
	private TextView selectedCountView;
	private TextView shoppingButton;
	/**
	 * 0 while the major list shows, 1 after the area fragment for major id 0 has been pushed;
	 * onBackPressed resets it.
	 */
	private int selectionState;
	private MajorAreaListFragment majorFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shoppingLayout = (LinearLayout) findViewById(R.id.shoppingLayout_t);
		selectedCountView = (TextView) findViewById(R.id.numTextView_t);
		shoppingButton = (TextView) findViewById(R.id.shoppingButton_t);
		shoppingLayout.setVisibility(View.VISIBLE);
		shoppingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps within 2000 ms of the previous one are ignored, and the checks then run in
				// the order network, login, non-empty selection, so an offline user sees the
				// network warning even when logged out.
				if (!ClickUtil.isFastClickWithin(2000)) {
					if (!NetworkUtil.isNetworkAvailable(ChooseMajorActivity.this)) {
						ToastHelper.showWarn(ChooseMajorActivity.this, ToastHelper.WarnType.NET_WARN);
					} else if (!UserSession.isLoggedIn()) {
						Intent intent = new Intent(ChooseMajorActivity.this, LoginActivity.class);
						startActivity(intent);
					} else if (ModelApplication.sNameList == null || ModelApplication.sNameList.size() == 0) {
						ToastHelper.showWarn(ChooseMajorActivity.this, ToastHelper.WarnType.NO_SELECT_COURSE);
					} else {
						goToOrder();
					}
				}
			}
		});

		titleBar.setTitle("选课中心");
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

		// 加载专业列表; after recreation the fragment manager restores it, and only the listener is set again.
		MajorListFragment majorListFragment = (MajorListFragment) getSupportFragmentManager().findFragmentByTag("majors");
		if (majorListFragment == null) {
			majorListFragment = new MajorListFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, majorListFragment, "majors")
					.commitAllowingStateLoss();
		}
		// Set on both new and restored fragments, since a fragment instance recreated by the
		// manager does not carry this listener.
		majorListFragment.setOnMajorSelectListener(this);

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume so the count matches sNameList after returning from another
		// screen, e.g. two names show as 已选课程(2).
		selectedCountView.setText("已选课程(" + ModelApplication.sNameList.size() + ")");
	}

	@Override
	public void onMajorSelected(int majorId, String majorName) {
		if (majorId == 0) {
			if (selectionState != 1) {
				// The area fragment instance is reused after its first creation, and the
				// selectionState check keeps it from being added again while it is still showing.
				if (majorFragment == null)
					majorFragment = new MajorAreaListFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("MajorId", majorId);
				bundle.putString("MajorName", majorName);
				// 设置上次选中的专业为当前专业
				AppPreferences.getInstance().setLastMajorId(String.valueOf(majorId));
				majorFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, majorFragment).addToBackStack(null).commitAllowingStateLoss();
				titleBar.setTitle(majorName);
				selectionState = 1;
			}
		} else {
			Intent intent = new Intent(getApplicationContext(),
					ShoppingActivity.class);
			intent.putExtra("Major_Id", majorId);
			intent.putExtra("Major_Name", majorName);
			// 设置上次选中的专业为当前专业
			AppPreferences.getInstance().setLastMajorId(String.valueOf(majorId));
			startActivity(intent);
		}

	}

	@Override
	public void onBackPressed() {
		// When the area fragment is showing, back restores the title and state, and super then
		// pops the back-stack entry added in onMajorSelected; otherwise super finishes the
		// activity after the analytics event.
		if (selectionState == 1) {
			titleBar.setTitle("选课中心");
			selectionState = 0;
	    } else {
	        com.analytics.agent.StatisticsAgent.onEvent(this, "Coursecenter_Return");
	    }
		super.onBackPressed();
	}

	/**
	 * 提交选课订单
	 */
	private void goToOrder() {
		StringBuilder nameBuilder = new StringBuilder();
		for (String name : ModelApplication.sNameList) {
			nameBuilder.append(name).append(",");
		}
		String nameStr = nameBuilder.toString();
		// Joins the names with commas and drops the trailing one, e.g. ["A", "B"] builds "A,B,"
		// and becomes "A,B"; the click handler only calls this with a non-empty list.
		if (nameStr.endsWith(",")) {
			nameStr = nameStr.substring(0, nameStr.length() - 1);
		}
		Intent intent = new Intent(ChooseMajorActivity.this,
				OrderWebActivity.class);
		intent.putExtra("selectCourse", nameStr);
		startActivity(intent);
	}
}
