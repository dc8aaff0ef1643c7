/*
 * Shows an exam answer card with a title bar, undone and done counts and a submit bar, and hands
 * every action to a host. The base fragment draws the card through the BaseHost methods.
 * AnswerCardHost answers those from a single QuestionState array. bindViews then adds the summary
 * and wires the back and submit controls to the host's onCloseSheet and onSubmit.
 */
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
public class AnswerSheetFragment extends BaseAnswerCardFragment {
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
		// getView() must be non-null here, so bindCard may run only after the fragment's view
		// exists.
		Button backButton = (Button) getView().findViewById(R.id.backButton);
		TextView titleTextView = (TextView) getView().findViewById(R.id.titlebarTextView);
		titleTextView.setText("做题概况");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSheetHost().onCloseSheet();
			}
		});
		undoCountView = (TextView) getView().findViewById(R.id.tv_undo_count);
		doneCountView = (TextView) getView().findViewById(R.id.tv_do_count);
		// The counts are read once at bind time and are not refreshed when answers change later.
		undoCountView.setText("未做：" + String.valueOf(getSheetHost().getUnansweredCount()));
		doneCountView.setText("已做：" + String.valueOf((getSheetHost().getAnsweredCount())));

		getView().findViewById(R.id.rl_bottom_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSheetHost().onSubmit();
			}
		});

		Button actionButton = (Button) getView().findViewById(R.id.actionButton);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private AnswerCardHost getSheetHost() {
		// The cast throws ClassCastException if setHost was given a plain BaseHost. Prefer
		// AnswerCardHost.attachTo.
		return (AnswerCardHost) host;
	}

	/**
	 * Derives the total, per-part counts and part states from getItems(). Every partIndex must
	 * be within that array's bounds.
	 */
	public static abstract class AnswerCardHost extends BaseHost {
		/**
		 * This must run before bindCard, because bindViews reads the counts through host.
		 */
		public void attachTo(AnswerSheetFragment fragment) {
			fragment.setHost(this);
		}

		public abstract QuestionState[] getItems();

		public abstract int getAnsweredCount();

		public abstract int getUnansweredCount();

		@Override
		public int getQuestionTotal() {
			// The total is getItems().length, so it counts array entries rather than adding up
			// getPartQuestionCount values.
			return getItems().length;
		}

		@Override
		public int getPartQuestionCount(int partIndex) {
			// The per-part count is taken from QuestionState.getPosition(), so that value must
			// hold the question count for each part entry.
			return getItems()[partIndex].getPosition();
		}

		@Override
		public QuestionState getQuestionState(int partIndex) {
			return getItems()[partIndex];
		}

		/**
		 * Called from the submit bar. onCloseSheet is called from the back button, and its boolean
		 * result is ignored here.
		 */
		public abstract void onSubmit();

		public abstract boolean onCloseSheet();
	}
}
