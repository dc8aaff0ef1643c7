/*
 * Builds the question-navigation screen, an answer card, for a list of exam questions passed in
 * the host activity's intent extras, and works as that screen's click handler. Consecutive
 * questions that share a type id (read from getTotalCount) form one section, with a numbered title
 * and a four-column grid of question ids. When cmd is 1 it shows a score summary with mistake and
 * full-record buttons; otherwise it shows done and undone counts and a submit bar. Tapping a grid
 * cell either opens TaskExamActivity at that question or hands the id back and closes this screen.
 * The constructor's order, load extras, bind views, then build, is required, because every later
 * step reads the fields set earlier.
 */
package com.obdera.chinaacc.phone.exam.ui.selfhelp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.exam.adapter.AnswerCardAdapter;
import com.obdera.chinaacc.phone.exam.adapter.QuestionListAdapter;
import com.obdera.chinaacc.phone.exam.entity.ExamHistoryItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.chinaacc.phone.exam.widget.ActivityStack;
import com.obdera.chinaacc.phone.exam.widget.MyGridView;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/** 题目导航View */
@SuppressLint("InflateParams")
public class QuestionListController implements OnClickListener {
	private TaskQuestionListActivity activity;
	/**
	 * Mode switch: 1 selects the result view, any other value the practice view. It is also
	 * forwarded unchanged when mistakes are reopened.
	 */
	private int cmd;
	private String partName;

	private ArrayList<ExamPaper> questions;
	// 已做题的id
	private ArrayList<String> doneQuestionIds = new ArrayList<String>();
	/**
	 * The submit listener checks only whether this map is null or empty before asking for the
	 * submit dialog.
	 */
	public HashMap<String, ArrayList<Integer>> optionSelectAnswers;
	// 对的题目
	private ArrayList<String> rightQuestionIds;
	// 错的题目
	private ArrayList<String> errorQuestionIds;
	private ArrayList<QuestionResult> questionResults;
	private int useTime;

	private String cwId, cwareId, partId;

	// 所有的view
	private LinearLayout questionListLayout;
	private RelativeLayout scoreLayout;
	private RelativeLayout submitLayout;
	private RelativeLayout doUndoLayout;
	private TextView doCountView;
	private TextView undoCountView;
	// 试题分析
	private TextView usedTimeView;
	private TextView rightCountView;
	private TextView wrongCountView;
	private TextView rightRateView;
	private TextView scoreView;
	private RelativeLayout bottomLayout;
	private TextView mistakeButton;
	private TextView allRecordButton;
	private TextView examDescribeView;

	/**
	 * Keyed by question id. Each ExamHistoryItem's fields hold layout data: examName is the id,
	 * examDate the type name, duration the 1-based section number, and score the 1-based position
	 * inside that section.
	 */
	private HashMap<String, ExamHistoryItem> questionStatusMap;
	// grid
	private ArrayList<GridView> gridViews;

	public QuestionListController(TaskQuestionListActivity activity, int cmd,
			String partname) {
		this.activity = activity;
		this.cmd = cmd;
		this.partName = partname;
		loadArguments();
		bindViews();
		initViews();

	}

	/**
	 * Requires the intent to carry an extras bundle. Keys that are missing leave their fields
	 * null, except useTime, which becomes -1.
	 */
	private void loadArguments() {
		Bundle extras = this.activity.getIntent().getExtras();
		questions = (ArrayList<ExamPaper>) extras.getSerializable("questions");
		optionSelectAnswers = (HashMap<String, ArrayList<Integer>>) extras
				.getSerializable("optionSelectAnswerMap");
		doneQuestionIds = extras.getStringArrayList("doneQuestionIds");
		rightQuestionIds = extras.getStringArrayList("rightQuestionIds");
		errorQuestionIds = extras.getStringArrayList("errorQuestionIds");
		questionResults = (ArrayList<QuestionResult>) extras
				.getSerializable("questionResults");
		useTime = extras.getInt("useTime", -1);
		cwId = extras.getString("cwID");
		cwareId = extras.getString("cwareID");
		partId = extras.getString("partID");

	}

	/**
	 * Binds only views that already exist in the activity layout. The score views are looked up
	 * later in showResult, after their layout has been inflated.
	 */
	private void bindViews() {
		questionListLayout = (LinearLayout) this.activity
				.findViewById(R.id.questionListLayout);
		submitLayout = (RelativeLayout) this.activity
				.findViewById(R.id.rl_bottom_submit);
		doUndoLayout = (RelativeLayout) this.activity
				.findViewById(R.id.rl_do_undo);
		doCountView = (TextView) this.activity.findViewById(R.id.tv_do_count);
		undoCountView = (TextView) this.activity
				.findViewById(R.id.tv_undo_count);
		bottomLayout = (RelativeLayout) this.activity
				.findViewById(R.id.bottomLayout);
		mistakeButton = (TextView) this.activity.findViewById(R.id.btnMistake);
		allRecordButton = (TextView) this.activity
				.findViewById(R.id.btnAllRecord);
	}

