/*
 * Fills in the BaseActivity steps. setupLayout sets the layout, and initViews puts a new
 * PersonalFragment into R.id.container; the other steps are empty. clearLoginData just hands off
 * to PersonalFragment's static method.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.content.Context;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.home.PersonalFragment;
import com.obdera.frame.activity.BaseActivity;

/**
 * “我的”标签页，承载PersonalFragment
 */
public class PersonalActivity extends BaseActivity {

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_personal);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		// replace swaps out whatever fragment the container already holds, so it never stacks a
		// second one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, new PersonalFragment()).commit();
	}

	@Override
	protected void bindListeners() {
	}

	@Override
	protected void loadData() {
	}

	/**
	 * 清除登录信息
	 */
	public static void clearLoginData(Context context) {
		PersonalFragment.clearLoginData(context);
	}
}
