/*
 * Shows a SubjectFragment2 under a title bar labelled for the current subject's questions and
 * answers.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.os.Bundle;

import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.app.ui.fragments.SubjectFragment2;

public class FaqSubjectActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("本科目答疑");
		replaceFragment(new SubjectFragment2());
	}
	
}
