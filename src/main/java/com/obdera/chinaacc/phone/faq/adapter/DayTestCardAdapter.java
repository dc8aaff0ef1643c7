/*
 * Builds the daily-test cards for a FancyCoverFlow, one per category item, and fills each card
 * from the ExamPaper at the same index in a question list supplied separately. A card whose index
 * has no question, or whose question is flagged as started, shows the no-question text instead.
 * The view fields point at the card bound most recently and are overwritten on every bind, so any
 * helper that reads them must run after the lookups in getCoverFlowItem. Taps on a card go to the
 * listener given through setCardListener, together with the card's position.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.single.adapter.CoverFlowAdapter;
import com.obdera.chinaacc.phone.single.view.FancyCoverFlow;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.util.ViewUtil;

import java.text.DecimalFormat;
import java.util.List;

public class DayTestCardAdapter extends CoverFlowAdapter {

	private Context context;
	private List<CategoryItem> items;
	private String title;
	private TextView gotestView;
	private TextView rateView;
	private TextView resultView;
	private TextView subjectView;
	private ImageView collectIcon;
	private FrameLayout gotestLayout;

	/**
	 * Holds the question of the last card that took the question branch; each such bind replaces
	 * it.
	 */
	private ExamPaper currentQuestion;
	private LoadErrLayout errLayout;
	private TextView noQuestionView;
	private OnCardActionListener cardListener;
	private List<ExamPaper> questions;

	public DayTestCardAdapter(Context context, List<CategoryItem> items,
			String title) {
		this.context = context;
		this.items = items;
		this.title = title;
	}

	public interface OnCardActionListener {
		void onGotestClick(int position);
		void onCollectClick(int position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// For any index below the item count this returns the index itself; with zero items the
		// integer modulo throws ArithmeticException.
		return i % items.size();
	}

	@Override
	public View getCoverFlowItem(final int position, View reuseableView,
			ViewGroup viewGroup) {
		// View references are looked up from the card being bound, whether it is new or reused.
		final LinearLayout summaryLayout;
		if (reuseableView != null) {
			summaryLayout = (LinearLayout) reuseableView;
		} else {
			summaryLayout = (LinearLayout) View.inflate(context,
					R.layout.fag_daytest_card, null);
			// Only newly inflated cards get the fixed 280 by 300 dp size, converted to pixels;
			// reused cards keep the size set when they were created.
			summaryLayout.setLayoutParams(new FancyCoverFlow.LayoutParams(ViewUtil
					.dip2px(280), ViewUtil
					.dip2px(300)));
		}
		gotestView = (TextView) summaryLayout
				.findViewById(R.id.tv_daytest_gotest);
		rateView = (TextView) summaryLayout
				.findViewById(R.id.tv_daytest_rate);
		resultView = (TextView) summaryLayout
				.findViewById(R.id.tv_daytest_result);
		subjectView = (TextView) summaryLayout
				.findViewById(R.id.tv_daytest_subject);
		collectIcon = (ImageView) summaryLayout.findViewById(R.id.iv_daytest_collect);
		gotestLayout = (FrameLayout) summaryLayout.findViewById(R.id.fl_daytest_gotest);
		errLayout = (LoadErrLayout) summaryLayout.findViewById(R.id.LoadErrLayout);
		noQuestionView = (TextView) summaryLayout.findViewById(R.id.tv_no_question);
		// The question list may be unset or shorter than the category list, so the index is
		// checked before use; a started question also falls through to the empty card.
		if (questions != null
				&& questions.size() != 0
				&& questions.size() > position && !questions.get(position).getStarted()) {
			showQuestionViews();
			noQuestionView.setVisibility(View.INVISIBLE);
			subjectView.setText(items.get(position).getName());
			currentQuestion = questions.get(position);
			if (currentQuestion.getFinished()) {// 完成，查看解析
				gotestView.setText("查看解析");
				// A finished attempt counts as a success when the remark equals the section name,
				// compared with String.equals on the remark.
				if (currentQuestion.getRemark().equals(
						currentQuestion.getSectionName())) {
					resultView.setText("挑战成功");
					resultView.setTextColor(Color.parseColor("#70cb5b"));
					rateView.setText("再接再厉，通过考试不是事儿");
				} else {
					resultView.setText("挑战失败");
					resultView.setTextColor(Color.parseColor("#ff6262"));
					rateView.setText("抓紧巩固复习一下吧！");
				}
			} else {// 未完成，挑战
				resultView.setText("敢挑战吗？");
				resultView.setTextColor(ThemeColor.mainColor);
				// lastScore is a percent string, so "35%" becomes 35, 100 - 35 gives 65, and the
				// pattern below prints "65.00"; text that still fails to parse throws
				// NumberFormatException.
				double rate = 100 - Double.parseDouble(currentQuestion
						.getLastScore().replace("%", ""));
				DecimalFormat df = new DecimalFormat("######0.00");
				rateView.setText(df.format(rate) + "%的人败给这道题");
				gotestView.setText("进入挑战");
			}
		} else {
			// This branch hides the question views and shows noQuestionView with its text.
			errLayout.setVisibility(View.INVISIBLE);
			subjectView.setVisibility(View.INVISIBLE);
			resultView.setVisibility(View.INVISIBLE);
			rateView.setVisibility(View.INVISIBLE);
			gotestView.setVisibility(View.INVISIBLE);
			noQuestionView.setVisibility(View.VISIBLE);
			noQuestionView.setText("没有题目信息");
		}
		// The listeners are replaced on every bind so that a reused card reports its current
		// position; cardListener is called without a null check, so it must be set before any tap.
		gotestLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cardListener.onGotestClick(position);
			}
		});

		collectIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cardListener.onCollectClick(position);
			}
		});
		return summaryLayout;
	}

	/**
	 * Reads the view fields, so it is valid only after getCoverFlowItem has looked them up for the
	 * card being bound.
	 */
	private void showQuestionViews() {
		errLayout.setVisibility(View.INVISIBLE);
		subjectView.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.VISIBLE);
		rateView.setVisibility(View.VISIBLE);
		gotestView.setVisibility(View.VISIBLE);
	}

	public void setCardListener(OnCardActionListener listener) {
		this.cardListener = listener;
	}

	/**
	 * Stores the list reference without refreshing anything; cards use it on their next bind.
	 */
	public void setQuestions(List<ExamPaper> questions) {
		this.questions = questions;
	}
}
