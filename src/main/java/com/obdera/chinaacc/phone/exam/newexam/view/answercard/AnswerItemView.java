/*
 * Draws one answer-card cell: a question number on a background, with an optional right or wrong
 * mark. The layout is inflated once in the constructor and its child views are kept in fields;
 * bindItem then fills them from a model. Two model kinds select the styling. ProgressAnswerItem
 * uses an integer state to pick done, undone or gray. QuestionAnswerItem has its state classified
 * through ExamStatusCheck.
 */
package com.obdera.chinaacc.phone.exam.newexam.view.answercard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.ExamHistoryItem;
import com.obdera.chinaacc.phone.exam.newexam.util.UiHelper;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamStatusCheck;

public class AnswerItemView extends LinearLayout {
	/**
	 * Field initializers run after the superclass constructor, so getContext() is usable here and
	 * the 30 dp height is ready before initLayout applies it.
	 */
	private int itemHeight = UiHelper.dipToPx(getContext(), 30);
	private TextView numberView;
	View doneImage, dividerView;
	ImageView answerImage;

	public AnswerItemView(Context context) {
		super(context);
		initLayout(context);
	}

	public AnswerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	private void initLayout(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		LayoutInflater.from(context).inflate(R.layout.exam_answer_card_item,
				this);

		setMinimumHeight(itemHeight);

		numberView = (TextView) findViewById(R.id.answer_card_num);
		doneImage = findViewById(R.id.itemDoneImage);
		answerImage = (ImageView) findViewById(R.id.itemAnswerImage);
		dividerView = findViewById(R.id.divider_btn_answercard);
	}

	public void setItem(AnswerCardAdapter adapter, int realIndex) {
		AnswerItemModel model = adapter.getItemModel(realIndex);
		bindItem(model);
	}

	/**
	 * The number is set first for every kind. Any model that is not a ProgressAnswerItem is cast
	 * to QuestionAnswerItem, so a plain AnswerItemModel fails here with a ClassCastException.
	 */
	public void bindItem(AnswerItemModel itemModel) {

		setAnswerItemIndex(itemModel);

		if (itemModel instanceof ProgressAnswerItem) {
			bindProgressItem((ProgressAnswerItem) itemModel);
		} else {
			bindQuestionItem((QuestionAnswerItem) itemModel);
		}
	}

	/**
	 * 答题进度的绑定
	 * 
	 * @param item
	 */
	private void bindProgressItem(ProgressAnswerItem item) {
		resetStyle();

		// States 1, 0 and -1 map to done with white text, undone with dark text, and undone with
		// gray text; any other value sets no style.
		if (item.state == 1) {
			doneImage.setBackgroundResource(R.drawable.exam_done_button);
			numberView.setTextColor(getResources().getColor(R.color.white));
		} else if (item.state == 0) {
			doneImage.setBackgroundResource(R.drawable.exam_undo_button);
			numberView.setTextColor(getResources().getColor(
					R.color.do_ques_black_1));
		} else if (item.state == -1) {
			doneImage.setBackgroundResource(R.drawable.exam_undo_button);
			numberView.setTextColor(getResources().getColor(
					R.color.exam_answer_text_gray));
		}
	}

	/**
	 * 可做题目的绑定
	 * 
	 * @param item
	 */
	private void bindQuestionItem(QuestionAnswerItem item) {
		// The checks run in this order and the first match wins, so a state that passes more than
		// one ExamStatusCheck test gets the earlier style. Done shows the right mark, unknown or
		// zero shows the error mark, and complete shows the filled background.
		if (ExamStatusCheck.isDoneStatus(item.getState())) {
			showRight();
		} else if (ExamStatusCheck.isUnknownStatus(item.getState())
				|| ExamStatusCheck.isZeroStatus(item.getState())) {
			showError();
		} else if (ExamStatusCheck.isCompleteStatus(item.getState())) {
			doneImage.setBackgroundResource(R.drawable.exam_done_button);
			numberView.setTextColor(getResources().getColor(R.color.white));
		} else if (ExamStatusCheck.isPendingStatus(item.getState())
				|| ExamStatusCheck.isCorrectedStatus(item.getState())) {
			doneImage.setBackgroundResource(R.drawable.exam_undo_button);
			numberView.setTextColor(getResources().getColor(
					R.color.do_ques_black_1));
			// Pending and corrected states return here and skip clearMarks; the other branches,
			// and a state that matches none of them, reach it.
			return;
		}

		clearMarks();
	}

	private void setAnswerItemIndex(AnswerItemModel item) {
		ExamHistoryItem question = item.getQuestion();

		// A positive sub-index is appended in angle brackets with smaller text: question 3 with
		// sub-index 2 shows "3<2>" at 12 sp, otherwise "3" at 16 sp.
		String indexString = question.getQuestionIndex() + "";

		if (question.getSubIndex() > 0) {
			indexString += "<" + question.getSubIndex() + ">";
			numberView.setTextSize(12);
		} else {
			numberView.setTextSize(16);
		}
		numberView.setText(indexString);
	}

	private void resetStyle() {

	}

	private void clearMarks() {

	}

	/**
	 * 展示正确标记
	 */
	private void showRight() {
		doneImage.setBackgroundResource(R.drawable.exam_undo_button);
		numberView.setTextColor(getResources()
				.getColor(R.color.do_ques_black_1));
		answerImage.setVisibility(View.VISIBLE);
		dividerView.setVisibility(View.VISIBLE);
		answerImage.setImageResource(R.drawable.exam_image_right);
	}

	/**
	 * 展示错误标记
	 */
	private void showError() {
		doneImage.setBackgroundResource(R.drawable.exam_undo_button);
		numberView.setTextColor(getResources()
				.getColor(R.color.do_ques_black_1));
		answerImage.setVisibility(View.VISIBLE);
		dividerView.setVisibility(View.VISIBLE);
		answerImage.setImageResource(R.drawable.exam_image_error);
	}

	/**
	 * Base model holding the question whose index and sub-index label the cell.
	 */
	public static class AnswerItemModel {
		private ExamHistoryItem question;

		public AnswerItemModel(ExamHistoryItem question) {
			this.question = question;
		}

		public ExamHistoryItem getQuestion() {
			return question;
		}
	}

	/**
	 * bindProgressItem reads state directly, since the outer class can reach a private field of
	 * its nested class; the field has no getter.
	 */
	public static class ProgressAnswerItem extends AnswerItemModel {
		private int state;

		public ProgressAnswerItem(ExamHistoryItem question) {
			super(question);
		}

		public void setState(int state) {
			this.state = state;
		}
	}

	public static class QuestionAnswerItem extends AnswerItemModel {
		private int state;

		public QuestionAnswerItem(ExamHistoryItem question) {
			super(question);
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}
}
