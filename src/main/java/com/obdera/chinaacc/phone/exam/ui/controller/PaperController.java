/*
 * Shows the papers of one exam center, lets the user start a background download of its questions
 * or reset them, and reflects download progress received by broadcast. The center arrives as the
 * "center" extra from CenterController, and its subjectName field holds the center ID used for
 * every query, request and broadcast match. setCenter triggers loadPapers, which either reports
 * cached data to the Handler as message 22 or calls requestPaperList. That method's
 * PaperListRequest and the DataFileRequest for the paper parts both report back through the same
 * Handler. registerDownloadReceiver and unregisterDownloadReceiver are called in pairs; while the
 * receiver is registered, it updates the download banner and reloads papers from the database.
 */
package com.obdera.chinaacc.phone.exam.ui.controller;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.app.ui.widget.MenuPopupWindow;
import com.obdera.chinaacc.phone.app.util.CoursePurchaseDialog;
import com.obdera.chinaacc.phone.exam.adapter.PaperAdapter;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamApiUrls;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.chinaacc.phone.exam.task.DataFileRequest;
import com.obdera.chinaacc.phone.exam.task.PaperListRequest;
import com.obdera.chinaacc.phone.exam.task.UpdateService;
import com.obdera.chinaacc.phone.exam.ui.PaperActivity;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.XListView;
import com.obdera.frame.widget.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PaperController implements View.OnClickListener {
	/** activity */
	private PaperActivity activity;
	/** 试卷题目List列表 */
	public XListView paperListView;
	/** 试卷题目Adapter */
	private com.obdera.chinaacc.phone.exam.adapter.PaperAdapter adapter;
	/** 标题标签 */
	private TextView titleView;
	/** 下载标签 */
	private TextView downloadTextView;
	/** 下载提示布局 */
	private View downloadLayout;
	/** 试卷题目集合 */
	private ArrayList<QuestionDetail> papers;
	/** 下载广播注册器 */
	private DownloadReceiver downloadReceiver;
	/** 下载广播注册过滤 */
	private IntentFilter downloadFilter;

	/**
	 * Nearly every method reads getSubjectName() from this object and uses it as the center ID.
	 */
	private PaperInfo center;
	private Handler handler;

	/**
	 * center is assigned from the intent before initView runs, so the refresh key built there
	 * already includes its ID.
	 */
	public PaperController(PaperActivity activity, Handler handler) {

		this.activity = activity;
		this.handler = handler;
		center = (PaperInfo) activity.getIntent().getSerializableExtra("center");
		initView();
		// Without the extra, nothing is loaded and the title stays unset.
		if (center != null) {
			setCenter(center);
		}

	}

	/** 初始化View */
	public void initView() {

		paperListView = (XListView) activity.findViewById(R.id.examPaperListView);

		// 标题栏左边返回按钮
		TextView backButton = (TextView) activity.findViewById(R.id.leftButton);
		backButton.setOnClickListener(this);
		// expandTouchArea enlarges the tap area of the small title-bar button; the four numbers
		// are passed through as given.
		ViewUtil.expandTouchArea(backButton, 20, 20, 80, 80);
		backButton.setVisibility(View.VISIBLE);

		// 标题栏右边菜单
		TextView menuTextView = (TextView) activity.findViewById(R.id.rightButton);
		menuTextView.setBackgroundColor(Color.TRANSPARENT);
		menuTextView.setVisibility(View.VISIBLE);
		menuTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_right_button, 0, 0, 0);
		ViewUtil.expandTouchArea(menuTextView, 0, 0, 100, 100);
		menuTextView.setOnClickListener(this);

		// 标题
		titleView = (TextView) activity.findViewById(R.id.titlebarTextView);

		// 下载提示
		downloadLayout = activity.findViewById(R.id.exam_download_layout);
		// The banner stays hidden until showPapers finds a download in progress for this center or
		// startUpdate begins one.
		downloadLayout.setVisibility(View.GONE);
		downloadTextView = (TextView) activity.findViewById(R.id.examDownloadTextView);

		// 试卷列表下拉刷新
		paperListView.setPullRefreshEnable(true);
		paperListView.setPullLoadEnable(false);
		// Refresh always goes to the network through requestPaperList and skips the cache check in
		// loadPapers. The key array is built once, from "1109" plus the center ID known at this
		// moment, or the bare prefix if there is none.
		paperListView.setPullListener(new XListView.LoadListener() {
			@Override
			public void onLoadMore() {
			}

			@Override
			public void onRefresh() {
				requestPaperList(center.getSubjectName());
			}
		}, new String[] { "1109" + (center != null ? center.getSubjectName() : "") });

	}

	/** 刷新考卷列表 */
	public void refreshPapers(String centerId, ArrayList<QuestionDetail> papers) {
		// Passes straight through to showPapers.
		showPapers(papers);
	}

	/** 显示考卷 */
	private void showPapers(ArrayList<QuestionDetail> papers) {
		this.papers = papers;

		// An empty or null list closes the screen with a toast, so the rest of this method only
		// runs with at least one paper.
		if (papers == null || papers.isEmpty()) {
			ToastUtil.showToast(activity, "暂无试卷");
			activity.finish();
			return;
		}

		activity.hideLoading();
		adapter = new PaperAdapter(activity, papers, center);
		paperListView.setAdapter(adapter);

		// UpdateService.lastCenterId is compared with the center ID as text. Only on a match does
		// the banner change: it is shown with the in-progress text when online and hidden when
		// offline.
		if (center.getSubjectName().equals(UpdateService.lastCenterId + "")) {
			if (NetworkUtil.isNetworkAvailable(activity)) {
				downloadTextView.setText("正在下载试题...");
				downloadLayout.setVisibility(View.VISIBLE);
			} else {
				downloadLayout.setVisibility(View.GONE);
			}
		}

	}

	/** 设置试卷中心 */
	public void setCenter(PaperInfo center) {
		this.center = center;
		titleView.setText(center.getYear());
		// subjectName carries the center ID here, as CenterController filled it in.
		loadPapers(center.getSubjectName());

	}

	/** 加载试卷题 */
	private void loadPapers(String subjectName) {
		String url = ConfigManager.getInstance().getProperties().getProperty("EXAM_QZ_PAPER_INTERFACE") + subjectName;
		// Cached papers are used only when the cache key, the configured base URL plus the center
		// ID, is still fresh and the database already holds exam parts for this center and user.
		if (!CacheUtils.isExpired(1, url) && ExamDbReader.hasExamParts(subjectName, UserSession.getUid())) {
			handler.sendMessage(handler.obtainMessage(22, subjectName));
		} else {
			if (NetworkUtil.isNetworkAvailable(activity)) {
				requestPaperList(subjectName);
			} else {
				ToastUtil.showTip(activity, R.string.global_no_internet);
				// When offline, message 22 is still sent so the owner can show what is stored, and
				// the loading view is hidden here.
				handler.sendMessage(handler.obtainMessage(22, subjectName));
				activity.hideLoading();
			}
		}
	}

	/** 请求考卷列表 */
	@SuppressLint("SimpleDateFormat")
	public void requestPaperList(String subjectName) {
		paperListView.showRefreshing();
		Map<String, String> params = new HashMap<String, String>();
		// A yyyy-MM-dd date in the device time zone is sent as "time" and also hashed into pkey,
		// so both use the same value for one request.
		String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String ltime = AppPreferences.getInstance().getLoginTime();
		String pkey = AppPreferences.getInstance().getLoginKey();
		params.put("ltime", ltime);
		// pkey is the MD5 of the center ID, "1", the app version name, the date, the configured
		// PERSONAL_KEY3 value and the stored login key, joined in that order with no separators.
		params.put("pkey",
				Md5Util.md5Utf8(subjectName + "1" + AppInfo.getPackageInfo(activity).versionName + time
						+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3") + pkey));
		params.put("time", time);
		params.put("centerID", subjectName);
		params.put("version", AppInfo.getPackageInfo(activity).versionName);
		params.put("platformSource", "1");
		// A random long makes each request URL distinct.
		params.put("random", String.valueOf((new Random()).nextLong()));
		String targetUrl = StringUtil.buildUrl(ExamApiUrls
				.getApiUrl("examapi", "EXAM_QZ_PAPER_INTERFACE"), params);
		// PaperListRequest gets the Handler and reports success itself; the error path here shows
		// a toast and sends -2.
		PaperListRequest paperListRequest = new PaperListRequest(subjectName, handler, activity,
				targetUrl, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast(activity.getApplicationContext(),
								R.string.exam_paper_fault);
						handler.sendEmptyMessage(-2);
					}
				});
		BaseApplication.getInstance().addRequest(paperListRequest);
		// The paper parts are requested right after the list, without waiting for it. This method
		// has no network check of its own, so the list request is queued even offline, while
		// requestPaperPart skips its request in that case.
		requestPaperPart(subjectName);
	}

	@SuppressLint("SimpleDateFormat")
	private void requestPaperPart(String centerID) {
		if (NetworkUtil.isNetworkAvailable(activity)) {
			ExamApiParams paramBuilder = new ExamApiParams(activity);
			Map<String, String> params = paramBuilder.buildCenterParams(centerID);
			String paperPartUrl = StringUtil.buildUrl(
					ExamApiUrls.getApiUrl("examapi", "EXAM_QZ_PAPERPART_INTERFACE"), params);
			LogUtil.debug("startPaperPartTask", "getPaperPartUrl = " + paperPartUrl);
			// No error listener is given for this request.
			DataFileRequest dataFileRequest = new DataFileRequest(handler, activity,
					paperPartUrl, null);
			BaseApplication.getInstance().addRequest(dataFileRequest);
		}
	}

	/** 清除试卷缓存 */
	private void clearPaperCache(ArrayList<QuestionDetail> papers, String centerID) {
		LogUtil.debug(PaperController.class.getSimpleName(), "clear allPaper cacheFlag");
		// Each paper's cache key is the configured questions URL plus the paper's analysis value
		// plus the center ID.
		for (QuestionDetail paperBean : papers) {
			String cacheUrl = ExamApiUrls.getApiUrl("examapi",
					"EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE")
					+ paperBean.getAnalysis() + centerID;
			CacheUtils.clearFlag(cacheUrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			activity.finish();
			break;
		case R.id.rightButton:
			final MenuPopupWindow menu = new MenuPopupWindow(activity);
			menu.setOnItemClickListener(new MenuPopupWindow.OnItemClickListener() {

				@Override
				public void onItemClick(ViewGroup parent, View view, int position) {
					// Menu position 0 starts the download; every other position asks for
					// confirmation before deleting.
					switch (position) {
					case 0:
						// 判断是否已购买
						if (!UserSession.isBought()) {
							// Without a purchase, the purchase dialog opens and the method returns
							// before menu.dismiss(), so the menu stays open.
							CoursePurchaseDialog dialog = new CoursePurchaseDialog(activity);
							dialog.checkCoursePermission(false);
							return;
						}

						// 判断网络连接
						if (NetworkUtil.isNetworkAvailable(activity)) {

							// A new download starts only when no UpdateService is running;
							// otherwise the tip tells a download of this center apart from one of
							// another center.
							if (!isServiceRunning(UpdateService.class.getName())) {
								startUpdate();
							} else {
								if (center.getSubjectName().equals(UpdateService.lastCenterId + "")) {
									ToastUtil.showTip(activity, "正在下载，请稍候");
								} else {
									ToastUtil.showTip(activity, R.string.exam_updateing_question);
								}
							}
						} else {
							ToastUtil.showTip(activity, R.string.global_no_internet);
						}

						break;
					default:
						if (center != null) {
							confirmDeletePaper();
						}
						break;
					}
					menu.dismiss();
				}
			});
			menu.showAtAnchor(v);
			break;
		default:
			break;
		}

	}

	/** 确认删除考卷 */
	@SuppressLint("ShowToast")
	private void confirmDeletePaper() {
		// The dialog is shown first, and its texts and confirm listener are set afterwards.
		final ExitDialog dialog = new ExitDialog(activity);
		dialog.show();
		ExitDialog.ExitDialogView dialogView = dialog.getContentView();

		// 自定义退出窗口的信息
		dialogView.messageView.setText("确定要删除？");
		dialogView.exitView.setText("确定");
		dialogView.cancelView.setText("取消");
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (center != null) {
					downloadLayout.setVisibility(View.GONE);
					// The download state is reset and the papers are re-read before the cache
					// flags are cleared, so clearPaperCache works on the freshly read list; if
					// that list is empty, showPapers has already closed the screen.
					ExamDbWriter.resetDownloadState(center.getSubjectName());
					papers = ExamDbReader.queryPapers(center.getSubjectName(), UserSession.getUid());
					refreshPapers(center.getSubjectName(), papers);
					Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
					clearPaperCache(papers, center.getSubjectName());
				}
			}
		});

	}

	/** 判断后台服务是否运行 */
	private boolean isServiceRunning(String serviceName) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services the system reports are checked.
		List<ActivityManager.RunningServiceInfo> serviceLists = am.getRunningServices(30);
		for (int i = 0; i < serviceLists.size(); i++) {
			if (serviceName.equals(serviceLists.get(i).service.getClassName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/** 开启后台更新考试 */
	private void startUpdate() {
		Intent intent = new Intent(activity, UpdateService.class);
		intent.putExtra("updateExam", true);
		// Integer.valueOf throws NumberFormatException unless the center ID is a decimal integer,
		// so a download can only start for a numeric ID.
		intent.putExtra("centerID", Integer.valueOf(center.getSubjectName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startService(intent);
		// 开始下载时主动提示
		downloadLayout.setVisibility(View.VISIBLE);
		downloadTextView.setText("下载中");
		downloadTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, activity
				.getResources().getDrawable(R.drawable.exam_icon_downloading), null);
		downloadTextView.setTextColor(ThemeColor.themeColor);
		downloadLayout.setBackgroundColor(0xffdcfbff);
	}

	/** 发送更新广播 */
	private void sendUpdatingBroadcast() {
		// Uses the action "updatingPaper", which differs from the "updatePaper" action this
		// controller listens for, so it does not come back to DownloadReceiver.
		Intent intent = new Intent();
		intent.putExtra("cmd", 0);
		intent.setAction("updatingPaper");
		activity.sendBroadcast(intent);
	}

	/** 注册下载进度广播 */
	public void registerDownloadReceiver() {
		// Each call creates a new receiver and unregisterDownloadReceiver removes only the latest
		// one, so the two calls must alternate, register first.
		downloadReceiver = new DownloadReceiver();
		downloadFilter = new IntentFilter();
		downloadFilter.addAction("updatePaper");
		activity.registerReceiver(downloadReceiver, downloadFilter);
	}

	/** 注销下载进度广播 */
	public void unregisterDownloadReceiver() {
		activity.unregisterReceiver(downloadReceiver);
	}

	/** 刷新某个试题信息 */
	public void updatePaperItem(int position) {
		com.obdera.chinaacc.phone.exam.entity.QuestionDetail paperInfo = (com.obdera.chinaacc.phone.exam.entity.QuestionDetail) adapter
				.getItem(position);
		// Counts are recomputed from the database for the paper's analysis value: wrongNum becomes
		// rightNum minus the done count, blankNum the error count and doneNum the favourite count,
		// as these setters assign them.
		paperInfo.setWrongNum(paperInfo.getRightNum()
				- ExamDbReader.countDoneQuestions(UserSession.getUid(), paperInfo.getAnalysis()));
		paperInfo.setBlankNum(ExamDbReader.countErrorQuestions(UserSession.getUid(),
				paperInfo.getAnalysis()));
		paperInfo.setDoneNum(ExamDbReader.countFavQuestions(UserSession.getUid(),
				paperInfo.getAnalysis()));
		// When the database holds the paper's questions and userAnswer is not yet "1", it is set
		// to "1" and the paper is marked as downloaded, keyed by sort and center ID.
		if (ExamDbReader.hasPaperQuestions(paperInfo.getSort() + "", center.getSubjectName())
				&& !"1".equals(paperInfo.getUserAnswer())) {
			paperInfo.setUserAnswer("1");
			ExamDbReader.markPaperDownloaded(paperInfo.getSort() + "", center.getSubjectName());
		}
		// The adapter is notified first; the entry at position in papers is then replaced by the
		// updated object, so the list length and order stay the same.
		adapter.notifyDataSetChanged();
		papers.remove(position);
		papers.add(position, paperInfo);
	}

	/** 下载广播接收器 */
	public class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Broadcasts for other centers are ignored; a missing centerID extra is read as -2 and
			// compared as the text "-2".
			if (center == null || !center.getSubjectName()
					.equals(intent.getIntExtra("centerID", -2) + "")) {
				return;
			}

			// cmd 1 is completion, 2 in progress and 4 failure; a missing cmd defaults to -1 and
			// so takes the same branch as an explicit -1.
			switch (intent.getIntExtra("cmd", -1)) {
			case 1:
				downloadTextView.setText("下载完成");
				downloadTextView.setCompoundDrawablesWithIntrinsicBounds(context
						.getResources().getDrawable(R.drawable.exam_icon_downloaded), null, null, null);
				downloadTextView.setTextColor(ThemeColor.themeColor);
				downloadLayout.setBackgroundColor(0xffc7fdcf);
				Toast.makeText(context, R.string.exam_finished_update_question, Toast.LENGTH_SHORT)
						.show();
				// After completion the list is reloaded from the database, so if the center ends
				// up with no papers, showPapers closes the screen.
				papers = ExamDbReader.queryPapers(center.getSubjectName(), UserSession.getUid());
				showPapers(papers);

				break;

			case 2:
				downloadTextView.setText("下载中");
				downloadTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, context
						.getResources().getDrawable(R.drawable.exam_icon_downloading), null);
				downloadTextView.setTextColor(ThemeColor.themeColor);
				downloadLayout.setBackgroundColor(0xffdcfbff);
				break;

			case 4:
				downloadTextView.setText("下载失败");
				downloadTextView.setCompoundDrawablesWithIntrinsicBounds(context
						.getResources().getDrawable(R.drawable.exam_icon_downloaded), null, null, null);
				downloadTextView.setTextColor(0xff40960d);
				downloadLayout.setBackgroundColor(0xffc7fdcf);
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				papers = ExamDbReader.queryPapers(center.getSubjectName(), UserSession.getUid());
				showPapers(papers);
				break;

			case -1:
				// On -1 this controller replies with its own "updatingPaper" broadcast carrying
				// cmd 0 and shows the cancel toast.
				sendUpdatingBroadcast();
				Toast.makeText(context, R.string.exam_cancel_update, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

}
