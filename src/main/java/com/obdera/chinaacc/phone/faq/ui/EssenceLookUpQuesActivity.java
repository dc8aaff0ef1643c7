/*
 * Shows one quiz question read-only, looked up by the "questionID" intent extra. initViews
 * inflates a header for the question stem and a footer for the answer, statistics and analysis,
 * and hides the footer's user-answer fields. loadData calls loadQuestionDetail. When the network
 * is available, it sends a Volley string request for the question detail. The JSON reply is parsed
 * into a CourseExam with AnswerItem options, and the options whose value appears in the answer
 * string are marked. Then the header, footer and an OptionAdapter are attached to the list. A
 * reply whose code is not "1", or which has no questionDetail, closes the screen with a toast. A
 * request error shows a refresh layout whose retry runs the load again.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.annotation.SuppressLint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.exam.adapter.OptionAdapter;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.CourseExam;
import com.obdera.chinaacc.phone.exam.newexam.view.CommonContentView;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class EssenceLookUpQuesActivity extends BaseActivity {
	/** 返回 */
	private TextView leftBarView;
	/** 标题 */
	private TextView barTitleView;
	/** 右侧按钮控件 */
	private TextView rightBarView;
	/** 题型 */
	private TextView questionTypeView;
	/** 加载错误提示View */
	private LoadErrLayout loadErrView;
	/** 等待页面控件 */
	private LoadingLayout loadingLayout;
	/** 问题ID */
	private String questionId;
	/** 试题的题干View */
	private TextView questionTitleView;
	/** 试题的正确答案View */
	private TextView rightAnswerView;
	/** 测验次数 View */
	private TextView censusView;
	/** 您的答案、正误提示（已隐藏） */
	private TextView yourAnswerView, isRightView;
	/** 测验解析 */
	private CommonContentView analysisView;
	/** 题干header主布局 */
	private View headerView;
	/** 题干footer主布局 */
	private View footerView;
	/** 测验题列表 */
	private ListView listView;
	/** 适配器 */
	private OptionAdapter adapter;
	private TextView secondAnswerView;
	private LinearLayout rightLayout;
	/** 请求接口参数创建对象 */
	private ExamApiParams paramBuilder;

	@Override
	protected void setupLayout() {
		this.setContentView(R.layout.essence_look_up_ques);
	}

	@Override
	protected void initData() {
		paramBuilder = new ExamApiParams(this);
		questionId = getIntent().getStringExtra("questionID");
	}

	@Override
	protected void initViews() {
		/** 加载失败布局 */
		loadErrView = (LoadErrLayout) findViewById(R.id.LoadErrLayout);
		/** 加载中布局 */
		loadingLayout = (LoadingLayout) findViewById(R.id.LoadingLayout);
		// 左侧按钮
		leftBarView = (TextView) findViewById(R.id.bar_left);
		// The ViewUtil helper gives the back button a bottom margin of 80.
		ViewUtil.setMargins(leftBarView, 0, 0, 0, 80);
		// 右侧按钮
		rightBarView = (TextView) findViewById(R.id.bar_right);
		rightBarView.setVisibility(View.GONE);
		// 顶部标题
		barTitleView = (TextView) findViewById(R.id.bar_title);
		barTitleView.setText("查看原题");
		// 题型
		questionTypeView = (TextView) findViewById(R.id.tv_ques_type);
		listView = (ListView) findViewById(R.id.lv_ques_body);
		// 测验题主布局
		headerView = LayoutInflater.from(this).inflate(
				R.layout.day_test_header, null);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.day_test_footer, null);
		// This screen has no user answer, so the "your answer", right/wrong and answer-label views
		// stay hidden.
		footerView.findViewById(R.id.tv_your_answer).setVisibility(View.GONE);
		footerView.findViewById(R.id.tv_isright).setVisibility(View.GONE);
		footerView.findViewById(R.id.tv_youanswer_dsc).setVisibility(View.GONE);
		rightLayout = (LinearLayout) footerView.findViewById(R.id.ll_right);
		secondAnswerView = (TextView) footerView.findViewById(R.id.tv_second_aw);
		questionTitleView = (TextView) headerView
				.findViewById(R.id.tv_question_title);

		// 测验题的正确答案
		rightAnswerView = (TextView) footerView
				.findViewById(R.id.tv_right_answer);

		// 测验题的您的答案
		yourAnswerView = (TextView) footerView.findViewById(R.id.tv_your_answer);

		// 测验题正误
		isRightView = (TextView) footerView.findViewById(R.id.tv_isright);

		// 测验题次数
		censusView = (TextView) footerView.findViewById(R.id.tv_ques_census);

		// 测验题解析
		analysisView = (CommonContentView) footerView.findViewById(R.id.tv_ques_analysis);
		setAnalysisLayoutParams(analysisView);
	}

	@SuppressLint("InlinedApi")
	private void setAnalysisLayoutParams(CommonContentView analysisView) {
		// Wraps the analysis view in both directions. LinearLayout margins are in pixels, so the
		// right gap is 15 px whatever the screen density.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 15;
		analysisView.setLayoutParams(params);
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void bindListeners() {
		leftBarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// 重新加载回调
		loadErrView.setRetryClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The error layout is hidden before the reload so that the loading layout, not the
				// old error, is what shows while the request runs.
				loadErrView.setErrVisible(false);
				loadQuestionDetail();
			}
		});

	}

	@Override
	protected void loadData() {
		// The footer is shown before the request starts, so its answer and analysis areas are
		// visible once the list is filled.
		footerView.setVisibility(View.VISIBLE);
		loadQuestionDetail();
	}

	/**
	 * 加载试题
	 */
	private void loadQuestionDetail() {
		boolean hasNetwork = NetworkUtil.isNetworkAvailable(activity);
		if (hasNetwork) {
			loadingLayout.show();
			// The endpoint is the "examapi" base property followed by the question-detail path
			// property. StringUtil.buildUrl combines it with the parameters built from questionId.
			String url = StringUtil.buildUrl(ConfigManager.getInstance()
					.getProperties().getProperty("examapi")
					+ ConfigManager.getInstance().getProperties()
							.getProperty("EXAM_QZ_GET_QUESTION_DETAIL"),
					paramBuilder.buildQuestionIdParams(questionId));

			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The loader is hidden first on every reply, successful or not, so no
							// path below needs to hide it.
							loadingLayout.hide();
							try {
								JSONObject json = new JSONObject(response);
								// Only the code "1" counts as success. Any other code shows a
								// toast and closes the activity.
								if ("1".equals(json.optString("code"))) {
									JSONObject questionDetail = json
											.optJSONObject("questionDetail");
									CourseExam exam = new CourseExam();
									if (questionDetail == null
											|| "null".equals(questionDetail)) {
										ToastUtil.show(activity, "获取原题失败，请与客服联系");
										activity.finish();
										return;
									}
									// CourseExam fields are reused under unrelated names. Type
									// holds quesViewType. PaperId holds questionID. EndTime holds
									// the answer, which is used below as the correct-answer
									// text, and TotalScore holds the analysis, which is shown
									// below. Level holds the attempt count, Status holds the
									// correct rate, and Region holds the type name.
									exam.setSubject(questionDetail
											.optString("content"));
									// 试题类型
									exam.setTitle(questionDetail
											.optString("quesTypeID"));
									exam.setRemark(questionDetail
											.optString("parentID"));
									// 试题的正确率
									exam.setStatus(questionDetail
											.optString("correctRate"));
									// 试题
									exam.setType(questionDetail
											.optString("quesViewType"));
									// 问题ID
									exam.setPaperId(questionDetail
											.optString("questionID"));
									// 试题的得分
									exam.setCreator(questionDetail
											.optString("score"));
									exam.setEndTime(questionDetail
											.optString("answer"));
									exam.setRegion(questionDetail
											.optString("viewTypeName"));
									// 解析
									exam.setTotalScore(questionDetail
											.optString("analysis"));
									// 测验次数
									exam.setLevel(questionDetail
											.optString("questionIDCnt"));

									// Options are optional. With no qzOptionList, or an empty one,
									// setQuestions is never called, so the later checks must
									// handle a null or empty list.
									JSONArray qzOptionList = json
											.optJSONArray("qzOptionList");
									if (qzOptionList != null
											&& qzOptionList.length() > 0) {
										List<AnswerItem> questions = new ArrayList<AnswerItem>();
										for (int i = 0; i < qzOptionList
												.length(); i++) {
											JSONObject optionJson = qzOptionList
													.optJSONObject(i);
											AnswerItem item = new AnswerItem();
											// The option fields are reused too. UserId holds
											// "qusetionID", the key spelled as the reply has it.
											// Answer holds the option label, Score holds the
											// sequence, and Analysis holds quesValue, which is
											// matched against the answer below. optInt gives 0
											// when a key is missing.
											item.setUserId(optionJson
													.optInt("qusetionID"));
											item.setAnswer(optionJson
													.optString("quesOption"));
											item.setScore(optionJson
													.optInt("sequence"));
											item.setAnalysis(optionJson
													.optString("quesValue"));
											questions.add(item);
										}
										exam.setQuestions(questions);
									}

									List<AnswerItem> questions = exam
											.getQuestions();
									String answer = exam.getEndTime();
									// Each option is marked by substring match. With the answer
									// "AC" and option values "A", "B" and "C", A and C get status
									// 3 and B gets status 0. An option whose value is empty is
									// contained in any answer, so it also gets status 3.
									if (!StringUtil.isEmpty(answer)
											&& questions != null
											&& questions.size() > 0) {
										for (int i = 0; i < questions.size(); i++) {
											AnswerItem item = questions
													.get(i);
											if (answer.contains(item
													.getAnalysis())) {
												item.setStatus(3);
											} else {
												item.setStatus(0);
											}
										}
									}
									// 设置试题类型
									questionTypeView.setText(exam.getRegion());
									if (exam.getSubject() != null) {
										// 设置试题标题
										questionTitleView
												.setText(Html.fromHtml(exam
														.getSubject()));
									}
									// With no options the option-style answer row is hidden, and
									// the answer appears in secondAnswerView instead. Joining the
									// text with the parsed HTML turns that HTML into plain text.
									if (questions == null || questions.isEmpty()) {
										rightLayout.setVisibility(View.GONE);
										secondAnswerView
												.setVisibility(View.VISIBLE);
										secondAnswerView
												.setText("正确答案:\n"
														+ Html.fromHtml(exam
																.getEndTime()));
									} else {
										// 设置试题的正确答案
										rightAnswerView.setText(Html
												.fromHtml(exam.getEndTime()));
									}
									// 设置测验次数被回答的次数和正确率
									censusView.setText("本题已被回答"
											+ exam.getLevel() + "次,正确率"
											+ exam.getStatus() + "%");
									// A blank analysis, or the literal string "null" from the
									// server, is shown as 无.
									if (StringUtil.isBlank(exam.getTotalScore())
											|| "null".equals(exam.getTotalScore())) {
										analysisView.setContent("无");
									} else
										analysisView.setContent(exam
												.getTotalScore());
									// Header and footer are added before setAdapter, because older
									// ListView versions do not accept headers after an adapter is
									// set.
									listView.addHeaderView(headerView);
									listView.addFooterView(footerView);
									// The adapter gets the possibly null option list and the whole
									// exam, which carries the answer and type fields.
									adapter = new OptionAdapter(
											exam.getQuestions(),
											EssenceLookUpQuesActivity.this,
											exam);
									listView.setAdapter(adapter);
								} else {
									ToastUtil.show(activity, "获取原题失败，请与客服联系");
									activity.finish();
									return;
								}
							} catch (JSONException e) {
								// A malformed reply is only logged. The loader is already hidden
								// and no error layout is shown.
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network and server errors hide the loader and show the refresh
							// layout. Its retry listener is set in bindListeners.
							loadingLayout.hide();
							showRetryLayout();
						}
					});
			BaseApplication.getInstance().addRequest(stringRequest);
		} else {
			// Without a network the error shows with no retry button, so this layout gives no way
			// to reload.
			loadErrView.setErrText("无网络连接,请检查网络");
			loadErrView.setRetryVisible(false);
			loadErrView.setErrVisible(true);
			ToastUtil.show(activity, "请连接网络");
		}
	}

	/**
	 * Sets up the error layout as a refresh prompt, with text, image, colour selector and button
	 * label, before making it visible.
	 */
	protected void showRetryLayout() {
		// 设置加载失败
		loadErrView.setErrText("点击刷新，重新加载");
		loadErrView.setRetryImage(R.drawable.btn_refresh);
		loadErrView.setRetryVisible(true);
		loadErrView.setRetryTextColorSelector(R.color.daytext_refresh_selector);
		loadErrView.setRetryText("刷新");
		loadErrView.setErrVisible(true);
	}
}
