/*
 * Shows one daily-practice question with its options in a ListView, times the attempt and posts
 * the chosen answer to a server with Volley. onCreate reads the question passed in the intent and
 * fills the header with the stem and the footer with the reference answer, statistics, analysis
 * and knowledge points, or shows the error layout instead. A question already finished reopens
 * read-only with its earlier answer marked and the footer shown. Taps on list rows go through
 * toggleOption, which records chosen positions per paper id in selectedOptions and sets each
 * option's status for the adapter. timerTask counts down once a second while the activity is
 * resumed. submitAnswer turns the choices into an answer string, shows right or wrong and sends
 * it, and a positive parsed id plays a coin GIF and sound.
 */
package com.obdera.chinaacc.phone.single.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.util.SoundPlayer;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.newexam.view.CommonContentView;
import com.obdera.chinaacc.phone.exam.widget.ExamView;
import com.obdera.chinaacc.phone.faq.entity.KnowledgePoint;
import com.obdera.chinaacc.phone.faq.parser.SaveAnswerParser;
import com.obdera.chinaacc.phone.faq.image.RapidClickGuard;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.single.adapter.ExamOptionAdapter;
import com.obdera.chinaacc.phone.single.view.GifView;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.DialogUtil;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 每日一练回答单个问题Activity<br>
 */
public class DayTestInfoActivity extends BaseActivity {

