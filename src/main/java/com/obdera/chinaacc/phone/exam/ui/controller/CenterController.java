/*
 * Shows the list of exam centers for one subject and opens a paper screen when a row is tapped.
 * The constructor finds the list view, takes the subject ID from the intent extra "subjectID" or
 * from the session, then calls loadCenters. loadCenters calls requestCenters only when the network
 * is up and either the cache entry is expired or the local database has no open centers for this
 * subject and user. A successful reply replaces the stored rows inside one database transaction
 * and posts the new list to the owner's Handler as message 1. Pull-to-refresh calls requestCenters
 * again, and in mode "0" a scroll listener passes upward swipes to the callback.
 */
package com.obdera.chinaacc.phone.exam.ui.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.ui.CwareActivity;
import com.obdera.chinaacc.phone.exam.adapter.CenterAdapter;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamApiUrls;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.chinaacc.phone.exam.ui.PaperActivity;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.XListView;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CenterController implements AdapterView.OnItemClickListener {
	/** activity */
	private Activity activity;
	/** 试卷中心LIst列表 */
	public XListView listView;
	/** 试卷中心集合 */
	private ArrayList<PaperInfo> centers;
	/** 模式 */
	private String mode;
	/** 考试帮助类 */
	private ExamApiParams paramBuilder;
	/** 课程的SubjectID */
	private String subjectId;
	/**
	 * Receives the messages this class sends: 21 before loading, 1 with the fetched list, and -1
	 * on failure; what each one triggers is decided by whoever supplied the Handler.
	 */
	private Handler handler;

	/**
	 * A mode of "0" turns on the scroll listener and the onConfirm call on refresh; any other
	 * value leaves both off.
	 */
	public CenterController(Activity activity, Handler handler, String mode) {
		this.activity = activity;
		this.mode = mode;
		this.handler = handler;
		paramBuilder = new ExamApiParams(this.activity);
		// initView runs before subjectId is assigned, so the refresh key built there uses the
		// session subject ID, while the refresh listener reads the subjectId field later, at
		// refresh time.
		initView();
		subjectId = this.activity.getIntent().getStringExtra("subjectID");

		// Falls back to the session subject when the launching intent carries no "subjectID" extra
		// or an empty one.
		if (StringUtil.isEmpty(subjectId)) {
			subjectId = UserSession.getSubjectId();
		}
		// If both sources are empty, loadCenters returns at once and the list has no adapter until
		// a refresh.
		loadCenters(subjectId);
	}

	/**
	 *  滑动接口定义
	 */
	CwareActivity.CwareListener callback;

	/**
	 * 设置主页滑动接口监听
	 * 
	 * @param l
	 *            监听
	 */
	public void setCallback(CwareActivity.CwareListener l) {
		// Used only in mode "0": onConfirm on each pull refresh and onCancel on each upward scroll
		// step.
		this.callback = l;
	}

	/**
	 * Detects swipe direction from two signals: a change in the first visible position or, when
	 * that position is unchanged, the on-screen Y of the first child view compared with the
	 * previous call.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		private int lastFirstVisibleItem = 0;// 上次的首个可见项
		private int lastY = 0;// 上次的Y坐标
		private boolean flag = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		// Example: the first visible item stays 3 while the child's Y moves from 200 to 150; lastY
		// > y, so movedUp stays true and callback.onCancel() runs. An unchanged Y counts as not
		// moving up.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int y = 0;
			try {
				// 是否向上滑动
				boolean movedUp = true;
				// With no child views there is nothing to measure, so the call does nothing and
				// the remembered values stay as they were.
				if (listView.getChildCount() > 0) {
					View firstVisibleItemView = listView
							.getChildAt(0);

					// 得到一个用于接收坐标的int数组

					int[] location = new int[2];
					// 得到Y坐标
					firstVisibleItemView.getLocationOnScreen(location);
					y = location[1];
					Log.d("onScroll", "firstVisibleItem= " + firstVisibleItem
							+ " , y=" + y);
					if (firstVisibleItem != lastFirstVisibleItem) {
						if (firstVisibleItem > lastFirstVisibleItem) {
							Log.e("--->", "向上滑动");
						} else {
							Log.e("--->", "向下滑动");
							movedUp = false;
						}
						// Y is reset whenever the first visible item changes, so the next call
						// compares positions within the same row.
						lastFirstVisibleItem = firstVisibleItem;
						lastY = y;
					} else {
						if (lastY > y) {
							Log.i("--->", "->向上滑动");
						} else if (lastY < y) {
							Log.i("--->", "->向下滑动");
							movedUp = false;
						} else {
							// 静止
							movedUp = false;
						}
						lastY = y;
					}
					if (movedUp) {
						callback.onCancel();
					}
				}
			} catch (Exception e) {
				// Any exception from measuring or from the callback is logged and dropped, so
				// scrolling itself is unaffected.
				LogUtil.error("CenterFragment", e.toString());
			}
		}

	};

	/** 初始化View */
	public void initView() {

		listView = (XListView) activity.findViewById(R.id.examCenterListView);
		listView.setOnItemClickListener(this);

		// 下拉刷新
		listView.setPullRefreshEnable(true);
		// Only pull-down refresh is used; load-more stays off, which matches the empty onLoadMore
		// below.
		listView.setPullLoadEnable(false);

		if ("0".equals(mode)) {
			listView.setOnScrollListener(scrollListener);
		}

		// The string array built from "1108" and the session subject ID is passed to XListView
		// along with the listener; it is built once here, so a later change of session subject
		// does not update it.
		listView.setPullListener(new XListView.LoadListener() {
					@Override
					public void onLoadMore() {
					}
					@Override
					public void onRefresh() {
						// A failure during the refresh, including one from the callback, is logged
						// and the refresh is not retried.
						try {
							if ("0".equals(mode)) {
								callback.onConfirm();
							}
							requestCenters(subjectId);
						} catch (Exception e) {
							LogUtil.error("CenterController", e.toString());
						}
					}
				},
				new String[] { "1108" + UserSession.getSubjectId() });
	}

	/** 显示试卷中心 */
	public void showCenters(ArrayList<PaperInfo> centers) {
		// Keeps the list so onItemClick can check it; every call replaces any earlier adapter with
		// a new one.
		this.centers = centers;
		CenterAdapter adapter = new CenterAdapter(activity, centers);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		try {
			TextView textView = (TextView) view.findViewById(R.id.titleTextView);
			Intent intent = null;

			// The tapped item is read from the parent's adapter, not from centers, so the position
			// is interpreted by whatever adapter the list holds; nothing happens before
			// showCenters has run.
			if (centers != null && position < centers.size() + 1) {
				PaperInfo center = (PaperInfo) parent.getAdapter().getItem(position);

				intent = new Intent(activity, PaperActivity.class);
				intent.putExtra("center", center);
				// The whole PaperInfo goes to PaperActivity as the "center" extra, where
				// PaperController reads it back.
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			LogUtil.error("CenterController", e.toString());
		}
	}


	/** 加载试卷中心 */
	public void loadCenters(String subjectId) {
		// 检查参数(SUBJECTID)
		if (StringUtil.isEmpty(subjectId)) {
			return;
		}
		// Sent before any cache or network check, so it goes out even when no request follows.
		handler.sendEmptyMessage(21);

		// This string serves only as the cache key; the real request URL is built separately in
		// requestCenters from ExamApiUrls and the parameter map.
		String url = ConfigManager.getInstance().getProperties().getProperty("EXAM_QZ_CENTER_INTERFACE") + subjectId
				+ UserSession.getUid();

		if (NetworkUtil.isNetworkAvailable(activity)) {
			// A fresh cache plus at least one stored open center means no request is made; this
			// method does not display the stored data itself.
			if (CacheUtils.isExpired(1, url)
					|| ExamDbReader.queryOpenCenters(subjectId, UserSession.getUid()).isEmpty()) {
				requestCenters(subjectId);
			}
		}
	}

	/** 请求试卷中心 */
	public void requestCenters(final String subjectId) {
		if (StringUtil.isEmpty(subjectId)) {
			ToastUtil.showToast(activity, "课程ID不能为空");
			return;
		}

		// The offline branch and the empty-list branch stop this indicator here; the other
		// outcomes only send a Handler message.
		listView.showRefreshing();
		// 检查网络是否链接
		if (NetworkUtil.isNetworkAvailable(activity)) {
			Map<String, String> params = paramBuilder.buildCourseParams(subjectId, "");
			String url = StringUtil.buildUrl(ExamApiUrls
					.getApiUrl("examapi", "EXAM_QZ_CENTER_INTERFACE"), params);
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String code = jsonObject.optString("code");
								// Only code "1" counts as success; any other code shows the fault
								// toast and sends -1.
								if ("1".equals(code)) {
									// 加载成功后自动转换成本地数据，存在本地。
									JSONArray array = jsonObject.optJSONArray("centerList");
									if (array != null && array.length() > 0) {
										ArrayList<PaperInfo> paperInfos = new ArrayList<PaperInfo>();
										// The delete and the inserts share one transaction, so the
										// old rows for this subject and user are replaced
										// together.
										DbHelper.getInstance().beginTransaction();
										// 先删除之前的数据列表
										ExamDbWriter.deleteCenter(subjectId, UserSession.getUid());
										// Each JSON entry is copied into PaperInfo through the
										// setters shown. The centerID lands in subjectName, which
										// PaperController later reads back as the center ID, and
										// the subject ID and user ID go into difficulty and
										// createTime.
										for (int i = 0; i < array.length(); i++) {

											PaperInfo info = new PaperInfo();
											JSONObject centerObject = array.optJSONObject(i);
											info.setGrade(centerObject.optString("createTime"));
											info.setYear(centerObject.optString("centerName"));
											info.setArea(centerObject.optString("CenterYear"));
											info.setUpdateTime(centerObject
													.optString("excSiteCourseID"));
											info.setTag(centerObject.optString("creator"));
											info.setStatus(centerObject.optString("siteCourseID"));
											info.setLevel(centerObject.optString("centerParam"));
											info.setSource(centerObject.optString("description"));
											info.setChapter(centerObject.optString("sequence"));
											String provideUser = centerObject
													.optString("provideUser");
											// A JSON null can come back from optString as the text
											// "null", so both that text and a real null are stored
											// as an empty string.
											if (provideUser == null || "null".equals(provideUser)) {
												provideUser = "";
											}
											info.setSection(provideUser);
											info.setDuration(centerObject.optString("openStatus"));
											info.setSubjectName(centerObject.optString("centerID"));
											info.setPaperType(centerObject.optString("centerType"));
											info.setCode(centerObject.optString("siteCwID"));
											info.setDifficulty(subjectId);
											info.setCreateTime(UserSession.getUid());
											paperInfos.add(info);
											ExamDbWriter.saveCenter(info);
										}
										DbHelper.getInstance().setTransactionSuccessful();
										DbHelper.getInstance().endTransaction();
										// The list is posted to the Handler as message 1 rather
										// than shown here.
										Message msg = new Message();
										msg.what = 1;
										msg.obj = paperInfos;
										handler.sendMessage(msg);
									}
									else {
										// An empty or missing centerList clears the screen with an
										// empty adapter and a toast, and leaves the stored rows
										// untouched.
										ArrayList<PaperInfo> centerInfos = new ArrayList<PaperInfo>();
										centers = centerInfos;
										showCenters(centers);
										ToastUtil.showToast(activity, R.string.exam_center_null);
										// 显示无数据界面
										listView.stopRefresh();
									}
								} else {
									ToastUtil.showToast(activity, R.string.exam_center_fault);
									handler.sendEmptyMessage(-1);
								}
							} catch (JSONException e) {
								// A malformed body is only printed; no toast or Handler message
								// follows.
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network and HTTP errors show the same fault toast and send -1, just as a
					// non-"1" code does.
					ToastUtil.showToast(activity.getApplicationContext(),
							R.string.exam_center_fault);
					handler.sendEmptyMessage(-1);
				}
			});
			// The request goes onto the application's shared queue, so the listeners run after
			// this method returns.
			BaseApplication.getInstance().addRequest(stringRequest);
		} else {
			// 显示无数据
			listView.stopRefresh();
			ToastUtil.showToast(activity, "请连接网络");
		}
	}

}
