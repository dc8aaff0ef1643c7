/*
 * Shows the result of a submitted exam. The constructors inflate view_answercard_top_desc into
 * this layout and look up its six text views, and setResult later fills them from an
 * ExamResultBean. The result can only be set after construction, since fillResult writes to the
 * views bound there. The line of comment text is picked from three strings by the correct rate.
 */
package com.obdera.chinaacc.phone.exam.newexam.view.answercard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.ExamResultBean;
import com.obdera.chinaacc.phone.exam.request.TimeFormatter;
import com.obdera.frame.activity.BaseApplication;

/**
 * 描述：答题卡试卷提交后数据信息布局
 * 
 */
public class AnswerCardExamResultView extends LinearLayout {

	// 分数
	private TextView scoreView;
	// 按正确率显示的评价
	private TextView descriptionView;
	// 做题用时
	private TextView usedTimeView;
	// 答对题数
	private TextView rightView;
	// 答错题数
	private TextView wrongView;
	// 正确率
	private TextView rightRateView;

	public AnswerCardExamResultView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initLayout(context);
	}

	public AnswerCardExamResultView(Context context) {
		super(context);

		initLayout(context);
	}

	/**
	 * 初始化布局
	 * 
	 * @param context
	 *            context
	 */
	private void initLayout(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.view_answercard_top_desc, this);
		bindViews(context);
	}

	/**
	 * 初始化布局控件
	 * 
	 * @param context
	 *            context
	 */
	private void bindViews(Context context) {
		scoreView = (TextView) findViewById(R.id.scoreTextView);
		descriptionView = (TextView) findViewById(R.id.tv_exam_discribe);
		usedTimeView = (TextView) findViewById(R.id.usedTimeTextView);
		rightView = (TextView) findViewById(R.id.rightTextView);
		wrongView = (TextView) findViewById(R.id.wrongTextView);
		rightRateView = (TextView) findViewById(R.id.rightRateTextView);

	}

	public void setIsShowTopDesc(boolean isShowTopDesc) {
	}

	/**
	 * 设置提交后的结果
	 * 
	 * @param result
	 */
	public void setResult(ExamResultBean result) {
		showResult(result);
	}

	private void showResult(ExamResultBean result) {
		fillResult(result);
	}

	/**
	 * 填充提交后的结果
	 * 
	 * @param result
	 */
	private void fillResult(ExamResultBean result) {
		usedTimeView.setText(TimeFormatter.formatDuration(result.getUsedTime()));
		rightView.setText(result.getRightCount() + "");
		wrongView.setText(result.getWrongCount() + "");
		rightRateView.setText(result.getRightRate() + "%");
		// The score is cast to int before display, so the fraction is dropped: 89.7 becomes "89分".
		scoreView.setText((int) result.getScore() + "分");
		updateDescription(result.getRightRate());
	}

	/**
	 * The correct rate falls into three bands: below 50 gives the low string, 50 up to but not
	 * including 85 gives the medium one, and 85 or more gives the high one. For example, 84.9 is
	 * medium and 85 is high. The strings come from the application context, not this view's
	 * context.
	 */
	private void updateDescription(double rightRate) {
		if (rightRate < 50) {
			descriptionView.setText(BaseApplication.appContext
					.getString(R.string.low_rate_toast));
		} else if (rightRate >= 50 && rightRate < 85) {
			descriptionView.setText(BaseApplication.appContext
					.getString(R.string.medium_rate_toast));
		} else {
			descriptionView.setText(BaseApplication.appContext
					.getString(R.string.hight_rate_toast));
		}
	}

}
