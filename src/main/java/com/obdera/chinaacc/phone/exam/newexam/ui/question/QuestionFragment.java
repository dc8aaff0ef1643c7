/*
 * Shows one exam question inside a fragment and reports the user's answers back through a
 * QuestionCallback. onCreate reads the question id, position, mode and source from the arguments.
 * onCreateView inflates the layout. onActivityCreated asks the callback for the question, its
 * detail record and any saved answer, then stacks panels into contentLayout: an optional delete
 * bar, the stem with its toggle button, a numbered content panel, either an option panel or a
 * subjective panel, and a solution panel. The question's remark field holds the current answer
 * text, which loading, option selection, hiding and scoring all read or write.
 */
package com.obdera.chinaacc.phone.exam.newexam.ui.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.entity.ExamHistoryItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionAnswer;
import com.obdera.chinaacc.phone.exam.newexam.util.QuestionTypeCheck;
import com.obdera.chinaacc.phone.exam.newexam.util.UiHelper;
import com.obdera.chinaacc.phone.exam.newexam.view.OptionPanel;
import com.obdera.chinaacc.phone.exam.newexam.view.ParentQuestionLittlePanel;
import com.obdera.chinaacc.phone.exam.newexam.view.QuestionContentPanel;
import com.obdera.chinaacc.phone.exam.newexam.view.SolutionPanel;
import com.obdera.chinaacc.phone.exam.newexam.view.SubjectiveQuestionPanel;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;

/**
 * 试题显示 答题界面
 */
@SuppressLint("ValidFragment")
public class QuestionFragment extends BaseQuestionFragment {

	/**
	 * Only the four values in the bundle come back when the framework recreates the fragment; the
	 * callback is kept only in a field through setCallback.
	 */
	public static QuestionFragment newInstance(String questionId, int position,
			int mode, int fromSource, QuestionCallback callback) {
		QuestionFragment fragment = new QuestionFragment();
		Bundle bundle = new Bundle();
		bundle.putString("questionId", questionId);
		bundle.putInt("position", position);
		bundle.putInt("doQuestionMode", mode);
		bundle.putInt("fromSource", fromSource);
		fragment.setArguments(bundle);
		fragment.setCallback(callback);
		return fragment;
	}

	// 委托方法
	private QuestionCallback callback;

	// 外部控件
	private RelativeLayout rootLayout;
	/**
	 * Needed by addDeleteErrorBar, which re-anchors it above the delete bar.
	 */
	private ScrollView scrollView;

	// 控件
	private LinearLayout contentLayout;
	// 删除错题区
	private RelativeLayout deleteErrorBar;

	// 题干面板
	private QuestionContentPanel stemPanel;
	// 解析面板
	private QuestionContentPanel analysisPanel;
	// 选项面板
	private OptionPanel optionPanel;
	// 解析面板
	private SolutionPanel extraPanel;
	// 主观面板
	private SubjectiveQuestionPanel subjectivePanel;

	// 查看题干按钮
	private TextView toggleButton;

	// 模型
	private ExamPaper question; // 小题
	/**
	 * May be null if the callback finds no detail; addStemPanel and addAnalysisPanel dereference
	 * it.
	 */
	private ExamHistoryItem questionDetail; // 大题
	// 变量
	private String questionId; // 小题id
	/**
	 * Holds the question's total count as text, for example 3 becomes "3"; addOptionPanel parses
	 * it back with Integer.parseInt.
	 */
	private String questionKey; // 小题序号
	private int mode; // 答题模式
	private int position; // 第几小题

	/**
	 * Set only when mode is 257. It is passed to the option panel and keeps the solution panel
	 * visible from the start.
	 */
	private boolean markMode; // 标记模式
	/**
	 * Checked through QuestionTypeCheck to decide whether the delete bar appears and how stem
	 * visibility is judged.
	 */
	private int fromSource; // 用来标示题库组卷对应哪个子题型
	// 是否显示解析
	private boolean extraVisible = false;
	// 是否主观题
	private boolean hasSubjective = false;

	// controller callback
	public interface QuestionCallback {
		// 找到试题
		public ExamPaper findQuestion(String questionId);

		// 找到用户答案
		public QuestionAnswer findUserAnswer(String questionId);

		// 找到试卷的道体信息
		public ExamHistoryItem findQuestionDetail(String questionId);

