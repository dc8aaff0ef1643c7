/*
 * Lists the courses for one knowledge point and starts their video playback. loadCourses sends a
 * list request whose answer arrives in responseHandler, which fills the count text and the
 * adapter; tapping a row picks selectedCourse and goes through showPurchaseDialog, which either
 * asks the user or directly sends a video detail request through the same handler. The detail
 * answer replaces selectedCourse, is reported to PlayTracker, and openPlayer then launches
 * PlayController. The loading dialog is shown before each request and dismissed by whichever
 * message comes back.
 */
package com.obdera.chinaacc.phone.scan.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.analytics.PlayTracker;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.scan.adapter.ScanCourseListAdapter;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.scan.model.ScanCware;
import com.obdera.chinaacc.phone.scan.model.ScanCwareGroup;
import com.obdera.chinaacc.phone.scan.player.PlayController;
import com.obdera.chinaacc.phone.scan.player.model.VideoInfo;
import com.obdera.chinaacc.phone.scan.request.ScanCourseRequest;
import com.obdera.chinaacc.phone.scan.request.ScanVideoUrlRequest;
import com.obdera.chinaacc.phone.scan.view.dialog.DialogAnimation;
import com.obdera.chinaacc.phone.scan.view.dialog.DialogBuilder;
import com.obdera.chinaacc.phone.scan.view.dialog.LoadingDialog2;
import com.obdera.chinaacc.phone.shopping.ui.ChooseMajorActivity;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.NumberUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.Date;
import java.util.List;

/**
 * 知识点课程
 */

public class CourseListView {

	private View rootView;

	// 课程数量
	private TextView countText;

	// 课程列表
	private ListView courseListView;

	private Context context;
	private LoadingDialog2 loadingDialog;// 提示框
	/**
	 * Result of the list request; its cware list is kept separately in courses, which row
	 * positions index into.
	 */
	private ScanCwareGroup courseListResult;// 使用数据
	private List<ScanCware> courses;

	private ScanCourseRequest courseListLoader;
	private ScanCourseListAdapter adapter;

	/**
	 * Set on row tap and then replaced by the detail response, which keeps only the purchase flag
	 * of the tapped course.
	 */
	private ScanCware selectedCourse;// 选中视频

	private ScanVideoUrlRequest detailLoader;

	/**
	 * Remembered so reload can repeat the last query.
	 */
	private String pointId;
	private String boardId;
	private String guid;

