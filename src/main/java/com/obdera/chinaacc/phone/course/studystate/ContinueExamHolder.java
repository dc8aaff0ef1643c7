/*
 * Builds the continue-practice card on a course page and decides what it shows and what it opens.
 * refreshContinueState and updateLastPaper load the newest locally cached paper into lastPaper.
 * When a paper exists and the item is not selected, its name and progress are shown, and tapping
 * the card reopens it in DoQuestionActivity. Otherwise the card shows the first stored exam
 * center; the center list is requested from the exam API and the local table rewritten when the
 * cache has expired or the table is empty. Several steps write the subject, topic and purchase
 * flags into UserSession, and later reads and the opened screens depend on them.
 */
package com.obdera.chinaacc.phone.course.studystate;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.CenterNewActivity;
import com.obdera.chinaacc.phone.app.util.MobclickClickListener;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.exam.adapter.RecordAdapter;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.entity.QuestionInfo;
import com.obdera.chinaacc.phone.exam.entity.ScoreDetail;
import com.obdera.chinaacc.phone.exam.newexam.ui.DoQuestionActivity;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamApiUrls;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;
import com.analytics.agent.StatisticsAgent;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 继续做题布局的Holder
 */
public class ContinueExamHolder extends ExpandableItem implements View.OnClickListener {
	LinearLayout rootView;
	LinearLayout continueLayout;
	TextView allExamText;
	TextView paperNameView;
	TextView paperProgressView;

	private Context context;
	/**
	 * Builds the request parameters for the exam API call made in requestCenterList.
	 */
	private ExamApiParams examParams;
	/**
	 * Set at construction, but refreshContinueState may overwrite it with the topic's course id or
	 * topic id, and later clicks then use that value.
	 */
	private String courseId;
	/**
	 * Newest locally cached paper, or null when none was found; it decides between reopening that
	 * paper and showing the exam centers.
	 */
	private QuestionInfo lastPaper;
	private Topic courseInfo;

	
	public ContinueExamHolder(Context context, String courseId, Topic courseInfo) {
		super(null);
		this.context = context;
		this.courseId = courseId;
		this.courseInfo = courseInfo;
		examParams = new ExamApiParams(context);
		initView(context);
	}

	/**
	 * The card click checks lastPaper and the selected state at tap time, so a paper loaded later
	 * by updateLastPaper is used without wiring the listener again.
	 */
	private void initView(final Context context) {
		rootView = (LinearLayout) View.inflate(context, R.layout.course_continue_exam_layout, null);
		continueLayout = (LinearLayout) rootView.findViewById(R.id.ll_layout);
		allExamText = (TextView) rootView.findViewById(R.id.tv_all_exam);
		allExamText.setOnClickListener(this);
		continueLayout.setOnClickListener(new MobclickClickListener(context) {
			@Override
			public void onClick(View v) {
				if (lastPaper != null && !isSelected()) {
					StatisticsAgent.onEvent(context, "tabclassroom_continueexam");
					openLastPaper(lastPaper);
				} else {
					StatisticsAgent.onEvent(context, "tabclassroomQuestions");
					UserSession.setSubjectId(courseId);
					context.startActivity(new Intent(context, CenterNewActivity.class));
				}
			}
		});
		paperNameView = (TextView) rootView.findViewById(R.id.tv_paper_name);
		paperProgressView = (TextView) rootView.findViewById(R.id.tv_paper_progress);
	}


