/*
 * Lets the user pick which exams to follow, shows them as an always-expanded grouped list and
 * decides which screen comes next. loadData creates courseHandler and starts loadExams, which asks
 * the network loader when online and otherwise reads subjects from CourseDao on a worker thread.
 * Every outcome is posted to courseHandler, which fills courseGroups, marks topics already
 * followed and switches between the loading, list and error views. Back, the left bar button and
 * the start button all end in finishChoose, which checks the followed topics, saves flags,
 * notifies updateAllUri observers and opens the next screen named by the "from" and "EXTRA_FLAG"
 * extras.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.adapter.ExamGroupAdapter;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.app.util.ExamListLoader;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.chinaacc.phone.single.ui.DayTestMainActivity;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择关注考试的页面
 */
public class CareExamActivity extends BaseActivity {

	// 刷新全部
	public static final Uri updateAllUri = Uri
			.parse("content://observer/update/all");

	/**
	 * Shared by the adapter, the handler and finishChoose. It is cleared and refilled in place, so
	 * the adapter keeps seeing the same list object.
	 */
	List<Subject> courseGroups;
	private LoadErrLayout loadErrLayout;
	private LoadingLayout loadingLayout;


	private ExamGroupAdapter adapter;
	// 展开列表
	private EListView listView;
	private Handler courseHandler;
	/**
	 * Value of the "EXTRA_FLAG" extra. finishChoose compares it with two fixed labels to pick the
	 * next screen.
	 */
	private String launchFlag;
	/**
	 * 按钮
	 */
	private TextView startStudyButton;
	/**
	 * Value of the "from" extra. "Initialize" lets finishChoose close without any selection and
	 * otherwise sends the user to TabMainActivity.
	 */
	private String fromSource;
	private List<CategoryItem> indicators = new ArrayList<>();
	private TextView titleView;
	private TextView leftButton;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.fragment_choose_course);
	}

	@Override
	protected void initData() {
		launchFlag = getIntent().getStringExtra("EXTRA_FLAG");
		fromSource = getIntent().getStringExtra("from");

	}

	@Override
	protected void initViews() {
		// 返回按钮
		titleView = (TextView) findViewById(R.id.bar_title);
		titleView.setText("选择您关注的考试");
		leftButton = (TextView) findViewById(R.id.bar_left);
		ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
		// 点击屏幕重新加载
		loadErrLayout = (LoadErrLayout) findViewById(R.id.load_err_layout);
		loadErrLayout.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry takes the same path as pull-to-refresh.
				listView.prepareRefresh();
				loadExams();
			}
		});
		// 加载页面
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		// 初始化挡板
		if (loadingLayout != null)
			loadingLayout.setVisibility(View.VISIBLE);
		// 布局
		listView = (EListView) findViewById(R.id.expand_listview_choose_course);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		startStudyButton = (TextView) findViewById(R.id.tvBtn_start_study);
		// The label depends on the start-learn flag, which finishChoose sets to true.
		if (!AppPreferences.getInstance().isStartLearn()) {
			startStudyButton.setText("进入课堂开始学习之旅");

		} else {
			startStudyButton.setText("确   定");
		}
		courseGroups = new ArrayList<>();
		adapter = new ExamGroupAdapter(
				courseGroups, this);
		// Bound to the still-empty courseGroups, which the handler fills later.
		listView.setAdapter(adapter);

	}

	@Override
	protected void bindListeners() {
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Consuming group clicks keeps groups from collapsing on tap, so they stay as
			// expandAllGroups left them.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 默认不响应跳转
				return true;
			}
		});
		listView.setLoadListener(new EListView.LoadListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新事件
				listView.prepareRefresh();
				loadExams();

			}

			@Override
			public void onLoadMore() {
				// 上拉加载事件

			}
		});
		leftButton.setOnClickListener(this);
		startStudyButton.setOnClickListener(this);

	}

	@Override
	protected void loadData() {

		// Created without a Looper argument, so it binds to the thread running loadData. It must
		// exist before loadExams posts any message to it.
		courseHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				//本地缓存数据
				switch (msg.what) {
				// Used when the network load fails, and falls back to the local database read.
				case COURSE_LOACL_ACTION_COMP:
					fetchCoursesLocal();
					break;
				case COURSE_NET_ACTION_COMP:
					// Local reads that find subjects use this same code, so both sources update
					// the list the same way. A null obj leaves the screen unchanged.
					if (msg.obj != null) {
						courseGroups.clear();
						courseGroups
								.addAll((ArrayList<Subject>) msg.obj);
						// Runs after the refill because it sets checked flags on the topics now in
						// the list.
						markSelectedCourses();
						// 取消加载页面视图
						loadingLayout.setVisibility(View.GONE);

						listView.setVisibility(View.VISIBLE);// 设置课程列表可用
						loadErrLayout.setErrVisible(false);
						listView.stopRefresh();
						adapter.notifyDataSetChanged();
						// 默认全部展开
						expandAllGroups();

					}
					break;
				// Sent only by fetchCoursesLocal when the database has no subjects. The toast is
				// shown as well if the network is also down.
				case COURSE_NONE_ACTION_COMP:// 无用户课程
					listView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					loadErrLayout.setVisibility(View.VISIBLE);
					loadErrLayout.setErrVisible(true);
					listView.stopRefresh();
					if (!NetworkUtil.isNetworkAvailable(CareExamActivity.this)) {
						Toast.makeText(CareExamActivity.this,
								"网络不给力哦...", Toast.LENGTH_SHORT).show();
					}
					break;
				}

				// Returning false lets the Handler's own handleMessage run as well, which adds
				// nothing for a plain Handler.
				return false;
			}
		});
		loadExams();

	}

	/* 请求数据的回调函数 */
	private static final int COURSE_LOACL_ACTION_COMP = 0;
	/* 请求数据的回调函数 */
	private static final int COURSE_NET_ACTION_COMP = 11;
	/* 请求数据的回调函数 */
	private static final int COURSE_NONE_ACTION_COMP = 12;

	/**
	 * The source is chosen by connectivity at call time; for example, when offline the database is
	 * read.
	 */
	public void loadExams() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			fetchCoursesFromNet();
		} else {
			fetchCoursesLocal();
		}
	}

	public void fetchCoursesFromNet() {

		ExamListLoader.loadMyExams(this,
				new ResultCallback<List<Subject>>() {

					@Override
					public void onSuccess(List<Subject> result) {
						Message.obtain(courseHandler, COURSE_NET_ACTION_COMP,
								result).sendToTarget();
					}

					@Override
					public void onFailure(String error) {
						// courseGroups is attached, but the handler ignores obj for this code and
						// reads the database again.
						Message.obtain(courseHandler, COURSE_LOACL_ACTION_COMP,
								courseGroups).sendToTarget();
					}

					@Override
					public void onStart() {
					}
				});
	}

	public void fetchCoursesLocal() {
		// Runs the database read off the main thread; the result goes back to courseHandler.
		new Thread() {
			@Override
			public void run() {
				ArrayList<Subject> subjects = CourseDao
						.listUserSubjects(UserSession.getUid());
				// A null or empty result becomes COURSE_NONE_ACTION_COMP, so a user with no stored
				// subjects sees the error layout.
				if (subjects != null && subjects.size() > 0) {
					Message.obtain(courseHandler, COURSE_NET_ACTION_COMP,
							subjects).sendToTarget();
				} else {
					Message.obtain(courseHandler, COURSE_NONE_ACTION_COMP,
							subjects).sendToTarget();
				}

			}
		}.start();

	}

	private void expandAllGroups() {
		// Expands by index over the current courseGroups. It runs after notifyDataSetChanged so
		// the list already knows the new group count.
		for (int i = 0; i < courseGroups.size(); i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bar_left:
			finishChoose();
			break;
		case R.id.tvBtn_start_study:
			finishChoose();

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and routed through finishChoose, so it follows the same
		// selection checks as the buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishChoose();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * With no followed topic: coming from "Initialize" just closes; if exams are listed, a toast
	 * asks for one and the screen stays; if the list is empty, the login flag opens
	 * TabMainActivity and carries on below, while any other flag closes. Otherwise it stores the
	 * flags, notifies observers, logs the statistics event, opens TabMainActivity for "Initialize"
	 * or the screen matched by launchFlag, and finishes with result 1.
	 */
	private void finishChoose() {
		ArrayList<Topic> listChecked = CourseDao.listCheckedTopics(UserSession
				.getUid());
		if (listChecked == null || listChecked.size() == 0) {
			if (fromSource != null && fromSource.equals("Initialize")) {
				finish();
				return;
			}
			if(courseGroups != null && courseGroups.size() != 0) {
				ToastHelper.showText(this, "请至少关注一门考试！");
				return;
			}

			if (StringUtil.isNotEmpty(launchFlag) && launchFlag.equalsIgnoreCase("登录")) {
				Intent intent = new Intent(this.activity, TabMainActivity.class);
				this.startActivity(intent);
			} else {
				finish();
				return;
			}
		}
		// Turns the guide off and start-learn on, which also changes the button label on the next
		// visit.
		AppPreferences.getInstance().setShowGuide(false);
		AppPreferences.getInstance().setStartLearn(true);
		// Tells every observer registered on updateAllUri to refresh.
		getContentResolver().notifyChange(updateAllUri, null);
		StatisticsAgent.onEvent(this, "Choose_Focusedexam");
		if (fromSource != null && fromSource.equalsIgnoreCase("Initialize")) {
			Intent intent = new Intent(this.activity,
					TabMainActivity.class);
			this.startActivity(intent);
		} else if (launchFlag != null) {
			Intent intent = null;
			Class<?> cls = null;
			if (launchFlag.equalsIgnoreCase("每日一练")) {
				cls = DayTestMainActivity.class;

			} else if (launchFlag.equalsIgnoreCase("登录")) {
				cls = TabMainActivity.class;
			}
			// A launchFlag that matches neither label opens nothing, but the activity still
			// finishes with result 1.
			if (cls != null) {
				intent = new Intent(this.activity, cls);
				this.startActivity(intent);
			}

		}
		setResult(1, null);
		finish();
	}

	/**
	 * 根据本地已关注的课程标记选中状态
	 */
	private void markSelectedCourses() {
		// For each checked video, its getThumbnail() value is compared with the course id of every
		// topic in every group, and each match is checked. For example, a value equal to the
		// course id of two topics checks both.
		List<Video> list = CourseDao.listCheckedVideos(UserSession
				.getUid());
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String courseid = list.get(i).getThumbnail();
				// Videos with an empty value are skipped.
				if (!"".equals(courseid)) {
					for (int j = 0; j < courseGroups.size(); j++) {
						List<Topic> lists = courseGroups.get(j)
								.getTopics();
						// Groups with no topic list are skipped.
						if (lists == null) {
							continue;
						}
						for (int k = 0; k < lists.size(); k++) {
							if (courseid.equals(lists.get(k).getCourseId())) {

								courseGroups.get(j).getTopics()
										.get(k).setChecked(true);
							}

						}
					}
				}
			}
		}

	}

}
