/*
 * Builds the study-report card of a course page and fills it with weekly listening hours, answered
 * questions, study days, a description and a progress value. loadStudyInfo fetches the report
 * through StudyInfoRequest when online, and falls back to CourseDao's local stats on error or when
 * offline; both paths end in bindStudyInfo. The selected (trial) state changes the request
 * parameters, shows placeholders instead of data and blocks opening ReportActivity.
 */
package com.obdera.chinaacc.phone.course.studystate;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.CustomView;
import com.obdera.chinaacc.phone.app.util.MobclickClickListener;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.DefaultValues;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.course.request.CourseApiParams;
import com.obdera.chinaacc.phone.course.request.StudyInfoRequest;
import com.obdera.chinaacc.phone.course.ui.ReportActivity;
import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;
import com.analytics.agent.StatisticsAgent;

/**
 * @Description: 报告
 */
public class StudyReportHolder extends ExpandableItem<Object, Object> {
	LinearLayout rootView;
	TextView daysText;
	TextView weekListenText;
	TextView weekExamText;
	TextView descText;
	CustomView progressBar;
	/**
	 * Tag passed along with the queued request.
	 */
	private String requestTag = "CourseNewStateHolder";
	private Context context;
	private String courseId;
	private Video courseInfo;

	public StudyReportHolder(Context context, String courseId, Video courseInfo) {
		super(null);
		this.context = context;
		this.courseId = courseId;
		this.courseInfo = courseInfo;
		initView(context);

	}

	public void loadStudyInfo(final Context context) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			// When selected, the URL is built with "0" and this course id; otherwise both
			// arguments are passed as null.
			String cmd = "GET_USER_STUDY_INFO";
			String url = selected
				? CourseApiParams.buildCourseUrl(cmd, context, "0", courseId)
				: CourseApiParams.buildCourseUrl(cmd, context, null, null);
			StudyInfoRequest request = new StudyInfoRequest(context, url, new Response.Listener<DefaultValues>() {

				@Override
				public void onResponse(DefaultValues report) {
					bindStudyInfo(report);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// Errors and a missing network both fall back to the locally stored stats for
					// the session's subject and user.
					bindStudyInfo(loadLocalReport());
				}
			});
			BaseApplication.getInstance().addRequest(request, requestTag);
		} else {
			bindStudyInfo(loadLocalReport());
		}
	}

	/**
	 * A null report leaves every view as it was. Fields map as author to days, subtitle to hours,
	 * title to question count, extra to description and progress to percent. Empty or "null" hours
	 * show as "--小时", and an empty progress becomes "0".
	 */
	protected void bindStudyInfo(DefaultValues report) {
		if (report != null) {
			// 试听
			if (isSelected()) {
				weekListenText.setText("--");
				weekExamText.setText("--");
				String days = report.author;
				// In the trial branch an empty day count shows just "--", without the 天 suffix
				// that the other branch always adds.
				String display = TextUtils.isEmpty(days) ? "--" : days + "天";
				daysText.setText(display);
				progressBar.setPercent("0");
				descText.setText("购课后将展示您的学习数据");
			} else {
				String studyTime = report.subtitle;
				String display;
				if (TextUtils.isEmpty(studyTime) || "null".equalsIgnoreCase(studyTime)) {
					display = "--";
				} else {
					display = studyTime;
				}
				weekListenText.setText(display + "小时");
				String examCount = report.title;
				if (TextUtils.isEmpty(examCount) || "null".equalsIgnoreCase(examCount)) {
					display = "--";
				} else {
					display = examCount;
				}
				weekExamText.setText(display + "题");

				String days = report.author;
				display = TextUtils.isEmpty(days) ? "--" : days;
				daysText.setText(display + "天");

				String week = report.extra;
				// An empty description hides the view but keeps its space, because INVISIBLE is
				// used.
				if (TextUtils.isEmpty(week)) {
					descText.setVisibility(View.INVISIBLE);
				} else {
					descText.setVisibility(View.VISIBLE);
					descText.setText(week);
				}
				String percent = report.progress;
				if (TextUtils.isEmpty(percent)) {
					percent = "0";
				}
				progressBar.setPercent(percent);
			}

		}

	}

	protected DefaultValues loadLocalReport() {
		// Keyed by the session's subject id rather than this holder's courseId, so it reflects
		// whichever subject was last stored in UserSession.
		return CourseDao.courseStats(UserSession.getSubjectId(), UserSession.getUid());
	}

	private void initView(final Context context) {
		rootView = (LinearLayout) View.inflate(context, R.layout.course_report_layout, null);
		daysText = (TextView) rootView.findViewById(R.id.tv_days);
		weekListenText = (TextView) rootView.findViewById(R.id.tv_week_listen_time);
		weekExamText = (TextView) rootView.findViewById(R.id.tv_week_exam_time);
		descText = (TextView) rootView.findViewById(R.id.tv_desc);
		progressBar = (CustomView) rootView.findViewById(R.id.cv_progressbar);
		progressBar.setOnClickListener(new MobclickClickListener(context) {
			@Override
			public void onClick(View arg0) {
				setEventId("tabclassroomSubjectScore");
				// Outside the trial state, the Video's title and subtitle become the session's
				// subject id and name before ReportActivity opens, so the report reads that
				// subject.
				if (!selected) {
					if (courseInfo != null) {
						UserSession.setSubjectId(courseInfo.getTitle());
						UserSession.setSubjectName(courseInfo.getSubtitle());
					}
					StatisticsAgent.onEvent(context, "Tabclassroo_StudyEffect");
					Intent intent = new Intent(context, ReportActivity.class);
					context.startActivity(intent);
				} else {
					ToastUtil.showToast(context, "试听不支持此功能");
				}
			}
		});
	}

	public LinearLayout getRootView() {
		return rootView;
	}

	/**
	 * Lets callers set the bar directly, without going through bindStudyInfo.
	 */
	public void setProgressPercent(String percent) {
		progressBar.setPercent(percent);

	}
}
