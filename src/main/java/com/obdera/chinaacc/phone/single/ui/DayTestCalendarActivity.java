/*
 * Shows a pageable month calendar of one subject's daily practice and returns a chosen day to the
 * caller. On start it reads the subject and practice date from the intent, then requests records
 * from 2012-01-01 through today. Each response is split into marked days (status "1") and other
 * days, and both lists go through a Handler to the calendar view. Paging one step forward or back
 * moves currentMonth by one month, narrows the request range to that month and reloads. Tapping a
 * day that is not after DayTestMainActivity.today sends it back as result 22122 and closes the
 * screen.
 */
package com.obdera.chinaacc.phone.single.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.task.CalendarRecordRequest;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.chinaacc.phone.single.model.Subject;
import com.obdera.chinaacc.phone.single.view.calendar.CalendarDay;
import com.obdera.chinaacc.phone.single.view.calendar.MonthView;
import com.obdera.chinaacc.phone.single.view.calendar.ex.CalendarView;
import com.obdera.frame.account.DialogUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日常练习日历
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class DayTestCalendarActivity extends BaseUIActivity implements
		ViewPager.OnPageChangeListener {

	/** 按钮显示及句柄 */
	private TextView barLeft;
	private TextView barTitle;
	private ImageView arrowImage;
	private LinearLayout titleLayout;
	private TextView leftWrongBar;

	/** 要传递的值 */
	private String startDate; 
	private String endDate;
	private String subjectId;
	private String userId;
	private String practiceDate;
	private String subjectName;

	/** 底部布局 */
	private LinearLayout footLayout;

	private CalendarView calendarView;
	private View rootView;

	private String requestUrl;
	private FaqRequest requestBuilder;

	// Index of the page on screen. onPageSelected compares each new position with it to tell a
	// one-page step forward from one back, then stores the new position.
	private int currentPage = 119;// 当前页位置
	/** 标记和不标记的日期 */
	private List<Calendar> markedDays = new ArrayList<Calendar>();
	private List<Calendar> unmarkedDays = new ArrayList<Calendar>();

	/** 当前月 */
	private Date currentMonth;
	// One pattern for parsing intent and server dates and for formatting request bounds.
	// Formatting a Date and parsing it back, as onDayClick does, drops its time of day.
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	@SuppressLint("InflateParams")
	protected View createBodyView() {
		activity = this;
		titleView.setLeftVisible(true);
		rootView = inflater.inflate(R.layout.daytest_calendar_actvity, null);
		// 左侧返回按钮
		leftWrongBar = (TextView) rootView.findViewById(R.id.bar_left_wrong);
		// Enlarges the back button's touch area beyond its drawn bounds.
		ViewUtil.expandTouchArea(leftWrongBar, 100, 100, 100, 100);
		// 获取对应的显示控件
		this.arrowImage = (ImageView) rootView.findViewById(R.id.iv_arrow);
		this.barLeft = (TextView) rootView.findViewById(R.id.bar_left);
		this.barTitle = (TextView) rootView.findViewById(R.id.bar_title);
		this.titleLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_bar_title);
		// 设置不可见
		this.arrowImage.setVisibility(View.GONE);
		this.barLeft.setVisibility(View.GONE);
		// 设置左侧返回按钮可见
		this.leftWrongBar.setVisibility(View.VISIBLE);

		this.calendarView = (CalendarView) rootView
				.findViewById(R.id.daytest_calendar_view);
		// 设置最大月数
		this.calendarView.setCount(120);

		this.footLayout = (LinearLayout) rootView.findViewById(R.id.foot_layout);
		// The footer is shown only when a user id is in the session.
		if (StringUtil.isEmpty(UserSession.getUid())) {
			this.footLayout.setVisibility(View.GONE);
		} else {
			this.footLayout.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	@Override
	protected void initData() {
		// 获取传过来的值
		subjectId = getIntent().getStringExtra("subjectid");
		subjectName = getIntent().getStringExtra("subjectname");
		practiceDate = getIntent().getStringExtra("practiceDate");
		// 显示科目名称
		if (barTitle != null) {
			barTitle.setText(subjectName);
		}
		// 显示当前练习到那月
		try {
			// currentMonth is the base that onPageSelected adds or subtracts months from.
			currentMonth = dateFormat.parse(practiceDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The first load covers everything from this start up to today. Later page changes narrow
		// the range to a single month through resetMonthRange.
		startDate = "2012-01-01";
		endDate = dateFormat.format(new Date());
		userId = UserSession.getUid();
		this.requestBuilder = new FaqRequest();
		// This runs after subjectId, userId and requestBuilder are set, because loadCalendarData
		// builds its URL from them.
		loadCalendarData();
	}

	/**
	 * 切换月份时重置日历的起始时间，结束时间
	 */
	private void resetMonthRange(String day) {
		// For any day of a month, the start becomes the 1st. The end is found by adding one month
		// and subtracting one day, so a day in a 30-day month gives the 1st through the 30th. A
		// null or unparsable day leaves the previous range in place.
		if (day != null) {
			try {
				Date date = dateFormat.parse(day);
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				c.set(Calendar.DATE, 1);// 设置为1号,当前日期既为本月第一天
				startDate = dateFormat.format(c.getTime());
				c.add(Calendar.MONTH, 1);// 月份加一
				c.add(Calendar.DATE, -1);// 日期减1
				endDate = dateFormat.format(c.getTime());
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void bindListeners() {

		calendarView.addOnPageChangeListener(this);
		// 日历练习
		calendarView.setListener(new MonthView.DayClickListener() {
			@Override
			public void onDayClick(CalendarDay day) {
				// 判断点击的日期是否大于今天, 大于今天则提示
				if (!StringUtil.isEmpty(DayTestMainActivity.today)) {
					try {
						Date todayDate = dateFormat
								.parse(DayTestMainActivity.today);
						// Formatting and then parsing strips the time. A tap on today then
						// compares equal to the midnight value of today and is accepted, and only
						// later days get the toast. If today is empty, a tap does nothing.
						Date clickedDate = dateFormat.parse(dateFormat
								.format(day.getDate()));
						if (clickedDate.getTime() > todayDate.getTime())
							ToastUtil.showToast(activity, "时间还没到哦");
						else {
							// 返回主页面的日常练习
							String selectedDay = dateFormat.format(clickedDate);
							Intent intent = new Intent(
									DayTestCalendarActivity.this,
									DayTestMainActivity.class);
							intent.putExtra("selectedDay", selectedDay);
							// The caller receives the picked day as "selectedDay" under result
							// code 22122.
							setResult(22122, intent);
							finish();
						}
					} catch (ParseException e) {
						LogUtil.verbose("DayTestCalendarActivity", "日期解析异常");
					}
				}
			}
		});
		/**
		 * 点击返回
		 */
		leftWrongBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 请求后台数据
	 */
	public void loadCalendarData() {
		// 请求前显示提示框
		DialogUtil.showProgressDialog(activity, "正在获取日历信息...");
		// The progress dialog is already shown, so the offline branch must dismiss it itself.
		if (NetworkUtil.isNetworkConnected(activity)) {
			requestUrl = requestBuilder.buildCalendarInfoUrl(activity, subjectId,
					userId, startDate, endDate);
			CalendarRecordRequest calendarRequest = new CalendarRecordRequest(
					requestUrl, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.showToast(activity, "获取日历信息失败");
							DialogUtil.dismissProgressDialog(activity);
						}
					}, new Response.Listener<List<Subject>>() {
						@Override
						public void onResponse(List<Subject> result) {
							DialogUtil.dismissProgressDialog(activity);
							// A null or empty response leaves the current marks untouched.
							if (result != null && result.size() != 0) {
								// 设置前清除原有的数据
								markedDays.clear();
								unmarkedDays.clear();
								// Old marks are cleared first so days from the previously loaded
								// range do not stay marked after switching months.
								calendarView.clearMarks();
								calendarView.refresh();
								// 分离标记和不标记的日历
								for (int i = 0; i < result.size(); i++) {
									Subject subject = result.get(i);
									Calendar cal = Calendar.getInstance();
									try {
										cal.setTime(dateFormat.parse(subject
												.getName()));
									} catch (ParseException e) {
										e.printStackTrace();
									}
									// 状态为"1"的日期加标记
									if ("1".equals(subject.getUrl())) {
										markedDays.add(cal);
									} else {
										unmarkedDays.add(cal);
									}
								}
								// 标记日历
								if (markedDays.size() > 0) {
									// Each list is sent in its own message, what 0 for marked and
									// 1 for unmarked. The message carries the field list itself,
									// which the handler casts to ArrayList.
									Message message = Message.obtain();
									message.what = 0;
									message.obj = markedDays;
									calendarHandler.sendMessage(message);
								}
								// 不标记日历
								if (unmarkedDays.size() > 0) {
									Message message = Message.obtain();
									message.what = 1;
									message.obj = unmarkedDays;
									calendarHandler.sendMessage(message);
								}
							}
						}
					}, activity);
			// The tag identifies this screen's requests in the application's request queue.
			BaseApplication.getInstance().addRequest(calendarRequest,
					"DayTestCalendarActivity");
		} else {
			DialogUtil.dismissProgressDialog(activity);
			ToastUtil.showToast(activity, "请连接网络");
		}
	}

	// 处理CalendarRequest请求抓取数据
	private Handler calendarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Case 0 applies marks and case 1 applies the unmarked state. Any other code is
			// ignored.
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				ArrayList<Calendar> markedList = (ArrayList<Calendar>) msg.obj;
				if (markedList != null)
					calendarView.markDays(markedList);// 标记
				break;
			case 1:
				@SuppressWarnings("unchecked")
				ArrayList<Calendar> unmarkedList = (ArrayList<Calendar>) msg.obj;
				if (unmarkedList != null)
					calendarView.unmarkDays(unmarkedList);// 不标记
				break;
			}
		}
	};

	@Override
	protected void loadData() {
		// The right title button is hidden and the title shows the subject name read in initData.
		titleView.hideRightButton();
		titleView.setTitle(subjectName);
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		Calendar calendar = Calendar.getInstance();
		// Only a step of exactly one page is handled. From page 119, position 120 loads the next
		// month and 118 loads the previous one. A larger jump changes neither currentPage nor the
		// range.
		if (position == currentPage + 1) {
			calendar.setTime(currentMonth);
			calendar.add(Calendar.MONTH, 1);
			Date nextDate = calendar.getTime();
			// The range is reset before loading so the request covers only the new month.
			// currentMonth is updated afterwards, and it is the base for the next step.
			resetMonthRange(dateFormat.format(nextDate));
			loadCalendarData();
			currentMonth = nextDate;
			currentPage = position;
		} else if (position == currentPage - 1) {
			calendar.setTime(currentMonth);
			calendar.add(Calendar.MONTH, -1);
			Date previousDate = calendar.getTime();
			resetMonthRange(dateFormat.format(previousDate));
			loadCalendarData();
			currentMonth = previousDate;
			currentPage = position;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (resultCode) {
			case 1:
				int position = data.getIntExtra("position", 0);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit path, including back, the close button and choosing a day, goes through here,
		// so each one plays the same slide-down animation.
		overridePendingTransition(R.anim.activity_up_in, R.anim.activity_down_out);
	}
}
