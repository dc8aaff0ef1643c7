/*
 * Stacks one PartAnswerCardPanel per exam part in a vertical list and reuses panels already
 * present. An AnswerCardDelegate supplies counts, models, part info and click handling. Each panel
 * gets an inner PanelDelegate that forwards to it, so the delegate must be set before
 * populatePanels runs.
 */
package com.obdera.chinaacc.phone.exam.newexam.view.answercard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionState;

public class AnswerCardView extends LinearLayout {

	public AnswerCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public AnswerCardView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void populatePanels(int partCount, int countPerRow) {
		// Children beyond partCount are removed from the end, so the remaining indices stay valid
		// for the reuse below.
		for (int i = getChildCount() - 1; i >= partCount; i--) {
			removeViewAt(i);
		}
		int offset = 0;
		for (int i = 0; i < partCount; i++) {
			PartAnswerCardPanel panel = (PartAnswerCardPanel) getChildAt(i);
			if (panel == null) {
				panel = new PartAnswerCardPanel(getContext());
				addView(panel);
			}
			// The delegate must be attached before bindPart, which reads the part info and count
			// through it.
			panelDelegate.attach(panel);
			panel.bindPart(getContext(), i, offset, countPerRow);

			// offset is the index of the part's first question across all parts. With parts of 5
			// and 8 questions, part 1 starts at 5 and its third cell maps to 7.
			offset += delegate.getQuestionCount(i);
		}
	}

	private PartAnswerCardPanel.PanelDelegate panelDelegate = new PartAnswerCardPanel.PanelDelegate() {
		@Override
		public AnswerItemView.AnswerItemModel getItemModel(int position) {
			return delegate.getItemModel(position);
		}

		@Override
		public int getQuestionCount(int partIndex) {
			return delegate.getQuestionCount(partIndex);
		}

		@Override
		public void onItemClick(int position) {
			delegate.onItemClick(position);
		}

		@Override
		public QuestionState getPartInfo(int partIndex) {
			return delegate.getPartInfo(partIndex);
		}
	};

	public void setDelegate(AnswerCardDelegate delegate) {
		this.delegate = delegate;
	}

	AnswerCardDelegate delegate;

	public static abstract class AnswerCardDelegate {
		public abstract int getQuestionCount(int partIndex);

		public abstract AnswerItemView.AnswerItemModel getItemModel(int position);

		public abstract QuestionState getPartInfo(int partIndex);

		public abstract void onItemClick(int position);

		public void attach(AnswerCardView view) {
			view.setDelegate(this);
		}
	}
}
