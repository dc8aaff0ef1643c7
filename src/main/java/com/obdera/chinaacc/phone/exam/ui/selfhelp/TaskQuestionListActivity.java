package com.obdera.chinaacc.phone.exam.ui.selfhelp;

import android.app.Activity;
import android.os.Bundle;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.widget.ActivityStack;

/**
 * The question list of a homework or self-practice: the answer card while answering (cmd 0/5),
 * the score and the right and wrong questions after submitting (cmd 1). QuestionListController
 * does the work from this screen's extras.
 */
public class TaskQuestionListActivity extends Activity {
	private QuestionListController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_questionlist_layout);
		// Added here and removed in onDestroy, so the list holds only screens not yet destroyed.
		ActivityStack.activities.add(this);
		// A missing cmd extra reads as 0, and a missing partname extra reaches the controller as
		// null.
		controller = new QuestionListController(this, getIntent().getIntExtra("cmd", 0),
				getIntent().getStringExtra("partname"));
	}

	@Override
	protected void onDestroy() {
		ActivityStack.activities.remove(this);
		super.onDestroy();
	}
}