	/*
	 * 更新最新的本地缓存的试卷
	 */
	public void updateLastPaper() {
		// Cleared first so a failed query leaves no stale paper; an empty list makes get(0) throw,
		// the catch absorbs that, and lastPaper stays null. Unlike refreshContinueState, nothing
		// is redrawn when no paper is found.
		lastPaper = null;
		try {
			ArrayList<QuestionInfo> localExamFiles = ExamDbReader.queryLocalExamFiles(courseId);
			lastPaper = localExamFiles != null ? localExamFiles.get(0) : null; // 获取最新的一条缓存
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (lastPaper != null && !isSelected()) {
			showLastPaper(lastPaper);
		}

	}

	public void refreshContinueState() {
		lastPaper = null;
		try {
			ArrayList<QuestionInfo> localExamFiles = ExamDbReader.queryLocalExamFiles(courseId);
			lastPaper = localExamFiles != null ? localExamFiles.get(0) : null; // 获取最新的一条缓存
		} catch (Exception e) {
			e.printStackTrace();
		}
    	/*
    	 * 1.没有缓存记录
    	 * 2.选择的视图是 当前试听 刷新当前最新试听试卷
    	 * 3.选择的试听 却没有没有数据
    	 * 刷新为全部试卷列表
    	 */
		if (lastPaper != null && !isSelected()) {

			showLastPaper(lastPaper);
		} else {
			UserSession.setSubjectId(courseId);
			// In the selected (trial) case the session and courseId switch to the topic's course
			// id, or to the topic id when CourseDao reports that the logged-in user has that
			// topic; refreshPaper then loads centers for the chosen id.
			if (isSelected() && courseInfo != null) {  //试听的时候处理
				String courseName = courseInfo.getCourseName();
				// A missing course name, or the literal text "null", falls back to the topic name.
				if (StringUtil.isEmpty(courseName) || "null".equals(courseName)) {
					courseName = courseInfo.getTopicName();
				}
				UserSession.setTid(courseInfo.getTopicId());
				UserSession.setSubjectName(courseName);
				UserSession.setSubjectId(courseInfo.getCourseId());
				courseId = courseInfo.getCourseId();
				if (UserSession.isLoggedIn()) {
					boolean isBuy = CourseDao.hasCourse(courseInfo.getTopicId(), UserSession.getUid());//tid
					if (isBuy) {
						UserSession.setSubjectId(courseInfo.getTopicId());//tid
						courseId = courseInfo.getTopicId();
					}
					UserSession.setBought(isBuy);
				} else {
					UserSession.setBought(false);
				}
			}
			refreshPaper(courseId);
		}
	}

	public LinearLayout getRootView() {
		return rootView;
	}

	/**
	 * Shows whatever centers are stored first, then fetches only when online and either the cache
	 * entry keyed by API setting, course and uid has expired or no open centers are stored. A
	 * populated, fresh cache therefore costs no request, and an empty courseId does nothing at
	 * all.
	 */
	public void refreshPaper(String courseId) {
		if (!StringUtil.isEmpty(courseId)) {
			showLatestCenter();
			String cacheKey = ConfigManager.getInstance().getConfig().getProperty("EXAM_QZ_CENTER_INTERFACE") + courseId + UserSession.getUid();
			if (NetworkUtil.isNetworkAvailable(context)) {
				// 初始化加载或强制刷新
				if (CacheUtils.isExpired(1, cacheKey) || ExamDbReader.queryOpenCenters(courseId, UserSession.getUid()).isEmpty()) {
					requestCenterList(courseId);
				}
			} else {
				ToastUtil.showNotice(context, R.string.global_no_internet);
			}
		}
	}

	/**
	 * Reads stored open centers for the session's subject id rather than a parameter, so callers
	 * must set UserSession's subject first. The first center's name, kept in the year field, is
	 * shown and the progress text hidden; with no centers a no-data label is shown instead.
	 */
	private void showLatestCenter() {
		ArrayList<PaperInfo> centers = new ArrayList<PaperInfo>();
		ArrayList<PaperInfo> centerList = ExamDbReader.queryOpenCenters(UserSession.getSubjectId(), UserSession.getUid());
		if (centerList != null && centerList.size() > 0) {
			PaperInfo centerTemp = centerList.get(0);
			paperNameView.setText(centerTemp.getYear());
			paperProgressView.setVisibility(View.INVISIBLE);
		} else {
			paperNameView.setText("暂无数据");
		}
	}

	/**
	 * 调用接口获取试卷信息，并保存在本地
	 */
	public void requestCenterList(final String courseId) {
		if (StringUtil.isEmpty(courseId)) {
			ToastUtil.showToast(context, "课程ID不能为空");
			return;
		}
		if (NetworkUtil.isNetworkAvailable(context)) {
			final ArrayList<PaperInfo> centers = new ArrayList<PaperInfo>();
			Map<String, String> params = examParams.buildCourseParams(courseId, "");
			String url = StringUtil.buildUrl(ExamApiUrls.getApiUrl("examapi", "EXAM_QZ_CENTER_INTERFACE"), params);

			// Volley delivers this listener on the main thread, so the callback can update the
			// views directly.
			StringRequest request = new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject json = new JSONObject(response);
						// Only code "1" with a non-empty centerList changes anything; any other
						// response leaves the stored centers and the views untouched.
						if ("1".equals(json.optString("code"))) {
							JSONArray jsonList = json.optJSONArray("centerList");
							if (jsonList != null && jsonList.length() > 0) {
								// The old centers for this course and user are deleted and the new
								// ones saved inside one transaction, so the stored list is
								// replaced as a whole.
								DbHelper.getInstance().beginTransaction();
								ExamDbWriter.deleteCenter(courseId, UserSession.getUid());
								for (int i = 0; i < jsonList.length(); i++) {
									PaperInfo info = new PaperInfo();
									JSONObject centerJson = jsonList.optJSONObject(i);
									// Each JSON field goes into a PaperInfo field with an
									// unrelated name, and showLatestCenter depends on this
									// mapping: for example, centerName is stored in year and read
									// back from there.
									info.setGrade(centerJson.optString("createTime"));
									info.setYear(centerJson.optString("centerName"));
									info.setArea(centerJson.optString("CenterYear"));
									info.setUpdateTime(centerJson.optString("excSiteCourseID"));
									info.setTag(centerJson.optString("creator"));
									info.setStatus(centerJson.optString("siteCourseID"));
									info.setLevel(centerJson.optString("centerParam"));
									info.setSource(centerJson.optString("description"));
									info.setChapter(centerJson.optString("sequence"));
									String provideUser = centerJson.optString("provideUser");
									// optString returns the text "null" for a JSON null, and that
									// text is stored as an empty string here.
									if (provideUser == null || "null".equals(provideUser)) {
										provideUser = "";
									}
									info.setSection(provideUser);
									info.setDuration(centerJson.optString("openStatus"));
									info.setSubjectName(centerJson.optString("centerID"));
									info.setPaperType(centerJson.optString("centerType"));
									info.setCode(centerJson.optString("siteCwID"));
									// The course id and uid are stored with each row so that rows
									// can be matched by course and user, as deleteCenter and
									// queryOpenCenters do.
									info.setDifficulty(courseId);
									info.setCreateTime(UserSession.getUid());
									centers.add(info);
									ExamDbWriter.saveCenter(info);
								}
								DbHelper.getInstance().setTransactionSuccessful();
								DbHelper.getInstance().endTransaction();
								if (centers != null && centers.size() > 0) {
									PaperInfo centerTemp = centers.get(0);
									paperNameView.setText(centerTemp.getYear());
									paperProgressView.setVisibility(View.INVISIBLE);
								} else {
									showLatestCenter();
								}


							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure the stored centers, if there are any, are shown instead.
					ToastUtil.showToast(context.getApplicationContext(), R.string.exam_center_fault);
					showLatestCenter();
				}
			});
			BaseApplication.getInstance().addRequest(request);
		} else {
			ToastUtil.showToast(context, "请连接网络");
		}
	}