	private void initViews() {
		// Must run before either view builder, because both pass questionStatusMap to the grid
		// adapters.
		buildQuestionStatus();
		if (cmd == 1)
			showResult();
		else
			showPractice();
	}

	// 记录每道题所属题型及在题型内的序号
	private void buildQuestionStatus() {
		// Example: types 1,1,2 give (section, position) pairs (1,1), (1,2), (2,1).
		questionStatusMap = new HashMap();
		String lastType = null;
		int typeIndex = 0;
		int questionIndex = 0;
		for (int index = 0; index < questions.size(); index++) {
			questionIndex++;
			String type = this.typeName(questions.get(index).getTotalCount());
			String questionId = questions.get(index).getPaperId();
			// A section changes when the type name changes, so the position counter restarts at 1
			// and the section counter advances.
			if (lastType == null || !lastType.equals(type)) {
				lastType = type;
				typeIndex++;
				questionIndex = 1;
			}

			ExamHistoryItem questionStatus = new ExamHistoryItem();
			questionStatus.setExamName(questionId);
			questionStatus.setExamDate(type);
			questionStatus.setQuestionCount(0);
			questionStatus.setDuration(typeIndex);
			questionStatus.setScore(questionIndex);

			questionStatusMap.put(questionId, questionStatus);

		}

	}

	private void showResult() {

		// The score layout is attached to the list before its children are looked up, so the
		// activity-wide findViewById calls below can find them.
		this.questionListLayout.addView(LayoutInflater
				.from(this.activity).inflate(R.layout.exam_new_score_view, null));
		scoreLayout = (RelativeLayout) this.activity
				.findViewById(R.id.scoreLayout);
		usedTimeView = (TextView) this.activity
				.findViewById(R.id.usedTimeTextView);
		rightCountView = (TextView) this.activity
				.findViewById(R.id.rightTextView);
		wrongCountView = (TextView) this.activity
				.findViewById(R.id.wrongTextView);
		rightRateView = (TextView) this.activity
				.findViewById(R.id.rightRateTextView);
		scoreView = (TextView) this.activity.findViewById(R.id.scoreTextView);
		examDescribeView = (TextView) this.activity
				.findViewById(R.id.tv_exam_discribe);
		submitLayout.setVisibility(View.GONE);
		doUndoLayout.setVisibility(View.GONE);

		bottomLayout.setVisibility(View.VISIBLE);
		mistakeButton.setOnClickListener(this);
		allRecordButton.setOnClickListener(this);

		int wrongCount = errorQuestionIds.size();
		int rightCount = rightQuestionIds.size();

		// The rate divides by the total number of questions, not by the number answered, and is 0
		// when nothing was marked right or wrong. Example: 7 right out of 9 questions gives
		// 77.777…, then round(7777.77) = 7778, and 7778 / 100 = 77.78.
		double rightRate = rightCount + wrongCount > 0 ? rightCount * 100.0
				/ questions.size() : 0;
		rightRate = (double) (int) Math.round(rightRate * 100) / 100;
		// The bands are below 50, from 50 up to but not including 85, and 85 or more.
		if (rightRate < 50) {
			examDescribeView.setText("您的答题正确率较低，还需要勤加练习。");
		} else if (rightRate >= 50 && rightRate < 85) {
			examDescribeView.setText("您的答题正确率还有提升空间，努力!");
		} else {
			examDescribeView.setText("掌握的不错，不要懈怠。");
		}
		this.usedTimeView.setText(Html.fromHtml(useTime + ""));
		rightCountView.setText(Html.fromHtml(rightCount + ""));
		wrongCountView.setText(Html.fromHtml(wrongCount + ""));
		rightRateView.setText(Html.fromHtml(rightRate + "%"));

		float totalscore = this.activity.getIntent().getFloatExtra(
				"totalscore", 0);
		// 整数分数不显示小数
		if (totalscore / 0.5 % 2 == 0.0) {
			this.scoreView.setText((int) totalscore + "分");
		} else {
			this.scoreView.setText(totalscore + "分");
		}

		int typeIndex = 0;
		this.gridViews = new ArrayList();
		// 0 is the sentinel for "no section yet", so any question whose type is 0 always starts a
		// new section. Example: types 1,1,3,1 give three sections: 一、单项选择题(2题), 二、判断题(1题),
		// 三、单项选择题(1题).
		int lastType = 0;
		ArrayList sectionIds = new ArrayList();
		for (int index = 0; index < questions.size(); index++) {
			String id = questions.get(index).getPaperId();
			int type = questions.get(index).getTotalCount();
			if (lastType == 0 || lastType != type) {
				// A section is added only when the type changes and ids have been collected. The
				// final section is added after the loop.
				if (!sectionIds.isEmpty()) {
					this.addResultSection(this.rightQuestionIds,
							this.doneQuestionIds, sectionIds, typeIndex, lastType);
					typeIndex++;
				}
				sectionIds = new ArrayList();
				lastType = type;
			}
			sectionIds.add(id);

		}
		if (!sectionIds.isEmpty()) {
			this.addResultSection(this.rightQuestionIds, this.doneQuestionIds,
					sectionIds, typeIndex, lastType);
		}

	}

