/*
 * Runs a question-answering screen in one of three modes taken from the "cmd" extra. Mode 0 is a
 * chapter homework, restored from a saved progress file or else fetched from the exam API. Mode 1
 * reviews questions passed in the intent. Mode 5 fetches a self-practice set built from point IDs,
 * question types and a count, and runs it against a countdown. Fetched questions reach dataHandler
 * through QuestionListRequest; initQuestions then numbers them by type, starts the one-second
 * timerTask and binds them to a QuestionAdapter in the ViewFlow pager. optionSelections, keyed by
 * question ID, is the answer store that the counter, the question card and submitAnswers read.
 * submitAnswers grades on a worker thread, posts the answers and opens TaskQuestionListActivity in
 * review mode, while leaving mode 0 early serializes progress for restoreProgress to read back
 * once.
 */
package com.obdera.chinaacc.phone.exam.ui.selfhelp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.course.dao.CourseCwareDao;
import com.obdera.chinaacc.phone.exam.adapter.QuestionAdapter;
import com.obdera.chinaacc.phone.exam.entity.ExamHistoryItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.chinaacc.phone.exam.entity.TaskQuestionInfo;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamUtils;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.chinaacc.phone.exam.task.QuestionListRequest;
import com.obdera.chinaacc.phone.exam.widget.ActivityStack;
import com.obdera.chinaacc.phone.exam.widget.CalcActivity;
import com.obdera.chinaacc.phone.exam.widget.ViewFlow;
import com.obdera.chinaacc.phone.faq.ui.FaqTopicActivity;
import com.obdera.frame.account.ConfigManager;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ProgressDialogFactory;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自助练习
 */
