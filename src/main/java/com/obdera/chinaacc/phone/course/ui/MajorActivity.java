/*
 * Shows the tutoring selection screen by placing a MajorListFragment, with the title set and the
 * right title-bar view hidden.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.os.Bundle;
import android.view.View;

import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.course.fragment.MajorListFragment;

/**
 * 专业选择Activity
 * 
 */
public class MajorActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("辅导选择");
		replaceFragment(new MajorListFragment());
		getRightView().setVisibility(View.GONE);
	}

}