	private void showPractice() {
		this.submitLayout.setVisibility(View.VISIBLE);
		this.doUndoLayout.setVisibility(View.VISIBLE);
		this.doCountView.setText(this.doneQuestionIds.size() + "");
		// Undone count is the total question count minus the done ids, so it assumes each done id
		// belongs to this list.
		this.undoCountView.setText(questions.size() - doneQuestionIds.size()
				+ "");
		this.submitLayout.setOnClickListener(submitClickListener);
		this.gridViews = new ArrayList();
		int typeIndex = 0;
		ArrayList sectionIds = new ArrayList();
		int lastType = 0;

		for (int index = 0; index < questions.size(); index++) {
			String id = questions.get(index).getPaperId();
			int type = questions.get(index).getTotalCount();

			if (lastType == 0 || lastType != type) {
				if (!sectionIds.isEmpty()) {
					this.addPracticeSection(sectionIds, typeIndex, lastType);
					typeIndex++;
				}

				sectionIds = new ArrayList();
				lastType = type;
			}
			sectionIds.add(id);

		}

		if (!sectionIds.isEmpty()) {
			this.addPracticeSection(sectionIds, typeIndex, lastType);

		}

	}

	/**
	 * The title, grid and divider are appended in that order, so sections appear in the order they
	 * are added. Right and done ids come from the parameters, while the error ids come from the
	 * field.
	 */
	private void addResultSection(ArrayList<String> rightQuestionIds,
			ArrayList<String> doneQuestionIds, ArrayList<String> questionIds,
			int index, int questionType) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 200);
		TextView partTitleView = this.createTitleView(layoutParams);
		GridView gridView = this.createGridView(gridLayoutParams);
		int questionCount = questionIds.size();
		String titleLabel = toChineseNumber(index + 1) + "、"
				+ typeName(questionType);
		partTitleView.setText(titleLabel + "(" + questionCount + "题" + ")");
		AnswerCardAdapter adapter = new AnswerCardAdapter(questionIds,
				this.activity, rightQuestionIds, errorQuestionIds,
				doneQuestionIds, questionStatusMap);
		gridView.setAdapter(adapter);
	}

	private void addPracticeSection(ArrayList<String> questionIds, int index,
			int questionType) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 200);
		TextView partTitleView = this.createTitleView(layoutParams);
		GridView gridView = this.createGridView(gridLayoutParams);
		int questionCount = questionIds.size();
		String titleLabel = toChineseNumber(index + 1) + "、"
				+ typeName(questionType);
		partTitleView.setText(titleLabel + "(" + questionCount + "题" + ")");
		// Practice grids get only the done ids and the layout map, with no right or wrong marking.
		QuestionListAdapter adapter = new QuestionListAdapter(questionIds,
				this.activity, doneQuestionIds, questionStatusMap);
		gridView.setAdapter(adapter);
	}

	/**
	 * Changes the margins of the params passed in and attaches the grid, then a 2-pixel divider
	 * below it, to the list layout. It also records the grid in gridViews.
	 */
	public GridView createGridView(LinearLayout.LayoutParams layoutParams) {
		MyGridView gridView = new MyGridView(this.activity);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setNumColumns(4);
		gridView.setHorizontalSpacing(8);
		gridView.setVerticalSpacing(10);
		gridView.setSelector(android.R.color.transparent);
		gridView.setOnItemClickListener(this.itemClickListener);
		layoutParams.bottomMargin = 2;
		layoutParams.leftMargin = 30;
		layoutParams.rightMargin = 30;
		this.questionListLayout.addView(gridView, layoutParams);
		this.gridViews.add(gridView);
		View divider = new View(this.activity);
		divider.setBackgroundResource(R.drawable.main_video_line);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		dividerParams.bottomMargin = 5;
		this.questionListLayout.addView(divider, dividerParams);
		return gridView;
	}

	public TextView createTitleView(LinearLayout.LayoutParams layoutParams) {
		TextView partTitleView = new TextView(this.activity);
		partTitleView.setTextColor(Color.BLACK);
		partTitleView.setTextAppearance(this.activity,
				R.style.exam_normal_text);
		// These margins are written into the caller's params object, so one params instance should
		// not be shared between title and grid.
		layoutParams.topMargin = 20;
		layoutParams.bottomMargin = 20;
		layoutParams.leftMargin = 20;
		this.questionListLayout.addView(partTitleView, layoutParams);
		return partTitleView;
	}

	// 点击题号：考试页已打开则返回所选题目，否则打开考试页
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			Adapter adapter = adapterView.getAdapter();
			String questionId = (String) adapter.getItem(position);

			boolean isExist = false;
			for (Activity stackActivity : ActivityStack.activities) {
				if (stackActivity.getClass().equals(TaskExamActivity.class)) {
					isExist = true;
					break;
				}
			}
			if (isExist == false) {
				Intent intent = new Intent(QuestionListController.this.activity, TaskExamActivity.class);
				Bundle bundle = new Bundle();
				// The empty bundle is replaced by this intent's extras, so every original argument
				// travels on with the added questionId.
				bundle = QuestionListController.this.activity.getIntent().getExtras();
				bundle.putString("questionId", questionId);
				intent.putExtras(bundle);
				QuestionListController.this.activity.startActivity(intent);
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("questionId", questionId);
				intent.putExtras(bundle);
				QuestionListController.this.activity.setResult(Activity.RESULT_OK, intent);
				QuestionListController.this.activity.finish();
			}
		}
	};

	private OnClickListener submitClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The application's current activity is cast to TaskExamActivity, so submitting works
			// only while that activity is the current one.
			ModelApplication application = (ModelApplication) QuestionListController.this.activity
					.getApplicationContext();
			// When the answer map is null the tap does nothing; when it is empty a toast says no
			// question was answered.
			if (QuestionListController.this.optionSelectAnswers!=null) {
				if (QuestionListController.this.optionSelectAnswers.size() > 0) {
					((TaskExamActivity) application.getCurrentActivity())
							.showSubmitDialog(QuestionListController.this.activity);
				} else {
					ToastUtil.showMessage(QuestionListController.this.activity,
							R.string.exam_not_do_question);
				}
			}
		}
	};

	/**
	 * Ids 1, 2 and 3 map to single choice, multiple choice and true/false. Any other id yields an
	 * empty name.
	 */
	private String typeName(int typeID) {
		String typeName = "";
		switch (typeID) {
		case 1:
			typeName = "单项选择题";
			break;
		case 2:
			typeName = "多项选择题";
			break;
		case 3:
			typeName = "判断题";
			break;
		}
		return typeName;
	}

	/**
	 * Covers 0 to 12. Other values fall back to decimal digits, so 13 gives "13" and -1 gives
	 * "-1".
	 */
	public static String toChineseNumber(int number) {
		String[] numerals = { "零", "一", "二", "三", "四", "五", "六", "七",
				"八", "九", "十", "十一", "十二" };
		if (number < 0 || number >= numerals.length) {
			return number + "";
		} else {
			return numerals[number];
		}
	}

	@Override
	public void onClick(View v) {
		boolean isExist = false;
		Intent intent;
		switch (v.getId()) {
		case R.id.btnMistake:
			if (errorQuestionIds != null && !errorQuestionIds.isEmpty()) {
				ArrayList<ExamPaper> mistakeQuestions = new ArrayList<ExamPaper>();
				// Keeps the original question order while selecting only the ids listed as wrong.
				for (int i = 0; i < questions.size(); i++) {
					ExamPaper question = questions.get(i);
					if (errorQuestionIds.contains(question.getPaperId())) {
						mistakeQuestions.add(question);
					}
				}
				intent = new Intent(this.activity, TaskExamActivity.class);
				Bundle bundle = new Bundle();
				// The mistake session gets the mode, done ids, results, cwID, partname and the
				// filtered questions, but not the selected-answer map, cwareID or partID.
				bundle.putInt("cmd", cmd);
				bundle.putStringArrayList("doneQuestionIds", doneQuestionIds);
				bundle.putSerializable("questionResults", questionResults);
				bundle.putString("cwID", cwId);
				bundle.putString("partname", partName);
				bundle.putSerializable("questions", mistakeQuestions);
				intent.putExtras(bundle);
				this.activity.startActivity(intent);
			} else {
				ToastUtil.showText(activity, "没有错题");
			}
			break;
		case R.id.btnAllRecord:
			// Same stack check as a grid tap. If no exam activity exists, one is opened with the
			// full original extras; otherwise this screen just closes.
			for (Activity stackActivity : ActivityStack.activities) {
				if (stackActivity.getClass().equals(TaskExamActivity.class)) {
					isExist = true;
					break;
				}
			}
			if (isExist == false) {
				intent = new Intent(activity, TaskExamActivity.class);
				Bundle bundle = activity.getIntent().getExtras();
				intent.putExtras(bundle);
				this.activity.startActivity(intent);
			} else {
				this.activity.finish();
			}
			break;
		default:
			break;
		}
	};
}
