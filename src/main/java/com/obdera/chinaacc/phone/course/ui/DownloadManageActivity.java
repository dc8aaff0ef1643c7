/*
 * Shows the user's downloads. On each resume, refreshDownloads puts the count of unfinished items
 * for this user and device on the downloading button. It lists finished subjects as pages in an
 * IndicatorPanel, or shows an empty-state message when there are none. The title bar's right
 * button becomes an import action that needs login and a passing zip check before it opens
 * ActivationActivity; the downloading button opens DownloadingActivity.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.util.DialogUtil;
import com.obdera.chinaacc.phone.course.activate.ActivationActivity;
import com.obdera.chinaacc.phone.course.classroom.DownloadManagePage;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.model.CourseFolder;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.faq.indicator.IndicatorPanel;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.classroom.cwarepackage.config.ZipActivateUtil;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadManageActivity extends BaseActivity implements OnClickListener {

	private TextView titleView, leftButton, rightButton, downloadingButton;
	private List<CategoryItem> courses;
	private LoadErrLayout errorLayout;
	private LinearLayout pageLayout;
	private ArrayList<CourseFolder> downloadingCourses;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.download_manage_layout);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.bar_title);
		leftButton = (TextView) findViewById(R.id.bar_left);
		rightButton = (TextView) findViewById(R.id.bar_right);
		ViewUtil.setPadding(leftButton, 80, 80, 80, 80);
		// The right button is moved into a new full-width RelativeLayout, centred vertically and
		// aligned right, which is then added back to the title bar's RelativeLayout.
		RelativeLayout container = (RelativeLayout) rightButton.getParent();
		container.removeView(rightButton);
		RelativeLayout rightContainer = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightContainer.setLayoutParams(params);
		rightContainer.addView(rightButton);
		container.addView(rightContainer);
		ViewUtil.setPadding(rightButton, 80, 80, 80, 80);
		errorLayout = (LoadErrLayout) findViewById(R.id.load_err);
		downloadingButton = (TextView) findViewById(R.id.downloading);
		pageLayout = (LinearLayout) findViewById(R.id.pageLayout);
		titleView.setText("我的下载");
		rightButton.setText("导入");
	}

	@Override
	protected void bindListeners() {
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		downloadingButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void onResume() {
		// Rebuilding here rather than in loadData refreshes counts and pages every time the screen
		// returns to the foreground.
		refreshDownloads();
		super.onResume();
	}

	private void refreshDownloads() {
		String deviceID = DeviceIdUtil.getDeviceId(activity);
		downloadingCourses = DownloadDao.getUnfinishedCourses(UserSession.getUid(), deviceID);
		int unfinishedCount = 0;
		// Sums items across folders: folders holding 3 and 2 unfinished items give a count of 5.
		for (int i = 0; i < downloadingCourses.size(); i++) {
			unfinishedCount += downloadingCourses.get(i).getItems().size();
		}
		downloadingButton.setText("正在下载（" + unfinishedCount + "）");

		// 获取已完成下载的科目
		courses = DownloadDao.getDownloadedSubjects(UserSession.getUid());
		if (courses != null && courses.size() > 0) {
			errorLayout.setErrVisible(false);
			final List pages = new ArrayList();
			// One DownloadManagePage per subject, in the same order as courses, so page i matches
			// category i in the panel.
			for (int i = 0; i < courses.size(); i++) {
				final DownloadManagePage page = new DownloadManagePage(this, courses.get(i));
				pages.add(page);
			}

			// The panel is built without its add button and with its edit text hidden, then
			// replaces whatever pageLayout held before.
			IndicatorPanel indicatorPanel = new IndicatorPanel(this, pages, courses) {
				@Override
				public boolean hasAddButton() {
					return false;
				}
			};
			indicatorPanel.getEditText().setVisibility(View.GONE);

			pageLayout.removeAllViews();
			pageLayout.addView(indicatorPanel.getRootView());
		} else {
			// A null or empty list clears old pages and shows the error layout with its retry
			// button hidden.
			pageLayout.removeAllViews();
			errorLayout.setErrVisible(true);
			errorLayout.setRetryVisible(false);
			errorLayout.setErrText("您还没有已下载课程，请到视频课程中下载");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bar_left:
			finish();
			break;
		case R.id.downloading:
			Intent downloadingIntent = new Intent(activity, DownloadingActivity.class);
			startActivity(downloadingIntent);
			break;

		case R.id.bar_right: // 导入激活码
			if (UserSession.isLoggedIn()) {
				// Activation opens only when the zip check passes; a logged-out user gets the
				// trial dialog, whose confirm opens LoginActivity.
				if (ZipActivateUtil.checkZipAvailable(activity, true)) {
					Intent intent = new Intent(activity, ActivationActivity.class);
					startActivity(intent);
				}
			} else {
				DialogUtil.showTrialDialog(activity, new DialogUtil.ConfirmCallback() {
					@Override
					public void onConfirm() {
						Intent intent = new Intent(activity, LoginActivity.class);
						
						startActivity(intent);

					}
				});

			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void releaseResources() {
		
	}
}