	// 网络请求回调接口处理数据
	private ScanCallback responseHandler = new ScanCallback() {

		@Override
		public void handleResult(Message msg) {
			// Dismissed first for every message whatever the outcome, so each request must have
			// shown it beforehand.
			loadingDialog.dismiss();
			switch (msg.what) {
				// Both failure codes reset the count text to zero but leave the previous adapter
				// contents in the list.
				case -1:
					countText.setText("共找到0个相关的知识点课程");
					Toast.makeText(context, "没有最新数据！", Toast.LENGTH_SHORT).show();
					break;
				case -2:
					countText.setText("共找到0个相关的知识点课程");
					Toast.makeText(context, "请求网络异常！", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					// arg1 tells the two requests apart, as both share this handler: 1000 carries
					// the course list and 10001 the video detail for the selected course.
					if (1000 == msg.arg1) {
						// 获取课程列表
						courseListResult = (ScanCwareGroup) msg.obj;
						courses = courseListResult.getCwareList();
						showCourseCount();
					} else if (10001 == msg.arg1) {
						// The purchase flag is read from the tapped course before the detail
						// object replaces it, then copied onto the new object.
						boolean isBuy = selectedCourse.isBuy();
						selectedCourse = (ScanCware) msg.obj;
						selectedCourse.setBuy(isBuy);// 设置是否购买

						// A tracking exception is only printed, so playback still starts.
						try {
							PlayTracker.trackPlay(UserSession
									.getUid(), String
									.valueOf(selectedCourse.getInnerCwareID()), String
									.valueOf(selectedCourse.getVideoID()), isBuy, String.valueOf(NumberUtil
									.parseInt(selectedCourse.getTimeStart())), selectedCourse.getVideoUrl());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 判断是否购买
						if (isBuy) {// 购买用户
							playSelectedCourse();
						} else {
							playSelectedCourse();
						}

					}
					break;// 成功
				default:
					break;

			}
		}
	};

	public View getView() {
		return rootView;
	}

	public CourseListView(Context context) {
		this.context = context;
		loadingDialog = new LoadingDialog2(context);
		initViews();
		bindListeners();
	}

	// 初始化组件
	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(R.layout.view_scan_course_list, null);
		countText = (TextView) rootView.findViewById(R.id.scan_course_count_txt);
		courseListView = (ListView) rootView.findViewById(R.id.scan_course_listView);
	}

	private void bindListeners() {
		// 事件列表处理
		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedCourse = courses.get(position);

				if (selectedCourse.isBuy()) {
					// 11 is passed as a marker for a bought course, which showPurchaseDialog loads
					// at once without a dialog.
					showPurchaseDialog(11, position);
				} else {
					// Courses not bought pass the remaining free count kept in preferences.
					int count = AppPreferences.getInstance().getScanCourseVideoCount();
					showPurchaseDialog(count, position);
				}
			}

		});
	}

	// 加载课程列表
	public void loadCourses(String pointId, String boardId, String guid) {
		// A null or empty point id shows a zero count and keeps the previous query fields, so a
		// later reload repeats the older query.
		if (pointId == null || pointId.length() == 0) {
			countText.setText("共找到0个相关的知识点课程");
			return;
		}
		this.pointId = pointId;
		this.boardId = boardId;
		this.guid = guid;
		if (NetworkUtil.isNetworkAvailable(context)) {
			// A request is only sent while no loader exists, so repeated calls do nothing until
			// reload clears it; without network nothing is sent and only a toast appears.
			if (courseListLoader == null) {
				loadingDialog.show(R.string.data_loading);
				courseListLoader = new ScanCourseRequest(responseHandler);
				courseListLoader.setParams(pointId, boardId, guid);
				courseListLoader.sendRequest();
			}
		} else {
			ToastUtil.show(context, "操作失败，请检查您的网络连接");
		}

	}

	public void reload() {
		courseListLoader = null;
		loadCourses(pointId, boardId, guid);
	}

	// 显示课程数量
	private void showCourseCount() {
		// The number shown is taken from getPageIndex of the group, not from the size of courses.
		countText.setText("共找到" + courseListResult.getPageIndex() + "个相关的知识点课程");
		refreshAdapter();
	}

	// 设置适配器
	private void refreshAdapter() {
		// The adapter is created once and afterwards only handed the new list, so the ListView
		// keeps the same adapter instance.
		if (adapter == null) {
			adapter = new ScanCourseListAdapter(courses, context);
			courseListView.setAdapter(adapter);
		} else {
			adapter.setCourses(courses);
			adapter.notifyDataSetChanged();
		}
	}

	private void playSelectedCourse() {
		if (selectedCourse != null) {// 播放视频
			openPlayer();
		}
	}

	private void openPlayer() {
		VideoInfo video = new VideoInfo();
		// The current time, formatted by DateUtil, is appended as a query value, so each play
		// request gets a different URL.
		String url = "http://mobile.example" + selectedCourse.getVideoUrl() + "?sid=&time="
				+ DateUtil.formatDateTime(new Date());
		video.setUrl(url);
		video.setTitle(selectedCourse.getVideoName());
		video.setId("" + selectedCourse.getVideoID());
		LogUtil.debug("openPlayer", "scanCware " + selectedCourse.toString());

		try {
			// Stores the start offset in milliseconds under the video id, e.g. a timeStart of "30"
			// becomes 30000; any exception is only printed and the player still starts.
			AppPreferences.getInstance().setIntValue("" + selectedCourse.getVideoID(),
					NumberUtil.parseInt(selectedCourse.getTimeStart()) * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(context, PlayController.class);
		intent.putExtra("video", video);
		context.startActivity(intent);// 播放视频
	}

	// 加载课程详情
	private void loadDetail(int position) {
		// The detail loader is reused across taps; each call points it at courses.get(position)
		// and resends.
		if (detailLoader == null) {
			detailLoader = new ScanVideoUrlRequest(responseHandler);
		}
		loadingDialog.show(R.string.data_loading);
		detailLoader.setVideo(courses.get(position));
		detailLoader.sendRequest();
	}

	private void showPurchaseDialog(int count, final int position) {
		String message = "";
		boolean exhausted = false;
		// 10 is tested before the 1..10 range so exactly 10 gets its own text; e.g. 3 gives the
		// three-left message, 0 or less marks the dialog exhausted, 11 skips the dialog, and a
		// count above 11 matches no branch and shows the dialog with an empty message.
		if (count == 10) {
			message = "您可以免费观看10个视频讲解，购买后可享受更多";

		} else if (count > 0 && count <= 10) {
			message = "尊敬的学员您好！<br>您还可以免费观看" + count + "个视频讲解，购买后将可以享受全部课程服务";

		} else if (count <= 0) {
			message = "尊敬的学员您好！<br>您已用完免费看课服务，购买后将可以享受全部课程服务";
			exhausted = true;
		} else if (count == 11) {// 已购买时直接加载
			loadDetail(position);// 加载课程详情
			return;
		}
		// The negative and neutral buttons both open the major chooser; the positive one dismisses
		// and sends the detail request that leads to playback.
		DialogBuilder.getInstance(context).setBackgroundRes(R.drawable.dialog_bg).setTitle("播放视频课程")
				.setTitleColor("#000000").setMessage(message).setMessageColor("#000000")
				.setIcon(context.getResources().getDrawable(R.drawable.ic_launcher)).setCancelable(true)
				.setDuration(500).setAnimation(DialogAnimation.SlideBottom).setNegativeText("立即购买")
				.setPositiveText("免费看课").setNeutralText("立即购买").setExhausted(exhausted)
				.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogBuilder.getInstance(context).dismiss();
						loadDetail(position);// 加载课程详情

					}
				}).setNegativeListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openMajorChooser(context);
						DialogBuilder.getInstance(context).dismiss();
					}
				}).setNeutralListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openMajorChooser(context);
						DialogBuilder.getInstance(context).dismiss();
					}
				}).show();

	}

	/**
	 * Uses the context passed in, which every caller here gives as the view's own context.
	 */
	private void openMajorChooser(Context context) {
		Intent intent = new Intent(context, ChooseMajorActivity.class);
		context.startActivity(intent);
	}
}
