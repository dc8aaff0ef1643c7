/*
 * Shows the post-exam answer card: on top of the base card it titles the screen, fills the result
 * summary, and wires the back, wrong-question analysis, full analysis and share buttons. All data
 * and actions come from an AnswerSheetHost, which must be attached with attachTo before the base
 * class calls bindCard from onActivityCreated. The host's items array doubles as the card's parts:
 * its length is the total passed to the card, and each entry's position is that part's question
 * count.
 */
package com.obdera.chinaacc.phone.exam.newexam.ui.question;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.ExamResultBean;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionState;
import com.obdera.chinaacc.phone.exam.newexam.view.answercard.AnswerCardExamResultView;
import com.obdera.chinaacc.phone.personal.widget.ShareBoardView;

public class AnswerCardFragment extends BaseAnswerCardFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_solution_answercard;
	}

	@Override
	public void bindCard() {
		// Runs the base card binding, then this screen's buttons; both use getView(), so this must
		// run only after onCreateView.
		super.bindCard();
		bindButtons();
	}

	private void bindButtons() {
		Button backButton = (Button) getView().findViewById(R.id.backButton);
		TextView title = (TextView) getView().findViewById(
				R.id.titlebarTextView);
		title.setText("做题概况");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCardHost().finishExam();
			}
		});

		getView().findViewById(R.id.wrapper_mistake_analysis)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 有错题
						if (getCardHost().getExamResult().getWrongCount() > 0) {
							getCardHost().showMistakes();
						} else {
							Toast.makeText(getActivity(), "您没有错题", Toast.LENGTH_SHORT).show();
						}
					}
				});
		getView().findViewById(R.id.wrapper_all_analysis)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getCardHost().showAllAnalysis();
					}
				});
		// Hides the bottom bar when the host says so; nothing here makes it visible again.
		if (!getCardHost().isShowBottom()) {
			getView().findViewById(R.id.bottomLayout).setVisibility(View.GONE);
		}
		AnswerCardExamResultView resultView = (AnswerCardExamResultView) getView()
				.findViewById(R.id.view_result);
		resultView.setResult(getCardHost().getExamResult());
		resultView.setIsShowTopDesc(getCardHost().isShowTopDesc());
		Button actionButton = (Button) getView().findViewById(
				R.id.actionButton);
		// Shown regardless of host settings; a click opens the share board.
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/* 分享 */
				ShareBoardView.show(getActivity());
			}
		});
	}

	abstract public static class AnswerSheetHost extends BaseHost {

		// Host槽位,可以有不同的Host实现
		public void attachTo(AnswerCardFragment fragment) {
			// Must run before the fragment's onActivityCreated, because bindCard reads host.
			fragment.setHost(this);
		}

		@Override
		public int getQuestionTotal() {
			return getItems().length;
		}

		@Override
		public int getPartQuestionCount(int position) {
			// Indexes items directly, so a position outside the array throws
			// ArrayIndexOutOfBoundsException.
			return getItems()[position].getPosition();
		}

		@Override
		public QuestionState getQuestionState(int position) {
			return getItems()[position];
		}

		abstract public QuestionState[] getItems();

		// 显示错题
		abstract public void showMistakes();

		// 弹出所有解析
		abstract public void showAllAnalysis();

		abstract public ExamResultBean getExamResult();

		// 隐藏头部描述
		abstract public boolean isShowTopDesc();

		// 退出
		abstract public void finishExam();

		// 控制底部是否展示
		abstract public boolean isShowBottom();

		abstract public boolean onCloseCard();

	}

	/**
	 * Unchecked cast: the host must be an AnswerSheetHost, as set through attachTo, or this throws
	 * ClassCastException.
	 */
	private AnswerSheetHost getCardHost() {
		return (AnswerSheetHost) host;
	}
}
