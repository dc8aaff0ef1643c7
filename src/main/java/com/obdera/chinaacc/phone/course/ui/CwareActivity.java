/*
 * Shows the courseware selection screen by placing a CoursewareFragment, titled with the session's
 * subject name or a fixed fallback when that name is empty.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.os.Bundle;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.course.fragment.CoursewareFragment;
import com.obdera.frame.util.StringUtil;

public class CwareActivity extends BaseTitleActivity {
	public static boolean hasChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String subjectName = UserSession.getSubjectName();
		setTitle(!StringUtil.isNotEmpty(subjectName) ? "班次选择" : subjectName);
		replaceFragment(new CoursewareFragment());
	}

	public interface CwareListener {

		void onCancel();

		void onConfirm();
	}

}
