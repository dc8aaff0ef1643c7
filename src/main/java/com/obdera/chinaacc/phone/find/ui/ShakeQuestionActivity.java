/*
 * Shows one random practice question after a shake and submits the user's answer. A topic the user
 * has checked is picked at random. If none is stored, the user's exams are loaded and the pick
 * retried; if there is still none, the user is sent to choose exams, after which onActivityResult
 * starts loading again. Submitting posts the joined options with an MD5-signed parameter set, then
 * shows the right answer, the user's answer, the analysis, and either a coin reward or a
 * wrong-answer notice. One ProgressDialog field covers each loading and submitting step, and every
 * request outcome cancels it.
 */
package com.obdera.chinaacc.phone.find.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.request.PostStringRequest;
import com.analytics.agent.StatisticsAgent;
import com.obdera.acc.classroom.sdk.util.TextUtil;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.CareExamActivity;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.util.ExamListLoader;
import com.obdera.chinaacc.phone.app.util.SoundPlayer;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.find.model.FindParser;
import com.obdera.chinaacc.phone.find.model.SubmitResult;
import com.obdera.chinaacc.phone.find.util.ApiRequestBuilder;
import com.obdera.chinaacc.phone.find.util.SortedStringJoiner;
import com.obdera.chinaacc.phone.find.view.QuestionView;
import com.obdera.chinaacc.phone.single.view.GifView;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ShakeQuestionActivity extends BaseActivity {

	private QuestionView questionView;
	private TextView submitButton;
	private TextView typeText;
	private View errorView;
	private View bottomBar;
	private GifView gifView;
	private SoundPlayer coinSound;

	private ProgressDialog progressDialog;
	private View questionContainer;
	private LoadErrLayout errorContainer;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_shake_ques);
	}

	@Override
	protected void initData() {
		// The dialog stays up until a request callback dismisses it, since showProgress makes it
		// non-cancelable.
		showProgress("正在获取题目...");
		loadQuestion();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.bar_title)).setText("摇到习题");
		bottomBar = findViewById(R.id.bottom);
		View backImageView = findViewById(R.id.bar_left);
		ViewUtil.expandTouchArea(backImageView, 0, 0, 0, 100);

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		submitButton = (TextView) findViewById(R.id.submit);
		questionView = (QuestionView) findViewById(R.id.qv);
		typeText = (TextView) findViewById(R.id.type);
		errorView = findViewById(R.id.tvErr);
		gifView = (GifView) findViewById(R.id.gifView);

		coinSound = new SoundPlayer(getApplicationContext(), R.raw.shake_coin);
		questionContainer = findViewById(R.id.shake_ques_container);
		errorContainer = (LoadErrLayout) findViewById(R.id.error_container);
		// The error layout is shown without its retry button, so an unparsable question response
		// leaves only the error layout.
		errorContainer.setRetryVisible(false);
	}

	@Override
	protected void bindListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The analytics event is recorded on every tap, including taps with nothing
				// chosen.
				StatisticsAgent.onEvent(ShakeQuestionActivity.this,
						"DiscoverShake_Submit");
				List<String> choices = questionView.getChosenOptions();
				// An empty selection only shows a toast; a null paper from QuestionView does
				// nothing. Neither case shows a progress dialog.
				if (choices == null || choices.isEmpty()) {
				    Toast.makeText(getApplicationContext(), "您尚未选择任何选项", Toast.LENGTH_SHORT).show();
				} else {
				    ExamPaper question = questionView.getData();
				    if (question != null) {
				        showProgress("正在提交答案...");
				        // The joined string is sent to the server and later compared, after
				        // trimming, with the paper's getSectionName, so its format must match how
				        // the right answer is stored there.
				        String answer = SortedStringJoiner.join(choices);
				        submitAnswer(question.getPaperId(), answer);
				    }
				}
			}
		});

	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void releaseResources() {
	}

	/**
	 * 加载随机习题
	 */
	private void loadQuestion() {
		// With no checked topic, the pick is repeated after the exam list loads; if it is still
		// empty the care-exam dialog follows, as it does when the load fails.
		String subjectIds = pickRandomSubjectId();
		LogUtil.debug("ShakeQuestionActivity",
				" 获取本地选择的关注的id subjectIds = " + subjectIds);
		if (TextUtil.isEmpty(subjectIds)) {
			LogUtil.debug("ShakeQuestionActivity", "我的考试求我的考试");
			ExamListLoader.loadMyExams(activity, new ResultCallback<List<Subject>>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(String errMsg) {
					LogUtil.debug("ShakeQuestionActivity", "我的考试获取失败");
					// This only cancels the progress dialog. Every
					// request outcome calls it.
					dismissProgress();
					showCareExamDialog();
				}

				@Override
				public void onSuccess(List<Subject> subjectList) {
					dismissProgress();
					String refreshedIds = pickRandomSubjectId();
					LogUtil.debug("Request",
							"ShakeQuestionActivity 获取我的考试的id response "
									+ refreshedIds);
					if (StringUtil.isEmpty(refreshedIds)) {
						showCareExamDialog();
					} else {
						loadQuestionList(refreshedIds);
					}
				}
			});
		} else {
			loadQuestionList(subjectIds);
		}

	}

	private void loadQuestionList(String subjectIds) {
		String url = ApiRequestBuilder.buildRandomQuestionUrl(subjectIds,
				DeviceInfo.getVersionName(getApplicationContext()));
		LogUtil.debug("Request", "ShakeQuestionActivity获取试题列表 url = " + url);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Both outcomes dismiss the progress dialog first.
						ShakeQuestionActivity.this.dismissProgress();
						ExamPaper question = FindParser.parseQuestion(response);
						// A response FindParser cannot turn into a paper swaps the question
						// container for the error layout; a network error instead shows errorView
						// and leaves both containers as they are.
						if (question != null) {
							questionContainer.setVisibility(View.VISIBLE);
							errorContainer.setVisibility(View.INVISIBLE);
							questionView.setData(question);
							showQuestionType(question);
						} else {
							questionContainer.setVisibility(View.INVISIBLE);
							errorContainer.setVisibility(View.VISIBLE);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v("shake", error.toString());
						ShakeQuestionActivity.this.dismissProgress();
						errorView.setVisibility(View.VISIBLE);
					}

				});
		BaseApplication.getInstance().addRequest(request);

	}

	private String pickRandomSubjectId() {
		ArrayList<Topic> topics = CourseDao.listCheckedTopics(UserSession.getUid());
		List<String> subjectIds = new ArrayList<String>();
		if (!topics.isEmpty()) {
			// floor(random × size) yields an index from 0 to size − 1; with 3 topics and random
			// 0.7 it gives floor(2.1) = 2, the last topic. At most one id is returned, joined by
			// StringUtil.listToString.
			int index = (int) Math.floor(Math.random() * topics.size());
			Topic picked = topics.get(index);
			if (picked != null) {
				subjectIds.add(picked.getTopicId());
			}
		}
		return StringUtil.listToString(subjectIds);
	}

	private void showQuestionType(ExamPaper question) {
		// getTotalCount is read as the question kind: 1 is single choice, 2 multiple choice, 3
		// true/false. Any other value leaves typeText as it was.
		switch (question.getTotalCount()) {
		case 1:
			typeText.setText("单选题");
			break;
		case 2:
			typeText.setText("多选题");
			break;
		case 3:
			typeText.setText("判断题");
			break;
		default:
			break;
		}
	}

	/**
	 * 提交答案
	 */
	protected void submitAnswer(final String id, final String answer) {

		// Both parts of the endpoint come from ConfigManager properties and are concatenated as
		// they stand.
		String url = ConfigManager.getInstance().getProperties().getProperty("courseapi")
				+ ConfigManager.getInstance().getProperties().getProperty("SAVE_RANDOM_QUESTION");
		Log.v("ShakeQuestionActivity", url);

		PostStringRequest request = new PostStringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.v("ShakeQuestionActivity", response);
						// Every successful response, right or wrong, hides the bottom bar and
						// marks the question view not clickable before the result is parsed.
						bottomBar.setVisibility(View.GONE);
						questionView.setClickable(false);
						dismissProgress();
						SubmitResult submitResult = FindParser
								.parseSubmitResult(response);
						if (submitResult != null) {
							// Coins are shown only when code is 1 and isRight is 1. Any other
							// parsed result gets the wrong-answer toast, and an unparsable
							// response gets neither.
							if (1 == submitResult.code
									&& submitResult.isRight == 1) {
								showCoinReward(submitResult.gold);
							} else {
								Toast.makeText(getApplicationContext(), "回答错误!",
										Toast.LENGTH_SHORT).show();
							}
						}

						ExamPaper question = questionView.getData();
						if (question != null) {
							questionView.setRightAnswer(question
									.getSectionName());
							questionView.setUserAnswer(answer);
							// The analysis is getSectionName2 rendered as HTML, or the no-analysis
							// text when it is null or the literal string "null" in any letter
							// case.
							questionView
									.setAnalysis(Html
											.fromHtml(("null").equalsIgnoreCase(question
													.getSectionName2())
													|| question
															.getSectionName2() == null ? "暂无解析"
													: question.getSectionName2()));// 暂无解析
							boolean isRight = false;
							// With an answer string, the footer's verdict comes from comparing
							// trimmed strings locally, e.g. " AB" against "AB " counts as right;
							// the server's isRight only decides the coin reward.
							if (answer != null) {
								isRight = answer.trim().equals(
										question.getSectionName().trim());
							} else {
								isRight = 1 == submitResult.code
										&& submitResult.gold > 0;
							}

							questionView.setIsRight(isRight);

							questionView.showFooter();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v("ShakeQuestionActivity", error.toString());
						dismissProgress();
						Toast.makeText(getApplicationContext(), "请求失败",
								Toast.LENGTH_SHORT).show();
					}

				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				return ApiRequestBuilder.buildAnswerParams(
						UserSession.getUid(), UserSession.getCookie(), id,
						answer,
						DeviceInfo.getVersionName(getApplicationContext()));
			}
		};

		try {
			// Fills the map returned by getParams() with the signed fields. This only reaches the request
			// body if getParams() returns the same map each time it is called. The pkey is an MD5 of
			// cookie, id, answer, the platform "1", version, time, key3 and the sign key, in that
			// order, so the time must be the same value sent as "time".
			Map<String, String> params = request.getParams();
			String time = DateUtil.formatDate(new Date());
			String key3 = ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3");
			String pkey = Md5Util.md5Utf8(UserSession.getCookie() + id + answer
					+ "1" + DeviceInfo.getVersionName(getApplicationContext()) + time + key3
					+ AppPreferences.getInstance().getSignKey());
			// put replaces any key of the same name already placed by buildAnswerParams.
			params.put("answer", answer);
			params.put("ltime", AppPreferences.getInstance().getLoginTime());
			params.put("pkey", pkey);
			params.put("platformSource", "1");
			params.put("questionID", id);
			params.put("time", time);
			params.put("userID", UserSession.getUid());
			params.put("username", UserSession.getCookie());
			params.put("version", DeviceInfo.getVersionName(getApplicationContext()));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		BaseApplication.getInstance().addRequest(request);
	}

	/**
	 * Runs the delayed reward step; message 1020 carries the gold count as an Integer in obj.
	 */
	private Handler rewardHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1020:
				int gold = (Integer) msg.obj;
				gifView.setVisibility(View.GONE);
				// Example: gold 5 gives a long toast saying the answer is right and 5 coins were
				// awarded; gold 0 gives only the right-answer toast. In both cases the coin GIF is
				// hidden.
				if (gold > 0) {
					Toast.makeText(getApplicationContext(),
							String.format("回答正确,奖励%d个金币!", msg.obj),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "回答正确!",
							Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * The coin GIF and sound start at once; about 1000 ms later rewardHandler shows the toast and
	 * hides the GIF.
	 */
	protected void showCoinReward(int gold) {
		gifView.setMovieResource(R.raw.find_coin);
		gifView.setVisibility(View.VISIBLE);
		Message message = Message.obtain();
		message.what = 1020;
		message.obj = gold;
		rewardHandler.sendMessageDelayed(message, 1000);
		playCoinSound();
	}

	private void playCoinSound() {
		coinSound.play();
	}

	protected void dismissProgress() {
		// A second call finds the field null and does nothing, so each callback can call it
		// without checking.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	protected void showProgress(String message) {
		// Any dialog still open is cancelled first, so the field holds only one dialog at a time.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		// The user cannot dismiss it; it stays until dismissProgress or the next showProgress.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void showCareExamDialog() {
		final ExitDialog dialog = new ExitDialog(activity);
		dialog.show();
		ExitDialog.ExitDialogView contentView = dialog.getContentView();
		contentView.messageView.setText("您尚未关注考试,请关注考试");
		contentView.exitView.setText("确认");
		contentView.cancelView.setVisibility(View.GONE);
		// With only the confirm button visible and cancelling disabled, the way forward is the
		// exam-selection screen opened with request code 100.
		dialog.setCancelable(false);
		dialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(activity, CareExamActivity.class);
				ShakeQuestionActivity.this.startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 reloads whatever the result code, so returning with still no checked
		// topics leads through loadQuestion back to the same dialog.
		if (requestCode == 100) {
			showProgress("正在获取题目...");
			loadQuestion();
		}
	}
}