@TargetApi(9)
public class TaskExamActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Covers the pager until questions are bound; hideLoading removes it, and the card button does
	 * nothing while it is still shown.
	 */
	private LoadingLayout loadingLayout;
	/**
	 * Shows one question per page; its switch listener keeps currentIndex, currentQuestionId and
	 * currentQuestionCode in step with the visible page.
	 */
	private ViewFlow viewFlow;
	/**
	 * Built anew each time a question list is bound, by initQuestions or by review mode in
	 * loadData.
	 */
	QuestionAdapter questionAdapter;
	/** 界面是否处于前台 */
	private boolean resumed;

	/**
	 * partNameTextView shows the current question's type ordinal and type name; countTextView
	 * shows answered/total when questions are first bound and position/total after each page
	 * switch.
	 */
	private TextView partNameTextView, countTextView, cardButton;
	private ImageView helpImageView;
	/** 全局变量 */
	private TaskExamActivity thisActivity;
	/** 顶部控件 */
	private View leftButton;
	/**
	 * Shows partName until the first timer tick, then the formatted countdown in mode 5 or the
	 * elapsed time in the other modes.
	 */
	private TextView timerTextView;
	/**
	 * Submit button, made visible only after questions are bound and hidden for good in review
	 * mode.
	 */
	private TextView rightButton;
	/** 底部控件 */
	private TextView favoriteButton, askButton, showAnswerButton;

	/**
	 * Ordered question list; currentIndex and the ViewFlow position both index into it. It comes
	 * from the intent, a progress file or a network response.
	 */
	private ArrayList<ExamPaper> questions;
	/**
	 * Identifies the visible question for the FAQ screen and is the key under which
	 * recordQuestionTime credits seconds.
	 */
	private String currentQuestionId;
	private String currentQuestionCode;
	/**
	 * Restored from a progress file in mode 0; initQuestions resets it to 0 when it is past the
	 * end of the list.
	 */
	private int currentIndex = 0;
	/**
	 * One entry per question ID, built by buildQuestionStates; the page-switch listener reads an
	 * entry for every question it shows, so this map must be built before the adapter is set.
	 */
	private HashMap<String, ExamHistoryItem> questionStates;
	/**
	 * Supplied by the intent in review mode and handed back to the question card from there.
	 */
	public ArrayList<QuestionResult> questionResults;
	/**
	 * Gets one map per wrong answer, holding its question ID and user answer, each time
	 * submitAnswers runs.
	 */
	private List<Map<String, String>> wrongAnswersList = new ArrayList<Map<String, String>>();
	/** 设置跳转查看解析的题目 */
	public int answerShownIndex = -1;
	/**
	 * Mode selector read from the intent: 0 homework, 1 review, 5 self-practice; loadData, the
	 * timer, submission and the back paths all branch on it.
	 */
	public int cmd;
	/**
	 * Supplied by the intent in review mode; outside review mode the card button rebuilds it from
	 * the keys of optionSelections.
	 */
	public ArrayList<String> doneQuestionIds;
	/**
	 * key为试题ID，value为选中项答案的角码，从0开始。
	 */
	public HashMap<String, ArrayList<Integer>> optionSelections = new HashMap<String, ArrayList<Integer>>();
	/** 已用时间，单位为秒 */
	int useTime = 0;
	/** 用于答题提交的参数 */
	private String cwareId;
	/**
	 * Together with cwareId, names the homework progress files and goes into the homework question
	 * request.
	 */
	private String partId;

	/**
	 * Set to true in modes 0 and 5 and to false in review mode.
	 */
	public boolean fromNetwork;
	/**
	 * Created and shown by the submit or timeout dialog just before submitAnswers, whose worker
	 * thread cancels it, so it must be set before submitAnswers runs.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Used as the title and as part of the external progress file name, so a restore finds that
	 * copy only under the same partName.
	 */
	private String partName;
	/** 问答的课程标识 */
	private String courseKey;
	/**
	 * Homework metadata from the question response or a progress file; saveHomeworkAnswers reads
	 * its chapter, course and cache fields, so mode 0 submission needs it set.
	 */
	private TaskQuestionInfo taskQuestion;

	/**
	 * pointIds, questionTypes and questionNum are passed unchanged to buildPointTypesParams for
	 * the self-practice request.
	 */
	private String pointIds;
	private String questionTypes;
	private String questionNum;
	private String extraText;
	private ExamApiParams paramBuilder;
	/**
	 * Countdown for mode 5 in seconds; it stays 0 when "questionTime" is missing or not a number,
	 * and the first timer tick then raises the timeout at once.
	 */
	private int remainSeconds;
	/**
	 * Seconds spent on the current page since the last switch or submit; only mode 5 ticks raise
	 * it, and recordQuestionTime moves it into questionTimes.
	 */
	private int questionTimeCounter = 0;
	/**
	 * Total seconds per question ID over every visit, which buildQuizAnswersJson copies into the
	 * results as quesTime.
	 */
	private HashMap<String, Integer> questionTimes = new HashMap<String, Integer>();

	/**
	 * Keeps the screen on while answering, lets disk and network calls on the main thread run
	 * without StrictMode penalties on API levels above 9, and registers this activity in
	 * ActivityStack so the card button and other screens can find it.
	 */
	@Override
	@SuppressLint("NewApi")
	@TargetApi(9)
	protected void setupLayout() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.exam_layout);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		ActivityStack.activities.add(this);
	}

	@Override
	protected void initData() {
		// Reads every launch extra; getExtras must not return null, and keys that belong to
		// another mode simply stay null.
		thisActivity = this;
		Bundle extras = thisActivity.getIntent().getExtras();
		cmd = extras.getInt("cmd", 0);
		// 问答中课程key
		courseKey = extras.getString("");
		// 章节练习参数
		cwareId = extras.getString("cwareID");
		partName = extras.getString("partname");
		partId = extras.getString("partID");
		questions = (ArrayList<ExamPaper>) extras.getSerializable("questions");
		doneQuestionIds = extras.getStringArrayList("doneQuestionIds");
		questionResults = (ArrayList<QuestionResult>) extras.getSerializable("questionResults");
		// 自助练习参数
		pointIds = extras.getString("pointIDs");
		questionTypes = extras.getString("questionTypes");
		questionNum = extras.getString("questionNum");
		extraText = extras.getString("");
		try {
			// "questionTime" is in minutes, so "30" gives 1800 seconds; Integer.parseInt also
			// throws NumberFormatException on null, leaving remainSeconds at 0.
			remainSeconds = Integer.parseInt(extras.getString("questionTime")) * 60;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		paramBuilder = new ExamApiParams(thisActivity);
	}

	@Override
	protected void initViews() {
		loadingLayout = (LoadingLayout) this.findViewById(R.id.loading);
		viewFlow = (ViewFlow) this.findViewById(R.id.viewflow);
		viewFlow.setVisibility(View.VISIBLE);
		helpImageView = (ImageView) this.findViewById(R.id.helpExamImageView);

		// ------------------------- 顶部控件 --------------------------
		partNameTextView = (TextView) this.findViewById(R.id.recordPaperPartNameTextView);
		countTextView = (TextView) this.findViewById(R.id.countTextView);
		leftButton = this.findViewById(R.id.leftButton);
		// Enlarges the back button's touch area by 80 on every side so it is easier to hit.
		ViewUtil.expandTouchArea(leftButton, 80, 80, 80, 80);
		leftButton.setVisibility(View.VISIBLE);
		timerTextView = (TextView) this.findViewById(R.id.titlebarTextView);
		timerTextView.setText(partName);
		rightButton = (TextView) this.findViewById(R.id.rightButton);
		rightButton.setText("");
		rightButton.setBackgroundColor(Color.TRANSPARENT);
		rightButton.setVisibility(View.INVISIBLE);

		// ------------------------- 底部控件 --------------------------
		favoriteButton = (TextView) this.findViewById(R.id.Button_favorite);
		favoriteButton.setVisibility(View.GONE);
		showAnswerButton = (TextView) this.findViewById(R.id.showAnswerButton);
		askButton = (TextView) this.findViewById(R.id.Button_ask);
		// 题目导航
		cardButton = (TextView) this.findViewById(R.id.Button_card);
		cardButton.setText(""); // 表示题卡的显示效果
		cardButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void bindListeners() {

		rightButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		askButton.setOnClickListener(this);
		showAnswerButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		cardButton.setOnClickListener(this);
		helpImageView.setOnClickListener(this);
		this.findViewById(R.id.Button_calc).setOnClickListener(this);

		viewFlow.setOnViewSwitchListener(new ViewFlow.OnViewSwitchListener() {
			@Override
			public void onViewSwitched(View view, int position) {
				// Must run before currentIndex and currentQuestionId change, so the seconds
				// already counted are credited to the page being left rather than the new one.
				recordQuestionTime();
				currentIndex = position;
				currentQuestionId = questions.get(position).getQuestionId();
				currentQuestionCode = questions.get(position).getQuestionCode();

				// Clears the record of an open answer panel, since the new page starts with it
				// closed.
				answerShownIndex = -1;
				ExamHistoryItem questionState = questionStates.get(currentQuestionId);
				// Builds the header from the stored numbering, for example typeIndex 2 as a
				// Chinese numeral followed by that type's name.
				partNameTextView.setText(ExamUtils.toChineseNumber(questionState.getTypeIndex()) + "" + questionState.getTypeName());
				try {
					if (getCurrentFocus() != null) {
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TaskExamActivity.this.getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Shows a 1-based position: page 0 of 20 questions reads "1/20".
				countTextView.setText(currentIndex + 1 + "/" + questions.size());
			}
		});
	}

	/**
	 * Credits at least one second per visit: with nothing stored and a counter of 0 it stores 1,
	 * with 5 stored and a counter of 7 it stores 12; it then resets the counter. Outside mode 5
	 * the counter never rises, so each switch adds exactly one.
	 */
	private void recordQuestionTime() {

		if (questionTimes.get(currentQuestionId) != null) {
			if (questionTimeCounter < 1) {
				questionTimes.put(currentQuestionId, questionTimes.get(currentQuestionId) + 1);
			} else {
				questionTimes.put(currentQuestionId, questionTimes.get(currentQuestionId) + questionTimeCounter);
			}
		} else {
			if (questionTimeCounter < 1) {
				questionTimes.put(currentQuestionId, 1);
			} else {
				questionTimes.put(currentQuestionId, questionTimeCounter);
			}
		}
		questionTimeCounter = 0;
	}

	/**
	 * The dialog cannot be cancelled. The positive button shows the progress dialog and submits
	 * the answers, while the negative button closes the activity without submitting or saving
	 * progress.
	 */
	private void showTimeoutDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.exam_time_out_hasnet).setCancelable(false).setPositiveButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				progressDialog = ProgressDialogFactory.createProgressDialog(activity, getString(R.string.exam_result_loading));
				progressDialog.show();
				submitAnswers(activity);
				dialog.cancel();
			}
		}).setNegativeButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				activity.finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void loadData() {
		switch (cmd) {
		// 章节的开始标识
		case 0:
			if (NetworkUtil.isNetworkAvailable(thisActivity)) {
				fromNetwork = true;
				// Tries a saved homework first; the saved list is used only when it holds
				// questions and a taskQuestion was read with it, and otherwise the questions are
				// fetched again.
				restoreProgress();
				if (questions != null && questions.size() > 0 && taskQuestion != null) {
					initQuestions();
					rightButton.setVisibility(View.VISIBLE);
				} else {
					requestHomeworkQuestions(); // 获取试题数据
				}
			} else {
				ToastUtil.showMessage(thisActivity, R.string.global_no_internet);
				finish();
			}
			break;
		// 章节练习查看试题
		case 1:
			fromNetwork = false;
			currentIndex = 0;
			buildQuestionStates();
			if (!StringUtil.isEmpty(partName)) {
				timerTextView.setText(partName);
			} else {
				timerTextView.setText("");
			}
			countTextView.setVisibility(View.INVISIBLE);
			rightButton.setVisibility(View.GONE);
			if (questions.isEmpty()) {
				ToastUtil.showMessage(thisActivity, R.string.exam_no_question_information);
				finish();
			} else {
				// Opens at the question named by the "questionId" extra; when none matches, the
				// index stays 0 and currentQuestionId stays null. Review mode never starts the
				// timer.
				String questionId = getIntent().getExtras().getString("questionId");
				for (int i = 0; i < questions.size(); i++) {
					if (questions.get(i).getQuestionId().equals(questionId)) {
						currentQuestionId = questions.get(i).getQuestionId();
						currentQuestionCode = questions.get(i).getQuestionCode();

						currentIndex = i;
						break;
					}
				}
				hideLoading();
				questionAdapter = new QuestionAdapter(questions, thisActivity, questionStates, viewFlow);
				viewFlow.setAdapter(questionAdapter, currentIndex);
			}
			break;
		// 自助练习的开始标识
		case 5:
			if (NetworkUtil.isNetworkAvailable(thisActivity)) {
				fromNetwork = true;
				requestSelfExam();
			} else {
				ToastUtil.showMessage(thisActivity, R.string.global_no_internet);
				finish();
			}
			break;
		}
	}

	/**
	 * The timer keeps reposting while paused but only counts when this flag is true, so time in
	 * the background is not charged.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		// Removing the callbacks stops timerTask, which would otherwise keep reposting itself
		// after the activity is gone.
		ActivityStack.activities.remove(this);
		if (timerHandler != null) {
			timerHandler.removeCallbacks(timerTask);
		}
		super.onDestroy();
	}

	/**
	 * Runs once a second on timerHandler. In mode 5 it counts down: from 3 it shows 2, 1 and 0,
	 * and the fourth tick sends the timeout and stops reposting. In the other modes it counts
	 * useTime up.
	 */
	Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			if (resumed) {
				if (cmd == 5) {
					if (remainSeconds > 0) {
						remainSeconds--;
						// 自助练习记录每道试题的时长
						questionTimeCounter++;
						String timeText = ActivityStack.formatTime(remainSeconds);
						timerTextView.setText(timeText);
					} else {
						timeoutHandler.sendEmptyMessage(1715);
						// time is up: the timeout dialog submits or leaves, so the timer stops here
						return;
					}
				} else {
					useTime++;
					String timeText = ActivityStack.formatTime(useTime);
					timerTextView.setText(timeText);
				}
			}
			// repost the task
			timerHandler.postDelayed(this, 1000);
		}
	};
	/** 延时器 */
	private Handler timerHandler;

	/**
	 * Receives 1715 from timerTask once the countdown has reached 0 and opens the timeout dialog
	 * on the main thread.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1715:
				if (NetworkUtil.isNetworkAvailable(TaskExamActivity.this)) {
					showTimeoutDialog(TaskExamActivity.this);
				} else {
					showTimeoutDialog(TaskExamActivity.this);
				}
				break;

			}
		}
	};

	/**
	 * 作业请求试卷的返回值
	 */
	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// QuestionListRequest hands the questions on as 14: the homework's (8) or, for cmd 5, the self-practice's (1534)
			case 14:
				sendMessage(obtainMessage(cmd == 5 ? 1534 : 8, msg.obj));
				break;
			// 获取试卷题目出错
			case 9:
				ToastUtil.show(getApplicationContext(), R.string.exam_question_fault);
				finish();
				break;
			// 获取试卷题目成功
			case 8:
				// The success payload is a map whose "questions" entry holds the list and whose
				// "taskQuestion" entry holds the homework metadata that submission needs later.
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				questions = (ArrayList<ExamPaper>) map.get("questions");
				taskQuestion = (TaskQuestionInfo) map.get("taskQuestion");
				// A missing or empty list ends the screen with a message instead of binding an
				// empty pager.
				if (questions == null || questions.size() <= 0) {
					ToastUtil.show(getApplicationContext(), "该章节无作业！");
					finish();
				} else {
					initQuestions();
					rightButton.setVisibility(View.VISIBLE);
				}
				break;
			// Self-practice needs no taskQuestion because its answers go through submitSelfExam.
			case 1534:
				HashMap<String, Object> mapSelf = (HashMap<String, Object>) msg.obj;
				questions = (ArrayList<ExamPaper>) mapSelf.get("questions");
				if (questions == null || questions.size() <= 0) {
					ToastUtil.show(getApplicationContext(), "该课程无自助练习");
					finish();
				} else {
					initQuestions();
					rightButton.setVisibility(View.VISIBLE);
				}
				break;
			// Sent by requestSelfExam's error listener when the request fails.
			case 1453:
				ToastUtil.show(getApplicationContext(), R.string.exam_question_fault);
				finish();
				break;
			}

		}
	};

	/**
	 * Message 1 moves the pager on by one page from currentIndex.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1: a single answer was chosen, go on to the next question
			if (msg.what == 1) {
				viewFlow.setSelection(currentIndex + 1);
			}
		}
	};

	/** 请求自助练习的试题 */
	private void requestSelfExam() {
		// The URL joins the "examapi" and "EXAM_GET_SELF_QUES" config values and adds the point,
		// type and count parameters as a query; a failed request sends 1453 to dataHandler.
		Map<String, String> paramsMap = paramBuilder.buildPointTypesParams(pointIds, questionTypes, questionNum);
		String url = StringUtil.buildUrl(ConfigManager.getInstance().getConfig().getProperty("examapi")
				+ ConfigManager.getInstance().getConfig().getProperty("EXAM_GET_SELF_QUES"), paramsMap);
		LogUtil.debug("TaskExamActivity", "url = " + url);
		QuestionListRequest questionListReq = new QuestionListRequest(dataHandler, thisActivity, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dataHandler.sendEmptyMessage(1453);
			}
		});

		BaseApplication.getInstance().addRequest(questionListReq);
	}

	private void initQuestions() {
		if (questions != null && questions.size() > 0) {
			// The states must exist before the adapter is created, because the adapter receives
			// them and the switch listener reads them.
			buildQuestionStates();
			if (currentIndex >= questions.size()) {
				currentIndex = 0;
			}
			// Counts answers already held, so a restored homework with 3 of 20 answered shows
			// "3/20".
			countTextView.setText(optionSelections.size() + "/" + questions.size());
			// The only place the timer starts, so the clock runs only once questions are bound.
			timerHandler = new Handler();
			timerHandler.postDelayed(timerTask, 1000);

			currentQuestionId = questions.get(currentIndex).getQuestionId();
			currentQuestionCode = questions.get(currentIndex).getQuestionCode();

			hideLoading();
			questionAdapter = new QuestionAdapter(questions, thisActivity, questionStates, viewFlow);
			viewFlow.setAdapter(questionAdapter, currentIndex);
		} else {
			// 章节练习或自助练习没有试题时
			if (cmd == 0 || cmd == 5) {
				if (NetworkUtil.isNetworkAvailable(thisActivity)) {
					ToastUtil.showMessage(thisActivity, R.string.exam_question_fault);
				} else {
					ToastUtil.showMessage(thisActivity, R.string.global_no_internet);
				}
			} else {
				ToastUtil.showMessage(thisActivity, "");
			}
			finish();
		}
	}

	/**
	 * Numbers questions by runs of the same type label: labels A, A, B, A give typeIndex 1, 1, 2,
	 * 3 and indexInType 1, 2, 1, 1, so only consecutive questions share a type group. Every entry
	 * starts with status 0, and a repeated question ID keeps the last entry.
	 */
	private void buildQuestionStates() {
		questionStates = new HashMap<String, ExamHistoryItem>();
		String currentType = null;
		int typeIndex = 0;
		int indexInType = 0;
		for (int i = 0; i < questions.size(); i++) {
			indexInType += 1;
			String questionType = questionTypeLabel(questions.get(i).getQuestionType());
			String questionId = questions.get(i).getQuestionId();
			if (currentType != null && currentType.equals(questionType)) {
				questionType = currentType;
			} else {
				typeIndex += 1;
				indexInType = 1;
			}
			currentType = questionType;
			ExamHistoryItem historyItem = new ExamHistoryItem();
			historyItem.setQuestionId(questionId);
			historyItem.setTypeName(currentType);
			historyItem.setStatus(0);
			historyItem.setTypeIndex(typeIndex);
			historyItem.setIndexInType(indexInType);
			questionStates.put(questionId, historyItem);
		}
	}

	/**
	 * Codes 1, 2 and 3 each have their own case; any other code returns the initial value of
	 * result.
	 */
	private String questionTypeLabel(int type) {
		String result = "";
		switch (type) {
		case 1:
			result = "";
			break;
		case 2:
			result = "";
			break;
		case 3:
			result = "";
			break;
		}
		return result;
	}

	@Override
	public void setFinishOnTouchOutside(boolean finish) {
		super.setFinishOnTouchOutside(finish);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * pkey is the MD5 of partId, cwareId, the platform "1", the app version, the current time and
	 * the PERSONAL_KEY3 config value, in that order; the same time and version strings are sent
	 * next to it. A fresh random number gives each request a distinct URL, and a failure sends 9
	 * to dataHandler.
	 */
	public void requestHomeworkQuestions() {
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtil.formatDateTime(new Date());
		String version = DeviceInfo.getVersionName(thisActivity);
		String key = partId + cwareId + "1" + version + time + ConfigManager.getInstance().getConfig().getProperty("PERSONAL_KEY3");
		// 1.requestkey
		params.put("pkey", Md5Util.md5Utf8(key));
		params.put("time", time);
		params.put("platformSource", "1");
		params.put("version", version);

		// 2.parameter
		params.put("smallListID", partId);
		params.put("innerCwareID", cwareId);
		params.put("", courseKey);
		params.put("random", String.valueOf(new Random().nextLong()));

		String url = StringUtil.buildUrl(ConfigManager.getInstance().getConfig().getProperty("examapi")
				+ ConfigManager.getInstance().getConfig().getProperty("TASK_EXAM"), params);

		QuestionListRequest questionListReq = new QuestionListRequest(dataHandler, thisActivity, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dataHandler.sendEmptyMessage(9);
			}
		});

		BaseApplication.getInstance().addRequest(questionListReq);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.leftButton:
			// Outside review mode leaving asks for confirmation, which can save progress; review
			// mode simply closes.
			if (cmd != 1) {
				confirmStopExam();
			} else {
				finish();
			}
			break;

		case R.id.rightButton:// 提交
			// Submission needs at least one answered question.
			if (optionSelections.size() > 0) {

				// Credits the time on the page still showing, since no page switch will do it
				// before submission.
				recordQuestionTime();
				showSubmitDialog(this);
			} else {
				ToastUtil.showMessage(thisActivity, R.string.exam_not_do_question);
			}
			break;

		case R.id.showAnswerButton:
			try {
				// Toggles the answer and resolve panels of the visible page and records in
				// answerShownIndex which page has them open; any exception from a page without
				// these views is caught and only printed.
				View answerLayout = viewFlow.getSelectedView().findViewById(R.id.answerLayout);
				if (answerLayout.isShown()) {
					answerShownIndex = -1;
					answerLayout.setVisibility(View.GONE);
					viewFlow.getSelectedView().findViewById(R.id.resolveLayout).setVisibility(View.GONE);
				} else {
					answerShownIndex = currentIndex;
					answerLayout.setVisibility(View.VISIBLE);
					viewFlow.getSelectedView().findViewById(R.id.resolveLayout).setVisibility(View.VISIBLE);
					// 获取最底部
					ListView list = (ListView) viewFlow.getSelectedView().findViewById(R.id.question_opions_list);
					list.setSelection(list.getBottom());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.Button_ask:
			openFaq();
			break;

		case R.id.Button_card:
			// Ignored while questions are still loading.
			if (!loadingLayout.isShown()) {
				Intent intent = new Intent(thisActivity, TaskQuestionListActivity.class);
				Bundle bundle = new Bundle();

				// When a TaskQuestionListActivity is already in ActivityStack, this screen just
				// closes to return to it rather than stacking another; otherwise it forwards its
				// own launch extras along with the results.
				if (cmd == 1) { // 结果题目列表中带过来的，直接返回
					Iterator<Activity> it = ActivityStack.activities.iterator();
					while (it.hasNext()) {
						if (it.next().getClass().equals(TaskQuestionListActivity.class)) {
							// 交回焦点给TaskQuestionListActivity
							finish();
							return;
						}
					}
					bundle = getIntent().getExtras();
					bundle.putSerializable("questionResults", questionResults);
				} else {
					// Rebuilt from the answered question IDs so the card can mark which questions
					// are done.
					doneQuestionIds = new ArrayList<String>();
					Set<String> set = optionSelections.keySet();
					if (set != null) {
						doneQuestionIds.addAll(set);
					}
					bundle.putSerializable("optionSelectAnswerMap", optionSelections);
					((ModelApplication) getApplicationContext()).setCurrentActivity(this);
				}

				bundle.putSerializable("questions", questions);
				bundle.putStringArrayList("doneQuestionIds", doneQuestionIds);
				bundle.putInt("cmd", cmd);
				bundle.putInt("useTime", useTime);
				bundle.putString("partname", partName);// 添加标题

				intent.putExtras(bundle);
				// Request code 1; onActivityResult jumps to whichever question was chosen on the
				// card.
				startActivityForResult(intent, 1);
			}
			break;

		case R.id.Button_calc:
			Intent toCalculate = new Intent(this, CalcActivity.class);
			startActivity(toCalculate);
			break;
		}
	}

	/** 开通问答 */
	private void openFaq() {
		// Uses the course board ID for courseKey, falls back to UserSession.getBid(), and opens
		// nothing when both are empty.
		String siteCourseId = CourseCwareDao.getBoardId(courseKey);
		if (StringUtil.isEmpty(siteCourseId)) {
			siteCourseId = UserSession.getBid();
		}
		if (!TextUtils.isEmpty(siteCourseId)) {
			Intent intent = new Intent(thisActivity, FaqTopicActivity.class);
			intent.putExtra("siteCourseID", siteCourseId);
			intent.putExtra("", currentQuestionId);
			intent.putExtra("", currentQuestionCode);
			if (cmd == 5) {
				// 自助练习没有试卷名
				intent.putExtra("QNoPaperName", "");
			} else {
				intent.putExtra("QNoPaperName", partName);
			}
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	}

	/**
	 * The caller passes the activity that hosts the dialog, which may be a
	 * TaskQuestionListActivity; submitAnswers closes that one too once results are shown.
	 */
	public void showSubmitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.exam_submit_paper).setCancelable(false).setPositiveButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				progressDialog = ProgressDialogFactory.createProgressDialog(activity, getString(R.string.exam_result_loading));
				progressDialog.show();
				submitAnswers(activity);
				dialog.cancel();
			}
		}).setNegativeButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void submitAnswers(final Activity activity) {
		// Grades on a new thread so the progress dialog can show while every answered question is
		// checked.
		Thread thread = new Thread() {
			@Override
			public void run() {
				ArrayList<QuestionResult> results = new ArrayList<QuestionResult>();
				ArrayList<String> doneQuestionIds = new ArrayList<String>();
				ArrayList<String> errorQuestionIds = new ArrayList<String>();
				ArrayList<String> rightQuestionIds = new ArrayList<String>();
				float totalscore = 0; // 总分

				String questionId;
				QuestionResult checkResult;
				ExamPaper question = null;
				StringBuffer userAnswerStr = null;
				Map.Entry<String, ArrayList<Integer>> entry;
				ArrayList<Integer> selections;
				for (Iterator<Map.Entry<String, ArrayList<Integer>>> it = optionSelections.entrySet().iterator(); it.hasNext();) {
					entry = it.next();
					selections = entry.getValue();
					// Keys whose selection list is empty count as unanswered and are skipped.
					if (!selections.isEmpty()) {
						questionId = entry.getKey();
						userAnswerStr = new StringBuffer();
						// Sorting makes the answer string independent of click order: picks [2, 0]
						// become [0, 2], giving option 0's value followed by option 2's.
						Collections.sort(selections);
						question = null;
						for (int j = 0; j < questions.size(); j++) {
							// Scans the whole list and keeps the last question whose ID matches.
							question = questions.get(j).getQuestionId().equals(questionId) ? questions.get(j) : question;
						}

						for (int index : selections) {
							userAnswerStr.append(question.getOptions().get(index).getOptionValue());
						}
						// 输入题需特殊处理
						String userAnswer = userAnswerStr.toString();

						// ExamDao decides the right state used for the right and wrong lists,
						// while the total score below adds a question's score only when the answer
						// string equals its right answer exactly.
						checkResult = ExamDao.checkAnswerByInput(questionId, userAnswer, question);
						checkResult.setQuestionId(questionId);
						checkResult.setUserAnswer(userAnswer);
						checkResult.setRightAnswer(question.getRightAnswer()); // 正确答案
						checkResult.setQuestionType(question.getQuestionType()); // 题目类型
						checkResult.setScore(question.getScore()); // 分数
						checkResult.setSplitScore(question.getSplitScore());
						results.add(checkResult);
						if (userAnswer.equals(question.getRightAnswer())) {
							totalscore += question.getScore();
						}
						doneQuestionIds.add(questionId);
					}
				}
				int j = results.size();
				QuestionResult result;
				for (int i = 0; i < j; i++) {
					result = results.get(i);
					// A right state above 0 counts as correct; every other result goes to the
					// wrong lists.
					if (results.get(i).getRightState() > 0) { // 正确
						rightQuestionIds.add(result.getQuestionId());
					} else {
						Map<String, String> map = new HashMap<String, String>();
						map.put("questioinID", result.getQuestionId());
						map.put("userAnswer", result.getUserAnswer());
						wrongAnswersList.add(map);
						errorQuestionIds.add(result.getQuestionId());
					}
				}

				if (cmd == 5) {
					submitSelfExam(results);
				} else {
					saveHomeworkAnswers(buildAnswersJson(results));
				}
				// Gives this worker thread its own message queue, which Looper.loop at the end
				// then runs, keeping the thread alive after the results screen opens.
				Looper.prepare();
				Intent intent = new Intent(thisActivity, TaskQuestionListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("cmd", 1);
				bundle.putString("", courseKey);
				bundle.putString("cwareID", cwareId);
				bundle.putString("partID", partId);
				bundle.putString("partname", partName);
				if (cmd == 5) {
					try {
						// Time used in mode 5 is the allotted time minus what is left: 30 minutes
						// with 420 seconds left gives 1380. If the extra cannot be parsed, no
						// useTime is put.
						bundle.putInt("useTime", Integer.parseInt(getIntent().getStringExtra("questionTime")) * 60 - remainSeconds);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					bundle.putInt("useTime", useTime);
				}
				bundle.putInt("doneNums", doneQuestionIds.size());
				bundle.putSerializable("questions", questions);
				bundle.putSerializable("questionResults", results);
				bundle.putStringArrayList("errorQuestionIds", errorQuestionIds);
				bundle.putStringArrayList("rightQuestionIds", rightQuestionIds);
				bundle.putStringArrayList("doneQuestionIds", doneQuestionIds);
				bundle.putFloat("totalscore", totalscore); // 总得分
				intent.putExtras(bundle);
				startActivity(intent);
				// Closes the progress dialog, this screen and, when the dialog came from the card
				// list, that screen too.
				progressDialog.cancel();
				finish();
				if (activity instanceof TaskQuestionListActivity) {
					activity.finish();
				}
				Looper.loop();
			}
		};
		thread.start();
	}

	private void submitSelfExam(final ArrayList<QuestionResult> results) {
		if (NetworkUtil.isNetworkAvailable(thisActivity)) {
			// Answers go as form parameters of a POST, with the JSON from buildQuizAnswersJson; a
			// reply with "code" equal to "1" is logged as success and any other reply as failure,
			// with no retry.
			final Map<String, String> params = paramBuilder.buildQuizAnswerParams("", UserSession.getBid(), buildQuizAnswersJson(results));
			String url = ConfigManager.getInstance().getConfig().getProperty("examapi")
					+ ConfigManager.getInstance().getConfig().getProperty("EXAM_SAVE_SELF_QUES");

			StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						String status = jsonObject.optString("code");
						if ("1".equals(status)) {
							LogUtil.info("TaskExamActivity", "提交自助练习成功");
						} else {
							LogUtil.info("TaskExamActivity", "提交自助练习失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					ToastUtil.show(TaskExamActivity.this, "");
				}
			}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					return params;
				}

			};
			BaseApplication.getInstance().addRequest(request);
		} else {
			ToastUtil.show(this, "");
		}
	}

	/**
	 * Produces {"answers":[...]} with one object per result. It reads no instance state, so
	 * quesTime is whatever each result already holds and questionTimes is not consulted.
	 */
	public static String buildAnswersJson(ArrayList<QuestionResult> results) {
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		try {
			for (QuestionResult qr : results) {
				JSONObject tempObj = new JSONObject();
				tempObj.put("questionID", qr.getQuestionId());
				tempObj.put("userAnswer", qr.getUserAnswer());
				tempObj.put("rightAnswer", qr.getRightAnswer());
				tempObj.put("score", qr.getScore());
				tempObj.put("splitScore", qr.getSplitScore());
				tempObj.put("quesType", qr.getQuestionType());
				tempObj.put("quesTime", qr.getQuesTime());
				jsonArr.put(tempObj);
			}
			jsonObj.put("answers", jsonArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	public String buildQuizAnswersJson(ArrayList<QuestionResult> results) {

		// Copies each question's total seconds onto the matching result, for example questionTimes
		// {q1: 12} sets q1's quesTime to 12; these are the same result objects later put into the
		// results bundle.
		for (Map.Entry<String, Integer> entry : questionTimes.entrySet()) {
			for (QuestionResult result : results) {
				if (entry.getKey() != null && entry.getKey().equals(result.getQuestionId())) {
					result.setQuesTime(entry.getValue());
				}
			}

		}
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		try {
			for (QuestionResult qr : results) {
				JSONObject tempObj = new JSONObject();
				tempObj.put("questionID", qr.getQuestionId());
				tempObj.put("userAnswer", qr.getUserAnswer());
				tempObj.put("rightAnswer", qr.getRightAnswer());
				tempObj.put("score", qr.getScore());
				tempObj.put("splitScore", qr.getSplitScore());
				tempObj.put("quesType", qr.getQuestionType());
				tempObj.put("quesTime", qr.getQuesTime());
				jsonArr.put(tempObj);
			}
			// Same per-answer fields as buildAnswersJson, but under the "quesAnswers" key.
			jsonObj.put("quesAnswers", jsonArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	public void saveHomeworkAnswers(String answersJson) {
		if (NetworkUtil.isNetworkAvailable(thisActivity)) {
			String time = DateUtil.formatDateTime(new Date());
			// pkey is the MD5 of the user ID, chapter ID, platform "1", app version, current time
			// and PERSONAL_KEY3; the time and version sent with it are the same values. Without a
			// network connection nothing is sent.
			String key = UserSession.getUid() + taskQuestion.getChapterId() + "1" + DeviceInfo.getVersionName(thisActivity) + time
					+ ConfigManager.getInstance().getConfig().getProperty("PERSONAL_KEY3");
			String mKey = Md5Util.md5Utf8(key);
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", mKey);
			params.put("time", time);
			params.put("platformSource", "1");
			params.put("version", DeviceInfo.getVersionName(thisActivity));
			params.put("userID", UserSession.getUid());
			params.put("courseID", taskQuestion.getCourseId());
			params.put("", courseKey);
			params.put("siteCourseID", taskQuestion.getSiteCourseId());
			params.put("chapterID", taskQuestion.getChapterId());
			params.put("chapterName", taskQuestion.getChapterName());
			params.put("cacheKey", taskQuestion.getCacheKey());
			// spendTime is the elapsed useTime counted by the timer in this mode.
			params.put("spendTime", "" + useTime);
			params.put("quesInfos", answersJson);
			params.put("random", String.valueOf(new Random().nextLong()));
			String url = StringUtil.buildUrl(ConfigManager.getInstance().getConfig().getProperty("examapi") + "/mobile/gjgx/chapter/homework/saveHomeWorkQues.shtm",
					params);
			LogUtil.debug("url", url);
			StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					try {
						JSONObject obj = new JSONObject(arg0);
						obj.optInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					try {
						LogUtil.debug("url", arg0.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			BaseApplication.getInstance().addRequest(request);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String questionId = "-1";
			try {
				// A missing result intent or extras leaves the ID at "-1", which matches no
				// question, so the current page is kept.
				questionId = data.getExtras().getString("questionId");
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (int i = 0; i < questions.size(); i++) {
				if (questionId.equals(questions.get(i).getQuestionId())) {
					currentIndex = i;
					// Moves the pager and also sets the index and IDs directly, so they are
					// correct even before the switch listener fires.
					viewFlow.setSelection(currentIndex);
					currentQuestionId = questions.get(i).getQuestionId();
					currentQuestionCode = questions.get(i).getQuestionCode();
					return;
				}
			}
		}
	}

	public void saveProgress() {
		// Only homework progress is saved. Five objects are written in a fixed order that
		// restoreProgress reads back in the same order, so any change here must be mirrored there;
		// any exception is printed and the save is lost.
		if (cmd == 0) {// 作业
			try {
				File historyFile = new File(getFilesDir().getAbsolutePath() + "/" + UserSession.getSid() + "/"
						+ cwareId + "-" + partId);
				// Removes an older save for the same cwareId and partId before writing, so each
				// part keeps at most one internal progress file.
				FileUtil.deleteFile(historyFile.getAbsolutePath());
				FileUtil.createFolder(historyFile.getParent());
				historyFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(historyFile);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(optionSelections);
				// The index and elapsed time are autoboxed to Integer, which is what
				// restoreProgress casts them back to.
				oos.writeObject(currentIndex);
				oos.writeObject(useTime);
				oos.writeObject(questions);
				oos.writeObject(taskQuestion);
				oos.close();
				fos.close();
				// When external storage is mounted, a copy goes under the configured download
				// path, keyed by user, session, cwareId, partId and partName.
				if (FileSpaceUtil.isSdCardMounted()) {
					String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
					String path = cachePath + ConfigManager.getInstance().getConfig().getProperty("downloadpath") + "/exam_temp";
					// sd卡保存路径
					File sdFile = new File(path + "/_" + UserSession.getUid() + "/_" + UserSession.getSid() + "/" + cwareId + "_" + partId + "_" + partName);
					if (sdFile.exists()) {
						sdFile.delete();
					}
					FileUtil.createFolder(sdFile.getParent());
					sdFile.createNewFile();
					copyFile(historyFile, sdFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void restoreProgress() {
		try {
			File sdFile = null;
			File historyFile = null;
			if (cmd == 0) {// 作业
				// 继续执行记录的题目
				File f = new File(getFilesDir().getAbsolutePath() + "/" + UserSession.getSid() + "/"
						+ cwareId + "-" + partId);
				if (FileSpaceUtil.isSdCardMounted()) {
					String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
					String path = cachePath + ConfigManager.getInstance().getConfig().getProperty("downloadpath") + "/exam_temp";
					// sd卡保存路径
					sdFile = new File(path + "/_" + UserSession.getUid() + "/_" + UserSession.getSid() + "/" + cwareId + "_" + partId + "_" + partName);
				}
				// The internal file wins over the external copy; with neither present nothing is
				// read.
				if (f.exists()) {
					historyFile = f;
				} else if (sdFile != null && sdFile.exists()) {
					historyFile = sdFile;
				} else {
					historyFile = null;
				}
				if (historyFile != null && historyFile.exists()) {
					// Reads fields in write order; any failure, including a rejected class, jumps
					// to the catch and can leave earlier fields already replaced.
					ObjectInputStream ois = openProgressStream(historyFile);
					optionSelections = (HashMap<String, ArrayList<Integer>>) ois.readObject();
					currentIndex = (Integer) ois.readObject();
					useTime = (Integer) ois.readObject();
					questions = (ArrayList<ExamPaper>) ois.readObject();
					taskQuestion = (TaskQuestionInfo) ois.readObject();
					ois.close();
				}
				// Both copies are deleted after a successful read, so a saved homework is resumed
				// only once; a failed read skips this and leaves them.
				if (f.exists()) {
					FileUtil.deleteFile(f.getAbsolutePath());
				}
				if (sdFile != null && sdFile.exists()) {
					FileUtil.deleteFolder(sdFile.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filters classes during deserialization by element name: "[[Ljava.lang.Integer;" has its last
	 * '[' at index 1, so the element "Ljava.lang.Integer;" is stripped to java.lang.Integer. "[I"
	 * is a one-letter element and passes as a primitive array. A plain name must start with
	 * java.lang., java.util. or com.obdera., and anything else raises InvalidClassException.
	 */
	private static ObjectInputStream openProgressStream(File file) throws IOException {
		return new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int start = name.lastIndexOf('[') + 1;
				String element = name.substring(start);
				boolean primitiveArray = start > 0 && element.length() == 1;
				if (start > 0 && element.startsWith("L") && element.endsWith(";")) {
					element = element.substring(1, element.length() - 1);
				}
				if (!primitiveArray && !element.startsWith("java.lang.") && !element.startsWith("java.util.")
						&& !element.startsWith("com.obdera.")) {
					throw new InvalidClassException(name, "unexpected class in progress file");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Copies in 7 KB chunks and returns true only when the whole copy finished without an
	 * exception.
	 */
	public boolean copyFile(File sourceFile, File targetFile) {

		boolean isSuccess = false;
		try {
			InputStream in = new FileInputStream(sourceFile);
			FileOutputStream out = new FileOutputStream(targetFile);
			byte[] buf = new byte[7 * 1024];
			int len = 0;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Hiding the layout also enables the card button, which checks whether loadingLayout is shown.
	 */
	public void hideLoading() {
		loadingLayout.hide();
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * The positive button only closes the dialog and answering goes on; the negative button saves
	 * progress, which only mode 0 writes, and closes the screen.
	 */
	private void confirmStopExam() {
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setTitle("您是否要停止做题？");
		builder.setPositiveButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (cmd != 1) {
					saveProgress();
				}
				dialog.cancel();
				finish();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		// Same rule as the back button: confirm outside review mode, close at once in review mode.
		if (cmd != 1) {
			confirmStopExam();
		} else {
			finish();
		}
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();
	}
}