		// 用户完成回答
		public void onSubmitAnswer(QuestionAnswer answer, boolean gotoNext);

		// 删除错题
		public void onDeleteError(String questionId);

		// 完成试题显示
		public void onLoadComplete();

		/** 是一道试题并完成显示 */
		public void onQuestionShown(String questionId);

		/** 是一道试题并完成隐藏 */
		public void onQuestionHidden(String questionId);

	}

	public void setCallback(QuestionCallback callback) {
		this.callback = callback;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Flips the solution panel and records the new state in extraVisible. Before bindQuestion has
	 * run, the panel is null and nothing happens.
	 */
	public void toggleExtraPanel() {
		if (extraPanel != null) {
			if (extraPanel.getVisibility() == View.VISIBLE) {
				extraPanel.setVisibility(View.GONE);
				extraVisible = false;
			} else {
				extraPanel.setVisibility(View.VISIBLE);
				extraVisible = true;
			}
		}
	}

	/**
	 * toggleButton is always created together with stemPanel in addStemPanel, so the null check on
	 * stemPanel also covers the button.
	 */
	public void setStemVisible(boolean visible) {
		if (stemPanel != null) {
			stemPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
			toggleButton.setText(visible ? "隐藏题干" : "显示题干");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化外部
		questionId = getArguments().getString("questionId");
		mode = getArguments().getInt("doQuestionMode");
		position = getArguments().getInt("position");
		fromSource = getArguments().getInt("fromSource");

		// 标记模式
		if (mode == 257) {
			markMode = true;
			extraVisible = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// loadQuestion must run before bindQuestion, because binding reads question,
		// questionDetail and questionKey, which only loading sets.
		getView().findViewById(R.id.frag_ques_rootview);
		loadQuestion();
		bindQuestion(question);
		onShown();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_question, container,
				false);

		contentLayout = (LinearLayout) root
				.findViewById(R.id.ll_question_panel);

		scrollView = (ScrollView) root.findViewById(R.id.sc);

		rootLayout = (RelativeLayout) root;

		return root;
	}

	/**
	 * 从委托对象中加载需要显示的试题
	 */
	private void loadQuestion() {
		// Without a callback, question stays null and bindQuestion adds no panels.
		if (callback != null) {
			question = callback.findQuestion(questionId);
			if (question != null) {
				questionDetail = callback.findQuestionDetail(question
						.getPaperId());
				questionKey = question.getTotalCount() + "";
				// A saved answer is copied into remark only when remark is empty, so an answer
				// already on the question is not overwritten.
				if (callback.findUserAnswer(questionId) != null
						&& StringUtil.isEmpty(question.getRemark())) {
					QuestionAnswer answer = callback
							.findUserAnswer(questionId);
					question.setRemark(answer.getUserAnswer());
				}
			}
		}
	}

	/**
	 * 绑定试题到面板
	 */
	public void bindQuestion(ExamPaper question) {
		if (question != null) {
			// Panels are added to contentLayout in call order, so this sequence sets their
			// top-to-bottom order on screen.
			addDeleteErrorBar();

			addStemPanel(question, questionDetail);

			addAnalysisPanel(question, questionDetail);

			addOptionPanel(question);

			addExtraPanel(question);
		}
	}

	private void addDeleteErrorBar() {
		// The bar is attached to the root RelativeLayout, not contentLayout, so it stays pinned to
		// the bottom while the content scrolls.
		if (QuestionTypeCheck.isFirstGroupCode(fromSource)) {
			deleteErrorBar = (RelativeLayout) LayoutInflater.from(
					context).inflate(R.layout.view_delete_error_ques,
					null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 5;
			layoutParams.bottomMargin = 5;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rootLayout.addView(deleteErrorBar, layoutParams);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView
					.getLayoutParams();
			// Anchors the scroll view above the view carrying this id, so the bottom bar does not
			// cover the last of the content.
			lp.addRule(RelativeLayout.ABOVE, R.id.root_view_delete_error_ques);
			scrollView.setLayoutParams(lp);

			TextView deleteErrorTv = (TextView) deleteErrorBar.findViewById(
					R.id.tv_delete_error_ques);
			deleteErrorTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onDeleteError(questionId);
					}
				}
			});
		}
	}

	private void addStemPanel(ExamPaper question, ExamHistoryItem detail) {
		if (shouldShowStem(fromSource, question)) {
			stemPanel = new QuestionContentPanel(getActivity());
			// Builds the number prefix from the detail's score, for example 5 gives "5. ".
			String num = detail.getScore()
					+ ". ";
			// With no creator name, the stem text is loaded through ExamDao using the paper name,
			// and its subject code is shown.
			if (StringUtil.isEmpty(question.getCreatorName())) {
				stemPanel.setContent(num
						+ ExamDao.loadQuestion(question.getPaperName())
								.getSubjectCode());
			} else {
				stemPanel.setContent(num + question.getCreatorName());
			}
			// The stem starts hidden, so the button label computed at the end of this method reads
			// "显示题干".
			stemPanel.setVisibility(View.GONE);
			contentLayout.addView(stemPanel);

			toggleButton = new TextView(getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(20, 20, 20, 20);
			toggleButton.setLayoutParams(layoutParams);

			toggleButton.setPadding(40, 20, 40, 20);
			toggleButton.setBackgroundResource(R.drawable.exam_undo_button);
			toggleButton.setTextColor(getResources().getColor(
					R.color.exam_text_color));
			toggleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			toggleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (stemPanel.getVisibility() == View.VISIBLE) {
						stemPanel.setVisibility(View.GONE);
						toggleButton.setText("显示题干");
					} else {
						stemPanel.setVisibility(View.VISIBLE);
						toggleButton.setText("隐藏题干");
					}
				}
			});
			toggleButton
					.setText(stemPanel.getVisibility() == View.VISIBLE ? "隐藏题干"
							: "显示题干");
			contentLayout.addView(toggleButton);
		}
	}

	/**
	 * 是否显示题干
	 */
	public boolean shouldShowStem(int fromSource, ExamPaper question) {
		// Advanced source codes need a valid creator name. All other codes need a valid paper name
		// that is not "0".
		if (QuestionTypeCheck.isAdvancedCode(fromSource)) {
			return UiHelper.isValidString(question.getCreatorName());
		} else {
			return (UiHelper.isValidString(question.getPaperName()) && !"0"
					.equals(question.getPaperName()));
		}
	}

	private void addAnalysisPanel(ExamPaper question, ExamHistoryItem detail) {
		try {
			// 题干面板
			analysisPanel = new QuestionContentPanel(getActivity());
			// Non-advanced questions that show a stem are numbered by the detail's question count;
			// every other case is numbered by its score, matching the stem prefix.
			if (shouldShowStem(fromSource, question)
					&& !QuestionTypeCheck.isAdvancedCode(fromSource)) {
				analysisPanel.setContent(detail.getQuestionCount()
						+ ". " + question.getSubjectCode());
			} else {
				analysisPanel.setContent(detail.getScore() + ". "
						+ question.getSubjectCode());
			}

			contentLayout.addView(analysisPanel);
		} catch (Exception e) {
			// Any failure here, such as a null detail, leaves this panel out, but bindQuestion
			// still goes on to add the option and solution panels.
			e.printStackTrace();
		}

	}

	/**
	 * 返回用户答案
	 */
	public QuestionAnswer getUserAnswer() {
		// Returns null for choice questions, because subjectivePanel is only built when there are
		// no answer items.
		if (subjectivePanel != null) {
			return subjectivePanel.getZhuGuanUserAnswer();
		}
		return null;
	}

	/**
	 * 是否有主观题
	 */
	public boolean isSubjectiveShown() {
		return hasSubjective;
	}

	private void addOptionPanel(ExamPaper question) {
		// 添加选项Panel
		int amount = question.getAnswerItems() == null ? 0 : question
				.getAnswerItems().size();
		if (amount > 0) {
			// questionKey must hold digits for parseInt to succeed.
			optionPanel = OptionPanel.createPanel(context,
					Integer.parseInt(questionKey));
			// 设置选项列表
			optionPanel.bindOptions(
					(ArrayList) question.getAnswerItems(),
					questionKey, question.getRemark(),
					question.getSectionName(), markMode);
			// 注册监听
			optionPanel.setOptionPanelListener(optionListener);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// A paper name of "0" or mark mode gets the smaller option margin; otherwise the
			// bottom margin leaves room of the little-panel height.
			if ("0".equals(question.getPaperName()) || markMode) {
				params.bottomMargin = getResources().getDimensionPixelSize(
						R.dimen.option_bottom_margin);
				contentLayout.addView(optionPanel, params);
			} else {
				params.bottomMargin = getResources().getDimensionPixelSize(
						R.dimen.parent_little_panel_height);
				contentLayout.addView(optionPanel, params);
			}

		} else if (amount == 0) {
			// No answer items means the question is answered as free text, so getUserAnswer and
			// the hide handler use this panel.
			hasSubjective = true;
			// 添加主观题
			subjectivePanel = new SubjectiveQuestionPanel(context);
			subjectivePanel.initView(mode, callback);
			subjectivePanel.bindQuestion(question,
					callback.findUserAnswer(questionId));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 10;
			contentLayout.addView(subjectivePanel, layoutParams);
		}
	}

	private void addExtraPanel(ExamPaper question) {
		extraPanel = new SolutionPanel(context);
		extraPanel.showSolution(question);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = getResources().getDimensionPixelSize(
				R.dimen.parent_little_panel_height);

		// The extra bottom margin is applied only when a stem is shown; otherwise default layout
		// params are used.
		if (shouldShowStem(fromSource, question)) {
			contentLayout.addView(extraPanel, params);
		} else {
			contentLayout.addView(extraPanel);
		}

		// extraVisible starts true in mode 257 and is changed afterwards by toggleExtraPanel.
		if (extraVisible) {
			extraPanel.setVisibility(View.VISIBLE);
		} else {
			extraPanel.setVisibility(View.GONE);
		}
	}

	// 处理非本页回答
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		try {
			if (callback != null) {
				// visibleRequested pairs show and hide events, so onQuestionHidden fires only
				// after this page was actually reported as shown.
				if (isVisibleToUser) {
					visibleRequested = true;
					callback.onQuestionShown(questionId);
				} else if (visibleRequested) {
					callback.onQuestionHidden(questionId);
					visibleRequested = false;
					// 回答主观题
					if (mode == 256
							&& hasSubjective && subjectivePanel != null) {
						QuestionAnswer answer = subjectivePanel
								.getZhuGuanUserAnswer();
						if (answer != null
								&& !StringUtil.isEmpty(answer.getUserAnswer())) {
							question.setRemark(answer.getUserAnswer());
						}
						callback.onSubmitAnswer(answer, false);
					}
				}
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so a failed submit does not interrupt the paging
			// that triggered the hint.
			e.printStackTrace();
		}
	}

	/**
	 * Read and written only in setUserVisibleHint.
	 */
	private boolean visibleRequested = false; // 可见请求中

	// 状态监听
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	// 选项选择监听
	private OptionPanel.OptionPanelListener optionListener = new OptionPanel.OptionPanelListener() {

		@Override
		public void onOptionSelected(String text, boolean gotoNext) {
			// The chosen text becomes the remark before the answer is built, because
			// buildUserAnswer reads remark for both the answer and the score.
			question.setRemark(text);
			QuestionAnswer answer = buildUserAnswer(question);
			callback.onSubmitAnswer(answer, gotoNext);
		}
	};

	/**
	 * 记录用户回答
	 */
	private QuestionAnswer buildUserAnswer(ExamPaper question) {
		QuestionAnswer userAnswer = new QuestionAnswer(question.getPaperId(),
				question.getSectionName(), question.getRemark(),
				hasSubjective);
		// A score is calculated only when an answer exists; an empty remark leaves the score
		// unset.
		if (StringUtil.isNotEmpty(question.getRemark())) {
			userAnswer.setScore(ExamDao.calculateScore(
					question.getTotalCount(),
					question.getSectionName(), question.getRemark(),
					question.getChapterName(), question.getAvgScore()));
		}
		return userAnswer;
	}

	public ExamPaper getQuestion() {
		return question;
	}

	// 请求小题干VIEW的监听类
	private ParentQuestionLittlePanel.ParentQuestionListener parentQuestionListener = new ParentQuestionLittlePanel.ParentQuestionListener() {

		@Override
		public void showParentQuestion(ParentQuestionFragment fragment) {
			// 替换小题干详细面板
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			// The panel is added over question_root with a bottom slide animation. Putting it on
			// the back stack lets the back key remove it, and committing while allowing state loss
			// avoids an exception if state has already been saved.
			transaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
			transaction.add(R.id.question_root, fragment,
					"parentQuestionFragment");
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}

	};
}
