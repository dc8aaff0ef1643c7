/*
 * Subject list screen for one major. On first create it adds a ChooseSubjectFragment with the
 * Major_Id extra and takes its title from Major_Name or, if that is empty, from the name stored
 * locally for that id. Once the base class reports the cart as loaded, it requests the subject
 * list. On success it swaps in a fresh ChooseSubjectFragment; on error it asks the current
 * fragment to show what it has. The destroyed flag stops fragment transactions from a reply that
 * arrives after onDestroy.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.request.ListRequest;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.shopping.db.ShoppingSyncHelper;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.util.StringUtil;

/**
 * 科目课程列表Activity 内部包涵{@link ChooseSubjectFragment}
 * 
 * @see ChooseSubjectFragment
 */
public class ChooseSubjectAndCourseActivity extends
		BaseShoppingCartTitleActivity {

	private ChooseSubjectFragment subjectFragment;
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			subjectFragment = new ChooseSubjectFragment();
			Bundle bundle = new Bundle();
			// -1 is used when the extra is absent, and that value is still stored as the last
			// major id.
			int majorId = getIntent().getIntExtra("Major_Id", -1);
			bundle.putInt("Major_Id", getIntent().getIntExtra("Major_Id", -1));
			// 设置上次选中的专业为当前专业
			AppPreferences.getInstance().setLastMajorId(String.valueOf(majorId));
			subjectFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, subjectFragment).commitAllowingStateLoss();
			String majorName = getIntent().getStringExtra("Major_Name");
			if (StringUtil.isNotEmpty(majorName)) {
				titleBar.setTitle(majorName);
			} else {
				ShoppingSyncHelper majorHelper = new ShoppingSyncHelper(this);
				String chooseMajorName = majorHelper.queryMajorName(majorId);
				if (StringUtil.isNotEmpty(chooseMajorName)) {
					titleBar.setTitle("" + chooseMajorName);
				}
			}
		}
		titleBar.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	protected void onCartLoaded() {
		super.onCartLoaded();
		// Subjects are requested only after the cart has loaded, once for each call the base class
		// makes to onCartLoaded.
		loadSubjects();
	}

	/**
	 * 加载科目信息
	 */
	public void loadSubjects() {
		ListRequest subjectRequest = new ListRequest<>(
				RequestType.Subject);
		subjectRequest.setObserver(new DataObserver() {
			@Override
			public void onError(Throwable e) {
				if (subjectFragment != null) {
					subjectFragment.showSubjects();
				}
			}

			@Override
			public void onSuccess() {
				if (getApplicationContext() == null || destroyed) {
					return;
				}
				// After recreation the field is null while the restored fragment sits in the
				// container, so it is looked up by container id and removed rather than left
				// underneath the new one.
				if (subjectFragment == null && getSupportFragmentManager()
						.findFragmentById(R.id.container) instanceof ChooseSubjectFragment) {
					subjectFragment = (ChooseSubjectFragment) getSupportFragmentManager()
							.findFragmentById(R.id.container);
				}
				if (subjectFragment != null) {
					getSupportFragmentManager().beginTransaction()
							.remove(subjectFragment).commitAllowingStateLoss();
				}
				subjectFragment = null;
				// A new instance is added instead of refreshing the old one, so the fragment goes
				// through its full setup again after each successful request.
				subjectFragment = new ChooseSubjectFragment();
				Bundle bundle = new Bundle();
				int majorId = getIntent().getIntExtra("Major_Id", -1);
				bundle.putInt("Major_Id", majorId);
				// 设置上次选中的专业为当前专业
				AppPreferences.getInstance().setLastMajorId(String.valueOf(majorId));
				subjectFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, subjectFragment).commitAllowingStateLoss();
			}
		});
		subjectRequest.execute();
	}

	@Override
	public void onBackPressed() {
	    com.analytics.agent.StatisticsAgent.onEvent(this, "Subjectlist_Return");
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

}