	private TextView backButton;
	private RelativeLayout submitLayout;
	private TextView submitButton;
	private TextView titleText;
	private ExamPaper question;
	private LayoutInflater inflater;
	private TextView timeText;
	private ExamOptionAdapter optionAdapter;
	private RelativeLayout timeCounterLayout;
	private ListView listView;
	private LoadErrLayout loadErrLayout;
	private FaqRequest answerRequest;
	private LinearLayout questionBodyLayout;
	private TextView typeText;
	/**
	 * False once the question is finished or submitted; toggleOption then ignores taps and
	 * timerTask hides the counter.
	 */
	private boolean answerable = true;
	private List<AnswerItem> options;
	/**
	 * Static, so it is shared by every instance of this activity; timerTask rewrites it each tick
	 * from timeText's tag, and submitAnswer reads it to report whether the answer came in time.
	 */
	public static int remainingSeconds = 120;
	private boolean unusedFlag = false;
	/**
	 * Maps a paper id to the list positions chosen for it; an entry is removed when its last
	 * choice is cleared, so a missing key means nothing is chosen.
	 */
	private HashMap<String, ArrayList<Integer>> selectedOptions = new HashMap<String, ArrayList<Integer>>();
	private LinearLayout headLayout;
	private View headerView;
	private View footerView;
	private TextView questionTitleView;
	private TextView rightAnswerText;
	private TextView yourAnswerText;
	private TextView isRightText;
	// 本题正确率
	private TextView censusText;
	// 解析
	private CommonContentView analysisView;
	/**
	 * Reused for each knowledge-point row inflated in onCreate, so only the last row stays
	 * referenced here.
	 */
	private View aboutPointItem;
	private TextView aboutPointContent;
	private RatingBar ratingBar;
	private LinearLayout aboutPointLayout;
	private LinearLayout footerLayout;
	private ImageView timeIcon;
	private List<KnowledgePoint> knowledgePoints;
	private SoundPlayer soundPlayer;
	private GifView gifView;
	/**
	 * Set in onResume and cleared in onPause; timerTask counts down only while it is true, so time
	 * spent paused is not counted.
	 */
	private boolean resumed;
	/**
	 * Id parsed from the last save response; also passed as the object of the coin message.
	 */
	private int insertedId;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.day_test_info);
	}

	@Override
	protected void initData() {
		// The question arrives as a serializable intent extra and may be null, which onCreate
		// handles by showing the error layout.
		question = (ExamPaper) getIntent().getSerializableExtra("question");
		inflater = LayoutInflater.from(activity);
		answerRequest = new FaqRequest();
		soundPlayer = new SoundPlayer(activity, R.raw.shake_coin);
	}

	@Override
	protected void initViews() {
		timeIcon = (ImageView) findViewById(R.id.iv_time_icon);
		// 返回主页
		backButton = (TextView) findViewById(R.id.bar_left);
		ViewUtil.expandTouchArea(backButton, 100, 100, 100, 100);
		titleText = (TextView) findViewById(R.id.bar_title);
		// 计时器
		timeText = (TextView) findViewById(R.id.tv_cal_time);
		typeText = (TextView) findViewById(R.id.tv_ques_type);
		// 提交
		submitButton = (TextView) findViewById(R.id.tv_question_submit);
		// 计时器
		timeCounterLayout = (RelativeLayout) findViewById(R.id.rl_time_counter);
		submitLayout = (RelativeLayout) findViewById(R.id.rl_question_submit);
		questionBodyLayout = (LinearLayout) findViewById(R.id.ll_question_body);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.LoadErrLayout);
		listView = (ListView) findViewById(R.id.lv_ques_body);
		// Header and footer are inflated without a parent and attached to the list below, so they
		// scroll together with the options.
		headerView = inflater.inflate(R.layout.day_test_header, null);
		headLayout = (LinearLayout) headerView.findViewById(R.id.ll_head);
		questionTitleView = (TextView) headerView.findViewById(R.id.tv_question_title);
		// 知识点 参考答案 你的答案 是否正确 本题正确率 解析
		footerView = inflater.inflate(R.layout.day_test_footer, null);
		aboutPointLayout = (LinearLayout) footerView.findViewById(R.id.ll_about_point);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer_layout);
		rightAnswerText = (TextView) footerView.findViewById(R.id.tv_right_answer);
		yourAnswerText = (TextView) footerView.findViewById(R.id.tv_your_answer);
		isRightText = (TextView) footerView.findViewById(R.id.tv_isright);
		censusText = (TextView) footerView.findViewById(R.id.tv_ques_census);
		analysisView = (CommonContentView) footerView.findViewById(R.id.tv_ques_analysis);
		gifView = (GifView) findViewById(R.id.gifView);
		
		// Concatenating with an empty string turns the paper type into text whatever its type, and
		// shows "null" when it is null.
		titleText.setText("" + question.getPaperType());

		// setOverScrollMode exists only above Froyo, so older systems skip the call.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// Header and footer are added as non-selectable items before bindOptions sets the adapter;
		// the header shifts every option's list position up by one.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);

	}

	@Override
	protected void bindListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A rejected tap returns before anything else, so no second request is sent.
				if (RapidClickGuard.isRapidClick()) {// 防连点
					return;
				}
				StatisticsAgent.onEvent(DayTestInfoActivity.this, "DayTestSubmit");
				submitAnswer();
			}
		});

		// 返回
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// When the user starts dragging, focus moves to the list and the soft keyboard is
				// hidden; any error in hiding it is only printed.
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					view.setFocusable(true);
					view.setFocusableInTouchMode(true);
					view.requestFocus();
					try {
						if (activity.getCurrentFocus() != null) {
							InputMethodManager inputMethodManager = (InputMethodManager) activity
									.getSystemService(INPUT_METHOD_SERVICE);
							// 隐藏软键盘
							inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The tag is the question stored by bindOptions; until options are bound it is
				// absent and taps do nothing.
				ExamPaper examPaper = (ExamPaper) adapterView.getTag();
				if (examPaper != null) {
					// Position 0 is the header, so list position 1 becomes option 0; footer
					// positions fall past the option count and toggleOption rejects them.
					int optionPosition = position - 1;
					try {
						if (optionAdapter != null) {
							toggleOption(optionAdapter, examPaper, optionPosition);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		});
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs question and all header and footer views to be set by the time super.onCreate
		// returns. A missing question, or one whose started flag is true, shows the error layout
		// instead.
		if (question != null && !question.getStarted()) {
			// 答案列表
			options = question.getAnswerItems();
			// 关联知识点
			knowledgePoints = question.getFaqList();

			// A finished question opens read-only: remark holds the earlier answer, and each
			// option whose analysis text appears in it gets status 3. For example, remark "AC"
			// with options carrying "A" to "D" highlights the first and third. With a blank remark
			// nothing is highlighted and setAnswerState is not called.
			if (question.getFinished()) {
				answerable = false;
				String remark = question.getRemark();
				if (!StringUtil.isBlank(remark)) {
					// 选项高亮的处理
					if (options != null && options.size() > 0) {
						for (int i = 0; i < options.size(); i++) {
							AnswerItem item = options.get(i);
							if (remark.contains(item.getAnalysis())) {
								item.setStatus(3);
							} else {
								item.setStatus(0);
							}
						}
					}

					// 提交答案后的处理
					if (remark.equals(question.getSectionName())) {

						// Right or wrong is an exact string match with getSectionName, so both the
						// letters and their order must agree.
						isRightText.setText("回答正确");
						yourAnswerText.setTextColor(-9518849);
					} else {
						isRightText.setText("回答错误");
						yourAnswerText.setTextColor(Color.RED);
					}

					yourAnswerText.setText(remark);
					timeCounterLayout.setVisibility(View.GONE);
					// 设置下该题的状态
					setAnswerState("1");
				}
			} else {
				// An unanswered question shows the submit bar and timer and keeps the footer
				// hidden until submission.
				answerable = true;
				setAnswerState("2");
				timeCounterLayout.setVisibility(View.VISIBLE);
			}

			// 添加答案列表
			if (options != null && options.size() != 0) {
				bindOptions(options, question);
				// The tag seeds timerTask's countdown at 120 seconds.
				timeText.setTag(Integer.valueOf(120));
			} else {// 没有答案的的提示
				ToastUtil.show(activity, "获取题目失败，请刷新");
			}
			// A stem containing an image or table tag in either case is rendered by ExamView; any
			// other stem goes to the plain title view through Html.fromHtml. The header is emptied
			// first in both branches.
			if (question.getSubjectCode().contains("<img") || question.getSubjectCode().contains("<IMG")
					|| question.getSubjectCode().contains("<table")
					|| question.getSubjectCode().contains("<TABLE")) {
				headLayout.removeAllViews();
				ExamView examView = new ExamView(activity);
				headLayout.removeView(questionTitleView);
				examView.loadParent(question.getSubjectCode());
				headLayout.addView(examView);
			} else {
				headLayout.removeAllViews();
				headLayout.addView(questionTitleView);
				questionTitleView.setText(Html.fromHtml(question.getSubjectCode()));
			}
			// 正确答案
			rightAnswerText.setText(question.getSectionName());

			// 答题人数
			censusText.setText("本题已被回答" + question.getLastDoneTime() + "次,正确率" + question.getLastScore());
			// A placeholder is shown when the analysis is empty, the literal text "null", or null.
			if ("".equals(question.getSectionName2()) || "null".equals(question.getSectionName2())
					|| question.getSectionName2() == null) {
				analysisView.setContent("暂无");
			} else {
				analysisView.setContent(question.getSectionName2());
			}

			// getTotalCount holds the question type: 1 single choice, 2 multiple choice, anything
			// else true or false; toggleOption treats 1 and 3 as single-select.
			if ("1".equals("" + question.getTotalCount())) {
				typeText.setText("单项选择题");
			} else if ("2".equals("" + question.getTotalCount())) {
				typeText.setText("多项选择题");
			} else {
				typeText.setText("判断题");
			}
			// 相关知识点
			if (knowledgePoints != null && knowledgePoints.size() != 0) {
				// One row per knowledge point is inflated and appended, showing its name and its
				// level as the star rating.
				for (int i = 0; i < knowledgePoints.size(); i++) {
					aboutPointItem = inflater.inflate(R.layout.daytest_about_point, null);
					aboutPointContent = (TextView) aboutPointItem.findViewById(R.id.tv_about_point_content);
					ratingBar = (RatingBar) aboutPointItem.findViewById(R.id.rb_kaopin);
					aboutPointContent.setText("" + knowledgePoints.get(i).getPointName());
					ratingBar.setRating(knowledgePoints.get(i).getPointLevel());
					aboutPointLayout.addView(aboutPointItem);
				}
			}

		} else {
			showLoadError();
		}
	}

	/**
	 * Used when no usable question was passed in: the content is hidden and an error message is
	 * shown without a retry button.
	 */
	private void showLoadError() {
		// 实现错误对应的操作
		hideContent();
		loadErrLayout.setLoadImage(R.drawable.expression_cry);
		loadErrLayout.setErrText("没有题目信息");
		loadErrLayout.setRetryVisible(false);
		loadErrLayout.setErrVisible(true);
	}

	/**
	 * INVISIBLE keeps the views' space in the layout, unlike GONE.
	 */
	private void hideContent() {
		// 隐藏内容视图
		questionBodyLayout.setVisibility(View.INVISIBLE);
		submitLayout.setVisibility(View.INVISIBLE);
	}

	// 开始计时
	private Handler timerHandler = new Handler() {
		// timerHandler only schedules timerTask; this override adds nothing to the default
		// handling.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives the delayed message from showCoinAnimation and hides the coin GIF when its code is
	 * 123456; other codes are ignored.
	 */
	private Handler coinHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 123456:
				gifView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Posted on the first resume and reposting itself every second until onDestroy removes it.
	 */
	private Runnable timerTask = new Runnable() {

		@Override
		public void run() {
			// With answering closed or the error layout showing, the counter is hidden but the
			// task keeps rescheduling.
			if (!answerable || loadErrLayout.isShown()) {
				timeCounterLayout.setVisibility(View.INVISIBLE);
			} else if (resumed) {
				// The count lives in timeText's tag, defaulting to 120 when unset, and is mirrored
				// into remainingSeconds. Example: tag 120 becomes 119 and shows "01:59".
				Integer tag = (Integer) timeText.getTag();
				remainingSeconds = (null == tag) ? 120 : tag;
				remainingSeconds--;
				timeText.setTag(remainingSeconds);
				timeText.setVisibility(View.VISIBLE);
				// At -1 and below the text turns red and shows the timeout message, and the icon
				// is hidden.
				if (remainingSeconds < 0) {
					timeText.setTextColor(Color.RED);
					timeText.setText("答题超时");
					timeIcon.setVisibility(View.INVISIBLE);
				} else {
					timeText.setText(formatCountdown(remainingSeconds));
					timeIcon.setVisibility(View.VISIBLE);
					timeText.setTextColor(Color.WHITE);
				}
			}
			// Reposting unconditionally keeps the loop alive through pauses; only removeCallbacks
			// stops it.
			timerHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * 将秒格式化为倒计时形式: mm:ss
	 * 
	 * @param total 秒数
	 * @return 格式化后的字符串
	 */
	public static String formatCountdown(int total) {

		// Zero or negative input gives "00:00", so the display never shows a minus sign.
		if (total <= 0) {
			return "00:00";
		}

		int minutes = total / 60;

		// Under one hour, 125 seconds gives minutes 2 and seconds 5, returning "02:05".
		if (minutes < 60) { // < 1小时

			int seconds = total % 60;

			return twoDigits(minutes) + ":" + twoDigits(seconds);

		} else { // >= 1小时

			// From one hour on, the hours are dropped from the text: 3725 seconds gives hours 1,
			// minutes 2, seconds 5 and returns "02:05". Above 99 hours a fixed "59:59" is
			// returned.
			int hours = minutes / 60;

			if (hours > 99) {
				return "59:59";
			}

			minutes = minutes % 60;

			int seconds = total - hours * 3600 - minutes * 60;

			return twoDigits(minutes) + ":" + twoDigits(seconds);
		}
	}

	/**
	 * Pads 0 to 9 with a leading zero; negatives and values of 10 or more come back unpadded, so
	 * -5 gives "-5".
	 */
	public static String twoDigits(int digit) {

		if (digit >= 0 && digit < 10) {
			return "0" + Integer.toString(digit);
		} else {
			return digit + "";
		}
	};

	/**
	 * Makes timerTask post only once; later resumes just set resumed, since the task reschedules
	 * itself.
	 */
	private boolean firstResume = true;

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (firstResume) {
			firstResume = false;
			// Same started check as onCreate, so no timer runs behind the error screen.
			if (question != null && !question.getStarted()) {// 开始计时
				timerHandler.postDelayed(timerTask, 1000);
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		// Removing the callback ends the self-reposting loop so it stops touching this activity's
		// views.
		timerHandler.removeCallbacks(timerTask);
		super.onDestroy();
	}

	/**
	 * 给列表添加选项
	 * 
	 * @param options
	 */
	public void bindOptions(List<AnswerItem> options, ExamPaper examPaper) {
		// The click listener finds the question through the list's tag, so the tag is set together
		// with the adapter.
		optionAdapter = new ExamOptionAdapter(options, activity, examPaper);
		listView.setTag(examPaper);
		listView.setAdapter(optionAdapter);
	}

	/**
	 * Positions outside the option list, and all taps once answering is closed, are ignored.
	 * Tapping a chosen option unchooses it (status 0); tapping a new one chooses it (status 3).
	 * Example: type 2 with [0], tap 2 gives [0, 2]; type 1 with [0], tap 2 gives [2] and resets
	 * option 0.
	 */
	public void toggleOption(ExamOptionAdapter examOptionAdapter, ExamPaper currentQuestion, int position) {
		if ((position >= 0) && (position < currentQuestion.getAnswerItems().size()) && answerable) {
			if (selectedOptions.get(currentQuestion.getPaperId()) == null) {
				ArrayList<Integer> optionList = new ArrayList<Integer>();
				optionList.add(position);
				selectedOptions.put(currentQuestion.getPaperId(), optionList);
				currentQuestion.getAnswerItems().get(position).setStatus(3);
			} else {
				if (selectedOptions.get(currentQuestion.getPaperId()).contains(position)) {
					// Integer.valueOf makes remove drop that value rather than the element at that
					// index.
					selectedOptions.get(currentQuestion.getPaperId()).remove(Integer.valueOf(position));
					currentQuestion.getAnswerItems().get(position).setStatus(0);
					// Dropping the empty list keeps a missing key meaning nothing is chosen.
					if (selectedOptions.get(currentQuestion.getPaperId()).isEmpty()) {
						selectedOptions.remove(currentQuestion.getPaperId());
					}
				} else {
					// Types 1 and 3 allow one choice, so the earlier one is reset and cleared
					// before the new one is added.
					if ((currentQuestion.getTotalCount() == 1 || currentQuestion.getTotalCount() == 3)
							&& !selectedOptions.get(currentQuestion.getPaperId()).isEmpty()) {
						currentQuestion
								.getAnswerItems()
								.get(selectedOptions.get(currentQuestion.getPaperId()).get(0))
								.setStatus(0);
						selectedOptions.get(currentQuestion.getPaperId()).clear();
					}
					selectedOptions.get(currentQuestion.getPaperId()).add(position);
					currentQuestion.getAnswerItems().get(position).setStatus(3);
				}
			}
			// Redraws the rows so the new statuses show.
			examOptionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * With nothing chosen only a prompt is shown; otherwise the result appears at once, before the
	 * network call.
	 */
	private void submitAnswer() {
		String userAnswer = getSelectedAnswer();
		String correct = "0";
		// 如果没有选择答案， 则给出提示
		if (question != null) {
			if (!StringUtil.isEmpty(userAnswer)) {

				if (userAnswer.equals(question.getSectionName())) {
					correct = "1";
					isRightText.setText("回答正确");
					yourAnswerText.setTextColor(-9518849);
				} else {
					isRightText.setText("回答错误");
					yourAnswerText.setTextColor(Color.RED);
				}
				yourAnswerText.setText(userAnswer);
				// "1" only while the shared countdown is above zero, so an answer sent at exactly
				// zero counts as late.
				String doTimeEffect = remainingSeconds > 0 ? "1" : "0";
				// The endpoint is the faqapi base followed by the save-answer path, both read from
				// configuration.
				String url = ConfigManager.getInstance().getConfig().getProperty("faqapi")
						+ ConfigManager.getInstance().getConfig().getProperty("DAYTEST_SAVEANSWER_INTERFACE");

				final HashMap<String, String> map = answerRequest.buildSaveAnswerParams(activity, question.getPaperType(),
						UserSession.getUid(), question.getPaperId(), question.getStatus(), UserSession.getUserName(),
						userAnswer, correct, question.getPaperName(), doTimeEffect);

				// Offline, nothing is sent and the submit bar stays, so the user can try again.
				if (NetworkUtil.isConnected(activity)) {
					// Logged out, no request goes out, yet the question is still closed and the
					// footer shown.
					if (UserSession.isLoggedIn()) {
						DialogUtil.showProgressDialog(activity, "正在提交...");
						StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										DialogUtil.dismissProgressDialog(activity);
										// Any non-null response counts as success; the parsed id
										// decides only whether the coin effect plays.
										if (response != null) {
											ToastUtil.show(activity, "提交成功");
											SaveAnswerParser saveAnswerParser = new SaveAnswerParser(activity);
											insertedId = saveAnswerParser.parse(response);
											if (insertedId > 0) {
												// 播放增加金币的动画和音效
												showCoinAnimation();
											}
											// Answering closes only after the server replies, so
											// after an error the user can submit again.
											answerable = false;
											setAnswerState("1");
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										DialogUtil.dismissProgressDialog(activity);
										ToastUtil.show(activity, "提交失败，请重新试");
									}
								}) {
							// Volley sends the map returned here as the POST form body.
							@Override
							public Map<String, String> getParams() throws AuthFailureError {
								return map;
							}
						};
						// The request is queued through the application under logTag.
						BaseApplication.getInstance().addRequest(stringRequest, logTag);
					} else {
						answerable = false;
						setAnswerState("1");
					}
				} else {
					DialogUtil.dismissProgressDialog(activity);
					ToastUtil.show(activity, "请连接网络");
				}
			} else {// 没有选择
				DialogUtil.dismissProgressDialog(activity);
				if (question != null) {
					if (question.getStarted()) {
						ToastUtil.show(activity, "没有题目信息");
					} else {
						ToastUtil.show(activity, "请答题后再提交");
					}
				}
			}
		}
	}

	/**
	 * Sorts the chosen positions in place and appends each option's analysis text in list order,
	 * so picks made as 2 then 0 give option 0's text then option 2's. An empty result means
	 * nothing is chosen.
	 */
	private String getSelectedAnswer() {
		StringBuilder userAnswer = new StringBuilder();
		if (selectedOptions != null && question != null && question.getPaperId() != null) {
			ArrayList<Integer> selectedPositions = selectedOptions.get(question.getPaperId());
			if (selectedPositions != null && selectedPositions.size() > 0) {
				Collections.sort(selectedPositions);
				for (int j = 0; j < selectedPositions.size(); j++) {
					if (options != null && options.size() != 0) {
						for (int k = 0; k < options.size(); k++) {
							Integer selected = selectedPositions.get(j);
							// The option at the selected position adds its letter to the answer.
							if (k == selected) {
								userAnswer.append(options.get(k).getAnalysis());
							}
						}
					}
				}
			}
		}
		return userAnswer.toString();
	}

	/**
	 * 设置答题区状态："1" 已回答，"2" 未回答
	 */
	private void setAnswerState(String state) {
		// Any value other than "1" or "2" leaves both areas unchanged.
		if ("1".equals(state)) {// 该题已回答
			submitLayout.setVisibility(View.GONE);
			footerLayout.setVisibility(View.VISIBLE);
		} else if ("2".equals(state)) {// 该题未回答
			submitLayout.setVisibility(View.VISIBLE);
			footerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the coin GIF, plays the sound at once, and has coinHandler hide the GIF one second
	 * later.
	 */
	protected void showCoinAnimation() {
		gifView.setMovieResource(R.raw.find_coin);
		gifView.setVisibility(View.VISIBLE);
		Message msg = Message.obtain();
		msg.what = 123456;
		msg.obj = insertedId;
		coinHandler.sendMessageDelayed(msg, 1000);

		playCoinSound();
	}

	/**
	 * Plays the coin sound loaded in initData.
	 */
	private void playCoinSound() {
		soundPlayer.play();
	}
}