	@Override
	public void onClick(View v) {
		// Every click records the current courseId as the session subject before CenterNewActivity
		// opens.
		UserSession.setSubjectId(courseId);
		switch (v.getId()) {
			case R.id.tv_all_exam://全部
				StatisticsAgent.onEvent(context, "tabclassroomQuestions");
				UserSession.setSubjectId(courseId);
				context.startActivity(new Intent(context, CenterNewActivity.class));
				break;

		}
	}
	
	/**
	 * 计算权重百分比
	 * 
	 * @param total
	 * 当前总数
	 * @param percentage
	 * 当前百分比
	 * @return
	 */
	private double calcPercent(int total, int percentage) {
		// Returns percentage divided by total as a percent rounded to two decimals, or 0 when
		// total is not positive. For example, total 8 and percentage 3 give 37.5; times 100 that
		// is 3750, which rounds to 3750 and divides back to 37.5.
		int percent = 0;
		double weight;
		if (total > 0) {
			weight = ((double) percentage * 100) / (double) total;
		} else {
			weight = 0d;
		}
		weight *= 100d;
		percent = (int) Math.round(weight);
		return ((double) percent / 100d);
	}

	/*
	 * 展示上一次的作答成绩情况
	 */
	private void showLastPaper(QuestionInfo lastPaper) {
		// Shows the cached paper's name, kept in point. When RecordAdapter finds a local score
		// record, it also shows a 已做 label computed by calcPercent from that record's counts.
		paperNameView.setText(lastPaper.getPoint());
		// 百分比
		ScoreDetail detail = RecordAdapter.readLocalRecord(lastPaper);
		if (detail != null) {
			double percent = calcPercent(detail.getWrongCount(), detail.getTotalCount());
			paperProgressView.setVisibility(View.VISIBLE);
			paperProgressView.setText("已做" + percent + "%");
		}
	}


	/**
	 * Rebuilds the center and paper objects that DoQuestionActivity reads, taking them from fields
	 * of the cached QuestionInfo under the field mapping noted inline. A non-numeric note skips
	 * setSort and leaves the sort unset.
	 */
	private void openLastPaper(QuestionInfo record) {
		Intent intent = new Intent(context, DoQuestionActivity.class);
		PaperInfo paper = new PaperInfo();
		paper.setSubjectName(record.getUserAnswer());// paperID
		paper.setYear(record.getPoint());// paperName
		paper.setStatus(record.getQuestionType());// siteCourseID
		QuestionDetail questionDetail = new QuestionDetail();
		questionDetail.setSource(record.getTip());
		questionDetail.setAnalysis(record.getQuestionTitle());
		try {
			questionDetail.setSort(Integer.parseInt(record.getNote()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		intent.putExtra("center", paper);
		intent.putExtra("paper", questionDetail);
		intent.putExtra("cmd", 0);
		context.startActivity(intent);
	}

}
