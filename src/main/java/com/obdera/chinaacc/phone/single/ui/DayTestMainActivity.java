/*
 * Runs a daily-practice screen: a cover flow with one card per checked topic of the current user,
 * each card tied to an exam paper for the chosen practice date. A content observer, onResume and
 * onActivityResult all lead to refresh, which rebuilds subjects and questions from the local DAO,
 * or falls back to a remote load, and then calls showCard. showCard either shows the error layout
 * or calls setupCards, which builds the adapter once, selects a card and loads that card's paper.
 * subjects and questions stay parallel by index, and the field position carries the selected card
 * across resumes and returns from other screens.
 */
package com.obdera.chinaacc.phone.single.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.CareExamActivity;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.app.util.ExamListLoader;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.faq.adapter.DayTestCardAdapter;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.image.RapidClickGuard;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.home.ui.SubjectSelectActivity;
import com.obdera.chinaacc.phone.single.request.QuestionRequest;
import com.obdera.chinaacc.phone.single.view.FancyCoverFlow;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayTestMainActivity extends BaseActivity {

	/**
	 * One entry per checked topic, with the topic id as a string code; index i here matches
	 * questions index i and cover-flow card i.
	 */
	protected List<CategoryItem> subjects;
	// 引入观察者
	private DataChangeObserver observer;
	/**
	 * Starts with one shared placeholder per subject; loadQuestion replaces a card's entry when
	 * its paper arrives.
	 */
	private List<ExamPaper> questions;
	private DayTestCardAdapter adapter;
	/**
	 * Starts as today's formatted date and is replaced by the day returned from the calendar; it
	 * goes into the question URL and onto each loaded paper.
	 */
	private String practiceDate;
	private FancyCoverFlow coverFlow;
	private TextView titleView, backButton;
	/**
	 * placeholderQuestion is one instance shared by every slot and marked started, so the go-test
	 * button does nothing on a card whose paper has not loaded.
	 */
	private ExamPaper placeholderQuestion, selectedQuestion;
	private TextView dateView;
	private String requestUrl;
	private FaqRequest urlBuilder;
	protected List<Topic> courses;
	public static String today;
	private LinearLayout titleLayout;
	private LoadingLayout loadingLayout;
	private LoadErrLayout errorLayout;
	/**
	 * Index of the card last selected in the cover flow, starting at 0; onResume and the calendar
	 * result refresh at this index.
	 */
	private int position = 0;

	/**
	 * Created as a field of the activity, so it runs on the main thread; only message 0 is acted
	 * on, and it refreshes starting at card 0.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				refresh(0);
				break;

			default:
				break;
			}
		}
	};

	/** 监听是否有课程 */
	private class DataChangeObserver extends ContentObserver {

		private Handler handler;

		/**
		 * The same handler is given to the ContentObserver base and kept here, so change callbacks
		 * and the posted refresh both run through it.
		 */
		public DataChangeObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			handler.sendEmptyMessage(0);
		}

		/**
		 * Both onChange overloads send the same message, so either callback path refreshes the
		 * screen.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 设置根视图
	 */
	@Override
	protected void setupLayout() {
		setContentView(R.layout.fag_daytest_main);
	}

	@Override
	protected void initData() {
		subjects = new ArrayList<CategoryItem>();
		questions = new ArrayList<ExamPaper>();
		// 监听课程列表变化
		observer = new DataChangeObserver(updateHandler);
		// With notifyForDescendants set, changes under updateAllUri also count; onDestroy
		// unregisters this observer.
		getContentResolver().registerContentObserver(CareExamActivity.updateAllUri, true, observer);

		practiceDate = DateUtil.formatDate(new Date());
		today = DateUtil.formatDate(new Date());
		urlBuilder = new FaqRequest();
		placeholderQuestion = new ExamPaper();
		placeholderQuestion.setStarted(true);
	}

	/**
	 * 初始化视图
	 */
	@Override
	protected void initViews() {
		backButton = (TextView) findViewById(R.id.bar_left);
		backButton.setVisibility(View.VISIBLE);
		ViewUtil.setPadding(backButton, 100, 100, 100, 100);
		dateView = (TextView) findViewById(R.id.tv_daytest_date);
		titleLayout = (LinearLayout) this.findViewById(R.id.ll_bar_title);
		coverFlow = (FancyCoverFlow) this.findViewById(R.id.fcf_daytest_card);
		titleView = (TextView) this.findViewById(R.id.bar_title);
		errorLayout = (LoadErrLayout) this.findViewById(R.id.load_err);
		loadingLayout = (LoadingLayout) this.findViewById(R.id.layerProgress);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("每日一练");
		// Needs dateView, so it runs after the lookups above.
		setDate(practiceDate);
	}

	@Override
	protected void bindListeners() {
		// 点击每日一练选科目
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!RapidClickGuard.isRapidClick()) {
					Intent intent = new Intent(DayTestMainActivity.this, SubjectSelectActivity.class);
					intent.putExtra("flag", "0");
					intent.putExtra("category", "1");
					intent.putExtra("hasAnim", true);
					// onActivityResult matches on result code rather than this request code; a
					// result code of 1 with a "position" extra selects that card.
					startActivityForResult(intent, 16519);
					overridePendingTransition(R.anim.activity_up_in, R.anim.activity_down_out);
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The calendar needs a current subject, so nothing opens while no subject or topic
				// has been loaded.
				if(!RapidClickGuard.isRapidClick()&&subjects!=null&&subjects.size()!=0&&courses!=null&&!courses.isEmpty()){
				StatisticsAgent.onEvent(DayTestMainActivity.this, "DayTestDate");
				Intent intent = new Intent(activity, DayTestCalendarActivity.class);
				intent.putExtra("practiceDate", practiceDate);
				intent.putExtra("subjectid", subjects.get(position).getCode());
				intent.putExtra("subjectname", subjects.get(position).getName());
				intent.putExtra("pageNum", position);
				// The calendar's reply is read by onActivityResult under result code 22122, with
				// the day in "selectedDay".
				activity.startActivityForResult(intent, 11211);
				activity.overridePendingTransition(R.anim.activity_up_in, R.anim.activity_down_out);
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first load also happens here, after creation, because loadData is empty.
		refresh(position);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (observer != null) {
			getContentResolver().unregisterContentObserver(observer);
		}
		if (adapter != null) {
			// coverFlow is set to null in onDestroy, and the remote success callback checks it
			// before drawing.
			adapter = null;
		}
		coverFlow = null;
	}

	protected void refresh(int item) {
		Log.v(logTag, "update");
		// Order matters: loadSubjects refills subjects before showCard reads it. If
		// fetchSubjects has to run, it is asynchronous and showCard sees an empty list.
		loadSubjects();
		showCard(item);
	}

	protected void loadSubjects() {
		// Both lists are cleared first, so if the remote fallback has nothing to add they stay
		// empty and showCard shows the error.
		subjects.clear();
		questions.clear();
		courses = CourseDao.listCheckedTopics(UserSession.getUid());
		// 远程获取课程
		if (courses == null || courses.isEmpty()) {
			showLoading();
			fetchSubjects();
		} else {
			for (Topic topic : courses) {
				CategoryItem subject = new CategoryItem();
				subject.setCode(String.valueOf(topic.getTopicId()));
				subject.setName(topic.getTopicName());
				subjects.add(subject);
				// Every subject gets the same placeholder at the same index, keeping the two lists
				// the same length.
				questions.add(placeholderQuestion);
			}
		}
		int count = (subjects == null) ? 0 : subjects.size();
		Log.v(logTag, String.format("publicObjects size is %d.", count));
	}

	protected void fetchSubjects() {
		// Offline the loader sends nothing and calls nothing back, so the loading view is hidden
		// here and showCard shows the error.
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			hideLoading();
			return;
		}
		ExamListLoader.loadMyExams(this, new ResultCallback<List<Subject>>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(List<Subject> t) {
				// The lists are refilled here and the cards are then shown at the stored position.
				hideLoading();
				subjects.clear();
				questions.clear();
				ArrayList<Topic> topics = CourseDao.listCheckedTopics(UserSession.getUid());
				if (topics != null) {
					for (Topic topic : topics) {
						CategoryItem subject = new CategoryItem();
						subject.setCode(String.valueOf(topic.getTopicId()));
						subject.setName(topic.getTopicName());
						subjects.add(subject);
						questions.add(placeholderQuestion);
					}
				}
				int count = (subjects == null) ? 0 : subjects.size();
				Log.v(logTag, String.format("publicObjects size is %d.", count));
				// onDestroy drops the cover flow; a reply after that shows nothing.
				if (coverFlow != null) {
					showCard(position);
				}
			}

			@Override
			public void onFail(String msg) {
				// Only the error styling and visibility are set here; no retry listener is
				// attached in this class.
				hideLoading();
				showLoadError();
				errorLayout.setErrVisible(true);
			}
		});
	}

	protected void showCard(int item) {
		// With 3 subjects and item 5, the index falls back to 0 and the first card is shown.
		if (subjects == null || subjects.isEmpty()) {
			errorLayout.setErrVisible(true);
			errorLayout.setRetryVisible(true);
			errorLayout.setErrText("数据获取失败");
		} else {
			errorLayout.setErrVisible(false);
			int current = item;
			if (subjects.size() <= current) {
				current = 0;
			}
			setupCards(subjects, practiceDate, current);
		}
	}

	/**
	 * The adapter is built only on the first call, with that call's date and list; later calls
	 * reuse it and only change the selection, title and listeners.
	 */
	public void setupCards(final List<CategoryItem> subjects, final String practiceDate, final int item) {
		if (this.adapter == null) {
			adapter = new DayTestCardAdapter(DayTestMainActivity.this, subjects, practiceDate);
			this.coverFlow.setSpacing(-100);
			this.coverFlow.setAdapter(adapter);
		}
		this.coverFlow.setSelection(item);
		this.titleView.setText(subjects.get(item).getName());
		// The selected card's paper is requested right away, without waiting for a selection
		// event.
		loadQuestion(item);

		// Each call installs a new listener that replaces the previous one.
		adapter.setCardListener(new DayTestCardAdapter.OnCardActionListener() {

			@Override
			public void onGotestClick(int position) {
				if (!RapidClickGuard.isRapidClick()) {
				selectedQuestion = questions.get(position);
				// A null entry or a started paper, including the placeholder, does nothing.
				if (selectedQuestion != null && !selectedQuestion.getStarted()) {
					StatisticsAgent.onEvent(DayTestMainActivity.this, "DayTestAnalysis");
					Intent intent = new Intent(activity, DayTestInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("question", selectedQuestion);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			}

			@Override
			public void onCollectClick(int position) {
				// 收藏
			}
		});
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeping this index lets onResume and the calendar result come back to the same
				// card.
				DayTestMainActivity.this.position = position;
				loadQuestion(position);
				titleView.setText(subjects.get(position).getName());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * The URL is built from the card's subject code, practiceDate and the user id, and a network
	 * error is silently ignored. When the list is longer than the index, the answer replaces the
	 * entry: with size 3 and position 1, add(1) pushes the old entry to 2 and remove(2) drops it.
	 * When the size equals the index, the answer is appended; when it is shorter, the answer is
	 * not stored.
	 */
	public void loadQuestion(final int position) {
		if (NetworkUtil.isNetworkAvailable(activity)) {

			requestUrl = urlBuilder.buildQuestionsAndOptionsUrl(activity,
					this.subjects.get(position).getCode(), practiceDate, UserSession.getUid());
			QuestionRequest questionRequest = new QuestionRequest(requestUrl,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}, new Response.Listener<ExamPaper>() {

						@Override
						public void onResponse(ExamPaper response) {

							if (response != null) {
								selectedQuestion = response;
								selectedQuestion.setPaperType(practiceDate);
								if (questions.size() > position) {
									questions.add(position, selectedQuestion);
									questions.remove(position + 1);
								} else if (questions.size() >= position) {
									questions.add(position, selectedQuestion);
								}
								// A started paper is already stored in the list, but the adapter
								// is not re-bound for it.
								if (selectedQuestion.getStarted()) {
									return;
								}
							}
							// A null response skips the storing step but still re-binds the
							// adapter.
							if (questions != null && questions.size() > 0 && adapter != null) {
								adapter.setQuestions(questions); // 重新绑定到列表
								adapter.notifyDataSetChanged();
							}
						}
					}, activity);
			// The request is queued under logTag.
			BaseApplication.getInstance().addRequest(questionRequest, logTag);
		} else {
			ToastUtil.show(activity, "请连接网络");
		}
	}

	public void setDate(String date) {
		dateView.setText(DateUtil.toChineseMonthDay(date));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an intent is ignored, whatever its code.
		if (data == null) {
			return;
		}
		// Results are matched by result code, not request code.
		switch (resultCode) {
		case 1: {
			position = data.getIntExtra("position", 0);
			refresh(position);
			break;
		}
		case 22122: {
			// The new date is shown and all cards are reloaded for it at the current position.
			practiceDate = data.getStringExtra("selectedDay");
			setDate(practiceDate);
			refresh(position);
			break;
		}
		default:
			break;
		}
	}

	protected void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	protected void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Only sets the error layout's look; the caller decides when it is visible.
	 */
	protected void showLoadError() {
		errorLayout.setLoadImage(R.drawable.expression_cry);
		errorLayout.setErrText("点击刷新，重新加载");
		errorLayout.setRetryImage(R.drawable.btn_refresh);
		errorLayout.setRetryVisible(true);
		errorLayout.setRetryTextColorSelector(R.color.daytext_refresh_selector);
		errorLayout.setRetryText("刷新");
	}
}
