package com.obdera.chinaacc.phone.exam.newexam.ui.question;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionState;

/**
 * Answer card that adds done and undone counts plus a submit action. Its host must be an
 * AnswerCardHost.
 */
public class AnswerCardFragment extends BaseAnswerCardFragment {
	private TextView undoCountView;
	private TextView doneCountView;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_question_answercard;
	}

	@Override
	public void bindCard() {
		// super populates the card first; the summary views are bound afterwards.
		super.bindCard();

		bindViews();
	}

	private void bindViews() {
		Button backButton = (Button) getView().findViewById(R.id.backButton);
		TextView titleTextView = (TextView) getView().findViewById(R.id.titlebarTextView);
		titleTextView.setText("做题概况");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.onBackPressed();
			}
		});
		undoCountView = (TextView) getView().findViewById(R.id.tv_undo_count);
		doneCountView = (TextView) getView().findViewById(R.id.tv_do_count);
		// The counts are read once at bind time and are not refreshed when answers change later.
		undoCountView.setText("未做：" + String.valueOf(getHost().getUndoCount()));
		doneCountView.setText("已做：" + String.valueOf((getHost().getDoneCount())));

		getView().findViewById(R.id.rl_bottom_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHost().submit();
			}
		});

		Button btn_actionButton = (Button) getView().findViewById(R.id.actionButton);
		btn_actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private AnswerCardHost getHost() {
		// The cast throws ClassCastException if setHost was given a plain BaseHost. Prefer
		// AnswerCardHost.attach.
		return (AnswerCardHost) host;
	}

	/**
	 * Derives the total, per-part counts and part states from getQuestions(). Every partIndex must
	 * be within that array's bounds.
	 */
	public static abstract class AnswerCardHost extends BaseHost {
		public void attach(AnswerCardFragment fragment) {
			fragment.setHost(this);
		}

		public abstract QuestionState[] getQuestions();

		public abstract int getDoneCount();

		public abstract int getUndoCount();

		@Override
		public int getQuestionTotal() {
			return getQuestions().length;
		}

		@Override
		public int getPartQuestionCount(int partIndex) {
			// The per-part count is taken from QuestionState.getPosition(), so that value must
			// hold the question count for each part entry.
			return getQuestions()[partIndex].getPosition();
		}

		@Override
		public QuestionState getQuestionState(int partIndex) {
			return getQuestions()[partIndex];
		}

		public abstract void submit();
	}
}
